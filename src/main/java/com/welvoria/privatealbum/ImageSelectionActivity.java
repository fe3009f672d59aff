package com.welvoria.privatealbum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvoria.privatealbum.common.ImageItem;
import com.welvoria.privatealbum.common.ImageRepository;
import com.welvoria.securespaceaccount.R;

import java.util.List;

/**
 * Shows the images of the folder named by "extra_selected_folder_name"; a tap returns that image.
 */
public class ImageSelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selection);
        final List<ImageItem> items = ImageRepository.getInstance().getFolderMap()
                .get(getIntent().getStringExtra("extra_selected_folder_name"));
        GridView grid = (GridView) findViewById(R.id.image_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return items.get(position).getImageId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(ImageSelectionActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.thumbnail_size)));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(items.get(position).getUri(), image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().setData(Uri.parse(items.get(position).getUri())));
                finish();
            }
        });
    }
}
