/*
 * Drives the chat activity under Robolectric against the configured HTTP server. The partner's
 * messages are posted to the server's send endpoint and fetched through MessageService or the
 * new-message ping. What the app sends back is read from the server's stored chat list. Each test
 * logs USER in and opens the chat through IntentUtils with the app's own extras. It then checks
 * list rows by their texts, the local store through ChatMsgManager, and the server's records. Most
 * results are conditions handed to waitFor rather than immediate asserts.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.imservice.MessageService;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.ui.*;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.view.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen: history and paging, text and smileys, pictures, voice, receiving while open, settings. */
public class ChatTest extends AppTest {

    /**
     * FILES is the base of the partner's picture URL, and the file itself is registered under the
     * same /itver/files/ path on the server. SERVED is the base expected in fileUrl for USER's own
     * uploads, so it follows the weizhuanbao.server property.
     */
    private static final String FROM = "kh10001", FILES = "http://203.0.113.10:8085/itver/files/",
            SERVED = System.getProperty("weizhuanbao.server") + "/itver/files/";

    /**
     * Runs before every test, so each test starts logged in as USER.
     */
    @Before
    public void login() {
        loggedIn(USER);
    }

    /** FROM sends USER a message (type 0 text, 1 picture). */
    private static void send(String message, int type, String url) throws Exception {
        // All parameters go in the query string of a POST. Only message is URL-encoded, and url is
        // used raw as both fileUrl and thumb. For example, send("消息1", 0, "") leaves fileUrl and
        // thumb empty.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("weizhuanbao.server") + "/itver/remote/chat/send?fromId=" + FROM
                + "&toId=" + USER + "&type=" + type + "&fileUrl=" + url + "&thumb=" + url + "&message=" + URLEncoder.encode(message, "UTF-8")).openConnection();
        // Any status but 200 fails the test right here, so a rejected send never passes silently.
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    /** A field of each message USER sent FROM, kept for FROM's poll, oldest first. */
    private static List<String> sentAll(String key) {
        // Reads under the server class's lock, which is the same lock picturesBothWaysWhileOpen
        // takes when it adds a file. A missing "chats" entry gives an empty list, and
        // String.valueOf turns a missing field into "null". After one 3-second voice message,
        // sentAll("recordTime") is ["3"].
        synchronized (StandInServer.class) {
            return ((List<Map<?, ?>>) StandInServer.data.getOrDefault("chats", List.of())).stream()
                    .filter(m -> USER.equals(m.get("fromId")) && FROM.equals(m.get("toId")))
                    .map(m -> String.valueOf(m.get(key))).collect(java.util.stream.Collectors.toList());
        }
    }

