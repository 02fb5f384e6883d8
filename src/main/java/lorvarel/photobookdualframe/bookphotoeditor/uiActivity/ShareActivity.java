/*
 * Loads the saved file within 1440 x 1440 for display. The share button wraps it in a content URI,
 * grants read access and lets the user pick the receiving app.
 */
package lorvarel.photobookdualframe.bookphotoeditor.uiActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import lorvarel.photobookdualframe.bookphotoeditor.Model.BitmapLoader;
import lorvarel.photobookdualframe.bookphotoeditor.R;

import java.io.File;

/**
 * Shows the photo that EditActivity saved (a plain file path as the intent data) and shares it
 * with another app through the FileProvider.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The intent's URI must carry a file path; its path part is used as it is.
        final File photo = new File(getIntent().getData().getPath());
        ImageView ivshare = findViewById(R.id.ivshare);
        ivshare.setImageBitmap(BitmapLoader.load(this, new int[]{1440, 1440}, photo.getAbsolutePath()));
        findViewById(R.id.btshare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match the FileProvider declared for this package, and the
                // file must lie in one of its configured paths, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", photo);
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("image/jpeg")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
    }
}
