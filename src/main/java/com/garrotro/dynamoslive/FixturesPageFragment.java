/*
 * Shows a page of a website inside a WebView, built from a host name and a path passed in the
 * fragment arguments. onCreate turns those arguments into a base URL and path, and looks up the
 * progress bar that belongs to the host activity. Each time the fragment becomes visible to the
 * user, setUserVisibleHint hands initViews to the UI thread. initViews sets up the WebView and
 * loads base URL plus path. It keeps links on the same host inside the view, sends other links to
 * an external viewer, and lets the back key walk the page history. Both the WebView and the
 * progress bar are found through the activity, so both must be in its view hierarchy when
 * initViews runs.
 */
package com.garrotro.dynamoslive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FixturesPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FixturesPageFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_HOSTNAME = "hostName";
    private static final String ARG_PATHURL = "pathURL";

    /**
     * shouldOverrideUrlLoading compares link hosts against this value, and a link stays in the
     * WebView only when its host equals this string exactly.
     */
    private String hostName;
    private String baseURL;
    private String pathURL;

    private OnFragmentInteractionListener mListener;

    /**
     * This bar belongs to the host activity, not to this fragment's layout, and
     * FixturesServerFragment looks up the same id.
     */
    ProgressBar progressBar;


    public FixturesPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param hostName Parameter 1.
     * @param pathURL Parameter 2.
     * @return A new instance of fragment FixturesPageFragment.
     */
    public static FixturesPageFragment newInstance(String hostName, String pathURL) {
        FixturesPageFragment fragment = new FixturesPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOSTNAME, hostName);
        args.putString(ARG_PATHURL,pathURL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment falls back to a fixed host with path "/", which is the
        // site's root page.
        if (getArguments() != null) {
            hostName = getArguments().getString(ARG_HOSTNAME);
            baseURL = "http://" + hostName;
            pathURL = getArguments().getString(ARG_PATHURL);
        } else {
            hostName = "www.footballclub.example";
            baseURL = "http://" + hostName;
            pathURL = "/";
        }
        // The lookup happens during onCreate, so the activity's layout must already contain the
        // bar. If the id is missing, the field stays null and initViews throws when it touches the
        // bar.
        progressBar = getActivity().findViewById(R.id.main_activity_progress_bar);
    }

    /**
     * Loading is tied to the visibility hint rather than to onCreateView, so the page is set up
     * and loaded again each time the hint turns true.
     */
    public void setUserVisibleHint (boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // A worker thread posts initViews to the UI thread and keeps posting until
            // runOnUiThread returns without throwing. Exceptions thrown by initViews itself are
            // caught on the UI thread and never cause another attempt.
            new Thread() {
                public void run() {
                    boolean retry = true;
                    while (retry) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        initViews();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // This line is reached only when the post succeeded, which ends the
                            // loop.
                            retry = false;
                        } catch (Exception e) {
                            retry = true;
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fixtures_page, container, false);
    }


    /**
     * Must run on the UI thread after the fragment's view is attached, because it touches views
     * found through the activity.
     */
    private void initViews(){
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        load_background_color();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        final WebView webView = getActivity().findViewById(R.id.fixtures_fragment_web_view);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // The activity progress value uses a 0 to 10000 scale, so 3000 marks loading as 30% done.
        getActivity().setProgress(3000);

        // WebViewClient allows you to handle
        // onPageFinished and override Url loading.
        webView.setWebViewClient(new WebViewClient() {
            // The shared progress bar is shown at every page start and hidden at every finish, so
            // navigating inside the view brings the bar back each time.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try{
                    progressBar.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try{
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Worked case: a link whose host equals hostName returns false and loads in this
            // WebView. A link to another host, or one with no host part, opens through an
            // ACTION_VIEW intent, and returning true stops the WebView from loading it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (host != null && host.equals(hostName)) {
                    // This is my website, so do not override; let my WebView load the page
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });

        webView.loadUrl(baseURL + pathURL);


        // The back key steps through the WebView's history while there is any. Once canGoBack is
        // false, the key is left unhandled (false) so the activity's normal back handling applies.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A transparent background lets whatever lies behind the WebView show through until the page
     * content paints.
     */
    private void load_background_color(){
        final WebView webView = getActivity().findViewById(R.id.fixtures_fragment_web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);


    }

    /**
     * Callback for passing interaction events from this fragment
     * to the activity that hosts it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
