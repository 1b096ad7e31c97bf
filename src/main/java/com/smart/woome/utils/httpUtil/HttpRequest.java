/*
 * Static helpers that send HTTP requests through xUtils and report every outcome on the default
 * EventBus as a ResultEvent carrying a payload string and the request URL, which subscribers use
 * as the key. A reply whose JSON "code" is 200 is posted as the raw body. Other codes go to
 * CodeUtils.code, which toasts the message or handles a 401 logout. Most methods then post a fixed
 * marker such as "getError" or "uploadFail" under the same URL. Variadic arguments are read as
 * alternating name/value pairs. Most methods attach the "login_token" stored in shared preferences
 * as the Authorization header.
 */
package com.smart.woome.utils.httpUtil;

import android.app.Activity;
import android.util.Log;

import com.smart.woome.event.ResultEvent;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequest {

    /**
     * Sends a DELETE with no body. The success body, or the marker "deleteError", is posted under
     * the given URL.
     */
    public static void delete(final Activity activity, final String url) {
        RequestParams params = new RequestParams(url);
        // Falls back to an empty header value when no token has been stored, so the request is
        // still sent.
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        // The connect timeout is 10000 ms, i.e. 10 seconds.
        params.setConnectTimeout(10000);
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        // CodeUtils runs before the failure event here, so any toast or logout
                        // starts before subscribers see "deleteError".
                        CodeUtils.code(activity, result);
                        EventBus.getDefault().post(new ResultEvent("deleteError", url));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d("getError", "" + ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("deleteError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("getError", "" + cex.getMessage());
                EventBus.getDefault().post(new ResultEvent("deleteError", url));
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Arguments must come in name/value pairs with String names; an odd count throws at the last
     * name. For example, get(a, url, "page", 1, "size", 20) requests url?page=1&size=20.
     */
    public static void get(final Activity activity, final String url, Object... objects) {

        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        for (int i = 0; i < objects.length; i += 2) {
            params.addQueryStringParameter((String) objects[i], objects[i + 1]);
        }
        params.setConnectTimeout(10000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getSuccess", result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        // When this gift-list URL is fetched from the main activity, the event key
                        // gets "main" appended, so main-screen subscribers can tell its reply
                        // apart from the same request made by other screens.
                        if (url.equals("https://service.example/api/systemGift/giftListForSelectOrderByCreateTimeDesc") && activity.getComponentName().getClassName().equals("com.smart.woome.activity.MainActivity")) {
                            EventBus.getDefault().post(new ResultEvent(result, url + "main"));
                        } else {
                            EventBus.getDefault().post(new ResultEvent(result, url));
                        }
                    } else {
                        // Unlike delete, the failure event is posted before CodeUtils handles the
                        // reply.
                        EventBus.getDefault().post(new ResultEvent("getError", url));
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d("getError", "" + ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("getError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("getError", "" + cex.getMessage());
                EventBus.getDefault().post(new ResultEvent("getError", url));
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the pairs as form body fields and, unlike the other helpers, sets no Authorization
     * header. Only a 200 reply produces an event; other codes reach CodeUtils only, and errors or
     * cancellation are only logged, so subscribers hear nothing in those cases.
     */
    public static void post(final Activity activity, final String url, final String... objects) {
        Log.d("post", url);
        RequestParams params = new RequestParams(url);
        for (int i = 0; i < objects.length; i += 2) {
            params.addBodyParameter(objects[i], objects[i + 1]);
        }
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("onSuccess", result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.i("error", "" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * body must be a String: it is cast and sent as the raw request body. Failures post "onError"
     * or "onCancelled" rather than a single shared marker.
     */
    public static void postForData(final Activity activity, final String url, Object body) {
        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        params.setBodyContent((String) body);
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("onSuccess", result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.i("error", "" + ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("onError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                EventBus.getDefault().post(new ResultEvent("onCancelled", url));
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Builds a JSON object from the pairs. A pair whose name is "Authorization" becomes a header
     * instead of a field, and no stored token is added automatically. For example,
     * ("Authorization", t, "id", 5) sends header t with body {"id":5}.
     */
    public static void postForJson(final Activity activity, final String url, Object... objects) {

        RequestParams params = new RequestParams(url);

        JSONObject body = new JSONObject();
        try {
            // A JSONException from put ends the loop early; the remaining pairs are dropped, but
            // the request is still sent with the partial body.
            for (int i = 0; i < objects.length; i += 2) {
                if (objects[i].equals("Authorization")) {
                    params.setHeader((String) objects[i], (String) objects[i + 1]);
                } else {
                    body.put((String) objects[i], objects[i + 1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(body.toString());
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Unlike the other helpers, logging here goes through LogUtils instead of
                // android.util.Log.
                LogUtils.i("onSuccess", result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else if (url.equals("https://api.example/service/giftExpenseRecord/videoChatGifts")
                            || url.equals("https://api.example/app/giftExpenseRecord/giveGiftToDynamic")
                            || url.equals("https://api.example/app/giftExpenseRecord/giveGiftToHost")
                            || url.equals("https://service.example/api/host/randomMatch")
                            || url.equals("https://backend.example/api/callBill/getVideoToken")
                            || url.equals("https://api.example/app/callBill/getVideoToken")
                            || url.equals("https://backend.example/api/callBill/joinChannel")
                            || url.equals("https://api.example/service/callBill/reportTime")) {
                        // Either wording of the balance message maps to the single marker
                        // "Insufficient user balance", so subscribers test one string.
                        if (json.getString("message").contains("user insufficient balance") || json.getString("message").contains("Insufficient user balance")) {
                            EventBus.getDefault().post(new ResultEvent("Insufficient user balance", url));
                        } else {
                            EventBus.getDefault().post(new ResultEvent("postError", url));
                        }
                    } else {
                        // Every other non-200 reply is handled by CodeUtils first and then
                        // reported as "postError".
                        CodeUtils.code(activity, result);
                        EventBus.getDefault().post(new ResultEvent("postError", url));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.i("error", "" + ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("postError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                EventBus.getDefault().post(new ResultEvent("postError", url));
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends the pairs as a JSON body with PUT and always attaches the stored token. Unlike
     * postForJson, an "Authorization" name here becomes a body field.
     */
    public static void putForJson(final Activity activity, final String url, Object... objects) {
        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < objects.length; i += 2) {
                body.put((String) objects[i], objects[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(body.toString());
        params.setConnectTimeout(10000);
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        // Only these two URLs check for low balance, and they match only the
                        // lowercase "user insufficient balance" wording.
                        if (url.equals("https://service.example/api/host/randomMatch") || url.equals("https://service.example/api/callBill/getVideoToken")) {
                            //用户余额不足
                            if (json.getString("message").contains("user insufficient balance")) {
                                EventBus.getDefault().post(new ResultEvent("Insufficient user balance", url));
                            } else {
                                EventBus.getDefault().post(new ResultEvent("putError", url));
                            }
                        } else {
                            EventBus.getDefault().post(new ResultEvent("putError", url));
                        }
                        // Runs for every non-200 reply, including the balance case, so the user
                        // also sees the server message or gets logged out on 401.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.d("getError", "" + ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("putError", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("getError", "" + cex.getMessage());
                EventBus.getDefault().post(new ResultEvent("putError", url));
            }

            @Override
            public void onFinished() {
            }
        });

    }


    /**
     * Uploads one file as a multipart part named "file" to a fixed URL, and the reply is posted
     * under that URL. No connect timeout is set, so the library default applies.
     */
    public static void upLoadSimpleFile(final Activity activity, File file) {
        final String url = "https://service.example/api/attachmentInfo/uploadFile";
        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        params.setMultipart(true);
        params.addBodyParameter("file", file, "multipart/form-data");

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            // Progress updates are ignored, so callers cannot show upload progress.
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        // The failure marker is posted before CodeUtils shows the message or
                        // handles a 401.
                        EventBus.getDefault().post(new ResultEvent("uploadFail", url));
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the message is logged here; the stack trace is not printed, unlike the
                // other helpers.
                Log.i("error", "" + ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("uploadFail", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                EventBus.getDefault().post(new ResultEvent("uploadFail", url));
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends every file as a repeated multipart part named "files", so the server receives them as
     * one list. An empty list sends a multipart request with no file parts.
     */
    public static void upLoadTotalFile(final Activity activity, ArrayList<File> files) {
        final String url = "https://service.example/api/attachmentInfo/batchUploadFile";
        RequestParams params = new RequestParams(url);
        params.setHeader("Authorization", SharedPrefsUtil.getValue(activity, "login_token", ""));
        params.setMultipart(true);
        // The connect timeout here is 20 seconds, double the 10 seconds used elsewhere, and
        // applies to this batch upload only.
        params.setConnectTimeout(20000);
        for (int i = 0; i < files.size(); i++) {
            params.addBodyParameter("files", files.get(i), "multipart/form-data");
        }
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        // The whole body is posted unparsed; subscribers extract the uploaded file
                        // details themselves.
                        EventBus.getDefault().post(new ResultEvent(result, url));
                    } else {
                        EventBus.getDefault().post(new ResultEvent("uploadFail", url));
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "" + ex.getMessage());
                EventBus.getDefault().post(new ResultEvent("uploadFail", url));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                EventBus.getDefault().post(new ResultEvent("uploadFail", url));
            }

            @Override
            public void onFinished() {

            }
        });

    }
}
