/*
 * Loads one album's photo list over HTTP and shows each gallery item as a full-width image.
 * onCreate builds the request pairs and starts an HTTPAsyncTask with this activity as its
 * CallBack. The task answers through setProgressBarVisibility and callBack. callBack walks the
 * JSON reply item by item, picks one image URL per item and hands it to addImage. addImage appends
 * a new view and lets Picasso fill it. Any error reply or parse failure shows a toast and closes
 * the screen.
 */
package com.garrotro.dynamoslive;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the images of the album whose id comes in the "photos_id" extra, one per gallery item, at
 * the resolution TAGS.ALBUM_IMAGE_RESOLUTION_ID_VALUE.
 */
public class AlbumActivity extends AppCompatActivity implements CallBack {
    /**
     * Set in onCreate. A new activity instance starts with null here, so the check in onCreate
     * starts a task on every creation.
     */
    HTTPAsyncTask httpAsyncTask;
    ProgressBar progressBar;
    /**
     * Container that addImage appends to. Images appear in the order the items are listed in the
     * reply.
     */
    LinearLayout imagesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Photos");
        imagesLayout = findViewById(R.id.album_activity_images_layout);
        progressBar = findViewById(R.id.album_activity_progress_bar);
        progressBar.setIndeterminate(true);

        // The first pair carries the request type and the album URL. The other two carry the album
        // id taken from the intent and the fixed type value.
        BasicNameValuePair[] params = {
                new BasicNameValuePair(TAGS.HTTP_GET_REQUEST, TAGS.ALBUM_URL),
                new BasicNameValuePair(TAGS.ALBUM_GET_PARAMETER_ITEM_ID, getIntent().getStringExtra(TAGS.PHOTOS_ID)),
                new BasicNameValuePair(TAGS.ALBUM_GET_PARAMETER_TYPE, TAGS.ALBUM_GET_PARAMETER_VALUE_TYPE)
        };
        // Starts a new task only when none is running, so this screen has at most one album
        // request in flight at a time.
        if (httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            httpAsyncTask = new HTTPAsyncTask(this);
            httpAsyncTask.execute(params);
        }
    }

    @Override
    public void callBack(String result, String pagenumString) {
        // A null or cancelled result is dropped silently. The screen stays open with whatever it
        // already shows.
        if (result == null || result.equals(TAGS.HTTP_REQUEST_CANCELLED))
            return;
        // The return is needed here: without it, the error text would fall through to the JSON
        // parse and show a second toast.
        if (result.equals(TAGS.HTTP_REQUEST_ERROR)) {
            Toast.makeText(this, "Unexpected error, are you connected to the internet?", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // The path is data object, then gallery object, then items array. A missing level
            // throws and lands in the catch below.
            JSONArray items = new JSONObject(result).getJSONObject(TAGS.PHOTOS_DATA_JSON_TAG)
                    .getJSONObject(TAGS.ALBUM_GALLERY_JSON_TAG).getJSONArray(TAGS.ALBUM_ITEMS_ARRAY_JSON_TAG);
            for (int i = 0; i < items.length(); i++) {
                JSONArray imgUrls = items.getJSONObject(i).getJSONArray(TAGS.ALBUM_IMAGE_URLS_ARRAY_JSON_TAG);
                // Scans this item's URL entries for the wanted resolution id. The break keeps only
                // the first match. An item with no matching entry adds no image.
                for (int j = 0; j < imgUrls.length(); j++) {
                    if (imgUrls.getJSONObject(j).getInt(TAGS.ALBUM_RESOLUTION_ID_JSON_TAG) == TAGS.ALBUM_IMAGE_RESOLUTION_ID_VALUE) {
                        // The stored URL is relative; TAGS.ALBUM_IMAGES_URL is put in front of it
                        // to make the address Picasso loads.
                        addImage(TAGS.ALBUM_IMAGES_URL + imgUrls.getJSONObject(j).getString(TAGS.ALBUM_IMAGE_URL_JSON_TAG));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Images added before the failure stay in the layout until finish closes the screen.
            e.printStackTrace();
            Toast.makeText(this, "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Height is wrap_content and adjustViewBounds is on, so each image keeps its aspect ratio
     * across the full width. The 8-pixel bottom padding spaces the images. The logo stands in
     * while loading and when a load fails.
     */
    private void addImage(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(0, 0, 0, 8);
        imagesLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Picasso.with(this).load(url).placeholder(R.drawable.ddfc_logo).error(R.drawable.ddfc_logo).into(imageView);
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        // Called by the task to show the bar during the request and hide it afterwards.
        progressBar.setVisibility(visibility);
    }

    /**
     * Left empty because the bar is indeterminate, so progress values have nothing to drive.
     */
    @Override
    public void setProgressBarProgress(int progress) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to the parent activity through NavUtils rather than just finishing this one.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
