package com.welvoria.privatealbum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvoria.privatealbum.common.ActivityStack;
import com.welvoria.securespaceaccount.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The private album: images copied into the app's private storage. Images are picked through
 * FolderSelectionActivity, which starts ImageSelectionActivity from this screen (request code 1).
 */
public class AlbumActivity extends Activity {

    private static final int REQUEST_PICK_IMAGE = 1;

    private LinearLayout images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);
        images = (LinearLayout) findViewById(R.id.album_images);
        findViewById(R.id.album_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlbumActivity.this, FolderSelectionActivity.class));
            }
        });
        ActivityStack.getInstance().add(this);
        showAlbum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    private File albumDir() {
        return getDir("album", MODE_PRIVATE);
    }

    private void showAlbum() {
        images.removeAllViews();
        File[] files = albumDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), image);
            images.addView(image);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) return;
        File picked = new File(data.getData().getPath());
        try (InputStream in = new FileInputStream(picked);
             OutputStream out = new FileOutputStream(new File(albumDir(), picked.getName()))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            Log.w("AlbumActivity", "could not add " + picked, e);
        }
        Activity folders = ActivityStack.getInstance().findActivity(FolderSelectionActivity.class);
        if (folders != null) folders.finish();
        showAlbum();
    }
}
