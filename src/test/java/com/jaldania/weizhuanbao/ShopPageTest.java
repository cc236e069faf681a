/*
 * Opens DetailWebViewActivity on the SHOP page through one of two IntentUtils forms and drives it
 * through its WebView shadow. shouldOverrideUrlLoading acts as the page following a link, the
 * JavaScript interface named control acts as the page calling the app, and getLastLoadedUrl shows
 * what the activity loaded in answer. open also stores an unread-chat record for FRIEND with count
 * 2 and remind on; the menu icon, the chat link's extras and the page's unread count all read it.
 * Follows are checked in StandInServer.data under favorites.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.bean.ShareBean;
import com.jaldania.weizhuanbao.im.ui.DetailPushChatMsgActivity;
import com.jaldania.weizhuanbao.im.ui.DetailWebViewActivity;
import com.jaldania.weizhuanbao.im.ui.MallMsgAty;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.Dbutils;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shop page: navigation, share panel, menu, follow prompt, page links, unread count. */
public class ShopPageTest extends AppTest {

    private static final String SHOP = "http://shop.example/mall/1006";
    private static final String FRIEND = "13800000002";

    private ActivityController<DetailWebViewActivity> controller;
    private DetailWebViewActivity page;
    private WebView web;
    private ShadowWebView sw;

