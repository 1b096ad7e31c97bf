/*
 * Sizes a RecyclerView of Drawables for a post. In "pic" mode it reports one picture cell per
 * drawable, plus an add cell while fewer than six are held; in any other mode it reports one cell
 * per drawable. getItemViewType assigns the PICLAYOUT, VIDEOLAYOUT and ADDLAYOUT constants from
 * the same type field and drawable count, so in "pic" mode it agrees with getItemCount on where
 * the add cell sits.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<Drawable> drawables;

    private static int PICLAYOUT = 1;   //图片的布局文件
    private static int VIDEOLAYOUT = 2;  //视频的布局文件
    private static int ADDLAYOUT = 3;   //添加的布局文件
    /**
     * Compared with "pic" in getItemCount and with "video" in getItemViewType; it must not be
     * null, since equals is called on it.
     */
    private String type;

    public PostAdapter(Activity activity, ArrayList<Drawable> list, String type) {
        mActivity = activity;
        drawables = list;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // In "pic" mode three drawables give 4 cells, and six drawables give 6 cells with no add
        // cell.
        if (type.equals("pic")) {
            if (drawables.size() < 6) {
                return drawables.size() + 1;
            } else {
                return drawables.size();
            }
        } else {
            return drawables.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In "video" mode every position is VIDEOLAYOUT, whatever the count.
        if (type.equals("video")) {
            return VIDEOLAYOUT;
        } else {
            if (drawables.size() < 6) {
                // With fewer than 6 drawables, the extra cell after them, index `drawables.size()`,
                // is the one reported as `ADDLAYOUT`.
                if (position == drawables.size()) {
                    return ADDLAYOUT;
                } else {
                    return PICLAYOUT;
                }
            } else {
                return PICLAYOUT;
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
