/*
 * Writes two 40x30 PNG files under the app cache's DCIM folder and registers a content provider
 * for the authority media that answers every query with their paths, one row per file. Tests open
 * PicturePickActivity, toggle cells through their marks, and open ShowAlbumPictureActivity from a
 * tapped cell or from the preview button. The preview's result is handed back with receiveResult,
 * and each test ends by reading the path array under RESULT_KEY. Grid cell 0 is the camera entry,
 * so cell i shows paths.get(i - 1).
 */
package com.jaldania.weizhuanbao;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.im.ui.PicturePickActivity;
import com.jaldania.weizhuanbao.im.ui.ShowAlbumPictureActivity;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pick pictures from two images in MediaStore, preview them. */
public class PicturePickTest extends AppTest {

    /**
     * Filled in the order the files are written, which is also the order the provider returns
     * them: cell 1 is paths.get(0), cell 2 is paths.get(1).
     */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void twoImagesInMediaStore() throws Exception {
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + name);
            // Creates the DCIM folder so ImageIO can write the file.
            f.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String s, String[] args, String order) {
                // Each row holds one value, the path, so this cursor fits only a single-column
                // projection. Selection, arguments and sort order are ignored.
                MatrixCursor c = new MatrixCursor(columns);
                for (String p : paths) c.addRow(new Object[]{p});
                return c;
            }
            // The provider serves reads only; the other operations do nothing and return null or
            // 0.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static PicturePickActivity pick(Intent intent) {
        return Robolectric.buildActivity(PicturePickActivity.class, intent).setup().get();
    }

    /** The selection mark of grid cell i (0 is the camera entry). */
    private static View mark(Activity pick, int i) {
        // Idling the main looper lets the grid lay out its cells before getChildAt looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) pick.findViewById(R.id.picture_grid)).getChildAt(i).findViewById(R.id.picture_mark);
    }

    /** Taps grid cell i and opens the preview it starts. */
    private static ShowAlbumPictureActivity preview(Activity pick, int i, ShadowActivity.IntentForResult[] started) {
        GridView grid = pick.findViewById(R.id.picture_grid);
        grid.performItemClick(grid.getChildAt(i), i, i);
        // started is an out-parameter, so the caller can later pass the same request intent to
        // receiveResult.
        started[0] = shadowOf(pick).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ShowAlbumPictureActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void pickTwoUnselectOneInPreviewFinishReturnsTheOther() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        IntentUtils.intoPicturePickActivity(caller, 0);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(107, request.requestCode);
        PicturePickActivity pick = pick(request.intent);
        mark(pick, 1).performClick();
        mark(pick, 2).performClick();
        assertTrue(mark(pick, 1).isActivated() && mark(pick, 2).isActivated());

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ShowAlbumPictureActivity show = preview(pick, 2, started);
        assertEquals("2/2", ((TextView) show.findViewById(R.id.title)).getText().toString());
        // Two pictures are selected out of a limit of 9.
        assertEquals("确定(2/9)", ((TextView) show.findViewById(R.id.pic_Send)).getText().toString());
        show.findViewById(R.id.icon_right).performClick();
        ((ViewGroup) show.findViewById(R.id.image_list)).getChildAt(0).performClick();
        assertEquals(View.GONE, show.findViewById(R.id.banner).getVisibility());
        show.findViewById(R.id.back_layout).performClick();
        // Passes the preview's result back to the picker, after which cell 2 must no longer be
        // marked.
        shadowOf(pick).receiveResult(started[0].intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertFalse(mark(pick, 2).isActivated());

        pick.findViewById(R.id.picture_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Only the first picture, which stayed selected, is returned.
        assertArrayEquals(new String[]{paths.get(0)},
                shadowOf(pick).getResultIntent().getStringArrayExtra(PicturePickActivity.RESULT_KEY));
    }

    @Test
    public void previewOfTheSelectionUnselectOneFinishReturnsTheOther() {
        PicturePickActivity pick = pick(new Intent());
        View preview = pick.findViewById(R.id.picture_preview);
        // Preview stays disabled while nothing is selected.
        assertFalse(preview.isEnabled());
        mark(pick, 1).performClick();
        mark(pick, 2).performClick();
        preview.performClick();
        ShadowActivity.IntentForResult started = shadowOf(pick).getNextStartedActivityForResult();
        ShowAlbumPictureActivity show = Robolectric.buildActivity(ShowAlbumPictureActivity.class, started.intent).setup().get();
        // A preview opened from the selection starts at its first picture, so unselecting there
        // drops paths.get(0).
        assertEquals("1/2", ((TextView) show.findViewById(R.id.title)).getText().toString());
        show.findViewById(R.id.icon_right).performClick();
        show.findViewById(R.id.pic_Send).performClick();
        // After pic_Send, the picker's own result already holds the remaining picture, without a
        // tap on picture_finish.
        shadowOf(pick).receiveResult(started.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertArrayEquals(new String[]{paths.get(1)},
                shadowOf(pick).getResultIntent().getStringArrayExtra(PicturePickActivity.RESULT_KEY));
    }

    @Test
    public void pickBeyondTheLimitIsRefusedInGridAndPreview() {
        // Starting one below the limit leaves room for one pick: cell 1 is accepted, cell 2
        // refused with a toast naming 1.
        PicturePickActivity pick = pick(new Intent().putExtra("alreadySelectedImages", PicturePickActivity.MAX_SELECTED_IMAGES - 1));
        mark(pick, 1).performClick();
        mark(pick, 2).performClick();
        assertEquals("你最多只能选择1张图", toast());
        assertFalse(mark(pick, 2).isActivated());

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ShowAlbumPictureActivity show = preview(pick, 2, started);
        // Clears the grid's toast, which has the same text, so the next assert sees only the
        // preview's refusal.
        ShadowToast.reset();
        show.findViewById(R.id.icon_right).performClick();
        assertEquals("你最多只能选择1张图", toast());
        show.findViewById(R.id.pic_Send).performClick();
        shadowOf(pick).receiveResult(started[0].intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        // The refused picture is not in the result; only the first one is.
        assertArrayEquals(new String[]{paths.get(0)},
                shadowOf(pick).getResultIntent().getStringArrayExtra(PicturePickActivity.RESULT_KEY));
    }
}
