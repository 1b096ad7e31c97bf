/*
 * Collects written feedback plus optional photos and sends it to the backend. Picked photos go
 * into photoPaths, the list shared with AdviceAdapter, and each one is swapped for a compressed
 * copy made on a worker thread. On submit, text alone is posted directly. With photos, every file
 * is uploaded first, and the upload reply, delivered through EventBus, becomes a FeedbackData body
 * listing the returned attachment ids, which is then posted. Replies from both endpoints reach
 * onEventMainThread, which dismisses the shared progress dialog and closes the screen on success.
 */
package com.smart.woome.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.adapter.AdviceAdapter;
import com.smart.woome.data.FeedbackData;
import com.smart.woome.data.FileAllData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.BitmapUtil;
import com.smart.woome.utils.FileUtil;
import com.smart.woome.utils.ProgressUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 反馈界面
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**存储与相机权限*/
    private static final String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.et_advice)
    private EditText adviceEdit;
    @ViewInject(R.id.gv_photo)
    private GridView photoGrid;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;
    @ViewInject(R.id.tv_textNumber)
    private TextView textNumber;
    /**
     * Trimmed advice text, written by validateAdvice each time submit is tapped.
     */
    private String adviceText;
    @ViewInject(R.id.rl_feedback)
    private RelativeLayout rootLayout;

    /**
     * True while the box holds at least one character; the TextWatcher sets it and the focus
     * listener reads it to pick the unfocused style.
     */
    private boolean hasAdviceText = false;
    private List<String> selectedPaths;
    /**
     * The same list instance handed to AdviceAdapter, so additions and in-place replacements here
     * show in the grid after notifyDataSetChanged; each slot holds either a picked file's path or
     * its compressed copy's path.
     */
    private ArrayList<String> photoPaths;
    private AdviceAdapter adviceAdapter;
    private Gson gson;

    /**
     * Set from checkPermissions at start, and later from onRequestPermissionsResult for request
     * code 1.
     */
    private boolean permissionsGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        x.view().inject(this);
        // Registration lets the upload and feedback replies reach onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        gson = new Gson();


        // Must run before anything touches photoPaths or adviceAdapter, because both are created
        // there.
        initViews();

        permissionsGranted = checkPermissions();

        if (!permissionsGranted) {
            requestPermissions();
        }


    }

    /**
     * Returns false at the first permission not granted, so true means storage read, storage write
     * and camera are all held.
     */
    private boolean checkPermissions() {
        for (String perm : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Trimming means input made only of spaces counts as empty and is rejected with a toast before
     * any request is sent.
     */
    private boolean validateAdvice(){
        adviceText = adviceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(adviceText)){
            UIUtils.showToast(FeedBackActivity.this, "Please input advice");
            return false;
        }
        return true;
    }

    /**
     * The path depends on whether any photo is attached. With photos, each slot is uploaded as a
     * File in list order, holding whatever path it has at that moment (the picked original or its
     * compressed copy), and the text is posted later from the upload reply. Without photos, the
     * text goes straight to the feedback endpoint, with the saved login token as the Authorization
     * header.
     */
    private void submitAdvice(){
        if (photoPaths.size()>0){
            ArrayList<File> list = new ArrayList<>();
            File file = null;
            for (int i = 0;i<photoPaths.size();i++){
                file = new File(photoPaths.get(i));
                list.add(file);
            }
            HttpRequest.upLoadTotalFile(this,list);
            // The dialog stays up until onEventMainThread sees the upload fail or the feedback
            // reply arrive.
            ProgressUtils.setProgress(this,"Submitting");
        }else {

            // Reads the untrimmed text, so leading and trailing spaces are sent as typed.
            String advice = adviceEdit.getText().toString();
            if (!TextUtils.isEmpty(advice)) {
                HttpRequest.postForJson(this, "https://backend.example/api/adviceFeedback", "Authorization", SharedPrefsUtil.getValue(this, "login_token", ""),
                        "advice", advice);
                ProgressUtils.setProgress(this, "Submitting");
            }else {
                UIUtils.showToast(this,"What do you say?");
            }

        }
    }

    private void initViews() {
        backText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        selectedPaths = new ArrayList<>();
        photoPaths = new ArrayList<>();
        adviceAdapter = new AdviceAdapter(this,photoPaths);
        photoGrid.setAdapter(adviceAdapter);

        // Caps input at 1000 characters, the same limit the counter text shows.
        adviceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        // Focus always gives the highlighted style. On losing focus the keyboard is hidden, and
        // the highlighted style stays only while text remains; otherwise the default style
        // returns.
        adviceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    adviceEdit.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                    adviceEdit.setTextColor(getResources().getColor(R.color.hot_nick));
                }else {
                    ValidateUtil.hideKeyboard(FeedBackActivity.this);
                    if (hasAdviceText) {
                        adviceEdit.setBackground(getResources().getDrawable(R.drawable.video_end_text_shape2));
                        adviceEdit.setTextColor(getResources().getColor(R.color.hot_nick));
                    }else {
                        adviceEdit.setBackground(getResources().getDrawable(R.drawable.feedback_text_shape));
                        adviceEdit.setTextColor(getResources().getColor(R.color.theme_dark));
                    }
                }
            }
        });

        adviceEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence textBefore;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBefore = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Refreshes the "Written n/1000" counter after each edit, using the sequence
                // captured in beforeTextChanged.
                textNumber.setText("Written "+ textBefore.length() +"/1000");
                if (editable.length()>0){
                    hasAdviceText = true;
                }else {
                    hasAdviceText = false;
                }
            }
        });
    }

    /**
     * 动态申请权限
     */
    private void requestPermissions() {
        // Request code 100 links this request to the check in onFailed; the rationale listener
        // shows the library's own dialog when the system says an explanation is due.
        Request request = AndPermission.with(this);
        request.requestCode(100);
        request.permission(requiredPermissions);
        request.rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(FeedBackActivity.this, rationale).show();
            }
        });
        request.callback(permissionCallback);
        request.start();
    }


    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // If any denied permission is marked never-ask-again, the library's settings dialog
            // opens; otherwise the request starts again, so the prompt repeats until granted or
            // permanently denied. onSucceed records nothing.
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(FeedBackActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(FeedBackActivity.this, 100).show();
                } else {
                    requestPermissions();
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected. If the focused view is an EditText and the touch lands
        // outside it, focus is cleared and the keyboard hidden, then the event is dispatched
        // normally. v is non-null there because isTouchOutside returns false for null. Other
        // actions go to the window first and fall back to onTouchEvent if unhandled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                adviceEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断点击的位置是否在EditText之外
     */
    public boolean isTouchOutside(View v, MotionEvent ev) {
        // Edges count as outside because the comparisons are strict. Example: an EditText at left
        // 40, top 200, sized 300x100 contains only x in (40, 340) and y in (200, 300), so a touch
        // at (40, 250) returns true.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);

            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !((ev.getX() > left) && (ev.getX() < right) && (ev.getY() > top) && (ev.getY() < bottom));
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results for request code 23 are handled. The returned paths are appended at once
        // so the grid shows them, then each one is compressed in the background.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            selectedPaths = Matisse.obtainPathResult(data);
            // Each picked picture holds its slot until its compressed copy replaces it.
            photoPaths.addAll(selectedPaths);
            for (int i=0;i<selectedPaths.size();i++){
                String path = selectedPaths.get(i);
                // Decoding runs here on the main thread; only the compression moves to the worker
                // thread.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                new Thread(()->{
                    final Bitmap bitmapCompress = BitmapUtil.compressImage(path,bitmap);
                    runOnUiThread(()->{
                        // The slot is replaced only if compression produced a bitmap and the
                        // original path is still in the list; otherwise the original path stays.
                        // If the same path was picked twice, indexOf replaces its first
                        // occurrence. The grid refreshes either way.
                        if (bitmapCompress != null && photoPaths.contains(path)) {
                            // The timestamp in the name keeps saved copies from overwriting one
                            // another.
                            String filePath = FileUtil.saveFile(this,"advice" + TimeUtils.getTimeStamp() + ".jpg", bitmapCompress);
                            photoPaths.set(photoPaths.indexOf(path),filePath);
                        }
                        adviceAdapter.notifyDataSetChanged();
                    });
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_submit:
                // Submit goes ahead only when the trimmed text is non-empty. Clicks on the root
                // layout fall through to default and do nothing.
                if (validateAdvice()) {
                    submitAdvice();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the shared static toast reference when the screen closes.
        if (UIUtils.toast != null) {
            UIUtils.toast =null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only results for request code 1 update permissionsGranted, and a toast shows if any
        // grant is missing. super is called in every case.
        if (requestCode == 1) {
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
               permissionsGranted = true;
            } else {
                permissionsGranted = false;
                UIUtils.showToast(this, "Need More Permission");

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        // The tag is the request URL, which tells which call this reply belongs to.
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();
        // Upload reply. "uploadFail" ends the flow with a toast and dismisses the dialog; any
        // other result is parsed as the upload response.
        if (tag.equals("https://service.example/api/attachmentInfo/batchUploadFile")){
            if (result.equals("uploadFail")){
                UIUtils.showToast(FeedBackActivity.this, "Timeout");
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
            }else {
                System.out.println(result);
                // Each returned file entry becomes one detail bean carrying its attachmentInfoId,
                // kept in the server's order. For example, two uploaded photos yield a two-item
                // list, which is posted with the current advice text.
                FileAllData fileAllData = gson.fromJson(result, FileAllData.class);
                ArrayList<FileAllData.DataBean> dataBean = fileAllData.getData();
                FeedbackData feedbackData = new FeedbackData();
                ArrayList<FeedbackData.AdviceFeedbackDetailListBean> detailListBeans = new ArrayList<>();
                feedbackData.setAdvice(adviceEdit.getText().toString());
                for (int i=0;i<dataBean.size();i++){
                    FeedbackData.AdviceFeedbackDetailListBean adviceFeedbackDetailListBean = new FeedbackData.AdviceFeedbackDetailListBean();
                    adviceFeedbackDetailListBean.setAttachmentId(dataBean.get(i).getAttachmentInfoId());
                    detailListBeans.add(adviceFeedbackDetailListBean);
                }
                feedbackData.setAdviceFeedbackDetailList(detailListBeans);
                String data = gson.toJson(feedbackData);
                System.out.println(data);
                HttpRequest.postForData(this, "https://backend.example/api/adviceFeedback", data);
            }
        }
        // Feedback reply, reached from both submit paths. The dialog is dismissed first;
        // "postError" shows a toast and keeps the screen open, and any other result closes it.
        if (tag.equals("https://backend.example/api/adviceFeedback")) {
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (result.equals("postError")){
                UIUtils.showToast(FeedBackActivity.this, "Timeout");
            }else {
                finish();
            }
        }
    }
}
