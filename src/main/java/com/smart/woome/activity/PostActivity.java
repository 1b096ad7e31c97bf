/*
 * Composes and submits a post made of text plus picked images or videos. Picked media come back
 * through onActivityResult into handleSelectedMedia, which compresses them on background threads
 * and writes the resulting paths into mediaPaths, the list the grid adapter also reads. Submitting
 * with media first uploads every file in mediaPaths; onEventMainThread then matches the upload
 * response by its EventBus tag, builds the post JSON from the returned attachment ids and posts
 * it. Text-only posts go straight to the hostDynamic endpoint. The static
 * ProgressUtils.progressDialog is shown on submit and dismissed by whichever response or failure
 * arrives.
 */
package com.smart.woome.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.iceteck.silicompressorr.SiliCompressor;
import com.smart.mediapicker.SmartMediaPicker;
import com.smart.woome.R;
import com.smart.woome.adapter.Post2Adapter;
import com.smart.woome.data.FileAllData;
import com.smart.woome.data.PostDynamicData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.BitmapUtil;
import com.smart.woome.utils.FileUtil;
import com.smart.woome.utils.ProgressUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.Utils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PostActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_more)
    private ImageView moreButton;
    @ViewInject(R.id.et_post)
    private EditText contentEdit;
    @ViewInject(R.id.gv_post)
    private GridView mediaGrid;

    /**
     * Built over the same mediaPaths instance, so changes to the list appear in the grid after
     * notifyDataSetChanged.
     */
    private Post2Adapter adapter;
    /**
     * Paths shown in the grid and uploaded on submit; image slots first hold the original path and
     * are later overwritten with the compressed file's path.
     */
    private ArrayList<String> mediaPaths;
    /**
     * Set to "pic" before the adapter is built and never changed in this class.
     */
    private String mediaType;
    /**
     * Kept current by the TextWatcher so the focus listener can choose a style without reading the
     * text.
     */
    private boolean hasText = false;
    private String loginToken;
    private Gson gson;
    /**
     * Cleared on each new pick and filled with one File per compressed image; submit builds its
     * own file list from mediaPaths.
     */
    private ArrayList<File> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        x.view().inject(this);
        // Registered before any request is sent so upload and post results reach
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        Utils.setContext(this);
        gson = new Gson();
        // Read once here and sent only with text-only posts.
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        initViews();
        // Checks all four permissions and asks only when at least one is missing.
        hasPermission = checkPermissions();
        if (!hasPermission) {
            requestPermissions();
        }
    }

    private void initViews() {
        titleView.setText("Post");
        moreButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        mediaPaths = new ArrayList<>();
        files = new ArrayList<>();
        // Must be set before the adapter is constructed because the adapter receives it.
        mediaType="pic";
        adapter = new Post2Adapter(this, mediaPaths, mediaType);
        mediaGrid.setAdapter(adapter);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused field always gets the highlighted style; on losing focus the style
                // depends on whether any text is present.
                if (hasFocus) {
                    contentEdit.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                    contentEdit.setTextColor(getResources().getColor(R.color.hot_nick));
                } else {
                    ValidateUtil.hideKeyboard(PostActivity.this);
                    if (hasText) {
                        contentEdit.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                        contentEdit.setTextColor(getResources().getColor(R.color.hot_nick));
                    } else {
                        contentEdit.setBackground(getResources().getDrawable(R.drawable.feedback_text_shape));
                        contentEdit.setTextColor(getResources().getColor(R.color.theme_dark));
                    }
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty content, including whitespace only, counts as text.
                if (s.length() > 0) {
                    hasText = true;
                } else {
                    hasText = false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Yields null or an empty list for results the picker did not produce, and those are
        // ignored.
        List<String> resultData = SmartMediaPicker.getResultData(this, requestCode, resultCode, data);
        if (resultData != null && resultData.size() > 0) {
            files.clear();
            handleSelectedMedia(resultData);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_more:
                hideKeyboard(this);
                // With media present, the text is not sent now; onEventMainThread reads
                // contentEdit when the upload response arrives.
                if (mediaPaths.size() > 0) {
                    ArrayList<File> mFiles = new ArrayList<>();
                    for (int i = 0; i < mediaPaths.size(); i++) {
                        mFiles.add(new File(mediaPaths.get(i)));
                    }
                    HttpRequest.upLoadTotalFile(this, mFiles);
                    ProgressUtils.setProgress(this, "Submitting");
                } else {
                    // The text-only branch rejects an empty field with a toast and sends no
                    // request.
                    String content = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        HttpRequest.postForJson(this, "https://api.example/app/hostDynamic", "Authorization", loginToken, "content", content);
                        ProgressUtils.setProgress(this, "Submitting");
                    } else {
                        UIUtils.showToast(this, "What do you say?");
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // Both upload tags are handled alike; the literal result "uploadFail" marks a failed
        // upload and stops the flow.
        if (tag.equals("https://api.example/app/attachmentInfo/uploadFile") || tag.equals("https://service.example/api/attachmentInfo/batchUploadFile")) {
            if (result.equals("uploadFail")) {
                UIUtils.showToast(this, "Timeout");
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
            } else {
                System.out.println(result);
                // Sort numbers follow the order of the server's data array, starting at 1 and sent
                // as strings; three attachments become "1", "2", "3".
                FileAllData fileAllData = gson.fromJson(result, FileAllData.class);
                ArrayList<FileAllData.DataBean> data = fileAllData.getData();
                PostDynamicData postDynamicData = new PostDynamicData();
                ArrayList<PostDynamicData.HostDynamicDetailListBean> hostDynamicDetailListBeans = new ArrayList<>();
                // Content is read at response time, so edits made during the upload are included.
                postDynamicData.setContent(contentEdit.getText().toString());
                for (int i = 0; i < data.size(); i++) {
                    PostDynamicData.HostDynamicDetailListBean hostDynamicDetailListBean = new PostDynamicData.HostDynamicDetailListBean();
                    hostDynamicDetailListBean.setAttachmentId(data.get(i).getAttachmentInfoId());
                    hostDynamicDetailListBean.setSortNumber((i + 1) + "");
                    hostDynamicDetailListBeans.add(hostDynamicDetailListBean);
                }
                postDynamicData.setHostDynamicDetailList(hostDynamicDetailListBeans);
                String json = gson.toJson(postDynamicData);
                System.out.println(json);
                HttpRequest.postForData(this, "https://api.example/app/hostDynamic", json);
            }
        } else if (tag.equals("https://api.example/app/hostDynamic")) {
            // The dialog is closed for both outcomes of the post before checking the result.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (result.equals("postError")) {
                UIUtils.showToast(this, "Timeout");
            } else {
                // The screen closes only after a post that did not report "postError".
                finish();
            }
        }
    }

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    private boolean hasPermission;

    /**
     * Returns true only if every entry in PERMISSIONS is granted; one missing permission makes it
     * false.
     */
    private boolean checkPermissions() {
        boolean granted = true;
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    private void requestPermissions() {
        // Uses request code 100, which the failure callback checks before acting.
        Request request = AndPermission.with(this);
        request.requestCode(100);
        request.permission(PERMISSIONS);
        request.rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(PostActivity.this, rationale).show();
            }
        });
        request.callback(permissionCallback);
        request.start();
    }

    /**
     * On denial, an always-denied permission opens the settings dialog; otherwise the request is
     * asked again, repeating until it is granted or always denied.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(PostActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(PostActivity.this, 100).show();
                } else {
                    requestPermissions();
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 updates hasPermission; any other code passes straight to super.
        if (requestCode == 1) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                hasPermission = true;
            } else {
                hasPermission = false;
                UIUtils.showToast(this, "Need More Permission");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Utils context and the cached toast so neither keeps a reference to
        // this closed activity.
        EventBus.getDefault().unregister(this);
        Utils.setContext(null);
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
    }

    private void handleSelectedMedia(List<String> resultData) {
        // The type of the first picked path decides whether slots are reserved; videos are
        // appended only once compression ends.
        if (SmartMediaPicker.getFileType(resultData.get(0)).contains("image")) {
            // Reserves one null slot per pick, then copies the original paths into those tail
            // slots so the grid shows them at once. With 2 existing paths and 3 picked, the list
            // grows to 5 and slots 2 to 4 get the picks.
            Collections.addAll(mediaPaths, new String[resultData.size()]);
            Collections.copy(mediaPaths.subList(mediaPaths.size() - resultData.size(), mediaPaths.size()), resultData);
        }
        for (int i = 0; i < resultData.size(); i++) {
            String filePath = resultData.get(i);
            if (SmartMediaPicker.getFileType(filePath).contains("image")) {
                // Decoding runs on the calling thread; only the compression runs on the worker
                // thread.
                Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath);
                new Thread(() -> {
                    Bitmap compressImage = BitmapUtil.compressImage(filePath, sourceBitmap);
                    // The list, the files collection and the adapter are touched only on the UI
                    // thread.
                    runOnUiThread(() -> {
                        if (compressImage != null) {
                            // The file name is the slot number followed by a timestamp, with
                            // ".jpg" appended.
                            String photoFilePath = FileUtil.saveFile(PostActivity.this, mediaPaths.size() - resultData.size() + resultData.indexOf(filePath) + TimeUtils.getTimeStamp() + ".jpg", compressImage);
                            files.add(new File(photoFilePath));
                            Log.d("files.size", files.size() + "");
                            Log.d("resultData.size()", resultData.size() + "");
                            // Slot = current size − picks + position in the pick; with size 5, 3
                            // picks and position 2 that is slot 4. indexOf returns the first
                            // match, so a path picked twice maps both results to the same slot.
                            mediaPaths.set(mediaPaths.size() - resultData.size() + resultData.indexOf(filePath), photoFilePath);
                            Log.d("files.size", files.size() + "");
                            Log.d("resultData.size()", resultData.size() + "");
                            adapter.notifyDataSetChanged();
                        }
                    });
                }).start();
            } else if (SmartMediaPicker.getFileType(filePath).contains("video")) {
                // One progress dialog is started per video, and each finishing thread dismisses
                // whatever dialog is showing.
                ProgressUtils.setProgress(this,"Waiting");
                //生成文件来储存压缩后的视频
                String recordFile = Utils.getInstance().getRecordFile().getAbsolutePath();
                new Thread(() -> {
                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(filePath);
                        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        Long duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        // Compresses at the source width and height with a bit rate of 2,500,000;
                        // missing metadata makes parseInt throw, which the catch below handles.
                        String compressedPath = SiliCompressor.with(this).compressVideo(filePath, recordFile, Integer.parseInt(width), Integer.parseInt(height), 2500000);
                        runOnUiThread(() -> {
                            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                                ProgressUtils.progressDialog.dismiss();
                                ProgressUtils.progressDialog = null;
                            }
                            Log.d("filePath", compressedPath);
                            // The compressed video is appended to the end rather than placed in a
                            // reserved slot.
                            mediaPaths.add(compressedPath);
                            adapter.notifyDataSetChanged();
                        });
                    } catch (Exception e) {
                        // Any failure while reading metadata or compressing closes the dialog and
                        // shows a toast, and nothing is added to the list.
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                                ProgressUtils.progressDialog.dismiss();
                                ProgressUtils.progressDialog = null;
                            }
                            UIUtils.showToast(this, "Video processing failed");
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused EditText, focus is cleared and the keyboard hidden, and
        // the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                contentEdit.clearFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // v is non-null here because isTouchOutsideEditText returns true only for a
                    // non-null EditText.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent if it did not consume
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the view is an EditText and the touch lies outside its window bounds;
     * a null or non-EditText view gives false.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The bounds are strict, so a touch on an edge counts as outside. For a field at (40,
            // 200) sized 600 by 120, x must be between 40 and 640 and y between 200 and 320,
            // exclusive.
            if (motionEvent.getX() > left && motionEvent.getX() < right
                    && motionEvent.getY() > top && motionEvent.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no view has focus; HIDE_NOT_ALWAYS lets a keyboard the user opened
     * explicitly stay up.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
