/*
 * Shows one news story. onCreate sets up the toolbar and views, then starts an HTTPAsyncTask for
 * the story id passed in the launching intent. The task reports back through callBack, which
 * parses the JSON reply and passes its fields to setupViews, or shows a toast and closes the
 * screen on error. setupViews loads the image with Picasso, sizes it to the view's measured width,
 * fills the text views and then shows the share button. That button's click builds a plain-text
 * share intent from the title and an optional link extra, while the width field is shared between
 * setupViews and its layout listener.
 */
package com.garrotro.dynamoslive;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity implements CallBack {
    private TextView titleTV, introTV, dateTV, contentTV;
    private ImageView newsIV, shareIV;
    HTTPAsyncTask httpAsyncTask;
    /**
     * Width of the image view in pixels; 0 means not yet measured, which makes setupViews wait for
     * a layout pass instead of using it directly.
     */
    float width;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        width = 0;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("News");
            getSupportActionBar().setSubtitle("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        newsIV = findViewById(R.id.news_activity_image_view);
        shareIV = findViewById(R.id.news_activity_share_button_image_view);
        titleTV = findViewById(R.id.news_activity_title_text_view);
        introTV = findViewById(R.id.news_activity_intro_text_view);
        dateTV = findViewById(R.id.news_activity_date_text_view);
        contentTV = findViewById(R.id.news_activity_content_text_view);
        // The share button stays hidden until setupViews has the title it needs and has attached
        // the click handler.
        shareIV.setVisibility(View.GONE);

        initProgressBar();

        // The launching intent must carry extras with a "news_id" string; with no extras
        // getExtras() returns null and this line throws.
        String newsId = getIntent().getExtras().getString("news_id");
        httpCall(newsId);
    }

    public void initProgressBar() {
        try {
            progressBar = findViewById(R.id.news_activity_progress_bar);
            progressBar.setIndeterminate(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void httpCall(String newsId) {
        // Three name-value pairs go to the task: the endpoint under "get", the item id under
        // "ItemId" and "story" under "type".
        BasicNameValuePair[] params = new BasicNameValuePair[3];
        params[0] = new BasicNameValuePair("get", "http://www.newsclub.example/api/GetDetail.aspx");
        params[1] = new BasicNameValuePair("ItemId", newsId);
        params[2] = new BasicNameValuePair("type", "story");
        // A new task starts only when none exists or the previous one is no longer running, so a
        // call made while a request is in flight is dropped.
        if (httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            httpAsyncTask = new HTTPAsyncTask(this);
            httpAsyncTask.execute(params);
        }
    }

    @Override
    public void callBack(String result, String pagenumString) {
        // A null result or "Cancelled" is ignored and the screen is left as it is.
        if (result != null && !result.equals("Cancelled")) {
            // This string marks a network failure; the user is told and the activity finishes.
            if (result.equals("Error-MostlyWithNetwork")) {
                Toast.makeText(this, "Unexpected error, are you connected to the internet?",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                try {
                    // A missing key or malformed JSON throws into the catch below, which shows a
                    // toast and finishes rather than showing a partial story.
                    JSONObject dataObject = new JSONObject(result).getJSONObject("data");
                    final String title = dataObject.getString("title");
                    final String introText = dataObject.getString("introtext");
                    // The non-greedy pattern removes each figure element on its own; because "."
                    // does not match line breaks, only figures written on a single line are
                    // removed.
                    String fullText = dataObject.getString("fulltext").
                            replaceAll("<figure>.*?</figure>", "");
                    final String imageUrl = dataObject.getString("imageurl");
                    final String createDateTime = dataObject.getString("stringcreateddatetime");
                    setupViews(title, introText, fullText, imageUrl, createDateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Unexpected error, please try again.",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    private void setupViews(String title, String introText, String fullText,
                            String imageUrl, String createDateTime) {
        // The image path from the JSON is appended to a fixed base address, and the ddfc_logo
        // drawable is shown if loading fails.
        Picasso.with(getApplication())
                .load("http://www.newsclub.example/img/" + imageUrl)
                .error(R.drawable.ddfc_logo).into(newsIV);
        final ViewTreeObserver vto = newsIV.getViewTreeObserver();
        // While width is 0 the view has not been measured, so sizing waits for a global layout;
        // the listener removes itself once it sees a non-zero width, since layouts before
        // measurement report 0.
        if (width == 0.0) {
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            width = newsIV.getMeasuredWidth();
                            if (width != 0) {
                                newsIV.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                newsIV.getLayoutParams().width = (int) width;
                                float height = 0;
                                try {
                                    // scale the height for a 796x448 aspect ratio
                                    height = (float) (448.0 / (float) (796.0 / width));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // For example, a measured width of 1080 gives 448 / (796 / 1080) =
                                // 607.8, floored to 607 pixels.
                                newsIV.getLayoutParams().height = (int) Math.floor(height);
                                newsIV.requestLayout();
                            }
                        }
                    });
        } else {
            // The width is already known, so the height is set at once; a width of 1080 gives 500
            // / (1024 / 1080) = 527.3, floored to 527.
            newsIV.getLayoutParams().width = (int) width;
            float height = 0;
            try {
                // scale the height for a 1024x500 aspect ratio
                height = 1024.0F / width;
                height = 500.0F / height;
            } catch (Exception e) {
                e.printStackTrace();
            }
            newsIV.getLayoutParams().height = (int) Math.floor(height);
            newsIV.requestLayout();
        }
        // Intro and full text are HTML and are shown as spans; the title is set as plain text
        // here, and its tags are only stripped for sharing.
        introTV.setText(Html.fromHtml(introText), TextView.BufferType.SPANNABLE);
        titleTV.setText(title);
        dateTV.setText(createDateTime);
        contentTV.setText(Html.fromHtml(fullText), TextView.BufferType.SPANNABLE);
        shareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                StringBuilder stringBuilderTitle = new StringBuilder(title.length());
                stringBuilderTitle.append(title);
                // Strips tags from the title for sharing. Any tag beginning "<br" becomes a
                // newline and every other tag is dropped. "A<br/>B" becomes "A\nB" and "<b>X</b>"
                // becomes "X". A '<' with no later '>' is not a tag, so it and the rest stay.
                for (int i = 0; i < stringBuilderTitle.length(); i++) {
                    if (stringBuilderTitle.charAt(i) == '<') {
                        // k is one past the '>', so replace(i, k) covers the whole tag.
                        int k = stringBuilderTitle.indexOf(">", i) + 1;
                        if (k == 0) break;
                        if (stringBuilderTitle.charAt(i + 1) == 'b'
                                && stringBuilderTitle.charAt(i + 2) == 'r')
                            stringBuilderTitle.replace(i, k, "\n");
                        else
                            stringBuilderTitle.replace(i, k, "");
                        // Steps back one so that, after the loop's i++, the character that moved
                        // into position i is checked too, which catches back-to-back tags such as
                        // "<b><i>".
                        i -= 1;
                    }
                }
                // The link is read from the intent at click time; a missing or empty "news_link"
                // falls back to the generic message with no article link.
                String news_link = getIntent().getExtras().getString("news_link");
                if (news_link == null || news_link.equals(""))
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Check out the news article '" + stringBuilderTitle.toString()
                                    + "' on the official app of Example City FC!"
                                    + "http://bit.ly/exampleapp");
                else
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "'" + stringBuilderTitle.toString()
                                    + "' " + news_link + "\n"
                                    + "Shared from the official Example City FC app"
                                    + " http://bit.ly/exampleapp");
                shareIntent.setType("text/plain");
                // Wrapping the intent in a chooser asks the user to pick the target app each time.
                NewsActivity.this.startActivity(Intent.createChooser(shareIntent,
                        "Share"));
            }
        });
        shareIV.setVisibility(View.VISIBLE);
    }

    /**
     * Part of CallBack; if the bar cannot be updated, it is looked up again through
     * initProgressBar so the next call can succeed.
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        try {
            progressBar.setVisibility(visibility);
        } catch (Exception e) {
            initProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void setProgressBarProgress(int prog) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one, as NavUtils requires, instead
                // of just finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
