/*
 * Profile settings screen: it shows the cached user profile and sends changes to the avatar, birth
 * date and preference to the server, while nickname editing is handed to another screen. Requests
 * go out through HttpRequest, and their results come back as ResultEvent posts on the main thread,
 * which onEventMainThread routes by the request URL held in the event tag. The avatar change runs
 * in a set order: the click sets type to "changeIcon", permissions are checked or requested, a
 * popup starts the camera or gallery, the image goes to the crop screen, then the cropped bitmap
 * is saved and uploaded, and the returned attachment id is sent in a profile update. While type is
 * non-empty, onStart skips its profile refresh, so coming back from those screens does not redraw
 * the avatar mid-change.
 */
package com.smart.woome.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.AnchorFigureData;
import com.smart.woome.data.FileData;
import com.smart.woome.data.PersonalUserData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.FileUtil;
import com.smart.woome.utils.GetUriUtil;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.widget.CustomDatePicker;
import com.smart.woome.view.widget.FigurePicker;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The type Personal user activity.
 */
public class PersonalUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回
     */
    @ViewInject(R.id.tv_back)
    private TextView backView;

    /**
     * title
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    /**
     * 昵称layout
     */
    @ViewInject(R.id.rl_nick)
    private RelativeLayout nickLayout;

    /**
     * 昵称
     */
    @ViewInject(R.id.tv_nick)
    private TextView nickView;

    /**
     * 年龄layout
     */
    @ViewInject(R.id.rl_age)
    private RelativeLayout ageLayout;

    /**
     * 年龄
     */
    @ViewInject(R.id.tv_age)
    private TextView ageView;

    /**
     * 偏好layout
     */
    @ViewInject(R.id.rl_prefer)
    private RelativeLayout preferLayout;

    /**
     * 偏好
     */
    @ViewInject(R.id.tv_prefer)
    private TextView preferView;

    /**
     * 头像
     */
    @ViewInject(R.id.iv_icon)
    private ImageView iconView;

    /**
     * 年龄额提示语
     */
    @ViewInject(R.id.tv_ageText)
    private TextView ageTextView;

    /**
     * 图片所在路径
     */
    Uri imageUri;
    /**
     * Decoded cropped image, set by handleCroppedImage and kept after the upload starts.
     */
    private Bitmap bitmap;
    /**
     * Path of the copy written by FileUtil; this file is the one uploaded.
     */
    private String savedPath;

    /**
     * 缓存的用户信息
     */
    private String userInfo;
    /**
     * Either empty or "changeIcon". It is set on the avatar click and cleared when the change ends
     * or a picker screen returns without RESULT_OK; onStart refreshes only while it is empty.
     */
    private String type;

    /**
     * The chooser popup currently shown; each of its buttons dismisses it.
     */
    private PopupWindow popupWindow;

    /**
     * 解析
     */
    private Gson gson;
    /**
     * Last parsed profile, null until showUserInfo has run on non-empty data; failure branches use
     * it to restore the previous avatar and preference.
     */
    private PersonalUserData userData;

    /**
     * 申请权限
     */
    private boolean hasPermissions;
    /**
     * checkPermissions requires all three of these before the chooser opens without asking.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        // Created before initView, which may already parse the cached preference list.
        gson = new Gson();
        // Read once here. Later fetched profiles are written to preferences but not to this field,
        // so each onStart shows this snapshot first and then the refreshed data.
        userInfo = SharedPrefsUtil.getValue(this, "personal_user_info", "");

        initView();
    }

    /**
     * 查询主播偏好
     */
    private void anchorFigure(String preferResult) {
        // figureList is cleared first, so parsing the cached list and then the server reply
        // replaces entries instead of appending. The list order matters: showFigurePicker sends
        // position plus one as the interest code.
        AnchorFigureData anchorFigureData = gson.fromJson(preferResult, AnchorFigureData.class);
        figureList.clear();
        for (int i = 0; i < anchorFigureData.getData().size(); i++) {
            figureList.add(anchorFigureData.getData().get(i).getValue());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching this screen after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // The tag is the requested URL, and each branch below handles one endpoint. Failure is
        // signalled by marker results such as "getError", "uploadFail", "putError" and
        // "postError".
        String tag = event.getTag();
        String result = event.getResult();

        // 获取用户信息
        if (tag.equals("https://api.example/app/user/personalCenter")) {
            if (!result.equals("getError")) {
                // Only successful replies are cached, so the stored copy is always the last good
                // profile.
                SharedPrefsUtil.putValue(PersonalUserActivity.this, "personal_user_info", result);
                showUserInfo(result);
            }

            // 上传文件
        } else if (tag.equals("https://service.example/api/attachmentInfo/uploadFile")) {
            // updateUserIcon already showed the cropped image, so a failed upload puts the
            // previous avatar back, or the default one when none is known.
            if (result.equals("uploadFail")) {
                switch (type) {
                    case "changeIcon":
                        if (userData != null && !ValidateUtil.isEmpty(userData.getData().getProfileUrl())) {
                            Glide.with(this)
                                    .load(userData.getData().getProfileUrl().contains("http") ? userData.getData().getProfileUrl() :
                                            "http://" + userData.getData().getProfileUrl())
                                    .placeholder(R.drawable.default_icon)
                                    .error(R.drawable.default_icon)
                                    .into(iconView);
                        } else {
                            Glide.with(this)
                                    .load(R.drawable.default_icon)
                                    .into(iconView);
                        }
                        break;
                }
                // Clearing type ends the avatar change, so the next onStart refreshes again.
                type = "";
            } else {
                // On success type stays "changeIcon" until the updateProfile reply below arrives,
                // which keeps onStart from refreshing in between.
                FileData fileData = gson.fromJson(result, FileData.class);

                switch (type) {
                    case "changeIcon":
                        // The attachment id from the upload links the uploaded file to the
                        // profile.
                        HttpRequest.putForJson(PersonalUserActivity.this, "https://api.example/app/user/updateProfile",
                                "attachmentInfoId", fileData.getData().getAttachmentInfoId());
                        break;
                }
            }

        }

        // 上传头像
        else if (tag.equals("https://api.example/app/user/updateProfile")) {
            if (result.equals("putError")) {
                // A failed profile update reverts the preview to the previous avatar.
                if (userData != null && !ValidateUtil.isEmpty(userData.getData().getProfileUrl())) {
                    Glide.with(this)
                            .load(userData.getData().getProfileUrl().contains("http") ? userData.getData().getProfileUrl() :
                                    "http://" + userData.getData().getProfileUrl())
                            .placeholder(R.drawable.default_icon)
                            .error(R.drawable.default_icon)
                            .into(iconView);

                } else {
                    Glide.with(this)
                            .load(R.drawable.default_icon)
                            .into(iconView);
                }
            }
            // Cleared whether or not the update succeeded.
            type = "";

            // 查询主播偏好
        } else if (tag.equals("https://api.example/app/dataDictionary/findByTypeCode")) {
            if (!result.equals("postError")) {
                // Cached so the next launch can fill the preference picker before this request
                // returns.
                SharedPrefsUtil.putValue(PersonalUserActivity.this, "anchor_figure", result);
                anchorFigure(result);
            }

            //更新用户生日
        } else if (tag.equals("https://api.example/app/user/updateBirthTime")) {
            if (result.equals("putError")) {
                // A toast is shown only when UIUtils holds no toast reference.
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
            } else {
                // On success the profile is fetched again, so the age and constellation text come
                // from the server.
                HttpRequest.get(PersonalUserActivity.this, "https://api.example/app/user/personalCenter");
            }

           //更新用户偏好
        }else if (tag.equals("https://api.example/app/user/updateInterest")){
            if (result.equals("putError")){
                // The picker set the new text before the request, so a failure restores the last
                // known preference or blanks it.
                if (userData != null && !ValidateUtil.isEmpty(userData.getData().getInterestString())) {
                    preferView.setText(userData.getData().getInterestString());
                } else {
                    preferView.setText("");
                }
            }
        }
    }

    /**
     * 显示用户信息
     *
     * @param result
     */
    private void showUserInfo(String result) {
        // Empty input does nothing. Each view is overwritten only when its field is non-empty, so
        // missing fields keep whatever text was already there.
        if (!ValidateUtil.isEmpty(result)) {
            userData = gson.fromJson(result, PersonalUserData.class);

            //头像
            if (!ValidateUtil.isEmpty(userData.getData().getProfileUrl())) {
                Glide.with(this)
                        .load(userData.getData().getProfileUrl().contains("http") ? userData.getData().getProfileUrl() :
                                "http://" + userData.getData().getProfileUrl())
                        .placeholder(R.drawable.default_icon)
                        .error(R.drawable.default_icon)
                        .into(iconView);
            }

            // 昵称
            if (!ValidateUtil.isEmpty(userData.getData().getNickname())) {
                nickView.setText(userData.getData().getNickname());
            }

            // 年龄
            if (!ValidateUtil.isEmpty(userData.getData().getAge())) {
                // Shown as age and constellation joined, e.g. "25 & Leo".
                ageView.setText(userData.getData().getAge() + " & " + userData.getData().getConstellation());

            } else {
                ageView.setText("0");
                ageView.setText("Aries");
            }

            // 偏好
            if (!ValidateUtil.isEmpty(userData.getData().getInterestString())) {
                preferView.setText(userData.getData().getInterestString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera, album or crop screens end the icon change here, so onStart refreshes again.
        if (resultCode == Activity.RESULT_OK) {
            // 判断手机是否插入sd卡
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                UIUtils.showToast(this, getString(R.string.no_SDcard));
                return;
            }
            switch (requestCode) {
                // 拍照获取图片
                case 0x1000:
                    // The camera wrote to this fixed file; its name must match the one the popup's
                    // camera button passes as EXTRA_OUTPUT.
                    final File image = new File(Environment.getExternalStorageDirectory() + "/woomeImage.jpg");
                    try {
                        // true makes cropImage grant the crop app read and write access to this
                        // content URI.
                        cropImage(GetUriUtil.getUriForFile(this, image), true);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    break;
                // 从相册获取图片
                case 0x1001:
                    try {
                        // The gallery returns the picked image's URI in the result Intent.
                        cropImage(data.getData(), false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                // 裁剪后
                case 0x1002:
                    // The cropped image itself is read from imageUri; data is only checked for
                    // presence.
                    if (data != null) {
                        handleCroppedImage(data);
                    } else {
                        System.err.println("data==null");
                    }

                    break;
                default:
                    break;
            }
        } else {
            // Any cancelled camera, gallery or crop screen ends the avatar change.
            type = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.tv_back:
                finish();
                break;

            // 头像
            case R.id.iv_icon:
                // Set before the permission check so the onStart guard is already in place when
                // any system dialog or picker returns.
                type = "changeIcon";
                hasPermissions = checkPermissions();
                if (!hasPermissions) {
                    requestPermissions();
                } else {
                    showAvatarChooser();
                }
                break;

            // 昵称
            case R.id.rl_nick:
                // The current nickname is passed along; type stays empty, so onStart refreshes the
                // profile when this screen returns.
                Intent intent = new Intent(this, ChangeNickActivity.class);
                intent.putExtra("type", "changeUserNick");
                intent.putExtra("nick", nickView.getText().toString());
                startActivity(intent);
                break;

            // 年龄
            case R.id.rl_age:
                showBirthPicker();
                break;

            // 偏好
            case R.id.rl_prefer:
                showFigurePicker();
                break;
        }
    }

    /**
     * 判断权限
     */
    private boolean checkPermissions() {
        // Returns false at the first permission not granted; all must pass for true.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * 生日选择
     */
    private void showBirthPicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String now = sdf.format(new Date());
        // The picker's range runs from "1900-01-01" to TimeUtils.get18BeforeData(). The chosen
        // date is sent as birthTime, and the reply is handled in onEventMainThread.
        datePicker = new CustomDatePicker(this, new CustomDatePicker.OnBirthReturnListener() {
            @Override
            public void onTimeSelected(String time) {
                HttpRequest.putForJson(PersonalUserActivity.this, "https://api.example/app/user/updateBirthTime",
                        "birthTime", time);
            }
        }, "1900-01-01", TimeUtils.get18BeforeData());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(true);

        // Opens with TimeUtils.getCurrentDate() as the initial selection.
        datePicker.show(TimeUtils.getCurrentDate());
    }
    /**
     * Rebuilt on every showBirthPicker call.
     */
    private CustomDatePicker datePicker;

    /**
     * 偏好选择
     */
    private ArrayList<String> figureList;
    private FigurePicker figurePicker;
    /**
     * The text is set first and reverted on a failed reply. Example: with list ["A","B","C"],
     * choosing "B" sends interest 2. A label appearing twice sends one request per match.
     */
    private void showFigurePicker() {
        figurePicker = new FigurePicker(this, new FigurePicker.OnFigureReturnListener() {
            @Override
            public void onFigureSelected(String figure) {
                preferView.setText(figure);
                for (int i = 0; i < figureList.size(); i++) {
                    if (figure.equals(figureList.get(i))) {
                        HttpRequest.putForJson(PersonalUserActivity.this, "https://api.example/app/user/updateInterest",
                                "interest", (i + 1));
                    }
                }
            }
        }, figureList);
        figurePicker.setIsLoop(false);

        // Opens on the currently displayed preference.
        figurePicker.show(preferView.getText().toString());
    }


    /**
     * 加载初始数据
     */
    private void initView() {
        titleView.setText("Personal Setting");
        ageTextView.setText("Age & constellation");
        backView.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        preferLayout.setOnClickListener(this);
        iconView.setOnClickListener(this);

        // Created before the cached list is parsed so anchorFigure can fill it.
        figureList = new ArrayList<>();
        // The cached list lets the picker work before the network reply arrives.
        String figure = SharedPrefsUtil.getValue(PersonalUserActivity.this, "anchor_figure", "");
        if (!ValidateUtil.isEmpty(figure)) {
            anchorFigure(figure);
        }
        // Asks for the hostFigure dictionary with the stored login token; the reply refreshes both
        // the cache and figureList.
        HttpRequest.postForJson(PersonalUserActivity.this, "https://api.example/app/dataDictionary/findByTypeCode", "Authorization",
                SharedPrefsUtil.getValue(this,"login_token",""),
                "typeCode", "hostFigure");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while an avatar change is in progress; otherwise the cached profile is drawn at
        // once and the fresh one replaces it when it arrives.
        if (ValidateUtil.isEmpty(type)) {
            if (!ValidateUtil.isEmpty(userInfo)) {
                showUserInfo(userInfo);
            }
            HttpRequest.get(PersonalUserActivity.this, "https://api.example/app/user/personalCenter");
        }
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Request code 100 is what both callback methods check for.
        AndPermission.with(this)
                .requestCode(100)
                .permission(PERMISSIONS)
                .rationale((requestCode, rationale) -> {
                    AndPermission.rationaleDialog(PersonalUserActivity.this, rationale).show();
                })
                .callback(permissionCallback)
                .start();
    }

    /**
     * 权限申请回调
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // Successfully.
            if (requestCode == 100) {
                // Once everything is granted, the chooser opens as if permissions had been present
                // on the click.
                showAvatarChooser();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Failure.
            if (requestCode == 100) {
                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(PersonalUserActivity.this, deniedPermissions)) {
                    // 用AndPermission默认的提示语。
                    AndPermission.defaultSettingDialog(PersonalUserActivity.this, 100).show();
                } else {
                    requestPermissions();
                }
            }
        }
    };

    /**
     * 显示图片选择器
     */
    private void showAvatarChooser() {
        showAvatarPopup();
    }

    private void showAvatarPopup(){
        //设置背景半透明
        setBackgroundAlpha(0.3f);
        View contentView = View.inflate(this, R.layout.popup2, null);

        //设置宽高
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow弹出窗体可点击
        popupWindow.setTouchable(true);

        TextView photoView = (TextView) contentView.findViewById(R.id.tv_take_photo);
        TextView photoAlbumView = (TextView) contentView.findViewById(R.id.tv_photo_album);
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);

        //拍照
        photoView.setOnClickListener(v -> {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Same fixed file name that onActivityResult reads for request 0x1000.
            File file = new File(Environment.getExternalStorageDirectory(), "woomeImage.jpg");

            //通过FileProvider创建一个content类型的Uri
            Uri photoUri = GetUriUtil.getUriForFile(this, file);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePhotoIntent, 0x1000);
            popupWindow.dismiss();
        });

        //相册
        photoAlbumView.setOnClickListener(v -> {
            // The picked image comes back in onActivityResult as request 0x1001.
            Intent albumIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(albumIntent, 0x1001);
            popupWindow.dismiss();
        });

        cancelView.setOnClickListener(v -> popupWindow.dismiss());

        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(R.drawable.popup_backgroun_shape);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // Restores full opacity however the popup closes.
        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));

    }


    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, not one view.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }


    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void cropImage(Uri uri, boolean isTakePhoto) {
// 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (isTakePhoto) {
// 赋予Uri临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 赋予写入的权力
        }
        intent.putExtra("crop", "true");
// 设置裁剪的宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
// 设置裁剪图片的宽高
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);

// 保存到本地
        imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
// 设置输出的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 0x1002);
    }

    private void handleCroppedImage(Intent data) {
        Bundle extras = data.getExtras();
        try {
            // Reads the cropped file from imageUri. Any failure is only logged, so no upload
            // happens.
            bitmap = MediaStore.Images.Media.getBitmap(
                    getContentResolver(), imageUri);

            BitmapDrawable bd = new BitmapDrawable(null, bitmap);
            // A copy is saved as temphead.jpg, and that path is what gets uploaded.
            savedPath = FileUtil.saveFile(this, "temphead.jpg", bitmap);
            updateUserIcon(savedPath, bd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserIcon(String path, Drawable drawable) {
        // The preview is shown before the upload; failure branches in onEventMainThread revert it.
        iconView.setImageDrawable(drawable);
        // The reply arrives as a ResultEvent tagged with the upload URL.
        HttpRequest.upLoadSimpleFile(PersonalUserActivity.this, new File(path));
    }

}
