/*
 * Shows up to six locally picked photo paths, followed by one add tile while fewer than six are
 * held. getCount, getView and the click handlers all share the caller's paths list. Each photo
 * cell loads its path with Glide. Its delete icon removes that entry and refreshes the cells, and
 * tapping the photo opens BigImageActivity at that index. The add tile starts the Matisse picker
 * through mActivity with request code 23, so the picked images come back to that activity's result
 * handling, not to this adapter.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;
import com.smart.woome.activity.BigImageActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;

public class AdviceAdapter extends BaseAdapter {

   private Activity mActivity;
   private ArrayList<String> paths;

   public AdviceAdapter(Activity activity,ArrayList<String> paths){
       mActivity = activity;
       this.paths = paths;
   }

    @Override
    public int getCount() {
        // At six photos the add tile is dropped; below six, one extra cell is counted for it, e.g.
        // 4 paths give 5 cells and an empty list gives 1.
        if (paths.size()==6){
            return 6;
        }else {
            return paths.size()+1;
        }
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The cell one past the last photo is the add tile, which only exists when getCount
        // counted it, that is with fewer than six paths.
        if (position == paths.size()){
            view  = View.inflate(mActivity, R.layout.member_add,null);
            ImageView member_add = (ImageView)view.findViewById(R.id.iv_memberAdd);
            TextView tv_invite = (TextView)view.findViewById(R.id.tv_invite);
            // The shared member_add layout also holds an invite label that this tile hides.
            tv_invite.setVisibility(View.GONE);
            member_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result reaches mActivity under request code 23; maxSelectable(6) limits
                    // this one pick to six images, counted apart from the photos already in paths.
                    SelectionCreator creator = Matisse.from(mActivity).choose(MimeType.ofImage());
                    creator.countable(true);
                    // Camera capture is enabled, with this authority naming the FileProvider that
                    // stores captured photos.
                    creator.captureStrategy(new CaptureStrategy(true, "com.smart.woome.fileprovider"));
                    creator.capture(true);
                    creator.maxSelectable(6);
                    creator.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    creator.thumbnailScale(0.85f);
                    creator.theme(R.style.Matisse_Dracula);
                    creator.imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine());
                    creator.forResult(23);
                }
            });
        }else {
            ViewHolder viewHolder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.item_photo,null);
            viewHolder.iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
            viewHolder.iv_advice = (ImageView)view.findViewById(R.id.iv_advice);
            view.setTag(viewHolder);
            // Glide loads the raw path string, so local file paths work without a scheme.
            Glide.with(mActivity).load(paths.get(position)).into(viewHolder.iv_advice);
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts later entries down one, and notifyDataSetChanged rebuilds
                    // every cell so each listener captures its new index; dropping from six photos
                    // brings the add tile back.
                    paths.remove(position);
                    notifyDataSetChanged();
                }
            });
            viewHolder.iv_advice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,BigImageActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole list and the tapped index go along with type local, so the viewer
                    // can page through every photo starting at the tapped one.
                    bundle.putSerializable("list",paths);
                    bundle.putInt("position",position);
                    intent.putExtra("type","local");
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Holds the two image views of a photo cell and is attached to it as a tag.
     */
    private class ViewHolder{
        private ImageView iv_advice,iv_delete;
    }
}
