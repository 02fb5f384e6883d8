/*
 * Holds the permission request all screens share: it either asks at once or first explains why,
 * and both paths end in the same system request.
 */
package lorvarel.photobookdualframe.bookphotoeditor.uiActivity;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Base of the app's screens. requestPermission shows the rationale first when Android says it
 * should be shown; the answer arrives in onRequestPermissionsResult with the request code.
 */
public class BaseActivity extends AppCompatActivity {

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // Android returns true here once the user has refused before; on a first request it is
        // false and the system dialog appears at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the OK button sends the request; closing the dialog any other
                            // way sends none, so no result comes back.
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
