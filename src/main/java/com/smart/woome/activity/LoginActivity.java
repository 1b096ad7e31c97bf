/*
 * Runs the sign-in screen, offering phone, Google and Facebook login. Phone login opens another
 * activity directly. The two third-party flows first get an account id from their SDK and then
 * both pass through checkLoginWay. That method posts the id with a login-way code (2 for Google, 3
 * for Facebook) to the server. A 200 reply stores the session and opens the main screen, a 202
 * reply hands the provider details to the phone screen with loginType "thirdLogin", and any other
 * code goes to CodeUtils. On creation the five runtime permissions are checked and requested
 * through AndPermission, and EventBus registration spans onStart to onStop.
 */
package com.smart.woome.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.smart.woome.R;
import com.smart.woome.data.LoginData;
import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.ProgressUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.utils.UIUtils;
import com.smart.woome.utils.httpUtil.CodeUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import androidx.core.content.ContextCompat;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Treated as one set: checkPermissions wants every entry granted, and requestPermissions asks
     * for all of them in one request.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };
    @ViewInject(R.id.btn_phone)
    private Button phoneButton;
    @ViewInject(R.id.btn_google)
    private Button googleButton;
    @ViewInject(R.id.btn_facebook)
    private Button facebookButton;
    @ViewInject(R.id.cb_agreement)
    private CheckBox agreementCheckBox;
    @ViewInject(R.id.tv_agreement)
    private TextView agreementText;
    @ViewInject(R.id.tv_team)
    private TextView teamText;
    @ViewInject(R.id.tv_privacy)
    private TextView privacyText;

    /**
     * parameters
     */
    private boolean permissionsGranted;
    /**
     * Filled by the Graph callback in requestFacebookProfile and read by checkLoginWay("facebook")
     * to build the request body and the extras for the 202 case.
     */
    private String facebookName;
    private String facebookId;
    private String facebookProfileUrl;
    /**
     * Set by handleGoogleSignInResult just before checkLoginWay("google"), which reads its id,
     * display name and photo URL.
     */
    private GoogleSignInAccount googleAccount;

    /**
     * RequestCode
     */
    public static int requestCodeGoogle = 1001;

    /**
     * GoogleSign
     */
    GoogleSignInClient googleClient;
    String logTag = "Login";

    /**
     * facebook
     */
    private CallbackManager callbackManager;
    /**
     * Registered afresh on each Facebook login. A success goes on to the profile request; cancel
     * and error are only logged, so the screen stays as it was.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            LogUtils.d("onSuccess", loginResult.toString());
            // 登录成功
            requestFacebookProfile(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            // 登录取消
            LogUtils.d("onCancel", "");
        }

        @Override
        public void onError(FacebookException exception) {
            LogUtils.d("onError", exception.toString());
            // 登录失败
        }
    };


    /**
     * Returns false at the first permission not granted; true only when all five are granted.
     */
    private boolean checkPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Each tap creates a new CallbackManager, which onActivityResult forwards non-Google results
     * to. If an active token already exists, it is logged out first, so both branches start a new
     * login with an empty read-permission list.
     */
    private void loginWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = AccessToken.isCurrentAccessTokenActive();
        if (isLoggedIn) {
            // facebook logout
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.emptyList());
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.emptyList());
        }
    }


    /**
     * Asks only for the default sign-in plus email. Signing out before launching the intent clears
     * the cached account, so the result comes from a fresh sign-in and returns through
     * onActivityResult under requestCodeGoogle (1001).
     */
    private void loginWithGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleClient = GoogleSignIn.getClient(this, gso);
        googleClient.signOut();
        startActivityForResult(googleClient.getSignInIntent(), requestCodeGoogle);
    }

    /**
     * Registers for ResultEvent on every start and also calls logoutRtm each time the screen
     * becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        logoutRtm();
    }

    /**
     * Unregisters in onStop, paired with the registration in onStart, so returning to the screen
     * never registers twice.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    private void initViews() {
        phoneButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // The agreement box starts checked.
        agreementCheckBox.setChecked(true);
        teamText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        teamText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be injected before initViews attaches listeners to them.
        x.view().inject(this);
        initViews();

        //check for permission
        permissionsGranted = checkPermissions();
        if (!permissionsGranted)
            requestPermissions();
    }

    /**
     * Request code 100 is what permissionListener.onFailed checks. When the system calls for a
     * rationale, AndPermission's rationale dialog is shown.
     */
    private void requestPermissions() {
        Request request = AndPermission.with(this);
        request.requestCode(100);
        request.permission(PERMISSIONS);
        request.rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                AndPermission.rationaleDialog(LoginActivity.this, rationale).show();
            }
        });
        request.callback(permissionListener);
        request.start();
    }

    /**
     * On denial, a permanently denied permission leads to the settings dialog; otherwise the
     * request is made again, so the prompt repeats until it is granted or permanently denied. A
     * grant needs no action.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100) {
                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                if (AndPermission.hasAlwaysDeniedPermission(LoginActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(LoginActivity.this, 100)
                            .show();
                } else {
                    requestPermissions();
                }
            }
        }
    };

    /**
     * Only request code 1 is handled here. An empty grantResults array leaves hasPermission true,
     * and a missing grant shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            boolean hasPermission = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                permissionsGranted = true;
            } else {
                permissionsGranted = false;
                UIUtils.showToast(LoginActivity.this, "Need More Permission");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Phone login marks its intent with loginType "phoneLogin", while checkLoginWay uses
     * "thirdLogin" on a 202 reply. Team and privacy both open TeamsActivity and differ only in the
     * "type" extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone:
                Intent phoneLogin = new Intent(LoginActivity.this, PhoneLoginActivity.class);
                phoneLogin.putExtra("loginType", "phoneLogin");
                startActivity(phoneLogin);
                break;

            case R.id.btn_facebook:
                loginWithFacebook();
                break;

            case R.id.btn_google:
                loginWithGoogle();
                break;

            case R.id.btn_logout:
                //signOut google account
                googleClient.signOut();
                break;

            case R.id.tv_agreement:
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
                break;

            case R.id.tv_team:
                Intent teamIntent = new Intent(LoginActivity.this, TeamsActivity.class);
                teamIntent.putExtra("type", "team");
                startActivity(teamIntent);
                break;

            case R.id.tv_privacy:
                Intent privacyIntent = new Intent(LoginActivity.this, TeamsActivity.class);
                privacyIntent.putExtra("type", "privacy");
                startActivity(privacyIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Results with code 1001 are Google sign-in results; every other result goes to the Facebook
     * CallbackManager, but only once a Facebook login has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeGoogle) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static toast held by UIUtils.
        if (UIUtils.toast != null)
            UIUtils.toast = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

    }


    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; only the status
            // code is logged then, and no server check is made.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleAccount = account;
            checkLoginWay("google");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e(logTag, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Shows a progress dialog, then posts a JSON body such as {"loginWay":2,"id":<Google id>} with
     * a 5000 ms connect timeout. Every callback except onFinished dismisses the shared static
     * progress dialog and sets it to null.
     */
    private void checkLoginWay(String loginWay) {
        ProgressUtils.setProgress(LoginActivity.this, "Waiting...");
        RequestParams params = new RequestParams("https://service.example/api/userAccountInfo/checkIdByLoginWay");
        JSONObject jsonObject = new JSONObject();
        try {
            if (loginWay.equals("google")) {
                jsonObject.put("loginWay", 2);
                jsonObject.put("id", googleAccount.getId());
            } else if (loginWay.equals("facebook")) {
                jsonObject.put("loginWay", 3);
                jsonObject.put("id", facebookId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only "google" and "facebook" are passed in; any other value would send an empty JSON
        // object.
        params.setBodyContent(jsonObject.toString());
        params.setConnectTimeout(1000 * 5);//设置超时时间
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                cancelledException.printStackTrace();
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                LogUtils.i("error", ex.getMessage());

                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {

                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }

                // the response carries the login token, so only its arrival is logged
                LogUtils.i("onSuccess", "checkIdByLoginWay response received");
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply without an integer "code" throws JSONException, which is only
                    // printed. The progress dialog is already gone by then, so the user stays on
                    // this screen.
                    int code = object.getInt("code");
                    // On 200 the token, user id, role id and isLogin=true go to shared
                    // preferences, and finish() takes this screen off the back stack once the main
                    // screen opens.
                    if (code == 200) {
                        LoginData loginData = new Gson().fromJson(result, LoginData.class);
                        SharedPrefsUtil.putValue(LoginActivity.this, "login_token", loginData.getData().getToken());
                        SharedPrefsUtil.putValue(LoginActivity.this, "user_id", loginData.getData().getUserId());
                        SharedPrefsUtil.putValue(LoginActivity.this, "role_id", loginData.getData().getRoleId());
                        SharedPrefsUtil.putValue(LoginActivity.this, "isLogin", true);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (code == 202) {
                        Intent i = new Intent(LoginActivity.this, PhoneLoginActivity.class);
                        i.putExtra("loginType", "thirdLogin");
                        if (loginWay.equals("google")) {
                            i.putExtra("googleId", googleAccount.getId());
                            i.putExtra("loginWay", 2);
                            i.putExtra("nickname", googleAccount.getDisplayName());
                            i.putExtra("profileUrl", googleAccount.getPhotoUrl() == null ? null : googleAccount.getPhotoUrl().toString());
                        } else if (loginWay.equals("facebook")) {
                            i.putExtra("facebookId", facebookId);
                            i.putExtra("loginWay", 3);
                            i.putExtra("nickname", facebookName);
                            i.putExtra("profileUrl", facebookProfileUrl);
                        }
                        startActivity(i);
                    } else {
                        // Every other code is handed to CodeUtils together with the raw response
                        // body.
                        CodeUtils.code(LoginActivity.this, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asks the Graph "me" endpoint for id, name, email and a 200-pixel-wide picture. The callback
     * reads name, id and picture.data.url; if any of these is missing, a JSONException stops the
     * flow before checkLoginWay runs. The request runs asynchronously through executeAsync.
     */
    private void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A failed request (network error, expired token) gives no object.
                if (object == null) {
                    return;
                }
                try {
                    LogUtils.e("facebook", object.toString());
                    facebookName = object.getString("name");
                    facebookId = object.getString("id");

                    JSONObject dataObject = object.getJSONObject("picture");
                    JSONObject urlObject = dataObject.getJSONObject("data");
                    facebookProfileUrl = urlObject.getString("url");
                    checkLoginWay("facebook");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 设置需要获取的字段
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture.width(200)");
        request.setParameters(parameters);
        request.executeAsync();  // 执行请求
    }


}
