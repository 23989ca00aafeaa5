/*
 * Shows one match's web page inside the app, with an up arrow back to the parent screen. onCreate
 * sets up the toolbar, turns on JavaScript and DOM storage in the WebView and loads the link from
 * the intent. onOptionsItemSelected handles the up arrow.
 */
package com.garrotro.dynamoslive;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the match centre page named by the "match_centre_link" extra in a WebView.
 */
public class MatchCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_center);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Match Centre");

        WebView webView = findViewById(R.id.match_center_activity_web_view);
        // Turns on scripting and DOM storage, which the WebView leaves off by default, so
        // script-driven parts of the page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links inside the match centre open in the same view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("match_centre_link"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the parent activity through NavUtils instead of only finishing this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
