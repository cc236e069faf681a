/*
 * Checks the 我 tab against the server. openProfile logs USER in, starts MainActivity, switches
 * tabs and waits until both the screen and the UserManager store hold the server profile, so every
 * test starts from the same loaded state. Changes made through the nick dialog, the date picker
 * and the album-plus-crop flow are then checked on screen, in the local UserManager record and in
 * the server's /itver/user/info answer read by server(). pickAndCrop feeds MainActivity its
 * results by hand: first a content URI for the picked image, then a bitmap under the data extra
 * for the crop.
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.manager.UserManager;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.utils.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The 我 tab: the profile from the server, a nick change, the birthday, the avatar. */
public class ProfileTest extends AppTest {

    /**
     * Replaced by each openProfile call; the last test calls it twice to get a fresh start.
     */
    private MainActivity main;

    /** Opens the 我 tab and waits until the server's profile is shown and stored. */
    private void openProfile() {
        loggedIn(USER);
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_person).performClick();
        // Waits for both, since the name can appear before the profile is stored.
        waitFor("profile", () -> "小王".equals(text(R.id.login_name)) && UserManager.queryUserInfoByUserPhone(USER) != null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static JSONObject server() throws Exception {
        // Reads the server afresh on each call, so it shows the state after an edit.
        return new JSONObject(new String(get(System.getProperty("weizhuanbao.server") + "/itver/user/info?userId=" + USER), "UTF-8"));
    }

    @Test
    public void profileFromServerIsShownAndStored() {
        openProfile();
        assertEquals(USER, text(R.id.person_LoginId));
        assertEquals("1990-05-20", text(R.id.login_birthdate));
        assertEquals("店员", text(R.id.login_occ));
        assertEquals("认真服务每一位顾客", text(R.id.login_signature));
        assertEquals("男", text(R.id.login_gender));
        assertEquals("认真服务每一位顾客", UserManager.queryUserInfoByUserPhone(USER).getUserSign());
    }

    @Test
    public void nickChangeIsStoredOnBothSides() throws Exception {
        openProfile();
        main.findViewById(R.id.layout_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.content_editText);
        assertEquals("还可以输入13个字", ((TextView) d.findViewById(R.id.leave_textView)).getText().toString());
        edit.setText("");
        // An empty nick disables the confirm button.
        assertFalse(d.findViewById(R.id.btn_right).isEnabled());
        edit.setText("王经理");
        d.findViewById(R.id.btn_right).performClick();
        // The save is asynchronous, so this waits for both the toast and the stored nick.
        waitFor("saved", () -> "修改成功 ！".equals(toast()) && "王经理".equals(UserManager.queryUserInfoByUserPhone(USER).getNick()));
        assertEquals("王经理", text(R.id.login_name));
        assertEquals("王经理", server().getString("nick"));
    }

    @Test
    public void birthdayFromDatePicker() throws Exception {
        openProfile();
        main.findViewById(R.id.layout_birthdate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month in updateDate counts from 0, so 2 is March: 1995-03-08 locally, and 1995,03,08
        // on the server.
        d.updateDate(1995, 2, 8);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("saved", () -> "1995-03-08".equals(UserManager.queryUserInfoByUserPhone(USER).getBirth()));
        assertEquals("1995-03-08", text(R.id.login_birthdate));
        assertEquals("1995,03,08", server().getString("birth"));
    }

    /** Taps the row, picks from the album (从相册选择) and crops; the cropped picture. */
    private Bitmap pickAndCrop(int row) {
        main.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Any content URI will do; the activity only has to move on to the crop request.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 32x32 solid bitmap returned as the crop's data extra; it is returned so the caller can
        // check it is the same object.
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return picture;
    }

    @Test
    public void croppedAvatarIsShownUploadedAndDownloadedOnNextStart() throws Exception {
        openProfile();
        Bitmap picture = pickAndCrop(R.id.layout_avatar);
        // assertSame requires the very bitmap from the crop result on the image view, not a copy.
        assertSame(picture, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.person_avatar_image)).getDrawable()).getBitmap());

        waitFor("uploaded", () -> "修改成功 ！".equals(toast())
                && Config.getAvatarName().equals(UserManager.queryUserInfoByUserPhone(USER).getCanvas()));
        String url = server().getString("canvas");
        // The local avatar file and the file the server serves at the canvas URL must hold the
        // same bytes.
        assertArrayEquals(Files.readAllBytes(Paths.get(Config.getAvatarName())), get(url));

        // a later start downloads it back
        openProfile();
        // The URL's path from /itver/ on must appear in the request log, so the new start fetched
        // the avatar again.
        waitFor("download", () -> StandInServer.log.contains("GET " + url.substring(url.indexOf("/itver/"))));
    }

    /** The cropped background is uploaded, and its file on the phone takes the name the server gave it. */
    @Test
    public void croppedBackgroundIsUploadedAndKeptUnderTheServersName() throws Exception {
        openProfile();
        pickAndCrop(R.id.layout_bg);
        waitFor("uploaded", () -> "修改成功 ！".equals(toast()));
        String url = server().getString("bg");
        // The local background file takes the last path segment of the server's bg URL as its
        // name.
        assertEquals(url.substring(url.lastIndexOf('/') + 1), new java.io.File(Config.getBgName()).getName());
    }
}
