/*
 * Lets the user pick images from the device's external image store. onCreate reads the limits from
 * the intent, loads every image path newest first, then builds a done bar above a three-column
 * grid in code. The grid adapter and the click handler share the selected list: each tap updates
 * it, refreshes the "完成(n/max)" label and redraws the grid so chosen cells are tinted. In single
 * mode the first tap returns at once; in multi mode the done bar returns the selection, or cancels
 * when it is empty.
 */
package me.onehome.app.common.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images (MediaStore). Extras: "max_select_count" (int) and
 * "select_count_mode" (1 several images, otherwise one tap returns one image); "show_camera" is
 * accepted but no camera cell is shown. Returns RESULT_OK with the chosen file paths as an
 * ArrayList<String> under "select_result".
 */
public class MultiImageSelectorActivity extends Activity {
    /**
     * Also sizes the cells: each is a square one third of the screen width.
     */
    private static final int COLUMNS = 3;

    /**
     * Paths in query order; a grid position indexes straight into this list.
     */
    private final List<String> images = new ArrayList<String>();
    /**
     * Paths in the order they were picked; this same list is sent back as the result.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private boolean multi;
    private TextView done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to at most 9 images. Multi mode is on when the mode extra is missing or equals
        // 1.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        multi = getIntent().getIntExtra("select_count_mode", 1) == 1;
        // The whole query runs synchronously here, before any view is built.
        loadImages();

        float density = getResources().getDisplayMetrics().density;
        // A screen 1080 px wide gives square cells of 360 px.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new TextView(this);
        done.setTextColor(Color.WHITE);
        done.setTextSize(16);
        done.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        done.setBackgroundColor(0xFF01AA9A);
        // Converts 14 dp to pixels; at density 3 that is 42 px.
        int padding = (int) (14 * density);
        done.setPadding(padding, padding, padding, padding);
        // Single mode has no done bar, because one tap already returns.
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        // Zero height with weight 1 makes the grid fill all the space below the done bar.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // done must already exist here, since showCount writes its text.
        showCount();

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are always ImageViews created just below, so this cast holds.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(MultiImageSelectorActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                }
                ImageLoader.getInstance().displayImage("file://" + images.get(position), view);
                // The tint is set or cleared every time, because a recycled view may still carry
                // the tint of another position.
                if (selected.contains(images.get(position))) {
                    view.setColorFilter(0x8801AA9A);
                } else {
                    view.clearColorFilter();
                }
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // In single mode the tapped path is the whole result.
                if (!multi) {
                    selected.add(path);
                    finishWithResult();
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片",
                            Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                // Runs after every branch, so the label and the tints match the list after each
                // tap.
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, the screen closes as cancelled and sends no result intent.
                if (selected.isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    finishWithResult();
                }
            }
        });
    }

    private void loadImages() {
        // Asks only for the file path column, newest first by date added.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // If query returns null, the grid is simply empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is the only one requested: the DATA path.
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void showCount() {
        // For example, 2 picked out of 9 shows 完成(2/9).
        done.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void finishWithResult() {
        // Passes the live selected list; in single mode it holds only the tapped path.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        finish();
    }
}
