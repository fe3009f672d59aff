/*
 * Drives the private album through its screens: MainActivity's album menu item opens
 * AlbumActivity, its add button opens FolderSelectionActivity, and a folder tap opens
 * ImageSelectionActivity. Before each test, four small PNGs are written under external storage and
 * the image repository is told that a scan is pending. One test checks the folders listed, their
 * counts and a cached thumbnail, and that the list holds when a new image appears. The other picks
 * an image and checks that its bytes are copied into the album's private folder.
 */
package com.welvoria.privatealbum;

import static com.calnonix.multiaccount.Device.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnonix.multiaccount.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvoria.privatealbum.common.ImageItem;
import com.welvoria.privatealbum.common.ImageRepository;
import com.welvoria.securespaceaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Kept so the first test can build the file URI that its thumbnail is cached under.
     */
    File screenshot;

    @Before
    public void putImagesOnTheDevice() throws Exception {
        // The repository is one shared instance that keeps the folders it found until a scan is
        // pending again, so each test sets the flag to see the files it writes.
        ImageRepository.getInstance().getScanPending().set(true);
        image("DCIM/Camera/one.png");
        image("DCIM/Camera/two.png");
        screenshot = image("Pictures/Screenshots/shot.png");
        // This folder is expected to be left out: the grid shows only Camera and Screenshots.
        image("Download/Other/other.png");
    }

    static File image(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 4x4 PNG, so the code that reads these files gets decodable images; PNG
            // ignores the quality of 100.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static AlbumActivity openAlbum() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.album);
        // Robolectric only records the started intent, so the album activity is built here from
        // that intent.
        return Robolectric.buildActivity(AlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static FolderSelectionActivity openFolders(Activity album) throws InterruptedException {
        album.findViewById(R.id.album_add).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        final FolderSelectionActivity folders = Robolectric.buildActivity(FolderSelectionActivity.class, next).setup().get();
        // The grid turns visible once the folder scan is done, so callers see the folders found.
        waitFor(() -> folders.findViewById(R.id.select_image_folder_grid).getVisibility() == View.VISIBLE);
        return folders;
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void folderSelectionShowsTheDefaultFoldersFound() throws Exception {
        AlbumActivity album = openAlbum();
        FolderSelectionActivity folders = openFolders(album);
        GridView grid = (GridView) folders.findViewById(R.id.select_image_folder_grid);
        // Camera has two images and Screenshots one; Download/Other is not counted.
        assertEquals(2, grid.getAdapter().getCount());
        // Cells are built straight from the adapter with no layout pass, so they exist even when
        // the grid has not drawn them.
        View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Camera 2", text(first, R.id.folderName) + " " + text(first, R.id.imageCount));
        assertEquals("Screenshots 1", text(second, R.id.folderName) + " " + text(second, R.id.imageCount));
        assertEquals(View.GONE, ((View) folders.findViewById(R.id.folder_loading_icon).getParent()).getVisibility());
        assertEquals(100, ((ProgressBar) folders.findViewById(R.id.loading_progress)).getMax());
        final String thumbnail = "file://" + screenshot.getPath();
        // The thumbnail is matched by prefix because the cache key holds more than the file URI.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(thumbnail)));

        folders.findViewById(R.id.select_folder_close).performClick();
        assertTrue(folders.isFinishing());

        // The folders found stay until a scan is pending again
        image("Pictures/Images/new.png");
        // A fresh scan would find Pictures/Images too, but the flag was not set again, so the
        // count stays at 2.
        GridView again = (GridView) openFolders(album).findViewById(R.id.select_image_folder_grid);
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void pickedImageIsCopiedIntoTheAlbum() throws Exception {
        AlbumActivity album = openAlbum();
        FolderSelectionActivity folders = openFolders(album);
        ((GridView) folders.findViewById(R.id.select_image_folder_grid)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(ImageSelectionActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("Camera", pick.intent.getStringExtra("extra_selected_folder_name"));

        ImageSelectionActivity picker = Robolectric.buildActivity(ImageSelectionActivity.class, pick.intent).setup().get();
        GridView images = (GridView) picker.findViewById(R.id.image_grid);
        assertEquals(2, images.getAdapter().getCount());
        // The second Camera image; its URI is turned back into a file path so its bytes can be
        // compared later.
        File picked = new File(Uri.parse(((ImageItem) images.getAdapter().getItem(1)).getUri()).getPath());
        images.performItemClick(null, 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Robolectric does not route results, so the picker's result intent is handed to the album
        // by hand.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        File[] inAlbum = album.getDir("album", 0).listFiles();
        assertEquals(1, inAlbum.length);
        // Exactly one file lands in the album folder, byte for byte the picked image.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(inAlbum[0].toPath()));
        assertTrue(folders.isFinishing());
        // The album shows the copied image as one child view.
        assertEquals(1, ((LinearLayout) album.findViewById(R.id.album_images)).getChildCount());
    }
}
