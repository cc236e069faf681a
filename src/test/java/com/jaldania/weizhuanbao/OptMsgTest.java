/*
 * Checks likes and comments from the server reaching USER. The setup posts two likes and a comment
 * on note 1 to the server named by the weizhuanbao.server property; nothing reaches the app until
 * a test sends the poll broadcast. pollAndOpen then waits for MainActivity's reminder, taps it and
 * builds OptMsgListActivity from the started intent. It also keeps that list in rows, which
 * rowTexts and pullUp read, so they work only after a list has been opened. Replies are checked by
 * counting comment requests in StandInServer.log and by polling the commenter's push endpoint.
 */
package com.jaldania.weizhuanbao;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldania.weizhuanbao.im.bean.JSONParser;
import com.jaldania.weizhuanbao.im.bean.PushOpt;
import com.jaldania.weizhuanbao.im.manager.OptMsgManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.ui.OptMsgListActivity;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Likes and comments: the 动态 tab's reminder, the list with its paging, clearing it, replying. */
public class OptMsgTest extends AppTest {

    /**
     * Expected rowTexts for the setup posts, newest first: the comment posted last leads, then the
     * two likes in reverse order of posting.
     */
    private static final String FIRST_THREE = "[小李, 苹果真甜, 笔记：阳光水果店新品上架]\n"
            + "[顾客张三, 赞, 笔记：阳光水果店新品上架]\n[小李, 赞, 笔记：阳光水果店新品上架]\n";

    private MainActivity main;
    /**
     * The list view of the most recently opened list; rowTexts and pullUp read it, so it must be
     * set before they are called.
     */
    private ListView rows;

