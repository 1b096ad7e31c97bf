/*
 * Runs the anchor's profile-settings screen. It shows the cached profile and lets the user change
 * the avatar, birth date, figure, nickname, signature and voice, and it manages three photo-wall
 * slots that hold images, with slot 1 also able to take a video. Every request goes through
 * HttpRequest, and the answers are expected back as ResultEvent posts on the main thread, where
 * onEventMainThread picks a branch by comparing the tag with the request URL and starts follow-up
 * calls. The shared field clickType, set in onClick, tells the popup, activity-result, compression
 * and response code which target the current operation belongs to. An avatar change goes camera or
 * gallery, then crop, then upload, then a profile update; a slot change goes media picker, then
 * compression, then upload, then a wall post, then a refetch of the wall.
 */
package com.smart.woome.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.iceteck.silicompressorr.SiliCompressor;
import com.smart.mediapicker.SmartMediaPicker;
import com.smart.mediapicker.config.MediaPickerEnum;
import com.smart.woome.R;
import com.smart.woome.data.AnchorFigureData;
import com.smart.woome.data.AnchorUserData;
import com.smart.woome.data.FileData;
import com.smart.woome.data.PhotoWallData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.BitmapUtil;
import com.smart.woome.utils.FileUtil;
import com.smart.woome.utils.GetUriUtil;
import com.smart.woome.utils.ProgressUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.TimeUtils;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.Utils;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;
import com.smart.woome.view.widget.CustomDatePicker;
import com.smart.woome.view.widget.FigurePicker;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Request;
import com.zhihu.matisse.engine.impl.GlideEngine;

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

