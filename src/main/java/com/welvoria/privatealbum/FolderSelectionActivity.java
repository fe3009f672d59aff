/*
 * Shows a grid of image folders to pick from, once an image scan has run off the UI thread.
 * onCreate wires up the grid and the close button, then starts a worker thread. That thread posts
 * a pulsing icon and a timed progress bar to the UI thread, runs the repository scan only when one
 * is pending, then replaces the loading view with a FolderAdapter built from the repository's
 * folder map. The adapter fills the shared folderNames list, which the click listener also reads.
 * Tapping a folder asks the AlbumActivity on the ActivityStack to start ImageSelectionActivity, so
 * that activity, not this one, gets the result.
 */
package com.welvoria.privatealbum;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welvoria.privatealbum.common.ActivityStack;
import com.welvoria.privatealbum.common.DisplayUtils;
import com.welvoria.privatealbum.common.ImageItem;
import com.welvoria.privatealbum.common.ImageRepository;
import com.welvoria.securespaceaccount.R;
import com.welvoria.securespaceaccount.utils.AppConfig;
import com.welvoria.securespaceaccount.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FolderSelectionActivity extends Activity {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private GridView folderGrid;
    /**
     * Filled only by the FolderAdapter constructor; grid positions index into it, both for the
     * adapter's rows and for the click listener.
     */
    private List<String> folderNames;
    private ImageView loadingIcon;
    private ProgressBar progressBar;
    /**
     * Created in startLoadingAnimation and cancelled in stopLoadingAnimation. Both calls are
     * posted from the worker thread in that order, so start always runs before stop reads these
     * fields.
     */
    Timer progressTimer;
    TimerTask progressTask;
    private View closeButton;

    /**
     * Only these names can appear in the grid, in this order. Map keys with any other name are
     * never shown, and defaults missing from the map are skipped.
     */
    private static List<String> defaultFolders;
    static {
        defaultFolders = new ArrayList<String>();
        defaultFolders.add("Camera");
        defaultFolders.add("100ANDRO");
        defaultFolders.add("Images");
        defaultFolders.add("Screenshots");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.select_image_folder);
        WindowUtils.setupWindow(this);
        folderNames = new ArrayList<String>();
        folderGrid = (GridView)findViewById(R.id.select_image_folder_grid);
        // A fully transparent selector, so pressed or selected cells get no highlight.
        folderGrid.setSelector(new ColorDrawable(0));
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // select folder, show images
                Intent intent = new Intent(FolderSelectionActivity.this, ImageSelectionActivity.class);
                if (DEBUG) {
                    Log.d("FolderSelectionActivity", "select folder " + folderNames.get(position));
                }
                intent.putExtra("extra_selected_folder_name", folderNames.get(position));

                // The launch goes through AlbumActivity with request code 1, so the result reaches
                // it. If it is not on the stack or is already destroyed, the tap does nothing.
                Activity albumActivity = ActivityStack.getInstance().findActivity(AlbumActivity.class);
                if (albumActivity != null && !albumActivity.isDestroyed()) {
                    albumActivity.startActivityForResult(intent, 1);
                }
            }

        });
        closeButton = findViewById(R.id.select_folder_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingIcon = (ImageView)findViewById(R.id.folder_loading_icon);
        progressBar = (ProgressBar)findViewById(R.id.loading_progress);
        // Keeps the possibly long scan off the UI thread. UI changes are posted back with
        // runOnUiThread before and after it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FolderSelectionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startLoadingAnimation();
                    }
                });

                // When no scan is pending, the folder map already held by the repository is used
                // as is.
                if (ImageRepository.getInstance().getScanPending().get()) {
                    ImageRepository.getInstance().scanImages();
                }

                FolderSelectionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The activity may be closed while the scan runs, so the UI is left alone
                        // then.
                        if (!isDestroyed()) {
                            stopLoadingAnimation();
                            folderGrid.setAdapter(new FolderAdapter(ImageRepository.getInstance().getFolderMap()));
                            folderGrid.setVisibility(View.VISIBLE);

                        }
                    }

                });

            }

        }).start();
        // Registered so other screens can find this activity; onDestroy removes it again.
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    /**
     * Shows the icon's container and loops two animations, with each one's end starting the other.
     * This runs until clearAnimation in stopLoadingAnimation breaks the cycle.
     */
    private void startLoadingAnimation() {
        ((View)loadingIcon.getParent()).setVisibility(View.VISIBLE);
        final Animation showAnimation = AnimationUtils.loadAnimation(FolderSelectionActivity.this,
                R.anim.splash_loading_show);
        final Animation hideAnimation = AnimationUtils.loadAnimation(FolderSelectionActivity.this,
                R.anim.splash_loading_hide);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingIcon.startAnimation(hideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingIcon.startAnimation(showAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingIcon.startAnimation(showAnimation);
        progressTimer = new Timer();
        // progress grows by 0.5 every 20 ms, so it reaches 100 after 200 ticks, about 4 seconds.
        // The task then cancels its own timer, and the bar stays at its last value even if the
        // scan is still running.
        progressTask = new TimerTask() {

            private double progress = 0;

            @Override
            public void run() {
                FolderSelectionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The UI update is posted, so the bar may show the value after the next
                        // increment.
                        progressBar.setProgress((int)progress);
                    }
                });
                progress += 0.5;
                if (progress >= 100) {
                    progressTimer.cancel();
                }
            }
        };
        progressTimer.scheduleAtFixedRate(progressTask, 0, 20);
    }

    private void stopLoadingAnimation() {
        // Stops further ticks from posting progress once the folders are ready, even before the
        // 4-second run ends.
        progressTimer.cancel();
        progressTask.cancel();

        loadingIcon.clearAnimation();
        ((View)loadingIcon.getParent()).setVisibility(View.GONE);
    }

    public class FolderAdapter extends BaseAdapter {
        Map<String, List<ImageItem>> folderMap;
        DisplayImageOptions displayOptions;
        ImageSize thumbnailSize;

        /**
         * Appends each default folder found in the map to the activity's folderNames. Building a
         * second adapter would append the names again.
         */
        FolderAdapter(Map<String, List<ImageItem>> folderMap) {
            this.folderMap = folderMap;
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
                    .showImageForEmptyUri(R.drawable.restore_img_icon).showImageOnFail(R.drawable.restore_img_icon)
                    .showImageOnLoading(R.drawable.restore_img_icon).bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer()).build();
            // The target width is a quarter of the screen width, with height 0. For example, a
            // 1080-pixel-wide screen asks for 270-pixel thumbnails.
            thumbnailSize = new ImageSize(DisplayUtils.getScreenWidth(FolderSelectionActivity.this) / 4, 0);

            for (String defaultFolder : defaultFolders) {
                if (folderMap.containsKey(defaultFolder)) {
                    folderNames.add(defaultFolder);
                }
            }
        }

        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled views that carry no ViewHolder tag are inflated again instead of reused.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(com.calnonix.multiaccount.R.layout.select_dialog_item_holo, null);
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
                holder.nameView = (TextView)convertView.findViewById(R.id.folderName);
                holder.countView = (TextView)convertView.findViewById(R.id.imageCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            String folderName = folderNames.get(position);
            // Each name in folderNames passed containsKey in the constructor, so a matching list
            // is expected here.
            List<ImageItem> imageItems = folderMap.get(folderName);
            holder.nameView.setText(folderName);
            holder.countView.setText(String.valueOf(imageItems.size()));
            // The folder's first image is the thumbnail. An empty folder shows a count of 0 and
            // loads no image.
            if(imageItems.size() > 0){
            try { // IllegalStateException
                ImageLoader.getInstance().displayImage(imageItems.get(0).getUri(),
                        new ImageViewAware(holder.thumbnail),displayOptions,thumbnailSize,null,null);
            } catch (IllegalStateException ex) {
                // The row is still returned with its name and count; only the thumbnail load is
                // skipped.
                Log.w("FolderSelectionActivity",
                        "displayImage() is called after ImageLoader was destroyed");
            }
        }
            return convertView;
        }

        /**
         * Caches the three child views so getView skips findViewById when a tagged view is
         * recycled.
         */
        private class ViewHolder {
            ImageView thumbnail;
            TextView nameView;
            TextView countView;
        }

    }

}