    /** The field of the last message USER sent FROM; "" if none. */
    private static String sent(String key) {
        List<String> all = sentAll(key);
        // Returns "" rather than throwing, so conditions like sent("type").equals("2") can be
        // polled before anything has been sent.
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    private static ActivityController<DetailPushChatMsgActivity> open(Activity from, int unread) {
        // The unread count passed here reaches the activity in the intent's extras. The helper
        // starts the chat for result from `from`, and the test rebuilds it from that intent with
        // setup(), which runs create, start and resume.
        IntentUtils.intoDetailMsgListActivity(from, FROM, "顾客张三", unread, "", "1", "");
        return Robolectric.buildActivity(DetailPushChatMsgActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup();
    }

    private static DetailPushChatMsgActivity open() {
        // Uses a bare host activity and 0 unread, for tests that need no message tab.
        return open(Robolectric.setupActivity(Activity.class), 0).get();
    }

    private static ListView list(Activity a, int id) {
        // In every list here, position 0 is an extra item, so n messages give getCount() n + 1 and
        // the oldest shown message sits at position 1.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static View row(ListView lv, int i) {
        // Makes a fresh view with no convertView, so it works for off-screen positions, but it is
        // not the view on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Clicks and lets the panel (shown after 200 ms) appear. */
    private static void click(View v) {
        v.performClick();
        // Advancing the main looper 300 ms also runs any other delayed main-thread work due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Holds a recorder button for ms; the recorder's file (a microphone's, not here) gets a few bytes. */
    private static void press(View v, int ms) throws Exception {
        // Down at time 0 and up at ms give the recorder a hold of ms. For example, 3000 is
        // expected to yield recordTime "3".
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The recorder's target path is read from its mFilePath field, and a non-empty file is
        // written there before the release.
        Files.write(new File(ReflectionHelpers.<String>getField(v, "mFilePath")).toPath(), new byte[]{1, 2, 3});
        v.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40×30 all-black RGB image encoded as PNG bytes. It serves both as a server-side file
        // and as a local picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static boolean hasPicture(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.chat_picture)).getDrawable();
        // Only a BitmapDrawable holding a bitmap counts, so an empty view or any other drawable
        // gives false.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    @Test
    public void openShowsNewestUnreadPullLoadsOlderAllRead() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MessageService service = startMessageService();
        // Twenty-five messages go out. After the 20th, the service fetches and updateMsgByType
        // marks those 20 as read, so the final fetch leaves only 消息21 to 消息25 unread.
        for (int i = 1; i <= 25; i++) {
            send("消息" + i, 0, "");
            if (i == 20) {
                service.getServerMessage();
                ChatMsgManager.updateMsgByType(USER, FROM);
            }
        }
        service.getServerMessage();
        ListView msgs = list(main, R.id.msg_list);
        View badge = main.findViewById(R.id.tab_msg_count);
        // Count 2 in the message tab is position 0 plus the single chat row, which shows the
        // unread count 5.
        waitFor("5 unread, badge", () -> msgs.getCount() == 2 && texts(row(msgs, 1)).contains("5") && badge.isShown());
        msgs.performItemClick(row(msgs, 1), 1, 1);
        DetailPushChatMsgActivity chat = Robolectric.buildActivity(DetailPushChatMsgActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ListView lv = list(chat, R.id.detail_msg_list);
        // Opening with 5 unread shows exactly those 5: 5 + 1 = 6 rows.
        waitFor("the 5 newest", () -> lv.getCount() == 6);
        assertTrue(texts(row(lv, 1)).contains("消息21") && texts(row(lv, 5)).contains("消息25"));
        waitFor("read, no badge", () -> ChatMsgManager.queryAllUnReaadMsgCount(USER) == 0 && !badge.isShown());

        pullDown(chat);
        // The pull adds 10 older messages above: 1 + 5 + 10 = 16 rows, 消息11 through 消息25.
        waitFor("10 older on top", () -> lv.getCount() == 16);
        assertTrue(texts(row(lv, 1)).contains("消息11") && texts(row(lv, 15)).contains("消息25"));
    }

    private static void pullDown(DetailPushChatMsgActivity chat) {
        ListView lv = list(chat, R.id.detail_msg_list);
        // The scroll sits inside the condition, so each poll scrolls up one list height until the
        // first row is fully at the top.
        waitFor("top", () -> {
            lv.scrollListBy(-lv.getHeight());
            return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0;
        });
        // A 300 px drag from y 100 to 400 is sent to the pull-to-refresh view itself, not its
        // inner list.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            chat.findViewById(R.id.detail_msg_list).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
    }

    /** A message received while the chat is open counts among the rows shown: a pull then selects the row that was on top. */
    @Test
    public void pullAfterReceivingWhileOpenSelectsTheFormerTopRow() throws Exception {
        MessageService service = startMessageService();
        for (int i = 1; i <= 15; i++) {
            send("消息" + i, 0, "");
        }
        service.getServerMessage();
        // All 15 messages are marked read before opening, so the chat opens with nothing unread.
        ChatMsgManager.updateMsgByType(USER, FROM);
        DetailPushChatMsgActivity chat = open();
        ListView lv = list(chat, R.id.detail_msg_list);
        // With nothing unread it shows the 10 newest, 消息6 to 消息15, plus position 0.
        waitFor("the newest 10", () -> lv.getCount() == 11);
        send("消息16", 0, "");
        service.getServerMessage();
        waitFor("received while open", () -> lv.getCount() == 12);
        pullDown(chat);
        // Five older messages, 消息1 to 消息5, arrive above: 1 + 16 = 17 rows. The former top row 消息6
        // is therefore at position 6, where the selection is expected.
        waitFor("older rows", () -> lv.getCount() == 17);
        assertTrue(texts(row(lv, lv.getSelectedItemPosition())).contains("消息6"));
    }

    @Test
    public void smileysAndTextAreSentFailedSendMarked() throws Exception {
        DetailPushChatMsgActivity chat = open();
        click(chat.findViewById(R.id.send_expression));
        ViewGroup page = (ViewGroup) ((ViewPager) chat.findViewById(R.id.smiley_content)).getChildAt(0);
        page.getChildAt(0).performClick();
        page.getChildAt(1).performClick();
        // Two smiley clicks followed by the page's last cell leave a single smiley in the input.
        page.getChildAt(page.getChildCount() - 1).performClick();
        EditText edit = chat.findViewById(R.id.msg_input);
        assertEquals("[微笑]", edit.getText().toString());
        // The 4-character code [微笑] carries exactly one ImageSpan.
        assertEquals(1, edit.getText().getSpans(0, 4, ImageSpan.class).length);

        edit.append("你好");
        chat.findViewById(R.id.send_text).performClick();
        waitFor("the partner gets it", () -> sent("message").equals("[微笑]你好"));
        ListView lv = list(chat, R.id.detail_msg_list);
        // Row 1 is the first sent message, and it must not carry the 发送失败 mark.
        assertTrue(texts(row(lv, 1)).contains("[微笑]你好") && !texts(row(lv, 1)).contains("发送失败"));

        serverDown();
        edit.append("再见");
        chat.findViewById(R.id.send_text).performClick();
        // With the server unreachable the second message stays in the list as row 2, marked 发送失败.
        waitFor("marked failed", () -> texts(row(lv, 2)).containsAll(List.of("再见", "发送失败")));
        serverBack();
        // Both stored messages come back, and the asserts treat index 0 as the earlier, successful
        // one.
        ArrayList<PushChat> stored = ChatMsgManager.queryPrivateChatMsgByType(USER, FROM, 2, false);
        assertTrue(stored.get(0).isSendSuccess() && !stored.get(1).isSendSuccess());
    }

    @Test
    public void voiceIsRecordedSentPlayedFollowingTheScreen() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is captured, so players.get(0) is the one started by
        // the first bubble click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<DetailPushChatMsgActivity> controller = open(Robolectric.setupActivity(Activity.class), 0);
        DetailPushChatMsgActivity chat = controller.get();
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        press(chat.findViewById(R.id.btn_press_to_speak), 3000);
        // type 2 with recordTime 3 is the server-side record of the 3000 ms hold.
        waitFor("the voice message sent", () -> sent("type").equals("2") && sent("recordTime").equals("3"));
        ListView lv = list(chat, R.id.detail_msg_list);
        String path = ((PushChat) lv.getAdapter().getItem(1)).getChatFileLocalPath();
        // The uploaded file keeps its local name under SERVED/USER.
        assertEquals(SERVED + USER + "/" + new File(path).getName(), sent("fileUrl"));

        // Registers a 3000 ms media entry for the recorded path so the shadow player can load that
        // file when the bubble is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View bubble = row(lv, 1).findViewById(R.id.chat_content);
        assertEquals(List.of("3\""), texts(bubble));
        click(bubble);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Pausing and resuming the activity are expected to pause and restart that same player.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // 录音 in the 更多 panel: the dialog's recording is sent as a voice message too
        click(chat.findViewById(R.id.send_more));
        chat.findViewById(R.id.btn_publish_ivoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The recorder is the first child of the dialog's content view. A 2000 ms hold is expected
        // to close the dialog and send recordTime 2.
        press(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0), 2000);
        assertFalse(dialog.isShowing());
        waitFor("the dialog's recording sent", () -> sent("type").equals("2") && sent("recordTime").equals("2"));
        // Three rows are position 0 plus the two voice messages.
        assertEquals(3, lv.getCount());

        controller.pause().stop().destroy();
        // Destroying the activity is expected to take the player to END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** A chat opened empty (e.g. from a shop page) gets the partner's text and picture, read; then a picture is sent. */
    @Test
    public void picturesBothWaysWhileOpen() throws Exception {
        startMessageService();
        DetailPushChatMsgActivity chat = open();
        ListView lv = list(chat, R.id.detail_msg_list);
        synchronized (StandInServer.class) {
            // The picture is registered under the same path that FILES + FROM + "/p.png" names.
            StandInServer.files.put("/itver/files/" + FROM + "/p.png", png());
        }
        send("晚上好", 0, "");
        send("", 1, FILES + FROM + "/p.png");
        // No getServerMessage call is made in this test; the ping broadcast to the open chat is
        // what it waits on.
        chat.sendBroadcast(new Intent("com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING"));
        waitFor("both, read", () -> lv.getCount() == 3 && ChatMsgManager.queryAllUnReaadMsgCount(USER) == 0);
        assertTrue(texts(row(lv, 1)).contains("晚上好"));
        // Checks the on-screen child, offset by the first visible position, because row() would
        // build a fresh view rather than the one the download fills.
        waitFor("the picture downloaded into the list", () -> lv.getLastVisiblePosition() == 2
                && hasPicture(lv.getChildAt(2 - lv.getFirstVisiblePosition())));

        File a = new File(chat.getCacheDir(), "a.png");
        Files.write(a.toPath(), png());
        pick(chat, a.getPath());
        // Passes only once the upload has reached the server under USER/a.png and the last sent
        // message is a type 1 picture with that URL.
        waitFor("uploaded and sent", () -> StandInServer.files.containsKey("/itver/files/" + USER + "/a.png")
                && sent("fileUrl").equals(SERVED + USER + "/a.png") && sent("type").equals("1"));
        assertTrue(hasPicture(row(lv, 3)));
    }

    /** 照片 in the 更多 panel, and the picker's answer. */
    private static void pick(DetailPushChatMsgActivity chat, String... paths) {
        click(chat.findViewById(R.id.send_more));
        chat.findViewById(R.id.btn_publish_iphoto).performClick();
        IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picker must be started with request code 107; the result is then delivered to the
        // intent it was started with.
        assertEquals(107, pick.requestCode);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(PicturePickActivity.RESULT_KEY, paths));
    }

    /** 拍照 in the 更多 panel: the camera app's photo is sent, even when the chat was recreated meanwhile. */
    @Test
    public void photoFromTheCameraIsSentAfterTheChatIsRecreated() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // Without a registered match, the shadow package manager resolves nothing for
        // ACTION_IMAGE_CAPTURE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<DetailPushChatMsgActivity> controller = open(Robolectric.setupActivity(Activity.class), 0);
        click(controller.get().findViewById(R.id.send_more));
        controller.get().findViewById(R.id.btn_publish_icam).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The capture intent names the output file, and the test writes a PNG there to play the
        // camera's photo.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), png());
        // The activity is recreated before the result arrives, and the result intent is empty. The
        // photo path must therefore come from what the chat kept across recreation.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        waitFor("the photo sent", () -> sent("type").equals("1") && sent("fileUrl").equals(SERVED + USER + "/" + photo.getName()));
    }

    @Test
    public void picturesWithChineseNamesReachThePartnerUnderAddressesThatDownload() throws Exception {
        DetailPushChatMsgActivity chat = open();
        List<File> pictures = List.of(new File(chat.getCacheDir(), "白鞋.png"), new File(chat.getCacheDir(), "红裙.png"));
        for (int i = 0; i < 2; i++) {
            // Widths 10 and 11 make the two files' bytes differ, so a swapped URL would fail the
            // byte comparison.
            ImageIO.write(new BufferedImage(10 + i, 10, BufferedImage.TYPE_INT_RGB), "png", pictures.get(i));
        }
        // The third path, 丢失.png, is never written, so only two uploads can succeed.
        pick(chat, pictures.get(0).getPath(), pictures.get(1).getPath(), new File(chat.getCacheDir(), "丢失.png").getPath());
        waitFor("both sent", () -> sentAll("fileUrl").size() == 2);
        List<String> urls = sentAll("fileUrl");
        for (int i = 0; i < 2; i++) {
            // The URLs are taken in sending order and downloaded, and each must return its
            // original file byte for byte.
            assertArrayEquals(Files.readAllBytes(pictures.get(i).toPath()), download(urls.get(i)));
        }
        ListView lv = list(chat, R.id.detail_msg_list);
        // The missing file's message is row 3 and is marked 发送失败, while rows 1 and 2 are not.
        waitFor("a failed upload marked failed", () -> texts(row(lv, 3)).contains("发送失败"));
        assertFalse(texts(row(lv, 1)).contains("发送失败") || texts(row(lv, 2)).contains("发送失败"));
    }

    @Test
    public void settingsStoreRemindAndClearTheChatAndItsRow() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        send("你好", 0, "");
        startMessageService().getServerMessage();
        ListView msgs = list(main, R.id.msg_list);
        waitFor("the chat row", () -> msgs.getCount() == 2);
        // The chat opens from the message tab with 1 unread, matching the single fetched message.
        DetailPushChatMsgActivity chat = open(main, 1).get();
        ListView lv = list(chat, R.id.detail_msg_list);
        waitFor("the history", () -> lv.getCount() == 2);

        chat.findViewById(R.id.msg_settings).performClick();
        Intent settings = shadowOf(chat).getNextStartedActivity();
        ToggleButton toggle = Robolectric.buildActivity(MsgSettingsActivity.class, settings)
                .setup().get().findViewById(R.id.split_msg_toggle);
        waitFor("remind shown on", toggle::isToggleOn);
        toggle.performClick();
        // The stored remind flag and the message tab's row item must both turn off.
        waitFor("stored off, shown in the list", () -> !ChatMsgManager.queryMsgRemindStatus(USER, FROM)
                && !((PushChat) msgs.getAdapter().getItem(1)).isRemind());
        // a message sent afterwards keeps it off
        ((EditText) chat.findViewById(R.id.msg_input)).setText("好的");
        chat.findViewById(R.id.send_text).performClick();
        // Two stored messages are the received 你好 and the new 好的; the remind flag is read again
        // after the send.
        waitFor("sent and stored", () -> sent("message").equals("好的") && ChatMsgManager.queryDetailMsgCount(USER, FROM) == 2);
        assertFalse(ChatMsgManager.queryMsgRemindStatus(USER, FROM));

        // A second settings activity is built from the same intent for clearing, and
        // collect_submit in the confirm dialog confirms it.
        Robolectric.buildActivity(MsgSettingsActivity.class, settings).setup().get().findViewById(R.id.clean_msg_notes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.collect_submit).performClick();
        // Count 1 in both lists means only position 0 remains.
        waitFor("chat and row empty", () -> lv.getCount() == 1 && msgs.getCount() == 1);
        assertEquals(0, ChatMsgManager.queryDetailMsgCount(USER, FROM));
    }
}
