package com.smart.woome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.x;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stub.server.StubServer;

/**
 * Shared by the tests and the README's start command: starts the backend stand-in (the JVM's hosts file and trust
 * store settings come from surefire's argLine), starts the app from its launcher intent, follows the activities that
 * a screen starts, and waits for replies while the main looper runs.
 */
public final class AppHost {
    /** The screens started here, the visible one first; those under it are paused and stopped, as on a phone. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    private AppHost() {
    }

    /**
     * The launcher activity of the manifest, started from its MAIN/LAUNCHER intent, with the main looper idled. The
     * user has granted the permissions the login screen asks for (else its permission screen would open first).
     */
    public static Activity launch() {
        StubServer.ensureStarted();
        // A new process: the screens of earlier tests, which Robolectric never stops, get no more EventBus events,
        // and what they asked to start is dropped.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        screens.clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Logs in by phone through the app's own screens (launcher, Login, PhoneLogin, Verify with the code the stand-in
     * sent) and returns the screen that the login opens: GuideActivity at the first login, else MainActivity.
     * Phones 9000000001 to 9000000005 are the seeded anchors; any other valid phone is a new user.
     */
    public static Activity login(String phone) {
        Activity login = next(launch());
        login.findViewById(R.id.btn_phone).performClick();
        Activity phoneLogin = next(login);
        ((EditText) phoneLogin.findViewById(R.id.et_number)).setText(phone);
        phoneLogin.findViewById(R.id.btn_next).performClick();
        Activity verify = next(phoneLogin);
        waitFor(() -> StubServer.verificationCode(phone) != null);
        ViewGroup codeView = verify.findViewById(R.id.verify_code_view);
        ((EditText) codeView.getChildAt(1)).setText(StubServer.verificationCode(phone));
        verify.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        return next(verify);
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    public static Activity next(Activity from) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** Starts the activity of the intent over the visible screen, which is paused and stopped. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> covered = screens.peek();
            if (covered != null) {
                covered.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (covered != null) {
                covered.stop();
            }
            screens.push(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper. A visible screen that finished and started no other leaves, and the screen it covered
     * comes back.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<? extends Activity> top = screens.peek();
        if (top != null && top.get().isFinishing() && shadowOf(top.get()).peekNextStartedActivity() == null) {
            screens.pop();
            top.pause();
            screens.removeIf(screen -> screen.get().isFinishing());
            if (!screens.isEmpty()) {
                screens.peek().restart().resume();
            }
            top.stop();
            idle();
        }
    }

    /** Runs the main looper until the condition holds (replies of the stand-ins arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the step with the network down: the app's requests made meanwhile fail as xUtils reports it. */
    public static <T> T offline(Supplier<T> step) {
        HttpManager network = x.http();
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[] {HttpManager.class}, (proxy, method, args) -> {
                    Callback.CommonCallback<?> callback = (Callback.CommonCallback<?>) args[args.length - 1];
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onError(new ConnectException("Network is unreachable"), false);
                        callback.onFinished();
                    });
                    return null;
                }));
        try {
            T result = step.get();
            idle();
            return result;
        } finally {
            x.Ext.setHttpManager(network);
        }
    }

    /** Pulls the list up past its end, as a user does to load more. */
    public static void loadMore(View list) {
        ((SmartRefreshLayout) list.getParent()).autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the visible views of the activity's window, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A request the way another device's app, or the test itself, sends it to the backend stand-in; its JSON reply. */
    public static JsonObject api(String token, String method, String url, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
