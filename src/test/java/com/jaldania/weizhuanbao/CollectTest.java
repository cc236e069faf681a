/*
 * Drives the 关注 tab of MainActivity against the server's favorites endpoint. open() logs in,
 * switches tabs and waits for the recommended tail. Each test then acts on rows and checks their
 * texts, started intents, toasts, the server's favorites body and the local shop table through
 * ShopManager. row() reaches only children laid out on screen, and these tests use positions up to
 * 6 on the tall 2000dp screen set by @Config.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.zxing.*;
import com.google.zxing.common.*;
import com.google.zxing.qrcode.*;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.manager.ShopManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.ui.DetailWebViewActivity;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.ui.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 关注 tab: followed shops with a recommended tail, search and follow, QR follow, shop menu. */
@Config(qualifiers = "h2000dp")
public class CollectTest extends AppTest {

    /**
     * This is the texts of positions 1 to 3, left unclosed so each test appends the rest. Followed
     * rows give two texts; recommended rows add 推荐 between name and number.
     */
    private static final String FOLLOWED = "[阳光水果店, 商铺号：1001, 小张鲜花坊, 商铺号：1002, 美味烘焙屋, 商铺号：1003, ";

    private MainActivity main;
    private ListView list;

    /**
     * Tests call this first; it sets main and list, which stay null until then.
     */
    private void open() {
        loggedIn(USER);
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_collect).performClick();
        waitFor("关注 tab", () -> main.findViewById(R.id.collect_state) != null);
        list = ((PullToRefreshListView) main.findViewById(R.id.collect_state)).getRefreshableView();
        // Waiting for 百草药房, the last recommended shop, makes sure the full tail has loaded before
        // any row is used.
        waitFor("followed and recommended shops", () -> texts(list).toString().contains("百草药房"));
    }

    private static String favorites() throws Exception {
        // The \A delimiter makes the whole response one token, so the raw body is returned. Tests
        // check it by substring and indexOf.
        return new Scanner(new java.net.URL(System.getProperty("weizhuanbao.server")
                + "/itver/user/favorite/query?userId=" + USER).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static View row(ListView lv, int position) {
        // Converts a list position to a child index; it returns null for positions not laid out.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // All three events share one timestamp t and drag from y 100 to 400.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    private AlertDialog menu(int position) {
        // Calls the listener directly instead of a long-press gesture. Item 0 is top or untop,
        // item 1 is the QR code and item 2 is unfollow, as the tests use them.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listShowsFollowedShopsThenRecommendedOnesAndOpensThem() {
        open();
        assertEquals(FOLLOWED + "悦读书店, 推荐, 商铺号：1006, 时光咖啡, 推荐, 商铺号：1007, 百草药房, 推荐, 商铺号：1008]", texts(list).toString());

        // Position 1 is a followed shop, which opens its page with a url and no mallid.
        list.performItemClick(row(list, 1), 1, 0);
        Intent followed = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailWebViewActivity.class.getName(), followed.getComponent().getClassName());
        assertEquals("http://shop.example/mall/1001", followed.getStringExtra("url"));
        assertFalse(followed.hasExtra("mallid"));

        // Position 4 is the first recommended shop. Its page also gets favorite false and the shop
        // number as mallid.
        list.performItemClick(row(list, 4), 4, 0);
        Intent recommended = shadowOf(main).getNextStartedActivity();
        assertEquals("http://shop.example/mall/1006", recommended.getStringExtra("url"));
        assertFalse(recommended.getBooleanExtra("favorite", true));
        assertEquals("1006", recommended.getStringExtra("mallid"));
    }

    /** Shops stored on the phone show first; the server's list, which no longer has one of them, replaces them. */
    @Test
    public void serverListReplacesTheShopsStoredOnThePhone() {
        CollectInfo gone = new CollectInfo();
        gone.setMobile(USER);
        gone.setTitle("已取消的店");
        // A locally stored shop the server lacks shows first. The exact match below proves the
        // server's list replaced it.
        ShopManager.insertIntoShopTable(new java.util.ArrayList<>(java.util.Arrays.asList(gone)));
        open();
        assertEquals(FOLLOWED + "悦读书店, 推荐, 商铺号：1006, 时光咖啡, 推荐, 商铺号：1007, 百草药房, 推荐, 商铺号：1008]", texts(list).toString());
    }

    @Test
    public void searchFollowsAShopThatThenShowsAsFollowed() throws Exception {
        open();
        EditText field = main.findViewById(R.id.etSearch);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        main.findViewById(R.id.btnSearch).performClick();
        // An empty search gives this toast.
        assertEquals("请输入商铺名称或编号！", toast());

        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText("100");
        main.findViewById(R.id.btnSearch).performClick();
        ListView found = ((PullToRefreshListView) main.findViewById(R.id.search_state)).getRefreshableView();
        waitFor("search result", () -> found.getCount() == 9);
        assertEquals("[悦读书店, 商铺号：1006]", texts(row(found, 6)).toString());
        found.performItemClick(row(found, 6), 6, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An unfollowed search result opens a dialog, and dialog_collect_url follows the shop and
        // then opens its page.
        dialog.findViewById(R.id.dialog_collect_url).performClick();
        waitFor("follow", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("关注成功", toast());
        assertEquals("http://shop.example/mall/1006", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertTrue(favorites().contains("悦读书店"));
        // the search row is followed now and opens the shop directly; row 6 of the 关注 list (百草药房) stays 推荐
        found.performItemClick(row(found, 6), 6, 0);
        waitFor("opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("http://shop.example/mall/1006", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The second click on the same result opens the page with no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(((CollectInfo) list.getAdapter().getItem(6)).isRecommend());

        main.findViewById(R.id._search_cancel).performClick();
        pullDown(main.findViewById(R.id.collect_state));
        // After cancelling the search and pulling, 1006 appears among the followed rows without
        // 推荐, and four shops are stored locally.
        waitFor("refreshed list", () -> texts(list).toString().startsWith(FOLLOWED + "悦读书店, 商铺号：1006, 时光咖啡, 推荐"));
        waitFor("local table refilled", () -> ShopManager.QueryShopByuserPhone_2(USER).size() == 4);
    }

    @Test
    public void followOnTheShopPageReloadsTheList() {
        open();
        // Position 6 is recommended, and its page is started for result.
        list.performItemClick(row(list, 6), 6, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        DetailWebViewActivity page = Robolectric.buildActivity(DetailWebViewActivity.class, started.intent).setup().get();
        page.findViewById(R.id.icon_menu).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_collect).performClick();
        // Following from the page's popup menu sets the page's result to 291.
        waitFor("followed on the page", () -> shadowOf(page).getResultCode() == 291);
        // Resets toasts so that toast() sees only what handling the result produces.
        ShadowToast.reset();
        shadowOf(main).receiveResult(started.intent, 291, shadowOf(page).getResultIntent());
        assertEquals("关注成功", toast());
        waitFor("reloaded", () -> texts(list).toString().contains("百草药房, 商铺号：1008"));
    }

    @Test
    public void qrPictureOfAShopFollowsIt() throws Exception {
        open();
        main.findViewById(R.id.scan_qr_code).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        ShadowActivity shadow = shadowOf(capture);

        File blank = picture("blank.png", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        BitMatrix m = new QRCodeWriter().encode("http://shop.example/mall/1007", BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[200 * 200];
        for (int i = 0; i < px.length; i++) {
            // The matrix is read row-major, with x = i % 200 and y = i / 200: set modules become
            // opaque black and the rest opaque white.
            px[i] = m.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
        }
        for (File f : new File[]{blank, picture("qr.png", Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888))}) {
            capture.findViewById(R.id.pick_picture).performClick();
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Reset per attempt, so the failure toast seen for the QR image could not be left over
            // from the blank one.
            ShadowToast.reset();
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            waitFor("decoding", () -> capture.isFinishing() || "未识别到二维码，请换一张图片".equals(toast()));
            // The blank image must leave the capture screen open, and the QR image must finish it.
            assertEquals(f == blank, !capture.isFinishing());
        }
        // The capture result code 102 is then handed back to main, which is expected to follow the
        // shop and put it after the followed three.
        assertEquals(102, shadow.getResultCode());

        shadowOf(main).receiveResult(scan, 102, shadow.getResultIntent());
        waitFor("followed", () -> "关注成功！".equals(toast()));
        waitFor("refreshed list", () -> texts(list).toString().startsWith(FOLLOWED + "时光咖啡, 商铺号：1007, 悦读书店, 推荐"));
        assertTrue(favorites().contains("时光咖啡"));
    }

    private File picture(String name, Bitmap bitmap) throws Exception {
        File f = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void shopMenuTopsShowsQrCodeAndUnfollows() throws Exception {
        open();
        PullToRefreshListView pull = main.findViewById(R.id.collect_state);
        pullDown(pull);
        // After the pull, three shops are stored locally and the refresh has ended.
        waitFor("local table and list refreshed", () -> ShopManager.QueryShopByuserPhone_2(USER).size() == 3 && !refreshing(pull));

        shadowOf(menu(3)).clickOnItem(0);
        waitFor("top", () -> texts(list).toString().startsWith("[美味烘焙屋, 商铺号：1003, 阳光水果店"));
        // The server's favorites body lists the topped shop first.
        assertTrue(favorites().indexOf("美味烘焙屋") < favorites().indexOf("阳光水果店"));
        // Once topped, the shop's first menu item reads 取消置顶.
        assertEquals("取消置顶", shadowOf(menu(1)).getItems()[0]);

        shadowOf(menu(1)).clickOnItem(1);
        ImageView qr = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The QR dialog's view is an ImageView, and its bitmap is decoded back to check the shop's
        // page address.
        assertEquals("http://shop.example/mall/1003", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());

        shadowOf(menu(1)).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unfollowing the first shop leaves two followed shops followed by the recommended ones,
        // and deletes one local row.
        waitFor("unfollowed", () -> texts(list).toString().startsWith("[阳光水果店, 商铺号：1001, 小张鲜花坊, 商铺号：1002, 悦读书店"));
        assertFalse(favorites().contains("美味烘焙屋"));
        waitFor("local row deleted", () -> ShopManager.QueryShopByuserPhone_2(USER).size() == 2);
    }
}
