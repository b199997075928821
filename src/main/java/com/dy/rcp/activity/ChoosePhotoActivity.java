/*
 * Shows the device's images in a grid so the user can pick several. The "path" extra seeds
 * selectedList, which is shared with ChoosePhotoAdapter together with allList. A CursorLoader on
 * MediaStore fills allList with file paths, newest first, and then notifies the adapter. Finish or
 * the count label returns selectedList in a "path" extra with RESULT_OK, and cancel returns
 * RESULT_CANCELED. Back, by the image or the key, returns RESULT_OK with no data.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.adapter.ChoosePhotoAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoActivity extends BaseFragmentActivity implements OnClickListener {

    private ImageView imgBack;
    private TextView tvCancel, tvFinish, tvCount;
    private GridView gvPhoto;
    /**
     * Paths of the chosen images. The same list object is passed to the adapter and returned on
     * finish, so any change made to it through the adapter is part of the result.
     */
    private ArrayList<String> selectedList;
    private List<String> allList;
    private ChoosePhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        assignViews();

        selectedList = getIntent().getStringArrayListExtra("path");
        if (selectedList == null) {
            selectedList = new ArrayList<String>();
        }
        allList = new ArrayList<String>();
        adapter = new ChoosePhotoAdapter(selectedList, allList, this);
        gvPhoto.setAdapter(adapter);
        // Loader id 0 with no args; on recreation initLoader reconnects to the existing loader
        // instead of querying again.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    private void assignViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        gvPhoto = (GridView) findViewById(R.id.gv_photo);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        tvCount = (TextView) findViewById(R.id.tv_count);

        imgBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        tvCount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            // Sets RESULT_OK without an intent, so a caller reading the "path" extra gets no data;
            // only tv_cancel reports RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.tv_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.tv_finish || id == R.id.tv_count) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("path", selectedList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        private final String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID};

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Queries external images with no selection, sorted by DATE_ADDED descending; only the
            // DATA column, the file path, is read later.
            CursorLoader cursorLoader = new CursorLoader(ChoosePhotoActivity.this,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null,
                    IMAGE_PROJECTION[1] + " DESC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor data) {
            if (data != null) {
                // allList is cleared and refilled in place rather than replaced, because the
                // adapter holds a reference to this same list.
                allList.clear();
                int count = data.getCount();
                // moveToFirst is called only when there are rows, so an empty result leaves
                // allList empty and the grid blank.
                if (count > 0) {
                    data.moveToFirst();
                    do {
                        allList.add(data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0])));
                    } while (data.moveToNext());
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    public void setCountText(int i) {
        // Zero hides the counter; a count of 3 shows the label "3".
        if (i == 0) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText("" + i);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
