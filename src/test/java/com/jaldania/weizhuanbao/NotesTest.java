/*
 * Robolectric tests of clerk notes, checked against the notes in StandInServer's data map.
 * ClerkNotesActivity lists the notes and opens EditClerkNoteActivity. The editor is a ListView of
 * item rows with insert buttons: insert opens a row's popup and clicks an entry, shop drives
 * SelectMallActivity, and each picker's result is passed back to the editor by hand through
 * receiveResult. finish sends and waits for the editor to close, after which note(pid) reads what
 * was saved. The tall h2000dp screen keeps every row laid out, because rows are reached with
 * getChildAt.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.manager.ShopManager;
import com.jaldania.weizhuanbao.im.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Clerk notes: the list with states, publish (text, picture, product, shop found by number), edit, delete, rejected. */
@Config(qualifiers = "h2000dp")
public class NotesTest extends AppTest {

    private ActivityController<ClerkNotesActivity> notes;
    private ListView list;

    private void openNotes(Intent intent) {
        // The controller is kept so that tests can pause and resume the list to make it reload.
        notes = Robolectric.buildActivity(ClerkNotesActivity.class, intent).setup();
        list = notes.get().findViewById(R.id.note_list_view);
        waitFor("notes", () -> list.getCount() > 0);
    }