public class PersonalAnchorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * checkPermissions requires all three of these, and requestPermissions asks for the same set
     * under request code 100.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.iv_icon)
    private ImageView ivIcon;
    @ViewInject(R.id.rl_name)
    private RelativeLayout rlName;
    @ViewInject(R.id.rl_signature)
    private RelativeLayout rlSignature;
    @ViewInject(R.id.rl_age)
    private RelativeLayout rlAge;
    @ViewInject(R.id.rl_figure)
    private RelativeLayout rlFigure;
    @ViewInject(R.id.rl_voice)
    private RelativeLayout rlVoice;
    @ViewInject(R.id.rl_pic1)
    private RelativeLayout rlPic1;
    @ViewInject(R.id.iv_pic1)
    private ImageView ivPic1;
    @ViewInject(R.id.iv_pic2)
    private ImageView ivPic2;
    @ViewInject(R.id.iv_pic3)
    private ImageView ivPic3;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.tv_signature)
    private TextView tvSignature;
    @ViewInject(R.id.tv_age)
    private TextView tvAge;
    @ViewInject(R.id.tv_figure)
    private TextView tvFigure;
    @ViewInject(R.id.iv_play1)
    private ImageView ivPlay1;
    @ViewInject(R.id.iv_play2)
    private ImageView ivPlay2;
    @ViewInject(R.id.iv_play3)
    private ImageView ivPlay3;

    private Bitmap headBitmap;
    private String headPath;
    private String anchorUserInfo;
    private AnchorUserData anchorUserData;
    private Gson gson;
    private String token;//token
    /**
     * onClick sets this to "changeIcon", "changePic1", "changePic2" or "changePic3" for the avatar
     * and slot taps, and to an empty string for every other tap; the later callbacks read it to
     * route their results.
     */
    private String clickType;//区分点击事件
    private CustomDatePicker datePicker;
    private FigurePicker figurePicker;
    private ArrayList<String> figureList;
    private PopupWindow popupWindow;
    /**
     * These hold the slot attachment URLs as loaded from the wall, without a scheme. An empty
     * value makes a tap open the source popup instead of the delete popup, and for slot 1 an "mp4"
     * ending selects the video wording.
     */
    private String pic1Url;//pic1 地址
    private String pic2Url;
    private String pic3Url;
    /**
     * These are the wall entry ids; showEditPopup appends one to the wall base URL to delete that
     * slot's entry.
     */
    private String pic1WaterfallId;
    private String pic2WaterfallId;
    private String pic3WaterfallId;
    /**
     * The crop activity writes to this file URI, and handleCropResult reads the bitmap from here
     * rather than from the returned intent.
     */
    Uri cropUri;
    private boolean hasPermissions;

    /**
     * Receives the outcome of requestPermissions, handling only request code 100. A grant goes
     * straight to the photo source popup; a denial asks again unless the user chose never to be
     * asked, in which case the library's settings dialog is offered.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // 权限申请成功回调。

            if (requestCode == 100) {
                onPermissionGranted();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。

            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(PersonalAnchorActivity.this, deniedPermissions)) {

                    // 用默认的设置对话框。
                    AndPermission.defaultSettingDialog(PersonalAnchorActivity.this, 100)
                            .show();
                } else {
                    // A plain denial re-runs the request, so the prompt returns until the user
                    // grants or denies for good.
                    requestPermissions();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_anchor);
        // Injection fills the @ViewInject fields, so it must run before initViews touches them.
        x.view().inject(this);
        // Registration comes before loadData fires its requests so that their ResultEvents are
        // delivered; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The cached profile JSON is read once here; onStart shows this value while a fresh copy
        // is fetched.
        anchorUserInfo = SharedPrefsUtil.getValue(this, "anchor_user_info", "");
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        // gson has to exist before loadData, which may parse the cached figure list at once.
        gson = new Gson();
        Utils.setContext(this);
        initViews();
        loadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener and the shared static toast are dropped so they stop pointing at this
        // activity, and event delivery is then stopped to match the registration in onCreate.
        if (permissionListener != null) {
            permissionListener = null;
        }
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Single dispatcher for every network answer: the tag is the request URL and the result is
     * either the body or an error marker such as "getError", "putError", "postError",
     * "deleteError" or "uploadFail". Branch order matters, because the exact wall-post and my-wall
     * tags are tested before the final contains check, so only the delete URLs, which carry an id
     * after the base path, reach that last branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // A successful profile body is cached for the next launch and rendered; an error shows a
        // timeout toast only while UIUtils.toast is null.
        if (tag.equals("https://app.example/api/host/personalCenter")) {
            if (result.equals("getError")) {
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
            } else {
                SharedPrefsUtil.putValue(this, "anchor_user_info", result);
                showUserInfo(result);
            }

        } else if (tag.equals("https://service.example/api/attachmentInfo/uploadFile")) {
            // An upload failure undoes the preview set before the upload. The avatar goes back to
            // the last known profile image or the default, while a slot reloads the cached wall
            // JSON and closes the progress dialog opened by compressAndUpload.
            if (result.equals("uploadFail")) {
                if (clickType.equals("changeIcon")) {
                    if (anchorUserData != null && !ValidateUtil.isEmpty(anchorUserData.getData().getProfileUrl())) {
                        Glide.with(this).load(anchorUserData.getData().getProfileUrl().contains("http") ? anchorUserData.getData().getProfileUrl() : "http://" + anchorUserData.getData().getProfileUrl())
                                .placeholder(R.drawable.anchor_default_icon).error(R.drawable.anchor_default_icon).into(ivIcon);
                    } else {
                        Glide.with(this).load(R.drawable.anchor_default_icon).into(ivIcon);
                    }
                } else {
                    if (clickType.equals("changePic1") || clickType.equals("changePic2") || clickType.equals("changePic3")) {
                        String pic_wall = SharedPrefsUtil.getValue(this, "photo_wall", "");
                        if (!ValidateUtil.isEmpty(pic_wall)) {
                            loadPhotoWall(pic_wall);
                        }
                        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                            ProgressUtils.progressDialog.dismiss();
                            ProgressUtils.progressDialog = null;
                        }
                    }
                }

            } else {
                // A successful upload returns an attachment id. For the avatar, the id is written
                // to the profile with a PUT; for slot N, it is posted to the wall with sortNumber
                // N, so a tap on the third slot posts "3".
                FileData fileData = gson.fromJson(result, FileData.class);
                if (clickType.equals("changeIcon")) {
                    String personal_icon_url = "https://app.example/api/host/updateProfile";
                    HttpRequest.putForJson(PersonalAnchorActivity.this, personal_icon_url, "attachmentInfoId", fileData.getData().getAttachmentInfoId());
                } else if (clickType.equals("changePic1")) {
                    String waterfall_url = "https://app.example/api/hostWaterfall";
                    HttpRequest.postForJson(PersonalAnchorActivity.this, waterfall_url, "Authorization", token, "attachmentId", fileData.getData().getAttachmentInfoId(), "sortNumber", "1");

                } else if (clickType.equals("changePic2")) {
                    String waterfall_url = "https://app.example/api/hostWaterfall";
                    HttpRequest.postForJson(PersonalAnchorActivity.this, waterfall_url, "Authorization", token, "attachmentId", fileData.getData().getAttachmentInfoId(), "sortNumber", "2");

                } else if (clickType.equals("changePic3")) {
                    String waterfall_url = "https://app.example/api/hostWaterfall";
                    HttpRequest.postForJson(PersonalAnchorActivity.this, waterfall_url, "Authorization", token, "attachmentId", fileData.getData().getAttachmentInfoId(), "sortNumber", "3");

                }
            }

        } else if (tag.equals("https://app.example/api/host/updateProfile")) {
            // Only failure is handled: the preview from setHeadImage is replaced by the last known
            // profile image, or by the default icon when none is known.
            if (result.equals("putError")) {
                if (anchorUserData != null && !ValidateUtil.isEmpty(anchorUserData.getData().getProfileUrl())) {
                    Glide.with(this).load(anchorUserData.getData().getProfileUrl().contains("http") ? anchorUserData.getData().getProfileUrl() : "http://" + anchorUserData.getData().getProfileUrl()).into(ivIcon);
                } else {
                    Glide.with(this).load(R.drawable.default_icon).into(ivIcon);
                }
            }

        } else if (tag.equals("https://app.example/api/host/updateBirthTime")) {
            // A successful birth-date update refetches the profile, because the age and
            // constellation shown in tvAge come from that response.
            if (result.equals("putError")) {
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
            } else {
                String anchor_person_url = "https://app.example/api/host/personalCenter";
                HttpRequest.get(this, anchor_person_url);
            }

        } else if (tag.equals("https://app.example/api/dataDictionary/findByTypeCode")) {
            // A good answer refreshes both the cache and figureList, which the figure picker
            // displays; on an error the cached list stays in use.
            if (!result.equals("postError")) {
                SharedPrefsUtil.putValue(PersonalAnchorActivity.this, "anchor_figure", result);
                loadFigureList(result);
            }

        } else if (tag.equals("https://app.example/api/host/updateFigure")) {
            // On failure, the text the figure picker set right away is put back to the figure from
            // the last profile.
            if (result.equals("putError")) {
                if (anchorUserData != null && !ValidateUtil.isEmpty(anchorUserData.getData().getFigureString())) {
                    tvFigure.setText(anchorUserData.getData().getFigureString());
                }
            }

        } else if (tag.equals("https://app.example/api/hostWaterfall")) {
            // After a wall post, a failure restores the cached wall and a success refetches it so
            // the slot gets its new URL and entry id. The progress dialog is closed in both cases.
            if (result.equals("postError")) {
                String pic_wall = SharedPrefsUtil.getValue(this, "photo_wall", "");
                if (!ValidateUtil.isEmpty(pic_wall)) {
                    loadPhotoWall(pic_wall);
                }
            } else {
                String url = "https://app.example/api/hostWaterfall/myWaterfall";
                HttpRequest.get(this, url);
            }
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }

        } else if (tag.equals("https://app.example/api/hostWaterfall/myWaterfall")) {
            // The wall body is cached as the fallback the error paths reload, then drawn into the
            // slots.
            if (result.equals("getError")) {
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
            } else {
                SharedPrefsUtil.putValue(this, "photo_wall", result);
                loadPhotoWall(result);
            }

        } else if (tag.contains("https://app.example/api/hostWaterfall")) {
            // Handles answers to the DELETE requests from showEditPopup. The slot chosen by
            // clickType returns to its placeholder and its URL is emptied, so the next tap opens
            // the source popup. Only slot 1 also hides its play icon here, and the entry ids keep
            // their values.
            if (result.equals("deleteError")) {
                if (UIUtils.toast == null) {
                    UIUtils.showToast(this, "Timeout");
                }
            } else {
                if (clickType.equals("changePic1")) {
                    ivPic1.setImageResource(R.drawable.anchor_personal_big);
                    ivPlay1.setVisibility(View.GONE);
                    pic1Url = "";

                } else if (clickType.equals("changePic2")) {
                    ivPic2.setImageResource(R.drawable.anchor_personal_small);
                    pic2Url = "";

                } else if (clickType.equals("changePic3")) {
                    ivPic3.setImageResource(R.drawable.anchor_personal_small);
                    pic3Url = "";
                }

            }

        }
    }

    @Override
    public void onClick(View view) {
        // Clearing first leaves clickType empty for back, name, signature, voice, age and figure
        // taps, so onStart refreshes the profile when this screen shows again.
        clickType = "";
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.iv_icon:
                clickType = "changeIcon";
                // With all three permissions held, the source popup opens directly; otherwise it
                // opens from the grant callback.
                hasPermissions = checkPermissions();
                if (!hasPermissions) {
                    requestPermissions();
                } else {
                    onPermissionGranted();
                }

                break;

            case R.id.rl_age:
                showBirthPicker();
                break;

            case R.id.rl_figure:
                showFigurePicker();
                break;

            case R.id.rl_name:
                // Name and signature edits share ChangeNickActivity, told apart by the type extra;
                // the edited values appear through the profile refresh in onStart on return.
                Intent change_name_intent = new Intent(this, ChangeNickActivity.class);
                change_name_intent.putExtra("type", "changeAnchorNick");
                change_name_intent.putExtra("nick", tvName.getText().toString());
                startActivity(change_name_intent);
                break;

            case R.id.rl_signature:
                Intent change_signature_intent = new Intent(this, ChangeNickActivity.class);
                change_signature_intent.putExtra("type", "signature");
                change_signature_intent.putExtra("signature", anchorUserData == null ? null : anchorUserData.getData().getSignature());
                startActivity(change_signature_intent);
                break;

            case R.id.rl_voice:
                Intent record_intent = new Intent(this, VoiceActivity.class);
                // voiceUrl is null when no profile has been parsed yet.
                record_intent.putExtra("voiceUrl", anchorUserData == null ? null : anchorUserData.getData().getVoiceAttachmentUrl());
                startActivity(record_intent);
                break;

            case R.id.iv_pic1:
                clickType = "changePic1";
                hasPermissions = checkPermissions();
                if (!hasPermissions) {
                    requestPermissions();
                } else {
                    // An empty slot offers capture or album, and a filled slot offers deletion,
                    // worded for video when the stored URL ends in "mp4".
                    if (ValidateUtil.isEmpty(pic1Url)) {
                        showPhotoSourcePopup();
                    } else {
                        if (pic1Url.endsWith("mp4")) {
                            showEditPopup("video1");
                        } else {
                            showEditPopup("image1");
                        }

                    }
                }

                break;

            case R.id.iv_pic2:
                clickType = "changePic2";
                hasPermissions = checkPermissions();
                if (!hasPermissions) {
                    requestPermissions();
                } else {
                    if (ValidateUtil.isEmpty(pic2Url)) {
                        showPhotoSourcePopup();
                    } else {
                        // Slots 2 and 3 accept only images from the picker, so they always get the
                        // image wording.
                        showEditPopup("image2");
                    }
                }
                break;

            case R.id.iv_pic3:
                clickType = "changePic3";
                hasPermissions = checkPermissions();
                if (!hasPermissions) {
                    requestPermissions();
                } else {
                    if (ValidateUtil.isEmpty(pic3Url)) {
                        showPhotoSourcePopup();
                    } else {
                        showEditPopup("image3");
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cached recordings are deleted every time the screen becomes visible, for example on
        // return from VoiceActivity.
        clearAudioCache();
        // The redisplay and refetch run only while clickType is empty as judged by ValidateUtil,
        // so returning from the camera, gallery, crop or picker screens after an avatar or slot
        // tap does not reload the profile.
        if (ValidateUtil.isEmpty(clickType)) {
            if (!ValidateUtil.isEmpty(anchorUserInfo)) {
                showUserInfo(anchorUserInfo);
            }
            String url = "https://app.example/api/host/personalCenter";
            HttpRequest.get(this, url);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //根据网络请求返回的数据加载明星类别
    private void loadFigureList(String json) {
        // Rebuilds figureList in server order from each entry's value. showFigurePicker sends a
        // position in this list plus one as the figure code, so the order must be kept.
        ArrayList<AnchorFigureData.DataBean> dataBeans = gson.fromJson(json, AnchorFigureData.class)
                .getData();
        figureList.clear();
        for (int i = 0; i < dataBeans.size(); i++) {
            figureList.add(dataBeans.get(i).getValue());
        }

    }

    //加载图片墙
    private void loadPhotoWall(String json) {
        ArrayList<PhotoWallData.DataBean> dataBeans = gson.fromJson(json, PhotoWallData.class)
                .getData();
        for (int i = 0; i < dataBeans.size(); i++) {
            if (dataBeans.get(i).getSortNumber().equals("1")) {
                // An mp4 entry turns the play overlay on; nothing in this method turns it off for
                // an image.
                if (dataBeans.get(i).getAttachmentUrl().endsWith("mp4")) {
                    ivPlay1.setVisibility(View.VISIBLE);
                }

                Glide.with(this).load("http://" + dataBeans.get(i).getAttachmentUrl())
                        .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(ivPic1);
                pic1Url = dataBeans.get(i).getAttachmentUrl();
                pic1WaterfallId = dataBeans.get(i).getHostWaterfallId();
            } else if (dataBeans.get(i).getSortNumber().equals("2")) {
                if (dataBeans.get(i).getAttachmentUrl().endsWith("mp4")) {
                    ivPlay2.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load("http://" + dataBeans.get(i).getAttachmentUrl())
                        .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(ivPic2);
                pic2Url = dataBeans.get(i).getAttachmentUrl();
                pic2WaterfallId = dataBeans.get(i).getHostWaterfallId();
            } else if (dataBeans.get(i).getSortNumber().equals("3")) {
                if (dataBeans.get(i).getAttachmentUrl().endsWith("mp4")) {
                    ivPlay3.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load("http://" + dataBeans.get(i).getAttachmentUrl())
                        .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(ivPic3);
                pic3Url = dataBeans.get(i).getAttachmentUrl();
                pic3WaterfallId = dataBeans.get(i).getHostWaterfallId();
            }

        }

    }

    private void showUserInfo(String json) {
        if (!ValidateUtil.isEmpty(json)) {
            // anchorUserData becomes the last known state that the error branches and the outgoing
            // intents fall back on.
            anchorUserData = gson.fromJson(json, AnchorUserData.class);
            if (!ValidateUtil.isEmpty(anchorUserData.getData().getProfileUrl())) {
                Glide.with(this).load(anchorUserData.getData().getProfileUrl().contains("http") ? anchorUserData.getData().getProfileUrl() : "http://" + anchorUserData.getData().getProfileUrl()).into(ivIcon);
            }
            tvName.setText(anchorUserData.getData().getNickname());
            if (!ValidateUtil.isEmpty(anchorUserData.getData().getAge())) {
                // An age of 25 with constellation Leo, for example, is shown as "25 & Leo".
                tvAge.setText(anchorUserData.getData().getAge() + " & " + anchorUserData.getData().getConstellation());
            }
            if (!ValidateUtil.isEmpty(anchorUserData.getData().getFigureString())) {
                tvFigure.setText(anchorUserData.getData().getFigureString());
            }
            if (!ValidateUtil.isEmpty(anchorUserData.getData().getSignature())) {
                // Signatures longer than 10 characters are cut to their first 10 plus "...", so a
                // 14-character text shows 10 characters and an ellipsis.
                if (anchorUserData.getData().getSignature().length() > 10) {
                    tvSignature.setText(anchorUserData.getData().getSignature().substring(0, 10) + "...");
                } else {
                    tvSignature.setText(anchorUserData.getData().getSignature());
                }

            }

        }

    }


    //删除图片墙图片POP弹窗
    private void showEditPopup(final String type) {
        // Reuses the popup2 layout, turning its first button into the delete action and hiding the
        // album button; the window stays dimmed to 0.3 until the popup is dismissed.
        setWindowAlpha(0.3f);
        View contentView = View.inflate(this, R.layout.popup2, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        TextView tv_take_photo = (TextView) contentView.findViewById(R.id.tv_take_photo);
        TextView tv_photo_album = (TextView) contentView.findViewById(R.id.tv_photo_album);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        tv_photo_album.setVisibility(View.GONE);
        if (type.contains("image")) {
            tv_take_photo.setText("Delete Photo");
        } else if (type.contains("video")) {
            tv_take_photo.setText("Delete Video");
        }


        tv_take_photo.setOnClickListener(view -> {
            // type is "image1", "video1", "image2" or "image3". Both prefixes are five letters, so
            // substring(5) yields the slot digit, for example "1" from "video1".
            if (type.substring(5).equals("1")) {
                String pic_delete_url = "https://app.example/api/hostWaterfall/" + pic1WaterfallId;
                // The DELETE goes to the wall base URL plus the entry id, and its answer lands in
                // the last branch of onEventMainThread.
                HttpRequest.delete(this, pic_delete_url);
            } else if (type.substring(5).equals("2")) {
                String pic_delete_url = "https://app.example/api/hostWaterfall/" + pic2WaterfallId;
                HttpRequest.delete(this, pic_delete_url);
            } else if (type.substring(5).equals("3")) {
                String pic_delete_url = "https://app.example/api/hostWaterfall/" + pic3WaterfallId;
                HttpRequest.delete(this, pic_delete_url);
            }

            popupWindow.dismiss();
        });

        tv_cancel.setOnClickListener(view -> popupWindow.dismiss());

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_backgroun_shape));
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1f));

    }


    /**
     * Used after a grant for the avatar and for every slot alike, so a tap that waited for
     * permissions always reaches the source popup here, even on a filled slot.
     */
    private void onPermissionGranted() {
        showPhotoSourcePopup();
    }

    /**
     * Returns false at the first of the three permissions not granted, and true only when all are
     * granted.
     */
    private boolean checkPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //清理录音文件缓存
    private void clearAudioCache() {
        // The folder is the external storage root when it is mounted, otherwise the system root,
        // followed by /woome/audio/ and the stored user id. listFiles returns null for a missing
        // or unreadable folder, which skips the loop, and only direct entries are deleted.
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + "/woome/audio/" + SharedPrefsUtil.getValue(this, "user_id", "");
        } else {
            path = Environment.getRootDirectory().getPath() + "/woome/audio/" + SharedPrefsUtil.getValue(this, "user_id", "");
        }

        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private void loadData() {
        // figureList is created here because loadFigureList clears it and showFigurePicker reads
        // it. The cached list fills it at once, and the POST below refreshes it.
        figureList = new ArrayList<>();
        String figure = SharedPrefsUtil.getValue(this, "anchor_figure", "");
        if (!ValidateUtil.isEmpty(figure)) {
            loadFigureList(figure);
        }

        String figure_url = "https://app.example/api/dataDictionary/findByTypeCode";
        HttpRequest.postForJson(this, figure_url, "Authorization", token, "typeCode", "hostFigure");

        // The wall is fetched once here; later refetches come from the wall-post handler.
        String url = "https://app.example/api/hostWaterfall/myWaterfall";
        HttpRequest.get(this, url);
    }

    private void showBirthPicker() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = new Date();
        String now = sdf.format(date);

        // Choices run from 1900-01-01 to the date from TimeUtils.get18BeforeData, and the chosen
        // string is sent as birthTime. The answer is handled in the birth-date branch of
        // onEventMainThread.
        datePicker = new CustomDatePicker(this, result -> {
            Log.d("time", result);
            String update_age = "https://app.example/api/host/updateBirthTime";
            HttpRequest.putForJson(this, update_age, "birthTime", result);

        }, "1900-01-01", TimeUtils.get18BeforeData());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(true); // 允许循环滚动
        datePicker.show(TimeUtils.getCurrentDate());
    }

    private void showFigurePicker() {

        // The chosen text is shown at once, and its position in figureList plus one is sent as the
        // figure code, so the third entry sends 3. A text listed twice would send one request per
        // match.
        figurePicker = new FigurePicker(this, section -> {
            tvFigure.setText(section);
            for (int j = 0; j < figureList.size(); j++) {
                if (section.equals(figureList.get(j))) {
                    String update_figure = "https://app.example/api/host/updateFigure";
                    HttpRequest.putForJson(this, update_figure, "figure", (j + 1));
                }
            }

        }, figureList);
        figurePicker.setIsLoop(false); // 不循环滚动
        // The picker opens on the figure currently shown.
        figurePicker.show(tvFigure.getText().toString());
    }

    private void initViews() {
        tvTitle.setText("Personal Setting");
        tvBack.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlSignature.setOnClickListener(this);
        rlAge.setOnClickListener(this);
        rlFigure.setOnClickListener(this);
        rlVoice.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        ivPic1.setOnClickListener(this);
        ivPic2.setOnClickListener(this);
        ivPic3.setOnClickListener(this);

        // Slot 1's height is two thirds of the screen width minus 44 px; a 1080 px wide screen
        // gives (1080 - 44) * 2 / 3 = 690 with integer division.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlPic1.getLayoutParams();
        params.height = (getWindowManager().getDefaultDisplay().getWidth() - 44) * 2 / 3;
        rlPic1.setLayoutParams(params);
    }

    private void requestPermissions() {
        // permissionListener filters on request code 100. When the library decides a rationale is
        // due, its dialog is shown before the system prompt.
        Request request = AndPermission.with(this);
        request.requestCode(100);
        request.permission(PERMISSIONS);
        request.rationale((requestCode, rationale) -> {
            AndPermission.rationaleDialog(this, rationale).show();
        });
        request.callback(permissionListener);
        request.start();
    }


    /**
     * Offers camera, album or cancel and routes by clickType. The avatar uses the system camera
     * and gallery intents, whose results pass through the crop flow in onActivityResult; the slots
     * use SmartMediaPicker, whose result goes to compressAndUpload.
     */
    private void showPhotoSourcePopup() {
        setWindowAlpha(0.3f);
        View contentView = View.inflate(this, R.layout.popup2, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        TextView tv_take_photo = (TextView) contentView.findViewById(R.id.tv_take_photo);
        TextView tv_photo_album = (TextView) contentView.findViewById(R.id.tv_photo_album);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        tv_take_photo.setOnClickListener(view -> {
            if (clickType.equals("changeIcon")) {
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri;
                // The camera writes the full image to woomeImage.jpg in the external storage root
                // under request code 4 << 10, which is 4096, and onActivityResult rebuilds the
                // same file for cropping.
                File file = new File(Environment.getExternalStorageDirectory(),
                        "woomeImage.jpg");

                imageUri = GetUriUtil.getUriForFile(this, file);

                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intentFromCapture, 4 << 10);
            } else {

                // Slot pickers allow one image. A video of at most 30000 ms (30 s) and 50 MB is
                // allowed only when the tap came from slot 1.
                SmartMediaPicker.builder(this)
                        .withMaxImageSelectable(1)
                        .withMaxVideoSelectable(clickType.equals("changePic1") ? 1 : 0)
                        .withCountable(true)
                        .withMaxVideoLength(30000)//单位ms
                        .withMaxVideoSize(50)//单位M
                        .withMaxHeight(5000)
                        .withMaxWidth(5000)
                        .withMaxImageSize(50)//单位M
                        .withImageEngine(new GlideEngine())
                        .withIsMirror(false)
                        .withMediaPickerType(MediaPickerEnum.CAMERA)
                        .build()
                        .show();
            }

            popupWindow.dismiss();
        });

        tv_photo_album.setOnClickListener(view -> {
            if (clickType.equals("changeIcon")) {
                // The gallery pick uses request code 4097, handled in onActivityResult.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentFromGallery, 4097);
            } else {
                SmartMediaPicker.builder(this)
                        .withMaxImageSelectable(1)
                        .withMaxVideoSelectable(clickType.equals("changePic1") ? 1 : 0)
                        .withCountable(true)
                        .withMaxVideoLength(30000)//单位ms
                        .withMaxVideoSize(50)//单位M
                        .withMaxHeight(5000)
                        .withMaxWidth(5000)
                        .withMaxImageSize(50)//单位M
                        .withImageEngine(new GlideEngine())
                        .withIsMirror(false)
                        .withMediaPickerType(MediaPickerEnum.PHOTO_PICKER)
                        .build()
                        .show();
            }

            popupWindow.dismiss();

        });

        tv_cancel.setOnClickListener(view -> popupWindow.dismiss());

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_backgroun_shape));
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1f));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any non-avatar tap, SmartMediaPicker decodes the result, and only the first returned
        // path is used.
        if (!clickType.equals("changeIcon")) {
            List<String> result = SmartMediaPicker.getResultData(this, requestCode, resultCode, data);
            if (result != null && result.size() > 0) {
                compressAndUpload(result.get(0));
            }
        } else {
            // The avatar path needs RESULT_OK and mounted external storage, because both the
            // camera file and the crop output live there.
            if (resultCode == RESULT_OK) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    UIUtils.showToast(this, getString(R.string.no_SDcard));
                    return;
                }
                switch (requestCode) {
                    case 4 << 10://照相获取原图
                        // The read and write grants in cropImage let the crop activity open the
                        // URI that GetUriUtil builds for this file.
                        File sdcardTempFile = new File(Environment.getExternalStorageDirectory() + "/woomeImage.jpg");
                        try {
                            cropImage(GetUriUtil.getUriForFile(this, sdcardTempFile), true);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4097://相册获取图片
                        try {
                            // When the gallery returns no intent, the NullPointerException is
                            // caught and no crop is started.
                            cropImage(data.getData(), false);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4098://裁剪
                        if (data != null) {
                            // The image itself is read from cropUri, but a null intent is still
                            // treated as no result.
                            handleCropResult(data);
                        } else {
                            System.err.println("data==null");
                        }
                        break;
                }
            }
        }
    }

    /**
     * The progress dialog opened here stays up across the upload. It is closed by the wall-post or
     * upload-failure branches, or by the video error path.
     */
    private void compressAndUpload(String filePath) {

        ProgressUtils.setProgress(this, "Waiting");
        // A null type falls to the image branch, a type that is neither image nor video starts no
        // work, and a video is compressed before upload.
        if (SmartMediaPicker.getFileType(filePath) != null && !SmartMediaPicker.getFileType(filePath).contains("image")) {
            if (SmartMediaPicker.getFileType(filePath).contains("video")) {
                String destinationPath = Utils.getInstance().getRecordFile().getAbsolutePath();
                new Thread(() -> {
                    try {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        // Reading metadata and compressing run on a worker thread; the output path
                        // comes from the record file Utils provides.
                        retr.setDataSource(filePath);

                        String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        Long dur = Long.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                        // The video is compressed at its source width and height with a bitrate of
                        // 2500000, which is 2.5 Mbit/s.
                        String compressVideoPath = SiliCompressor.with(this).compressVideo(filePath, destinationPath, Integer.parseInt(width), Integer.parseInt(height), 2500000);

                        // Back on the UI thread, the slot shows a frame of the compressed video
                        // with its play overlay, and then the upload starts.
                        runOnUiThread(() -> {
                            Log.d("filePath", compressVideoPath);
                            if (clickType.equals("changePic1")) {
                                ivPlay1.setVisibility(View.VISIBLE);
                                ivPic1.setImageBitmap(SmartMediaPicker.getVideoPhoto(compressVideoPath));
                            } else if (clickType.equals("changePic2")) {
                                ivPlay2.setVisibility(View.VISIBLE);
                                ivPic2.setImageBitmap(SmartMediaPicker.getVideoPhoto(compressVideoPath));
                            } else if (clickType.equals("changePic3")) {
                                ivPlay3.setVisibility(View.VISIBLE);
                                ivPic3.setImageBitmap(SmartMediaPicker.getVideoPhoto(compressVideoPath));
                            }
                            HttpRequest.upLoadSimpleFile(this, new File(compressVideoPath));
                        });
                    } catch (Exception ex) {
                        // Any failure while reading metadata or compressing, such as a missing
                        // width, closes the dialog and shows a toast, and nothing is uploaded.
                        ex.printStackTrace();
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
        } else {
            // Decoding runs on the calling thread and compression on a worker. The UI thread then
            // saves the result under a timestamp name, shows it in the slot with the play overlay
            // hidden, and uploads the saved file.
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            new Thread(() -> {
                final Bitmap compressBitmap = BitmapUtil.compressImage(filePath, bitmap);
                runOnUiThread(() -> {
                    if (compressBitmap != null) {
                        String path = FileUtil.saveFile(this, TimeUtils.getTimeStamp() + ".jpg", compressBitmap);
                        if (clickType.equals("changePic1")) {
                            ivPlay1.setVisibility(View.GONE);
                            ivPic1.setImageBitmap(compressBitmap);
                        } else if (clickType.equals("changePic2")) {
                            ivPlay2.setVisibility(View.GONE);
                            ivPic2.setImageBitmap(compressBitmap);
                        } else if (clickType.equals("changePic3")) {
                            ivPlay3.setVisibility(View.GONE);
                            ivPic3.setImageBitmap(compressBitmap);
                        }
                        HttpRequest.upLoadSimpleFile(this, new File(path));
                    }
                });

            }).start();
        }

    }

    /**
     * A value of 0.3 dims the screen behind a popup and 1 restores it; both popups pair the two
     * through their dismiss listeners.
     */
    public void setWindowAlpha(float alpha) {//设置屏幕透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Asks the system crop activity for a square 720 x 720 JPEG, with needRead adding URI grants
     * for the camera file. The output goes to small.jpg in the external storage root, recorded in
     * cropUri, and the result returns under request code 4098.
     */
    public void cropImage(Uri uri, boolean needRead) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        if (needRead) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cropIntent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
        cropIntent.putExtra("aspectX", 1);// 放大缩小比例的X
        cropIntent.putExtra("aspectY", 1);// 放大缩小比例的Y   这里的比例为：   1:1
        cropIntent.putExtra("outputX", 720);// 这个是限制输出头像的像素大小
        cropIntent.putExtra("outputY", 720);
        //裁剪后Uri指向的图片处理output
        cropUri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(cropIntent, 4098);

    }

    private void handleCropResult(Intent data) {
        // 拿到剪切数据
        Bundle extras = data.getExtras();
        // Loads the cropped image from cropUri, saves a copy as temphead.jpg and hands its path
        // on. Any failure is only logged, so the old avatar stays in place.
        try {
            headBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    cropUri);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(null, headBitmap);
            headPath = FileUtil.saveFile(PersonalAnchorActivity.this, "temphead.jpg", headBitmap);
            setHeadImage(headPath, bitmapDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new avatar is shown before the upload answers; an upload or profile-update failure puts
     * the previous image back in onEventMainThread.
     */
    private void setHeadImage(String result, Drawable drawable) {
        // 设置图片
        ivIcon.setImageDrawable(drawable);
        HttpRequest.upLoadSimpleFile(this, new File(result));
    }
}
