/*
 * Backs an AdapterView of local image or video paths that ends with an add cell while more media
 * can be chosen. Tapping the add cell hides the keyboard, dims the window and shows a bottom
 * PopupWindow that offers the camera or the album through SmartMediaPicker, with limits taken from
 * how many paths are already held. Tapping a thumbnail or the play icon opens BigImageActivity
 * with the whole path list and the tapped index. The delete icon removes that path and redraws;
 * because paths is the same list object the caller passed in, removals also change the caller's
 * list.
 */
package com.smart.woome.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.smart.mediapicker.SmartMediaPicker;
import com.smart.mediapicker.config.MediaPickerEnum;
import com.smart.woome.R;
import com.smart.woome.activity.BigImageActivity;
import com.smart.woome.utils.FileUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.ValidateUtil;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;

public class Post2Adapter extends BaseAdapter {
    private AppCompatActivity mActivity;
    private PopupWindow popupWindow;
    /**
     * Switched from "video" to "pic" when a path is deleted, and read only in that delete handler.
     */
    private String type;
    private ArrayList<String> paths;

    public Post2Adapter(AppCompatActivity mActivity, ArrayList<String> list, String type) {
        this.mActivity = mActivity;
        this.type = type;
        paths = list;
    }

    @Override
    public int getCount() {
        // There is no add cell when the first path is a video or six paths are held; otherwise one
        // extra cell is added at index paths.size(). For example, two images give a count of 3,
        // and an empty list gives 1, the add cell alone.
        if (paths.size() > 0) {
            if (SmartMediaPicker.getFileType(paths.get(0)).contains("video") || paths.size() == 6) {
                return paths.size();
            } else {
                return paths.size() + 1;
            }
        } else {
            return paths.size() + 1;
        }

    }

    private void goNext(int position) {

        // BigImageActivity receives the full list under "list", the start index under "position"
        // and "local" as its type.
        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", paths);
        bundle.putInt("position", position);
        intent.putExtra("type", "local");
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public Object getItem(int position) {
        // Index paths.size(), the add cell, has no entry in the list.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Bitmap bitmap;
        // The cell at index paths.size() is the add cell, which getCount only reports while more
        // media may be added.
        if (position == paths.size()) {
            view = View.inflate(mActivity, R.layout.member_add, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_memberAdd);
            TextView textView = (TextView) view.findViewById(R.id.tv_invite);
            textView.setVisibility(View.GONE);
            imageView.setOnClickListener(v -> {
                hideKeyboard();
                showPop();

            });
        } else {
            String filePath;
            // A new holder and view are inflated on every call; convertView is not reused.
            ViewHolder holder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.item_photo, null);
            holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            holder.iv_advice = (ImageView) view.findViewById(R.id.iv_advice);
            holder.iv_play = (ImageView) view.findViewById(R.id.iv_play);

            view.setTag(holder);
            if (!ValidateUtil.isEmpty(paths.get(position))) {
                // For a video, a frame taken from the file is saved as a timestamp-named JPEG,
                // Glide loads that file, and the play icon is shown on top.
                if (SmartMediaPicker.getFileType(paths.get(position)).contains("video")) {
                    holder.iv_play.setVisibility(View.VISIBLE);
                    bitmap = SmartMediaPicker.getVideoPhoto(paths.get(position));
                    filePath = FileUtil.saveFile(mActivity, TimeUtils.getTimeStamp() + "video.jpg", bitmap);
                    Object tag = holder.iv_advice.getTag();
                    // The path is stored as the image view's tag, so the load is skipped when the
                    // tag already holds the same path.
                    if (tag == null || (tag != null && !paths.get(position).equals(tag))) {
                        Glide.with(mActivity).load(filePath).into(holder.iv_advice);
                        holder.iv_advice.setTag(paths.get(position));
                    }
                } else {
                    holder.iv_play.setVisibility(View.GONE);
                    Glide.with(mActivity).load(paths.get(position)).into(holder.iv_advice);
                }
            }

            holder.iv_delete.setOnClickListener(v -> {
                // Removes from the shared list by the position captured at bind time;
                // notifyDataSetChanged then rebinds every cell, so the remaining handlers capture
                // their new positions.
                paths.remove(position);
                if (type.equals("video")) {
                    type = "pic";
                }
                notifyDataSetChanged();
            });

            holder.iv_advice.setOnClickListener(view1 -> {
                goNext(position);
            });
            holder.iv_play.setOnClickListener(view1 -> {
                goNext(position);
            });
        }
        return view;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the window's soft input mode is not
        // SOFT_INPUT_STATE_HIDDEN and some view has focus, since the window token comes from the
        // focused view.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showPop() {
        //设置背景
        backgroundAlpha(0.3f);
        View parent = View.inflate(mActivity, R.layout.popup2, null);
        // The popup is focusable (last argument true), spans the full width and wraps its content
        // height, and it is later shown anchored to the bottom of the window.
        popupWindow = new PopupWindow(parent, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        TextView takePhotoView = (TextView) parent.findViewById(R.id.tv_take_photo);
        TextView photoAlbumView = (TextView) parent.findViewById(R.id.tv_photo_album);
        TextView cancelView = (TextView) parent.findViewById(R.id.tv_cancel);

        takePhotoView.setOnClickListener(view -> {
            // Camera and album use the same limits: images up to 6 minus the paths already held,
            // and one video only while the list is empty. With two images held, up to four more
            // images and no video can be picked.
            SmartMediaPicker.builder(mActivity)
                    .withMaxImageSelectable(6 - paths.size())
                    .withMaxVideoSelectable(paths.size() > 0 ? 0 : 1)
                    .withCountable(true)
                    .withMaxVideoLength(30000)
                    .withMaxVideoSize(50)
                    .withMaxHeight(5000)
                    .withMaxWidth(5000)
                    .withMaxImageSize(50)
                    .withImageEngine(new GlideEngine())
                    .withIsMirror(false)
                    .withMediaPickerType(MediaPickerEnum.CAMERA)
                    .build()
                    .show();
            popupWindow.dismiss();
        });

        photoAlbumView.setOnClickListener(view -> {
            SmartMediaPicker.builder(mActivity)
                    .withMaxImageSelectable(6 - paths.size())
                    .withMaxVideoSelectable(paths.size() > 0 ? 0 : 1)
                    .withCountable(true)
                    .withMaxVideoLength(30000)
                    .withMaxVideoSize(50)
                    .withMaxHeight(5000)
                    .withMaxWidth(5000)
                    .withMaxImageSize(50)
                    .withImageEngine(new GlideEngine())
                    .withIsMirror(false)
                    .withMediaPickerType(MediaPickerEnum.PHOTO_PICKER)
                    .build()
                    .show();
            popupWindow.dismiss();
        });

        cancelView.setOnClickListener(view -> {
            popupWindow.dismiss();
        });

        //设置popupWindow的背景
        popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_backgroun_shape));
        //设置popupWindow的显示位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Restores full window opacity whenever the popup closes, whichever button closed it.
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    private class ViewHolder {
        ImageView iv_delete, iv_advice, iv_play;
    }

    /**
     * Sets alpha on the activity window's attributes, which fades the whole window: 0.3 while the
     * popup is open and 1 after it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }
}
