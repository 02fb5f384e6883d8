/*
 * Has no layout of its own. It launches the picker, copies the chosen content into a file it can
 * name, hands that file's URI to the editor and closes, whatever the outcome.
 */
package lorvarel.photobookdualframe.bookphotoeditor.uiActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start: asks the system picker for a photo, copies it into the app's cache and opens
 * EditActivity with that file. A cancelled pick closes the app.
 */
public class MainActivity extends Activity {
    private static final int PICK_PHOTO = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity does not open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The same cache file is overwritten on each pick, whatever the picked format.
            File photo = new File(getCacheDir(), "picked.jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(photo)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                startActivity(new Intent(this, EditActivity.class).setData(Uri.fromFile(photo)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs on success, failure and cancel alike; after a failed copy no editor opens.
        finish();
    }
}
