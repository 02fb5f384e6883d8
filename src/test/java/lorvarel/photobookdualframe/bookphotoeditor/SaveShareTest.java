/*
 * Drives the save menu item through its permission request, code 102. When the permission is
 * granted, the editing area is written as a JPEG into the album folder, the file is added to the
 * media store, and the share screen opens with it. That screen's share button sends the same
 * bytes. When it is denied, nothing is written. When a rationale is due, a dialog comes before the
 * request. answer() stands in for the system by calling onRequestPermissionsResult directly.
 */
package lorvarel.photobookdualframe.bookphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import lorvarel.photobookdualframe.bookphotoeditor.Model.Util;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.EditActivity;
import lorvarel.photobookdualframe.bookphotoeditor.uiActivity.ShareActivity;

/** Save asks for the storage permission, writes the editing area as a JPEG and opens the share screen. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    private EditActivity edit;
    /**
     * The album folder under the app's files directory. The granted test expects the saved file's
     * parent to be exactly this, and the denied test expects it never to be created.
     */
    private final File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), Util.ALBUM);

    @Before
    public void open() throws Exception {
        edit = Start.edit(Start.photo(200, 100, Bitmap.CompressFormat.PNG)).get();
        // AsyncTask background work then runs inline on the calling thread, so the save has
        // finished by the time Start.idle has run the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Clicks save, checks the request code, consumes the started permission screen, and answers
     * with result. On a grant, the shadow application also holds the permission, so later
     * permission checks by the app agree with the answer.
     */
    private void answer(int result) {
        shadowOf(edit).clickMenuItem(R.id.menu_crop);
        Start.idle();
        assertEquals(102, shadowOf(edit).getLastRequestedPermission().requestCode);
        // The system's permission screen.
        shadowOf(edit).getNextStartedActivity();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        edit.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
        Start.idle();
    }

    @Test
    public void grantedSavesTheEditingAreaAndSharesIt() throws Exception {
        answer(PackageManager.PERMISSION_GRANTED);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getData().getPath());
        assertEquals(album, saved.getParentFile());
        // The editing area's size; what it shows is not drawn by Robolectric's legacy graphics.
        View area = edit.findViewById(R.id.rlphoto);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // FF D8 is the JPEG start-of-image marker, read from the first two bytes as one unsigned
        // 16-bit value.
        assertEquals(0xffd8, ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(area.getWidth(), jpeg.getWidth());
        assertEquals(area.getHeight(), jpeg.getHeight());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first insert recorded by the shadow resolver carries the saved file's path in the
        // DATA column.
        assertEquals(saved.getPath(), shadowOf(resolver).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DATA));

        // Robolectric does not start the activity itself, so it is built here from the very intent
        // the edit screen sent.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivshare)).getDrawable()).getBitmap();
        assertEquals(jpeg.getWidth(), shown.getWidth());
        share.findViewById(R.id.btshare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream's Uri must resolve back to the saved file, byte for byte.
        try (InputStream in = resolver.openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void deniedSavesNothing() {
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(edit).getNextStartedActivity());
        // A denial must not even create the album folder.
        assertFalse(album.exists());
    }

    @Test
    public void rationaleIsShownBeforeAsking() {
        // With a rationale due, the click must show the dialog and hold back the request until its
        // positive button is pressed.
        shadowOf(edit.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(edit).clickMenuItem(R.id.menu_crop);
        Start.idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.permission_write_storage_rationale),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // No request has been made yet, only the dialog.
        assertNull(shadowOf(edit).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.idle();
        assertEquals(102, shadowOf(edit).getLastRequestedPermission().requestCode);
    }
}
