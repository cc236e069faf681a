/*
 * Robolectric tests of the earn tab reached from MainActivity. Each test starts from the tab that
 * earnTab opens, clicks a tile, and builds the started screen from the intent MainActivity sent.
 * Lists are driven with synthetic touch gestures: pull sends a down, a move and an up event, then
 * idles the main looper so the refresh or load-more the release posted has run before any
 * assertion. loaded polls an AsyncTask field by reflection so checks wait for a background load to
 * end. Server data lives in StandInServer: some tests extend its data map, and requests counts
 * lines in its request log.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.bean.ShareInfo;
import com.jaldania.weizhuanbao.im.fragment.OrderListFragment;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.ui.OrderListActivity;
import com.jaldania.weizhuanbao.im.ui.OrderWebActivity;
import com.jaldania.weizhuanbao.im.ui.ShareInfoWebActivity;
import com.jaldania.weizhuanbao.im.ui.ShareMoneyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 赚钱 tab: orders per status with paging, withdraw page, share-to-earn lists and their share button. */
public class EarnTest extends AppTest {

    /**
     * Assigned anew by earnTab before each test; every test opens its screens by clicking tiles on
     * it.
     */
    private MainActivity main;

    @Before
    public void earnTab() {
        // The login has to come before setupActivity so that MainActivity is created for USER.
        loggedIn(USER);
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_order).performClick();
        // The tab's views exist only after the click is processed; order_iv is one of the tiles
        // the tests click, so waiting for it makes open usable right away.
        waitFor("earn tab", () -> main.findViewById(R.id.order_iv) != null);
    }

    /**
     * Clicks a tile, then creates, starts and resumes the activity from the intent main started;
     * getNextStartedActivity consumes that intent, so each open needs its own click.
     */
    private <T extends Activity> T open(int id, Class<T> type) {
        main.findViewById(id).performClick();
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Inflates a fresh row view through the adapter instead of reading the on-screen child, so
     * rows outside the visible window can be read too.
     */
    private static List<String> row(ListView rows, int position) {
        return texts(rows.getAdapter().getView(position, null, rows));
    }

    /** Scrolls to the bottom and pulls up. */
    private static void pullUp(PullToRefreshListView pull) {
        ListView rows = pull.getRefreshableView();
        // Selects the last position and waits until the list reports it visible, so that the drag
        // that follows starts from the bottom of the list.
        rows.setSelection(rows.getCount() - 1);
        waitFor("bottom", () -> rows.getLastVisiblePosition() == rows.getCount() - 1);
        // A dy of -200 moves the finger from y 100 to y -100, an upward drag from the bottom.
        pull(pull, -200);
    }

    /** Pulls from the top (dy > 0) or from the bottom (dy < 0) and lets go. */
    private static void pull(PullToRefreshListView pull, int dy) {
        // Every event has time 0 and x 0; DOWN lands at y 100, MOVE and UP at 100 + dy, so dy 200
        // gives y 300, a 200-pixel drag downward.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 0, a == MotionEvent.ACTION_DOWN ? 100 : 100 + dy, 0));
        }
        // Runs the work the release posted, such as starting a load, before the caller checks
        // refreshing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static long requests(String path) {
        // Matches path anywhere in a line, so a path that is a prefix of another path would also
        // count that path's requests.
        return StandInServer.log.stream().filter(l -> l.contains(path)).count();
    }

    /** Waits until a screen's background load (an AsyncTask in the given field) has ended. */
    private static void loaded(Object screen, String task) {
        // The field is read again on each check, so the wait follows whichever task the screen
        // stored there most recently.
        waitFor(task, () -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(screen, task).getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void failedOrderLoadsEndTheirPullAndARefreshLoadsThem() throws Exception {
        // With the server down from the start, the first load of the 全部 page fails.
        serverDown();
        OrderListActivity orders = open(R.id.order_iv, OrderListActivity.class);
        // Pager-held fragments carry the tag android:switcher:<pager id>:<position>; position 0 is
        // the 全部 page.
        OrderListFragment all = (OrderListFragment) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.order_pager + ":0");
        loaded(all, "orderTask");
        PullToRefreshListView pull = all.getView().findViewById(R.id.list_order_refresh);
        // A pull-up on the empty page that failed to load must end at once.
        pull(pull, -200);
        assertFalse(refreshing(pull));
        // A pull-down starts a new load. It fails as well, so once the task has ended the pull
        // must be over and the network message shown.
        pull(pull, 200);
        loaded(all, "orderTask");
        assertFalse(refreshing(pull));
        assertEquals(orders.getString(R.string.internet_message), toast());

        serverBack();
        // Once the server is back, the same pull loads the page. Position 1 holds 订单1 (see the
        // next test), so 21 positions are one leading row plus 20 orders.
        pull(pull, 200);
        waitFor("orders", () -> pull.getRefreshableView().getCount() == 21);
    }

    @Test
    public void ordersPerStatusSecondPageRowOpensItsOrder() {
        OrderListActivity orders = open(R.id.order_iv, OrderListActivity.class);
        View tabs = orders.findViewById(R.id.order_tabs);
        assertEquals(Arrays.asList("全部", "已支付", "未支付"), texts(tabs));
        ListView[] lists = new ListView[3];
        // Walks the tabs from 未支付 back to 全部, clicking each tab before its page is looked up; i is
        // also the position in the fragment tag.
        for (int i = 2; i >= 0; i--) {
            ((ViewGroup) tabs).getChildAt(i).performClick();
            View page = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_pager + ":" + i).getView();
            // The extra local rows exists because the lambda below needs an effectively final
            // variable.
            ListView rows = lists[i] = ((PullToRefreshListView) page.findViewById(R.id.list_order_refresh)).getRefreshableView();
            waitFor("orders " + i, () -> rows.getAdapter() != null);
        }
        // The paid and unpaid pages each count 12 positions, so position 11 is the last of their
        // 11 orders.
        assertEquals(21, lists[0].getCount());
        assertEquals(12, lists[1].getCount());
        assertEquals(Arrays.asList("￥20.50", "订单1 阳光水果店", "已支付", "2026-12-01 12:00:00"), row(lists[1], 1));
        assertEquals("已支付", row(lists[1], 11).get(2));
        assertEquals(12, lists[2].getCount());
        assertEquals("未支付", row(lists[2], 11).get(2));

        PullToRefreshListView all = (PullToRefreshListView) lists[0].getParent();
        pullUp(all);
        // Pulling up loads the second page: 21 grows to 23, and position 22 is the 22nd order.
        waitFor("second page", () -> lists[0].getCount() == 23);
        assertEquals(Arrays.asList("￥41.50", "订单22 小张鲜花坊", "未支付", "2026-12-06 12:00:00"), row(lists[0], 22));
        // Position and id are both 22; the click opens OrderWebActivity with the order's title and
        // url.
        lists[0].performItemClick(null, 22, 22);
        Intent web = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("订单列表", web.getStringExtra("title"));
        assertEquals("http://shop.example/order/WZB20260022", web.getStringExtra("url"));
        // A further pull-up finds no next page and ends with the 数据加载完毕！ toast.
        pullUp(all);
        waitFor("end", () -> "数据加载完毕！".equals(toast()));
    }

    @Test
    public void withdrawPageGoesBackInHistoryThenCloses() {
        OrderWebActivity web = open(R.id.order_tixian, OrderWebActivity.class);
        assertEquals("我的提现", ((TextView) web.findViewById(R.id.title)).getText().toString());
        WebView view = web.findViewById(R.id.content_webView);
        ShadowWebView page = shadowOf(view);
        // The withdraw url carries USER as userId and type=0.
        assertEquals("http://withdraw.example/withdraw/request/promote?userId=" + USER + "&type=0", page.getLastLoadedUrl());
        // setCanGoBack fakes history in the WebView shadow; with history, the back control goes
        // back one page and the activity stays open.
        page.setCanGoBack(true);
        web.findViewById(R.id.back_layout).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // Without history, back finishes the activity.
        page.setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the 排名 tile shows the network message and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.order_paiming).performClick();
        assertEquals(main.getString(R.string.internet_message), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shareListsSecondPageRowOpensNoteAndItsShareButtonShowsPanel() {
        List<Map<String, Object>> notes = (List<Map<String, Object>>) StandInServer.data.get("notes");
        // Adds notes with pids 5 to 24, each copied from the first note so every field it does not
        // set matches that note, giving the today list more than one page.
        for (int i = 5; i <= 24; i++) {
            Map<String, Object> n = new HashMap<>(notes.get(0));
            n.put("pid", (long) i);
            n.put("title", "今日笔记" + i);
            n.put("time", "2026-12-17 11:" + i);
            n.put("url", "http://shop.example/note/" + i);
            notes.add(n);
        }
        ShareMoneyActivity share = open(R.id.fenxiang_iv, ShareMoneyActivity.class);
        PullToRefreshListView today = share.findViewById(R.id.note_list_pull_money);
        ListView rows = today.getRefreshableView();
        waitFor("today", () -> rows.getAdapter() != null);
        assertEquals(21, rows.getCount());
        pullUp(today);
        waitFor("second page", () -> rows.getCount() == 23);
        // After the second page, position 22 is the note with pid 24 and shows 分享, its title and
        // its time.
        assertEquals(Arrays.asList("分享", "今日笔记24", "2026-12-17 11:24"), row(rows, 22));

        rows.performItemClick(null, 22, 22);
        ShareInfoWebActivity note = Robolectric.buildActivity(ShareInfoWebActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        assertEquals("分享赚钱", ((TextView) note.findViewById(R.id.title)).getText().toString());
        assertEquals("http://shop.example/note/24", shadowOf((WebView) note.findViewById(R.id.content_webView)).getLastLoadedUrl());

        // Builds a fresh view for position 22 so its share button can be clicked outside the
        // visible list.
        rows.getAdapter().getView(22, null, rows).findViewById(R.id.share_money_btn).performClick();
        waitFor("share panel", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull(panel.findViewById(R.id.share_menu_grid));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The panel's note reaches it in the last broadcast, as a serialized ShareInfo under
        // shareNote; the pid compares with the boxed Integer 24.
        ShareInfo info = (ShareInfo) sent.get(sent.size() - 1).getSerializableExtra("shareNote");
        assertEquals(Arrays.asList("http://shop.example/note/24", 24, "今日笔记24"), Arrays.asList(info.getUrl(), info.getPid(), info.getTitle()));

        // The second radio button shows past issues: two positions, the second being 烘焙屋周末特价 with
        // only a month as its time.
        share.findViewById(R.id.sharemoney_radiobutton_2).performClick();
        ListView issues = ((PullToRefreshListView) share.findViewById(R.id.note_list_pull_money_2)).getRefreshableView();
        waitFor("past issues", () -> issues.getAdapter() != null);
        assertEquals(2, issues.getCount());
        assertEquals(Arrays.asList("分享", "烘焙屋周末特价", "2026-11"), row(issues, 1));
    }

    /** A clerk with no notes today: the 今日 tab stays selected when the screen comes back. */
    @Test
    public void emptyTodayListKeepsItsTabWhenTheScreenReturns() {
        // This number logs in a clerk with no notes today, in place of the USER login from
        // earnTab.
        loggedIn("13800000002");
        main.findViewById(R.id.fenxiang_iv).performClick();
        ActivityController<ShareMoneyActivity> screen = Robolectric.buildActivity(ShareMoneyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        loaded(screen.get(), "shareMoneyTask");
        // A full stop-and-restart cycle; the screen loads again on its return, which the second
        // wait covers.
        screen.pause().stop().restart().start().resume();
        loaded(screen.get(), "shareMoneyTask");
        // Two today queries, one per load, and no issue query: the 今日 tab stays chosen, so the
        // past-issues list stays GONE.
        assertEquals(2, requests("/itver/note/today/query"));
        assertEquals(0, requests("/itver/note/issue/query"));
        assertEquals(View.GONE, screen.get().findViewById(R.id.note_list_pull_money_2).getVisibility());
    }

    /** Loads that fail, and pulls while offline, end the pull on either tab; the rows shown stay. */
    @Test
    public void failedShareLoadsAndOfflinePullsEndThePull() throws Exception {
        serverDown();
        ShareMoneyActivity share = open(R.id.fenxiang_iv, ShareMoneyActivity.class);
        loaded(share, "shareMoneyTask");
        PullToRefreshListView today = share.findViewById(R.id.note_list_pull_money);
        // A pull-up on the empty list that failed to load must end at once.
        pull(today, -200);
        assertFalse(refreshing(today));

        serverBack();
        pull(today, 200);
        waitFor("today", () -> today.getRefreshableView().getCount() == 3);
        // The reload fails, yet the 3 positions already shown remain.
        serverDown();
        pull(today, 200);
        loaded(share, "shareMoneyTask");
        assertFalse(refreshing(today));
        assertEquals(3, today.getRefreshableView().getCount());

        serverBack();
        // Switching tabs loads the issues through the same shareMoneyTask field, so loaded waits
        // for it.
        share.findViewById(R.id.sharemoney_radiobutton_2).performClick();
        loaded(share, "shareMoneyTask");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the pull shows the network message and ends without starting a load.
        shadowOf(cm).setActiveNetworkInfo(null);
        PullToRefreshListView issues = share.findViewById(R.id.note_list_pull_money_2);
        pull(issues, 200);
        assertEquals(share.getString(R.string.internet_message), toast());
        assertFalse(refreshing(issues));
    }
}
