package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.imservice.MessageService;
import com.jaldania.weizhuanbao.im.ui.LoginActivity;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.HttpBot;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server on the port that surefire points the app at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String USER = "13800000001";

    private static final String SERVER = System.getProperty("weizhuanbao.server");

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start(Integer.getInteger("standin.port", 18085));
        StandInServer.reset();
        System.setProperty("weizhuanbao.server", SERVER);
    }

    /** Points the app at a port where nothing listens, until {@link #serverBack()}. */
    protected static void serverDown() throws java.io.IOException {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("weizhuanbao.server", "http://127.0.0.1:" + closed.getLocalPort());
    }

    protected static void serverBack() {
        System.setProperty("weizhuanbao.server", SERVER);
    }

    /** Whether a pull view still shows its refresh (it takes no new pull until that ends). */
    protected static boolean refreshing(com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView pull) {
        return org.robolectric.util.ReflectionHelpers.<Boolean>getField(pull, "mRefreshing");
    }

    private MessageService service;

    /** The message service, polling; stopped after the test. */
    protected MessageService startMessageService() {
        service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
        return service;
    }

    @After
    public void stopMessageService() {
        if (service != null) {
            service.onDestroy();
            // its polling thread would otherwise poll once more after its 10 s sleep
            Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getClass().getName().endsWith("MessageService$MessageThread")).forEach(Thread::interrupt);
        }
    }

    /** The state a successful login leaves. */
    protected static void loggedIn(String phone) {
        Config.saveUserPhone(phone);
        Config.saveUserInfoBooleanValue("is_user_login", true);
    }

    /** Logs in on the login screen; the screen it starts, or null. */
    protected static Intent logIn(String user, String password) {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        ShadowActivity shadow = shadowOf(login);
        waitFor("login answer", () -> shadow.peekNextStartedActivity() != null || "密码错误".equals(toast()));
        return shadow.getNextStartedActivity();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The bytes at a URL the app was given, fetched as the app fetches it (through HttpBot.route). */
    protected static byte[] download(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(HttpBot.route(url)).openStream()) {
            return in.readAllBytes();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible TextViews (buttons, edit fields included) under a view. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint() == null ? "" : t.getHint());
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
