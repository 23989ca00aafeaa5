/*
 * Shows one video's picture, title and description, and opens the video's link when the picture is
 * tapped. The picture loads right away from the intent extra. onCreate then starts an
 * HTTPAsyncTask for the article, and callBack fills the title and description from the reply's
 * data object. The click listener is attached only after a successful parse, so a tap before that
 * does nothing. An error reply or a parse failure shows a toast and closes the screen.
 */
package com.garrotro.dynamoslive;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows one video: the picture from the "videos_image" extra, and the title and description
 * fetched by the "videos_id" extra. A tap on the picture opens the video's link.
 */
public class VideoActivity extends AppCompatActivity implements CallBack {
    /**
     * Set in onCreate. A new instance starts with null here, so the check in onCreate starts a
     * task on every creation.
     */
    HTTPAsyncTask httpAsyncTask;
    ProgressBar progressBar;
    ImageView videoIV;
    TextView titleTV, descriptionTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Videos");
        progressBar = findViewById(R.id.video_activity_progress_bar);
        progressBar.setIndeterminate(true);
        videoIV = findViewById(R.id.video_activity_image_view);
        titleTV = findViewById(R.id.video_activity_title_text_view);
        descriptionTV = findViewById(R.id.video_activity_description_text_view);

        String imageLink = getIntent().getStringExtra(TAGS.VIDEOS_IMAGE_LINK);
        // With no link, the logo is set directly instead of asking Picasso to load nothing.
        if (imageLink == null || imageLink.equals(""))
            videoIV.setImageResource(R.drawable.ddfc_logo);
        else
            Picasso.with(this).load(imageLink).placeholder(R.drawable.ddfc_logo).error(R.drawable.ddfc_logo).into(videoIV);

        // The first pair carries the request type and the article URL. The other two carry the
        // video id from the intent and the fixed type value.
        BasicNameValuePair[] params = {
                new BasicNameValuePair(TAGS.HTTP_GET_REQUEST, TAGS.VIDEOS_ARTICLE_URL),
                new BasicNameValuePair(TAGS.VIDEOS_GET_PARAMETER_ITEM_ID, getIntent().getStringExtra(TAGS.VIDEOS_ID)),
                new BasicNameValuePair(TAGS.VIDEOS_GET_PARAMETER_TYPE, TAGS.VIDEOS_GET_PARAMETER_VALUE_TYPE)
        };
        if (httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            httpAsyncTask = new HTTPAsyncTask(this);
            httpAsyncTask.execute(params);
        }
    }

    @Override
    public void callBack(String result, String pagenumString) {
        // A null or cancelled result is ignored; the picture already shown stays.
        if (result == null || result.equals(TAGS.HTTP_REQUEST_CANCELLED))
            return;
        // The return keeps the error text from reaching the JSON parse below.
        if (result.equals(TAGS.HTTP_REQUEST_ERROR)) {
            Toast.makeText(this, "Unexpected error, are you connected to the internet?", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // A missing key or malformed reply throws here or in the following reads and goes to
            // the catch. The title may already be set when a later key fails.
            JSONObject data = new JSONObject(result).getJSONObject(TAGS.VIDEOS_DATA_JSON_TAG);
            titleTV.setText(Html.fromHtml(data.getString(TAGS.VIDEOS_TITLE_JSON_TAG)), TextView.BufferType.SPANNABLE);
            descriptionTV.setText(Html.fromHtml(data.getString(TAGS.VIDEOS_DESCRIPTION_JSON_TAG)), TextView.BufferType.SPANNABLE);
            // The variable is final because the anonymous listener below captures it.
            final String videoLink = data.getJSONObject(TAGS.VIDEOS_MEDIA_JSON_TAG).getString(TAGS.VIDEOS_YOUTUBE_LINK_JSON_TAG);
            videoIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is handed to whatever app is registered for ACTION_VIEW on that
                    // URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink)));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Left empty because the bar is indeterminate.
     */
    @Override
    public void setProgressBarProgress(int progress) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to the parent activity through NavUtils.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
