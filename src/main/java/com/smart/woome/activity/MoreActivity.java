/*
 * Settings screen whose rows depend on the stored role_id: role 1 shows the blacklist row, while
 * roles 2 and 3 restore the do-not-disturb checkbox from cached user info. Both branches show the
 * lock-screen permission row. On start it shows the version and cache size and asks the server
 * whether the About row should appear; replies arrive as ResultEvents tagged with the request URL.
 * Toggling the checkbox sends a PUT of the online status, and onlineStatus keeps the last known
 * status so that a failed PUT can be undone. Logout and cache clearing both pass through one
 * confirmation dialog.
 */
package com.smart.woome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.AnchorFigureData;
import com.smart.woome.data.AnchorUserData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.ActivityCollector;
import com.smart.woome.utils.CleanDataUtils;
import com.smart.woome.utils.GetVersionUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.ValidateUtil;
import com.smart.woome.utils.httpUtil.HttpRequest;

import app.login.LogoutHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.rl_change_phone)
    private RelativeLayout changePhoneLayout;
    @ViewInject(R.id.rl_about)
    private RelativeLayout aboutLayout;
    @ViewInject(R.id.rl_black)
    private RelativeLayout blacklistLayout;
    @ViewInject(R.id.rl_wakeup)
    private RelativeLayout wakeupLayout;
    @ViewInject(R.id.rl_disturb)
    private RelativeLayout disturbLayout;
    @ViewInject(R.id.rl_clear)
    private RelativeLayout clearLayout;
    @ViewInject(R.id.cb_disturb)
    private CheckBox disturbCheckBox;
    @ViewInject(R.id.tv_cache)
    private TextView cacheText;
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.btn_logout)
    private Button logoutButton;
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    /**
     * Read with a default of 1, so a missing value gets the role 1 layout.
     */
    private long roleId;
    private Gson gson;
    /**
     * Last known online status, "1" or "3": starts at "1", can be replaced from cached user info,
     * and changes afterwards only when a status PUT succeeds.
     */
    private String onlineStatus = "1";
    private String userInfoJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        x.view().inject(MoreActivity.this);
        EventBus.getDefault().register(this);

        gson = new Gson();

        roleId = SharedPrefsUtil.getLongValue(this, "role_id", 1);

        initViews();
        fetchAboutData();
    }

    private void parseAboutVisibility(String result) {
        // Scans every dictionary entry. An "about" entry with value "1" shows the About row and
        // any other value hides it. With several such entries the last one decides, and with none
        // the layout's own visibility stays.
        ArrayList<AnchorFigureData.DataBean> beanList = gson.fromJson(result, AnchorFigureData.class).getData();
        for (int i = 0; i < beanList.size(); i++) {
            if (beanList.get(i).getTypeCode().equals("about")) {
                if (beanList.get(i).getValue().equals("1")) {
                    aboutLayout.setVisibility(View.VISIBLE);
                } else {
                    aboutLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void parseOnlineStatus(String result) {
        // "1" unchecks the box and "3" checks it. Any other value leaves the box as it was but
        // still replaces onlineStatus.
        onlineStatus = gson.fromJson(result, AnchorUserData.class).getData().getOnlineStatus();
        if (!ValidateUtil.isEmpty(onlineStatus)) {
            if (onlineStatus.equals("1")) {
                disturbCheckBox.setChecked(false);
            } else if (onlineStatus.equals("3")) {
                disturbCheckBox.setChecked(true);
            }
        }
    }

    //提示框
    private void showConfirmDialog(String from) {
        View contentView = View.inflate(this, R.layout.dialog_layout, null);
        TextView message = (TextView) contentView.findViewById(R.id.message);
        Button ensureBtn = (Button) contentView.findViewById(R.id.dialog_ensure);
        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel);

        // The same key selects the confirm button's action below. "changePhone" gets empty text,
        // and its confirm button only dismisses.
        if (from.equals("changePhone")) {
            message.setText("");
        } else if (from.equals("logout")) {
            message.setText("Are you sure to logout?");
        } else if (from.equals("clear")) {
            message.setText("Are you sure to clear the cache?");
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(contentView);
        dialog.show();
        //使得AlertDialog宽度充满屏幕
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.3);
        p.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ensureBtn.setOnClickListener(v -> {
            if (from.equals("logout")) {
                logout();
            } else if (from.equals("clear")) {
                CleanDataUtils.clearAllCache(this);
                try {
                    // The size is recomputed rather than set to zero, so whatever remains after
                    // clearing is shown.
                    cacheText.setText(CleanDataUtils.getTotalCacheSize(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
        });

        cancelBtn.setOnClickListener(v -> dialog.dismiss());
    }

    //初始化View
    private void initViews() {
        // Roles other than 1, 2 and 3 keep the layout's own visibility for these three rows.
        if (roleId == 1) {
            blacklistLayout.setVisibility(View.VISIBLE);
            disturbLayout.setVisibility(View.GONE);
            wakeupLayout.setVisibility(View.VISIBLE);
        } else if (roleId == 2 || roleId == 3) {
            blacklistLayout.setVisibility(View.GONE);
            disturbLayout.setVisibility(View.GONE);
            wakeupLayout.setVisibility(View.VISIBLE);
            userInfoJson = SharedPrefsUtil.getValue(this, "anchor_user_info", "");
            if (!ValidateUtil.isEmpty(userInfoJson)) {// none cached before the Me tab's reply
                // This runs before the checkbox listener is attached at the end of initViews, so
                // restoring the cached state sends no update.
                parseOnlineStatus(userInfoJson);
            }
        }
        titleView.setText("More Setting");
        versionText.setText("V" + GetVersionUtils.getVersionName(this));
        backButton.setOnClickListener(this);
        changePhoneLayout.setOnClickListener(this);
        blacklistLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        wakeupLayout.setOnClickListener(this);

        // A failure is logged and the size text stays as laid out.
        try {
            cacheText.setText(CleanDataUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //主播是否开启勿扰
        disturbCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> HttpRequest.putForJson(this, "https://api.example/app/host/updateOnlineStatus",
                "onlineStatus", isChecked ? "3" : "1"));
    }

    //登出账号
    public void logout() {
        // The token is read for the logout POST before LogoutHelper.logout runs. The splash screen
        // is started next, then this activity and ActivityCollector.finishAll close the rest, and
        // the loggedOut flag is set last.
        logoutRtm();
        HttpRequest.postForJson(this, "https://api.example/app/userAccountInfo/logout", "Authorization", SharedPrefsUtil.getValue(this, "login_token", ""));
        LogoutHelper.logout(this);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
        ActivityCollector.finishAll();
        LogoutHelper.loggedOut = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
                finish();
                break;
            case R.id.rl_black://黑名单
                startActivity(new Intent(this, BlackListActivity.class));
                break;
            case R.id.rl_clear://清理缓存
                showConfirmDialog("clear");
                break;
            case R.id.btn_logout://登出
                showConfirmDialog("logout");
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_wakeup://锁屏权限
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Gingerbread and later open this app's details page in system settings through a
                // package: URI. Froyo and earlier target the settings component directly and pass
                // the package name as an extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //查询关于数据字典
    private void fetchAboutData() {
        // The reply is handled in onEventMainThread, which skips "postError" results, so a failed
        // query leaves the About row as laid out.
        HttpRequest.postForJson(this, "https://api.example/app/dataDictionary/findByTypeCode", "Authorization", SharedPrefsUtil.getValue(this, "login_token", ""), "typeCode", "about");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.example/app/host/updateOnlineStatus")) {//主播在线状态
            // A failed PUT sets the box back to onlineStatus. A success stores the box's current
            // state, for example checked becomes "3".
            if (result.equals("putError")) {
                if (onlineStatus.equals("1")) {
                    disturbCheckBox.setChecked(false);
                } else if (onlineStatus.equals("3")) {
                    disturbCheckBox.setChecked(true);
                }
            } else {
                onlineStatus = disturbCheckBox.isChecked() ? "3" : "1";
            }
        } else if (tag.equals("https://api.example/app/dataDictionary/findByTypeCode")) {//查询关于数据字典
            if (!result.equals("postError")) {
                parseAboutVisibility(result);
            }
        }
    }
}
