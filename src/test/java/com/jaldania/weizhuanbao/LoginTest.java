/*
 * Robolectric tests of signing in against the server named by the weizhuanbao.server property: app
 * start, logging in, the main screen's tabs and service, logging out, and being logged off when
 * the account signs in on another device. Login state is checked through the is_user_login
 * preference read by Config. Started activities and services are read from Robolectric shadows,
 * where each getNextStartedActivity call consumes one intent, so the order of those calls matters.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldania.weizhuanbao.im.fragment.MsgFragment;
import com.jaldania.weizhuanbao.im.fragment.PublicStateFragment;
import com.jaldania.weizhuanbao.im.imservice.MessageService;
import com.jaldania.weizhuanbao.im.ui.LoginActivity;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, main screen, log out, forced log-off. */
public class LoginTest extends AppTest {

    /** The README's start command runs this: it prints what the first screen shows. */
    @Test
    public void startShowsLoginScreen() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("First screen: " + texts(login.getWindow().getDecorView()));
        assertTrue(texts(login.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("微赚宝", "登录")));
    }

    @Test
    public void loginReachesMainScreenWithFiveTabs() {
        Intent next = logIn(USER, "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // is_user_login defaults to false when unset, so only a stored true passes this check.
        assertTrue(Config.getBoolPreference("is_user_login", false));
        assertEquals(USER, Config.getUserPhone());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(texts(main.findViewById(R.id.main_tabs)).containsAll(java.util.Arrays.asList("消息", "动态", "关注", "赚钱", "我")));
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof com.jaldania.weizhuanbao.im.fragment.MsgFragment);
        // Creating MainActivity starts MessageService as its first started service.
        assertEquals(MessageService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // a second start goes straight to the main screen
        Activity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsReasonAndStays() {
        // A failed login yields null from logIn, where a successful one yields the next intent.
        assertNull(logIn(USER, "000000"));
        assertEquals("密码错误", toast());
        assertFalse(Config.getBoolPreference("is_user_login", false));
    }

    @Test
    public void logoutReturnsToLogin() {
        loggedIn(USER);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_person).performClick();
        // Idling lets the views of the 我 tab be added before layout_exit is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_exit).performClick();
        assertFalse(Config.getBoolPreference("is_user_login", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOnAnotherDeviceLogsThisOneOff() throws Exception {
        assertNotNull(logIn(USER, "123456"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        startMessageService();

        // the same account logs in from another device
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("weizhuanbao.server")
                + "/itver/user/login?userId=" + USER + "&password=e14fcd72fc01736928c70c08a0328de5&udid=other-device").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());

        main.sendBroadcast(new Intent("com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING"));
        ShadowActivity shadow = shadowOf(main);
        // peek only looks, so the get on the next line still returns the intent being waited for.
        waitFor("log-off", () -> shadow.peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(Config.getBoolPreference("is_user_login", false));
    }

    /** The helpers that lead to the 动态 and 消息 lists open the main screen on that tab. */
    @Test
    public void stateAndMessageHelpersOpenTheirTabs() {
        loggedIn(USER);
        Activity host = Robolectric.setupActivity(Activity.class);
        // Each helper's intent is taken right after its call, since the shadow hands out started
        // intents in order.
        IntentUtils.intoPublicStateActivity(host);
        Intent state = shadowOf(host).getNextStartedActivity();
        IntentUtils.intoMsgFragmentList(host);
        Intent msg = shadowOf(host).getNextStartedActivity();
        for (Intent i : new Intent[]{state, msg}) {
            assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
            // Only the tab being shown is visible, so the first visible fragment names it; get
            // throws if none is visible.
            Fragment shown = main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).findFirst().get();
            assertEquals(i == state ? PublicStateFragment.class : MsgFragment.class, shown.getClass());
        }
    }

    /** The main screen starts the message service each time it is created: one thread keeps polling. */
    @Test
    public void anotherStartOfTheServiceKeepsOnePollingThread() {
        loggedIn(USER);
        MessageService service = startMessageService();
        // A second start command with startId 2, as a second creation of the main screen would
        // send.
        service.onStartCommand(new Intent(service, MessageService.class), 0, 2);
        // Threads are matched by a name suffix because MessageThread is nested in MessageService;
        // the count has to reach exactly one.
        waitFor("one polling thread", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("MessageService$MessageThread")).count() == 1);
    }
}