    /** The editor that a tap on row i (or on 新建, i < 0) opens, with its items loaded. */
    private EditClerkNoteActivity edit(int i) {
        // A negative index taps 新建; any other index taps the list child at i, using i as both
        // position and id.
        if (i < 0) {
            notes.get().findViewById(R.id.note_list_new).performClick();
        } else {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        EditClerkNoteActivity edit = Robolectric.buildActivity(EditClerkNoteActivity.class,
                shadowOf(notes.get()).getNextStartedActivity()).setup().get();
        // The editor counts as loaded once it has more than one child row.
        waitFor("items", () -> rows(edit).getChildCount() > 1);
        return edit;
    }

    private static ListView rows(Activity edit) {
        return edit.findViewById(R.id.note_edit_list);
    }

    private static EditText text(Activity edit, int row) {
        return rows(edit).getChildAt(row).findViewById(R.id.note_edit_text);
    }

    /** A row's insert button, then an entry of the popup; returns what the entry started. */
    private static IntentForResult insert(Activity edit, int row, int entry) {
        // Waits for at least row + 2 children, so that the row and the one after it are laid out.
        waitFor("row " + row, () -> rows(edit).getChildCount() > row + 1);
        // The previous popup is remembered so the wait ends only when this click has shown a new
        // one.
        PopupWindow old = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        rows(edit).getChildAt(row).findViewById(R.id.note_edit_insert).performClick();
        waitFor("popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != old);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    /** Picks a shop (by its number if given) and hands the result to the editor. */
    private static void shop(Activity edit, IntentForResult started, String number) {
        SelectMallActivity select = Robolectric.buildActivity(SelectMallActivity.class, started.intent).setup().get();
        ListView followed = ((PullToRefreshListView) select.findViewById(R.id.notes_collect)).getRefreshableView();
        // Three followed shops, each a name line followed by its 商铺号 line.
        waitFor("followed shops", () -> texts(followed).toString().equals("[阳光水果店, 商铺号：1001, 小张鲜花坊, 商铺号：1002, 美味烘焙屋, 商铺号：1003]"));
        ListView tapped = followed;
        if (number != null) {
            EditText field = select.findViewById(R.id.notes_etSearch);
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            field.setText(number);
            select.findViewById(R.id.notes_btnSearch).performClick();
            tapped = ((PullToRefreshListView) select.findViewById(R.id.notes_search)).getRefreshableView();
            ListView found = tapped;
            waitFor("search", () -> texts(found).toString().equals("[小张鲜花坊, 商铺号：1002]"));
        }
        // Position 1 is the first shop after the header, so the pick without a number is 阳光水果店
        // (1001) and the searched pick is 小张鲜花坊 (1002).
        tapped.performItemClick(tapped.getChildAt(1), 1, 0);
        // The picker's result code and intent are handed to the editor by hand, as Robolectric
        // does not deliver them between activities on its own.
        shadowOf(edit).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static void finish(Activity edit) {
        edit.findViewById(R.id.notes_edit_finish).performClick();
        waitFor("sent", edit::isFinishing);
        assertEquals("发送成功!", toast());
    }

    private static Map<String, Object> note(Object pid) {
        // pids are compared as text, so a stored Long 5 matches an int 5.
        return ((List<Map<String, Object>>) StandInServer.data.get("notes")).stream()
                .filter(n -> String.valueOf(n.get("pid")).equals(String.valueOf(pid))).findFirst().orElse(null);
    }

    @Test
    public void publishNoteWithTextPictureProductAndShopThenFindItInTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(USER, "123456")).setup().get();
        // The three followed shops must be stored on the phone, as the shop picker lists them
        // later.
        waitFor("followed shops stored on the phone", () -> ShopManager.QueryShopByuserPhone_2(USER).size() == 3);
        main.findViewById(R.id.tab_order).performClick();
        waitFor("赚钱 tab", () -> main.findViewById(R.id.order_note_clerk) != null);
        main.findViewById(R.id.order_note_clerk).performClick();
        openNotes(shadowOf(main).getNextStartedActivity());
        // Rows in order: rejected, under review, approved; each is a title line and a state line.
        assertEquals("[烘焙屋周末特价, 被驳回  2026-11-20 10:00:00, 鲜花坊圣诞花束, 审核中  2026-12-17 10:00:00, "
                + "阳光水果店新品上架, 已通过  2026-12-17 09:00:00]", texts(list).toString());

        EditClerkNoteActivity edit = edit(-1);
        // Sending without a title is refused with 请编辑标题!.
        edit.findViewById(R.id.notes_edit_finish).performClick();
        assertEquals("请编辑标题!", toast());
        text(edit, 0).setText("周末水果节");
        insert(edit, 0, R.id.notes_add_words);
        waitFor("text row", () -> rows(edit).getChildCount() == 3);
        text(edit, 1).setText("苹果又甜又脆");

        File picture = new File(edit.getCacheDir(), "p.png"); // 还不存在：上传失败
        IntentForResult pick = insert(edit, 1, R.id.notes_add_pic);
        // The picker's result carries an array of file paths under RESULT_KEY.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(PicturePickActivity.RESULT_KEY, new String[]{picture.getPath()}));
        waitFor("failed upload", () -> texts(rows(edit)).contains("上传失败"));
        // The file is written only after the failed upload, so the retry has something to upload.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.notes_edit_finish).performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        // Sending while a picture has failed asks to retry and names the number of failures, here
        // 1.
        assertEquals("您有1张图片上传失败,点击确定重新上传。", ((TextView) retry.findViewById(R.id.dialog_title)).getText().toString());
        retry.findViewById(R.id.collect_submit).performClick();
        // Done when there are 4 children, the server holds one file and no row still reads 上传中….
        waitFor("upload", () -> rows(edit).getChildCount() == 4 && StandInServer.files.size() == 1 && !texts(rows(edit)).contains("上传中…"));

        shop(edit, insert(edit, 2, R.id.notes_add_product), null);
        // Once the shop result arrives, the product entry goes on to start ProductActivity for
        // that shop.
        IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class, started.intent).setup().get();
        ListView productList = products.findViewById(R.id.note_list_view);
        waitFor("products", () -> texts(productList).toString().equals("[阳光水果店商品1, ¥13.00  好货推荐, 阳光水果店商品2, ¥16.00  好货推荐]"));
        // Position 1 is 阳光水果店商品2 at ¥16.00, saved below as productId 2.
        productList.performItemClick(productList.getChildAt(1), 1, 1);
        shadowOf(edit).receiveResult(started.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());

        // Searching 1002 leaves only 小张鲜花坊.
        shop(edit, insert(edit, 3, R.id.notes_add_mall), "1002");
        waitFor("rows", () -> rows(edit).getChildCount() == 6);
        // Each item row is followed by a + row, and 添加内容 ends the list; the picture row has no
        // text.
        assertEquals("[周末水果节, +, 苹果又甜又脆, +, +, 阳光水果店商品2\n¥16.00  好货推荐, +, 小张鲜花坊\n小张店长  关注 20  浏览 107  分享 4, +, + 添加内容]",
                texts(rows(edit)).toString());
        finish(edit);
        // Exactly one save request was sent.
        assertEquals(1, StandInServer.log.stream().filter(l -> l.startsWith("POST /itver/note/save")).count());
        // The new note gets pid 5, after the four existing ones, and auditstatus 0. Its items keep
        // their order with types 0 for text, 1 for the picture, 3 for the product and 2 for the
        // shop; the picture url gets a 1_ prefix under /itver/files/USER/.
        Map<String, Object> saved = note(5);
        assertEquals(0L, saved.get("auditstatus"));
        assertEquals("[{type=0, text=周末水果节}, {type=0, text=苹果又甜又脆}, {type=1, url=" + System.getProperty("weizhuanbao.server")
                + "/itver/files/" + USER + "/1_p.png}, {type=3, productId=2, mallId=1001, compId=1001}, {type=2, mallId=1002}]", saved.get("items").toString());

        // Pausing and resuming makes the list load again, and the new note is now first and 审核中.
        notes.pause().resume();
        waitFor("list reloaded", () -> texts(list).get(0).equals("周末水果节") && texts(list).get(1).startsWith("审核中"));
    }

    @Test
    public void pictureWithChineseNamePublishesAnAddressThatDownloads() throws Exception {
        loggedIn(USER);
        openNotes(null);
        EditClerkNoteActivity edit = edit(-1);
        text(edit, 0).setText("冬装上新");
        // The file name holds Chinese characters, so the published url has to carry them
        // correctly.
        File picture = new File(edit.getCacheDir(), "冬装.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentForResult pick = insert(edit, 0, R.id.notes_add_pic);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(PicturePickActivity.RESULT_KEY, new String[]{picture.getPath()}));
        waitFor("upload", () -> StandInServer.files.size() == 1 && !texts(rows(edit)).contains("上传中…"));
        finish(edit);
        // Item 1 is the picture, after the title item.
        Map<?, ?> item = ((List<Map<?, ?>>) note(5).get("items")).get(1);
        // Downloading the saved url must return exactly the bytes that were written.
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), download((String) item.get("url")));
        // The picture url is also used as the note's thumb.
        assertEquals(item.get("url"), note(5).get("thumb"));
    }