    /**
     * Sends one request to the server base URL and returns the body as UTF-8. A non-null params
     * goes out URL-encoded as the single form field params, while null sends no body, as in the
     * final GET poll.
     */
    private static String http(String method, String path, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("weizhuanbao.server") + path).openConnection();
        c.setRequestMethod(method);
        if (params != null) {
            c.setDoOutput(true);
            // The body must be written before getInputStream, which sends the request and reads
            // the response.
            c.getOutputStream().write(("params=" + URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Two likes and a comment by others on USER's note 1, through the stand-in; the 动态 tab is shown. */
    @Before
    public void likesAndComment() throws Exception {
        loggedIn(USER);
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_state).performClick();
        // The service starts before the posts, so the later ping broadcast has something to
        // trigger; type 0 posts become 赞 rows and the type 1 post carries its message.
        startMessageService();
        http("POST", "/itver/note/comment", "{type:0,pid:1,userId:13800000002}");
        http("POST", "/itver/note/comment", "{type:0,pid:1,userId:kh10001}");
        http("POST", "/itver/note/comment", "{type:1,pid:1,userId:13800000002,message:'苹果真甜'}");
    }

    /** The poll brings them, the reminder shows, tapping it opens the list, which marks them read. */
    private OptMsgListActivity pollAndOpen(String reminder) {
        // The ping makes the app poll the server at once rather than on its own schedule.
        main.sendBroadcast(new Intent("com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING"));
        View decor = main.getWindow().getDecorView();
        waitFor("reminder", () -> texts(decor).contains(reminder));
        main.findViewById(R.id.public_state_remind_frame).performClick();
        OptMsgListActivity list = Robolectric.buildActivity(OptMsgListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        rows = ((PullToRefreshListView) list.findViewById(R.id.detail_opt_list)).getRefreshableView();
        // Position 0 is the pull header, so a count above 1 means at least one real row has
        // loaded.
        waitFor("rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // The reminder goes away only once opening the list has marked the messages read, so this
        // wait also checks that marking.
        waitFor("reminder gone", () -> !texts(decor).contains(reminder));
        return list;
    }

    /** The rows' texts but the time, one line each (position 0 is the pull header). */
    private String rowTexts() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            List<String> t = texts(rows.getAdapter().getView(i, null, rows));
            // Dropping the first text, the time, keeps the output independent of the clock: texts
            // [time, 小李, 赞, 笔记：…] become "[小李, 赞, 笔记：…]".
            sb.append(t.subList(1, t.size())).append('\n');
        }
        return sb.toString();
    }

    /** Scrolls to the bottom, then pulls up. */
    private void pullUp(OptMsgListActivity list) {
        rows.setSelection(rows.getCount() - 1);
        // The pull up is tried only once the last row is on screen.
        waitFor("bottom", () -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        pull(list, -200);
    }

    private static void pull(OptMsgListActivity list, int dy) {
        View v = list.findViewById(R.id.detail_opt_list);
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // One gesture at x 0 and time 0: DOWN at y 100, then MOVE and UP at 100 + dy, so 200
            // drags down and -200 drags up.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 0, a == MotionEvent.ACTION_DOWN ? 100 : 100 + dy, 0));
        }
    }

    /** Opened before the poll brought anything: the empty list takes a pull down, and a later one shows what came. */
    @Test
    public void emptyListTakesPullsDownUntilRowsCome() {
        // Opened directly, before any poll, so the local store holds no rows yet.
        IntentUtils.intoOptMsgListActivity(main, 3);
        OptMsgListActivity list = Robolectric.buildActivity(OptMsgListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PullToRefreshListView pull = list.findViewById(R.id.detail_opt_list);
        rows = pull.getRefreshableView();
        // The first load counts as done either when an adapter is set or when the 加载异常！ toast
        // shows.
        waitFor("the empty first load", () -> rows.getAdapter() != null || "加载异常！".equals(toast()));
        pull(list, 200);
        // The pull down on the empty list must still finish its refresh.
        waitFor("the empty refresh", () -> !refreshing(pull));

        main.sendBroadcast(new Intent("com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING"));
        // A count of 3 shows the poll stored all three setup posts locally, so the next pull down
        // has rows to show.
        waitFor("polled", () -> OptMsgManager.queryOptMsgCount(USER, true) == 3);
        pull(list, 200);
        waitFor("rows", () -> FIRST_THREE.equals(rowTexts()));
    }

    @Test
    public void likesAndCommentShowInReminderAndListAndClear() {
        OptMsgListActivity list = pollAndOpen("3条新消息");
        assertEquals(FIRST_THREE, rowTexts());

        list.findViewById(R.id.opt_clear_all).performClick();
        // Clearing leaves only the header, for which rowTexts returns the empty string.
        waitFor("cleared", () -> rowTexts().isEmpty());
    }

    @Test
    public void unreadFirstThenOlderOnPullUpUntilAllLoaded() throws Exception {
        // Reading and closing the first list makes the next reminder count only the new likes.
        pollAndOpen("3条新消息").finish();
        for (int i = 0; i < 11; i++) {
            // Spreads likes by i % 3: i = 0, 3, 6, 9 go to note 1, i = 1, 4, 7, 10 to note 2, and
            // i = 2, 5, 8 to note 3.
            http("POST", "/itver/note/comment", "{type:0,pid:" + (1 + i % 3) + ",userId:13800000002}");
        }
        OptMsgListActivity list = pollAndOpen("11条新消息");
        // Only the 11 unread rows load at first; the three already read stay out.
        assertEquals(11, rowTexts().split("\n").length);
        pullUp(list);
        // 14 = 11 unread rows plus the 3 read rows fetched by the pull up.
        waitFor("older rows", () -> rowTexts().split("\n").length == 14);
        // The newest like is i = 10 on note 2, so it leads; the oldest unread one, i = 0 on note
        // 1, comes just before the three read rows.
        assertTrue(rowTexts(), rowTexts().startsWith("[小李, 赞, 笔记：鲜花坊圣诞花束]\n") && rowTexts().endsWith("笔记：阳光水果店新品上架]\n" + FIRST_THREE));
        pullUp(list);
        // A further pull up finds nothing more and reports it with a toast.
        waitFor("end", () -> "数据加载完毕！".equals(toast()));
    }

    private static int replies() {
        // The count includes the setup posts, so callers compare against a snapshot taken before
        // replying.
        return (int) StandInServer.log.stream().filter(l -> l.contains("/itver/note/comment")).count();
    }

    @Test
    public void replyReachesTheCommenterAndBlanksSendNothing() throws Exception {
        OptMsgListActivity list = pollAndOpen("3条新消息");
        // Position 1 is the newest row, 小李's comment, so the input hint names 小李.
        rows.performItemClick(null, 1, 1);
        EditText input = list.findViewById(R.id.msg_input);
        assertEquals("回复:小李", input.getHint().toString());
        int sent = replies();

        // Whitespace-only text is refused with a toast; the later sent + 1 check shows it made no
        // request.
        input.setText("   ");
        list.findViewById(R.id.send_text).performClick();
        assertEquals("消息不为空!", toast());

        // Quotes in the text check that the content survives the params encoding unchanged.
        input.setText("谢谢 '小李'");
        list.findViewById(R.id.send_text).performClick();
        waitFor("reply", () -> "回复成功!".equals(toast()));
        assertEquals(sent + 1, replies());

        // Polls as the commenter; the first opt must be the reply, with USER as sender, type 1 and
        // the text verbatim.
        JSONObject poll = new JSONObject(http("GET", "/itver/remote/push/message/13800000002", null));
        PushOpt opt = JSONParser.parsePushOpt(poll.getJSONArray("opt")).get(0);
        assertEquals(Arrays.asList("1", USER, 1, "谢谢 '小李'", "13800000002"),
                Arrays.asList(opt.getOptId(), opt.getOptFromId(), opt.getOptType(), opt.getOptContent(), opt.getUserPhone()));
    }
}