    /**
     * state picks the form with a trailing true; otherwise the form with mall id 1006, 3 and null
     * is used, as the follow check in followed() expects.
     */
    private void open(boolean favorite, boolean state) {
        loggedIn(USER);
        PushChat chat = new PushChat();
        chat.setChatFromMsgId(FRIEND);
        chat.setChatmsgcount(2);
        chat.setIsRemind(true);
        // Seeds the unread chat before the page opens, so the menu icon and chat extras can pick
        // it up.
        Dbutils.userMsgSQUpdate(new ArrayList<>(Arrays.asList(chat)));
        Activity host = Robolectric.setupActivity(Activity.class);
        if (state) {
            IntentUtils.intoDetailWebViewActivity(host, SHOP, favorite, true);
        } else {
            IntentUtils.intoDetailWebViewActivity(host, SHOP, favorite, "1006", 3, null);
        }
        controller = Robolectric.buildActivity(DetailWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        page = controller.get();
        web = page.findViewById(R.id.content_webView);
        sw = shadowOf(web);
    }

    @SuppressWarnings("unchecked")
    private boolean followed() {
        // mallid goes through String.valueOf, so a number or a string both match 1006.
        return ((List<Map<String, Object>>) StandInServer.data.get("favorites")).stream()
                .anyMatch(f -> USER.equals(f.get("userId")) && "1006".equals(String.valueOf(f.get("mallid"))));
    }

    private void link(String path, String json) throws Exception {
        // The JSON is URL-encoded but %7B is put back as {, so the link's query begins with a
        // literal brace. The app must claim the link by returning true, and idling then runs any
        // work it posted.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/" + path + URLEncoder.encode(json, "UTF-8").replace("%7B", "{")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithUserAgentAndNavigates() {
        open(false, true);
        assertEquals(292, shadowOf(page).getResultCode());
        assertEquals(SHOP, sw.getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" weizhuanbao/1.0"));
        // An ordinary page link returns false, yet the activity still loads it itself.
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, SHOP + "/item/1"));
        assertEquals(SHOP + "/item/1", sw.getLastLoadedUrl());
        // With a back history, the back button calls goBack instead of closing.
        sw.setCanGoBack(true);
        page.findViewById(R.id.back_to_early).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        page.findViewById(R.id.icon_right).performClick();
        assertEquals(1, sw.getReloadInvocations());
        page.findViewById(R.id.back_to_shop).performClick();
        assertEquals(SHOP, sw.getLastLoadedUrl());
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }

    private void share(String name) {
        page.findViewById(R.id.icon_share).performClick();
        // Waits until no thread whose class is nested in DetailWebViewActivity is running; the
        // idle that follows delivers what such a thread posted before the panel is read.
        waitFor("share info", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(DetailWebViewActivity.class.getName())));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        GridView grid = panel.findViewById(R.id.share_menu_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        // The panel must offer exactly these eight targets in this order.
        assertEquals("[微信, 朋友圈, QQ, 新浪微博, 腾讯微博, 短信, 邮箱, 复制链接]", names.toString());
        grid.performItemClick(null, names.indexOf(name), 0);
        assertFalse(panel.isShowing());
    }

    @Test
    public void sharesTheShopWithItsServerInfo() {
        open(false, false);
        // The page first moves to another path, yet the shared link is still SHOP.
        sw.getWebViewClient().shouldOverrideUrlLoading(web, SHOP + "/book/33");
        share("复制链接");
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHOP, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.copy_message), toast());
        share("短信");
        Intent sms = shadowOf(page).getNextStartedActivity();
        // The data and the sms_body extra are joined by a space: smsto: plus the SHOP link.
        assertEquals("smsto: " + SHOP, sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        share("邮箱");
        Intent mail = shadowOf(page).getNextStartedActivity();
        // The mail subject is the shop name taken from the server's info.
        assertEquals("mailto: 悦读书店", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        share("微信");
        assertEquals("您还没有安装微信", toast());
        // Without WeChat no activity is started; only the toast shows.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private PopupWindow menu() {
        page.findViewById(R.id.icon_menu).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void menuShowsUnreadAndOpensMessagesFollowsAndMore() {
        open(false, false);
        ImageView icon = page.findViewById(R.id.icon_menu);
        // The stored record has 2 unread, so the icon shows the message variant.
        assertEquals(R.mipmap.icon_menu_msg, shadowOf(icon.getDrawable()).getCreatedFromResId());
        PopupWindow popup = menu();
        assertTrue(popup.isShowing() && popup.getContentView().findViewById(R.id.menu_unread_mark).isShown());
        popup.getContentView().findViewById(R.id.menu_more).performClick();
        assertEquals("暂定", toast());
        // Each menu() call taps the icon again, since a choice closes the popup.
        menu().getContentView().findViewById(R.id.menu_msg).performClick();
        assertEquals(MallMsgAty.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        menu().getContentView().findViewById(R.id.menu_collect).performClick();
        waitFor("follow", () -> "关注成功".equals(toast()));
        assertTrue(followed());
        assertEquals(291, shadowOf(page).getResultCode());
        // Once followed, the follow entry is hidden from the menu.
        assertFalse(menu().getContentView().findViewById(R.id.menu_collect).isShown());

        // A count of "0" in this broadcast switches the icon back to the plain one.
        page.sendBroadcast(new Intent("com.jaldania.weizhuanbao.UPTATE_MALL_MENU_MSG_SHOW_COUNT").putExtra("MsgCount", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.icon_menu, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void asksToFollowAfter15Seconds() {
        open(false, false);
        // Advances the main looper's clock 16 seconds, past the 15-second follow prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("亲,关注一下本店呗~"));
        ask.findViewById(R.id.collect_submit).performClick();
        waitFor("follow", () -> "关注成功".equals(toast()));
        assertTrue(followed());
    }

    private String payDialog(String json) throws Exception {
        link("remote/pay?", json);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_apk_info)).getText().toString();
    }

    @Test
    public void pageLinksDialChatAndPay() throws Exception {
        open(true, false);
        sw.getWebViewClient().shouldOverrideUrlLoading(web, SHOP + "/item/1");
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getDataString());
        // Pausing and resuming loads the last page again, the item page rather than the tel link.
        controller.pause().resume();
        assertEquals(SHOP + "/item/1", sw.getLastLoadedUrl());

        link("wzb/chat?", "{\"userid\":\"" + FRIEND + "\",\"nick\":\"小王\",\"compid\":\"1006\",\"portrait\":\"\"}");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailPushChatMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(FRIEND, chat.getStringExtra("chatFromId"));
        // The chat extras come from the stored record: 2 unread, and remind on passed as "1".
        assertEquals(2, chat.getIntExtra("unReadMsg", -1));
        assertEquals("1", chat.getStringExtra("isremind"));

        String pay = "\"title\":\"订单\",\"url\":\"http://shop.example/pay/9\"}";
        // Type 0 shows copy_text and its submit copies with a toast; type 1 shows daifu_text; with
        // Is_Share saved as "1", type 0 shows wxy_text.
        assertEquals(page.getString(R.string.copy_text), payDialog("{\"type\":0," + pay));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_submit).performClick();
        assertEquals(page.getString(R.string.copy_message), toast());
        assertEquals(page.getString(R.string.daifu_text), payDialog("{\"type\":1," + pay));
        Config.saveIs_Share("1");
        assertEquals(page.getString(R.string.wxy_text), payDialog("{\"type\":0," + pay));

        // A WeChat pay link ends in the not-installed toast and starts nothing.
        link("wezb/pay?", "{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"package\":\"Sign=WXPay\"}");
        assertEquals("您还没有安装微信", toast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pageGetsTheUnreadCountUntilTheChatIsRead() throws Exception {
        open(true, false);
        DetailWebViewActivity.JsInteration control = (DetailWebViewActivity.JsInteration) sw.getJavascriptInterface("control");
        // The page asks for FRIEND's unread count; after idling, the app answers by loading
        // wezbToChatNum with "2".
        control.onSumResult("{\"userid\":\"" + FRIEND + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:wezbToChatNum(\"2\")", sw.getLastLoadedUrl());

        link("wzb/chat?", "{\"userid\":\"" + FRIEND + "\"}");
        // Returning from chat with result code 308 and FRIEND's id pushes a count of "0" at once.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 308, new Intent().putExtra("userid", FRIEND));
        assertEquals("javascript:wezbToChatNum(\"0\")", sw.getLastLoadedUrl());
        // A later ask also gets "0", so the chat stays read.
        control.onSumResult("{\"userid\":\"" + FRIEND + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:wezbToChatNum(\"0\")", sw.getLastLoadedUrl());
    }
}
