/*
 * Robolectric tests of incoming chat messages. Before each test, MainActivity is opened on its
 * message list and MessageService is started. A test then makes FROM send to USER through the
 * server's chat endpoint, and receive adds the ping broadcast. The tests wait for the chat row,
 * the tab_msg_count badge, the notification count and the stored data to change. Rows are read by
 * inflating adapter position 1, since position 0 is the pull header.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.dao.DaoCore;
import com.jaldania.weizhuanbao.im.imservice.MessageService;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.ui.MallMsgAty;
import com.jaldania.weizhuanbao.im.utils.Dbutils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Messages: polling, the message list, deleting a chat, the mall message list. */
public class MsgListTest extends AppTest {

    /**
     * Sender id; in these tests its chat row shows the name 顾客张三.
     */
    private static final String FROM = "kh10001";
    private MainActivity main;
    private ListView list;
    private MessageService service;

    @Before
    public void openMessageTab() {
        loggedIn(USER);
        main = Robolectric.setupActivity(MainActivity.class);
        list = list(main);
        waitFor("the message list", () -> list.getAdapter() != null);
        service = startMessageService();
    }

    /** FROM sends a chat message to USER through the stand-in. */
    private static void send(String message) throws Exception {
        // The message is URL-encoded as UTF-8 so that Chinese text and punctuation survive in the
        // query string.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("weizhuanbao.server") + "/itver/remote/chat/send?fromId="
                + FROM + "&toId=" + USER + "&message=" + URLEncoder.encode(message, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    private void receive(String message) throws Exception {
        send(message);
        main.sendBroadcast(new Intent("com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING"));
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.msg_list)).getRefreshableView();
    }

    /** The texts of the first chat row (position 0 is the pull header). */
    private static List<String> row(ListView lv) {
        // Fewer than two positions means no chat row yet; an empty list lets the wait conditions
        // come out false instead of failing on a missing view.
        return lv.getCount() < 2 ? Arrays.asList() : texts(lv.getAdapter().getView(1, null, lv));
    }

    private int notifications() {
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private String badge() {
        TextView badge = (TextView) main.findViewById(R.id.tab_msg_count);
        // A hidden badge counts as empty, whatever text it still holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void receivedMessageShowsInBothListsWithUnreadCountAndNotification() throws Exception {
        receive("你好，在吗");
        // The row shows the name, the text, unread count 1 and a ! mark.
        waitFor("the chat row", () -> row(list).containsAll(Arrays.asList("顾客张三", "你好，在吗", "1", "!")));
        waitFor("the badge", () -> badge().equals("1"));
        waitFor("the notification", () -> notifications() == 1);
        // Two positions: the header and this one chat.
        assertEquals(2, list.getCount());
        assertEquals(1, Dbutils.userMsgData(FROM).getChatmsgcount());

        MallMsgAty mall = Robolectric.setupActivity(MallMsgAty.class);
        // The mall message list shows the same chat, with the same name, text and count.
        waitFor("the mall list", () -> row(list(mall)).containsAll(Arrays.asList("顾客张三", "你好，在吗", "1")));
    }

    @Test
    public void longPressDeletesTheChatAndItsMessages() throws Exception {
        receive("第一条");
        waitFor("the chat row", () -> row(list).contains("第一条"));
        View row = list.getAdapter().getView(1, null, list);
        // The listener is called directly with position and id 1, the chat row, and has to report
        // the long press as handled.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Back to a single position, the header alone.
        waitFor("the row gone", () -> list.getCount() == 1);
        waitFor("the badge gone", () -> badge().isEmpty());
        // Every stored message from FROM must be gone as well, not only the row.
        Cursor c = DaoCore.query("SELECT COUNT(*) FROM common_msgs WHERE chat_from_msg_id = ?", new String[]{FROM});
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    /** A known partner still notifies; a chat with remind off shows its count without alert, badge or notification. */
    @Test
    public void remindOffKeepsCountButNoAlert() throws Exception {
        receive("一");
        waitFor("the first notification", () -> notifications() == 1);
        receive("二");
        waitFor("the second notification", () -> notifications() == 2);
        waitFor("the badge", () -> badge().equals("2"));

        // as the chat settings do
        ChatMsgManager.updateRemindMsgByType(USER, FROM, "0");
        // Tells the list that this chat's remind value is now 0.
        main.sendBroadcast(new Intent("com.jaldania.weizhuanbao.ADAPTER.UPDATE_MSG_LIST_REMIND")
                .putExtra("chatFromId", FROM).putExtra("remind", "0"));
        send("三");
        assertTrue(service.getServerMessage().isEmpty());
        // The count of 3 covers all three messages, yet the ! mark is absent.
        waitFor("the muted row", () -> row(list).containsAll(Arrays.asList("三", "3")) && !row(list).contains("!"));
        waitFor("no badge", () -> badge().isEmpty());
        // queryMsgRemindStatus reads false once remind is stored as 0.
        assertFalse(ChatMsgManager.queryMsgRemindStatus(USER, FROM));
    }
}