    @Test
    public void editSavesUnderItsPidThenDeleteRemovesIt() {
        loggedIn(USER);
        openNotes(null);
        // Position 2 is 阳光水果店新品上架, pid 1, the approved note; as an existing note, its editor ends
        // with a 删除笔记 row.
        EditClerkNoteActivity edit = edit(2);
        assertEquals("[阳光水果店新品上架, +, 今天到货的苹果又甜又脆, +, 阳光水果店\n阳光店长  关注 10  浏览 100  分享 3, +, + 添加内容, 删除笔记]",
                texts(rows(edit)).toString());
        text(edit, 1).setText("苹果特价");
        finish(edit);
        // Saving under pid 1 replaces its items, and 4 notes remain, so no new note was created.
        assertEquals("[{type=0, text=阳光水果店新品上架}, {type=0, text=苹果特价}, {type=2, mallId=1001}]", note(1).get("items").toString());
        assertEquals(0L, note(1).get("auditstatus"));
        assertEquals(4, ((List<?>) StandInServer.data.get("notes")).size());
        notes.pause().resume();
        // Text 5 is the state line of the third row, which now reads 审核中.
        waitFor("list reloaded", () -> texts(list).get(5).startsWith("审核中"));

        edit = edit(2);
        // Deleting asks for confirmation; confirming removes pid 1 from the server.
        edit.findViewById(R.id.notes_edit_del_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.collect_submit).performClick();
        waitFor("deleted", edit::isFinishing);
        assertNull(note(1));
        notes.pause().resume();
        // Two rows remain.
        waitFor("list reloaded", () -> list.getCount() == 2);
    }

    @Test
    public void rejectedNoteShowsItsReasonAndSendsTheReceipt() {
        loggedIn(USER);
        openNotes(null);
        // Position 0 is the rejected note; opening it shows the rejection reason in a dialog.
        edit(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("图片不清晰，请重新上传", ((TextView) dialog.findViewById(R.id.reject_dsp)).getText().toString());
        dialog.findViewById(R.id.collect_submit).performClick();
        // Confirming records receipt 1, stored as a Long, on the note with pid 3.
        waitFor("receipt", () -> Long.valueOf(1).equals(note(3).get("receipt")));
        assertFalse(dialog.isShowing());
    }
}
