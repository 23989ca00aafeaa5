/*
 * Hosts seven tabbed pages in a ViewPager and runs a throttled app-version check against the
 * server on resume. onResume compares the stored check time with TAGS.UPDATE_VERSION_CHECK_EVERY
 * and, if due, sends TAGS.APP_VERSION through an HTTPAsyncTask. callBack stamps the check time
 * and, when the reply has no errors, shows a non-cancelable ForceUpdateDialogFragment carrying the
 * server's message and link. SectionsPagerAdapter maps tab positions to fragments and titles.
 */
package com.garrotro.dynamoslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements CallBack {

    /**
     * Holds the last version-check task, so a resume during a running check does not start
     * another.
     */
    HTTPAsyncTask httpAsyncTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Scrollable mode lets all seven titles fit on narrow screens.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab titles come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }



    @Override
    public void onResume() {
        // The check time lives in the same preference file as the league table, under its own key.
        SharedPreferences sharedPref = getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("version_check_last_update_time_local", -1);
        // On the first ever resume, the current time is stored and the check still runs.
        if(lastLocalUpdateTime == -1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("version_check_last_update_time_local", System.currentTimeMillis());
            editor.commit();
        }
        else if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_VERSION_CHECK_EVERY){
            super.onResume();
            return;
        }
        // The app version is sent so the server can decide whether to answer with an update
        // notice.
        BasicNameValuePair[] postData = new BasicNameValuePair[]{
                new BasicNameValuePair("post", "http://league-server.example/index/m_check_version/"),
                new BasicNameValuePair("version", TAGS.APP_VERSION),
                new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY")
        };
        // Prevent multiple calls
        if (httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            httpAsyncTask = new HTTPAsyncTask(this);
            httpAsyncTask.execute(postData);
            super.onResume();
        } else {
            super.onResume();
        }
    }

    @Override
    public void callBack(String result, String pagenumString) { //Check Version
        if (result != null) {
            // A cancel or network failure returns without saving the time, so the next resume
            // checks again.
            if (result.equals("Cancelled") || result.equals("Error-MostlyWithNetwork")) {
                return;
            }
            try {
                // Save the local version check time.
                SharedPreferences sharedPref = getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("version_check_last_update_time_local", System.currentTimeMillis());
                editor.commit();
                JSONObject jObj = new JSONObject(result);
                // isNull is true when "errors" is absent or JSON null, and only then is the dialog
                // shown. A missing "message" or "link" throws and is caught below, so no dialog
                // appears.
                if (jObj.isNull("errors")) {
                    // Output to dialog
                    Bundle bundle = new Bundle();
                    String message = jObj.getString("message");
                    bundle.putString("message", message);
                    String link = jObj.getString("link");
                    bundle.putString("link", link);
                    AppCompatDialogFragment newFragment = new ForceUpdateDialogFragment();
                    newFragment.setArguments(bundle);
                    // Back presses and outside taps cannot dismiss the dialog.
                    newFragment.setCancelable(false);
                    newFragment.show(getSupportFragmentManager(), "Update Available");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    @Override
    public void setProgressBarVisibility(int visibility) {}

    @Override
    public void setProgressBarProgress(int progress) {}
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The ViewPager's adapter calls this when a page needs its fragment. Positions outside 0
         * to 6 fall to default and return null.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = HomePageFragment.newInstance("argtest1", "argtest2");
                    break;
                }
                case 1: {
                    fragment = NewsPageFragment.newInstance("argtest1", "argtest2");
                    break;
                }
                case 2: {
                    // The fixtures and squad pages take a host and a path instead of the
                    // placeholder arguments the other pages use.
                    fragment = FixturesServerFragment.newInstance("www.club-site.example", "/schedules-fixtures?webview=true");
                    break;
                }
                case 3: {
                    fragment = LeagueTableFragment.newInstance("argtest1", "argtest2");
                    break;
                }
                case 4: {
                    fragment = TeamPageFragment.newInstance("www.club-site.example", "/players?webview=true");
                    break;
                }
                case 5: {
                    fragment = PhotosPageFragment.newInstance("argtest1", "argtest2");
                    break;
                }
                case 6: {
                    fragment = VideosPageFragment.newInstance("argtest1", "argtest2");
                    break;
                }
                default: {
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabText = null;
            switch (position) {
                case 0: {
                    tabText = "HOME";
                    break;
                }
                case 1: {
                    tabText = "NEWS";
                    break;
                }
                case 2: {
                    tabText = "FIXTURES";
                    break;
                }
                case 3: {
                    tabText = "LEAGUE TABLE";
                    break;
                }
                case 4: {
                    tabText = "SQUAD";
                    break;
                }
                case 5: {
                    tabText = "PHOTOS";
                    break;
                }
                case 6: {
                    tabText = "VIDEOS";
                    break;
                }
                default: {
                    break;
                }
            }
            return tabText;
        }
    }
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
}
