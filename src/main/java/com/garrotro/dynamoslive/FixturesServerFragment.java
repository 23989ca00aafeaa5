/*
 * Keeps a list of fixtures in a local database and refreshes it from a web service no more often
 * than a set interval. When the view is built, initViews first fills the list from the database
 * through callBack(null, ...). It then starts a server request only if the last successful fetch,
 * stored in shared preferences as "fixtures_local_update_time", is older than
 * TAGS.UPDATE_FIXTURES_EVERY; onResume and a posted runnable repeat that check, while
 * pull-to-refresh skips it. httpCall sends the last server "time" value back to the service and
 * runs one HTTPAsyncTask at a time, which reports through callBack. callBack parses the JSON
 * reply, stores new rows, reloads the whole list from the database and scrolls to the first
 * fixture that is not yet finished.
 */
package com.garrotro.dynamoslive;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FixturesServerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class FixturesServerFragment extends Fragment implements CallBack, SwipeRefreshLayout.OnRefreshListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    ListView listView;
    FixturesListEntryAdapter listEntryAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the most recent request, whose status httpCall checks so that no new request starts
     * while this one is RUNNING.
     */
    HTTPAsyncTask httpAsyncTask;

    ProgressBar progressBar;
    /**
     * Kept across onCreateView calls, so the layout is inflated once and reused when the view is
     * created again.
     */
    View rootView;

    public FixturesServerFragment() {

    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static FixturesServerFragment newInstance(String param1, String param2) {
        FixturesServerFragment fragment = new FixturesServerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        initProgressBar();
    }

    /**
     * Looks up the host activity's progress bar. A failure is only printed and leaves the field
     * unchanged; setProgressBarVisibility calls this again when the bar cannot be used.
     */
    public void initProgressBar(){
        try {
            progressBar = getActivity().findViewById(R.id.main_activity_progress_bar);
            progressBar.setIndeterminate(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fixtures_server, container, false);
        }
        // Runs on every onCreateView, so the adapter is rebuilt and the list reloaded from the
        // database each time the view is created.
        initViews();
        return rootView;
    }

    private void initViews(){
        listView = rootView.findViewById(R.id.fixtures_fragment_fixtures_list_view);
        listEntryAdapter = new FixturesListEntryAdapter(getActivity(), R.layout.fixtures_list_entry, getActivity().getWindowManager());
        listView.setAdapter(listEntryAdapter);
        swipeRefreshLayout = rootView.findViewById(R.id.fixtures_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The posted runnable runs after the refresh layout is laid out, so the refreshing spinner
        // that httpCall turns on can show. It repeats the interval check done below, and
        // httpCall's status check stops it from starting a second request while the first is still
        // running.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                Long lastLocalUpdateTime = sharedPref.getLong("fixtures_local_update_time", -1);
                // On the very first run the current time is recorded and a fetch starts at once.
                // On later runs a fetch starts only when more than TAGS.UPDATE_FIXTURES_EVERY
                // milliseconds have passed since the stored time.
                if(lastLocalUpdateTime == -1){
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putLong("fixtures_local_update_time", System.currentTimeMillis());
                    editor.commit();
                }else {
                    Long diffTime = System.currentTimeMillis() - lastLocalUpdateTime;
                    if (diffTime < TAGS.UPDATE_FIXTURES_EVERY)
                        return;
                }
                httpCall();
            }
        });

        // A null result skips parsing, so cached fixtures appear at once, before any network
        // reply.
        callBack(null, "-1");
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("fixtures_local_update_time", -1);
        // Same check as in the posted runnable. For example, if the stored time is 10 s old and
        // the interval is longer than that, the method returns here without fetching.
        if(lastLocalUpdateTime == -1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("fixtures_local_update_time", System.currentTimeMillis());
            editor.commit();
        }else {
            Long diffTime = System.currentTimeMillis() - lastLocalUpdateTime;
            if (diffTime < TAGS.UPDATE_FIXTURES_EVERY)
                return;
        }
        httpCall();
    }

    /**
     * The interval is checked again whenever the fragment resumes, so returning to a screen left
     * open past the interval triggers a fetch.
     */
    public void onResume(){
        super.onResume();
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("fixtures_local_update_time", -1);
        if(lastLocalUpdateTime == -1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("fixtures_local_update_time", System.currentTimeMillis());
            editor.commit();
        }else {
            Long diffTime = System.currentTimeMillis() - lastLocalUpdateTime;
            if (diffTime < TAGS.UPDATE_FIXTURES_EVERY)
                return;
        }

        httpCall();
    }

    /**
     * The first pair names the method ("post") and the URL for HTTPAsyncTask. "time_string"
     * carries the server time that parseResult saved, or "-1" before any successful parse and
     * after the list was found empty.
     */
    private void httpCall(){
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        String lastUpdateTime = sharedPref.getString("fixtures_server_refresh_time", "-1");
        BasicNameValuePair[] params = {
                new BasicNameValuePair("post", "http://api.footballclub.example/index/m_get_fixtures/"),
                new BasicNameValuePair("time_string", lastUpdateTime),
                new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY")
        };
        // A finished or pending task can be replaced; only a RUNNING one blocks a new request, so
        // repeated refreshes while one is in flight are dropped.
        if(httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            swipeRefreshLayout.setRefreshing(true);
            httpAsyncTask = new HTTPAsyncTask(this);
            httpAsyncTask.execute(params);
        }
    }

    /**
     * Pull-to-refresh bypasses the interval check and requests at once.
     */
    public void onRefresh(){
        httpCall();
    }

    /**
     * Called with null to reload from the database only, or with the task's reply string.
     * pagenumString is not used here.
     */
    @Override
    public void callBack(String result, String pagenumString){
        FixturesDbHandler dbHandler = new FixturesDbHandler(getActivity().getApplicationContext());
        // The local update time moves forward only when parsing succeeds. A network error or a bad
        // reply therefore leaves the stored time unchanged and does not restart the interval.
        if(result != null){
            FixturesEntry[] entrys = parseResult(result);
            if(entrys  != null) {
                SharedPreferences sharedPrefLocal = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorLocal = sharedPrefLocal.edit();
                editorLocal.putLong("fixtures_local_update_time", System.currentTimeMillis());
                editorLocal.commit();
                // An empty results array still counts as a successful fetch, even though it adds
                // nothing.
                if (entrys.length > 0)
                    dbHandler.addRows(entrys);
            }
        }
        try{
            listEntryAdapter.clear();
            // The list is always rebuilt from every stored row, not only the new ones, so its
            // order is whatever getRows returns.
            listEntryAdapter.addAll(dbHandler.getRows());
            listEntryAdapter.notifyDataSetChanged();
            // The refreshing indicator is turned off on every path through this try, including a
            // null result.
            swipeRefreshLayout.setRefreshing(false);
            // With no rows stored, the saved server time goes back to "-1", so the next request
            // sends the same value as a first-ever request.
            if(listEntryAdapter.getCount() == 0) {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("fixtures_server_refresh_time", "-1");
                editor.commit();
            }
            // Tags are stripped before the digit test, so "<b>2</b> - 1" becomes "2 - 1" and is
            // skipped as played, while a score line such as "v" stops the walk.
            int i=0;
            try {
                // Scroll to the first fixture that is live or has no numeric score yet
                for (; i < listView.getCount(); i++) {
                    if (!((FixturesEntry) listView.getItemAtPosition(i)).getIslive().equalsIgnoreCase("true"))
                        if (((FixturesEntry) listView.getItemAtPosition(i)).getScoreLine().replaceAll("<.*?>", "").matches("(?s)\\d.*"))
                            continue;
                    break;
                }
                // When every fixture is played, i equals the count and is moved back to the last
                // item; on an empty list this gives -1.
                if (i == listView.getCount())
                    i--;
                listView.clearFocus();
                final int finalI = i;
                // The selection is posted so it runs after the list has laid out the rows just
                // added to the adapter.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(finalI);
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unexpected error.", Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Returns null for the task's sentinel strings and for any JSON that does not match, showing a
     * toast where the user needs telling. "Cancelled" is dropped silently.
     */
    public FixturesEntry[] parseResult(String result){
        FixturesEntry[] entrys;
        if(result == null){
            Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
            return null;
        }
        if(result.equals("Cancelled")){
            return null;
        }
        if(result.equals("Error-MostlyWithNetwork")){
            Toast.makeText(getActivity(), "Unexpected error, are you connected to the internet?", Toast.LENGTH_SHORT).show();
            return null;
        }
        try {
            // The reply must be an object with a "time" string and a "results" array whose objects
            // carry every key read below. One missing key or wrong type throws, and the whole
            // reply is rejected.
            JSONObject jObj = new JSONObject(result);
            String lastUpdateTime = jObj.getString("time");
            JSONArray jArr = jObj.getJSONArray("results");
            entrys = new FixturesEntry[jArr.length()];
            for (int i = 0; i  < jArr.length(); i++) {
                entrys[i] = new FixturesEntry(jArr.getJSONObject(i).getString("home_team_name")
                        , jArr.getJSONObject(i).getString("match_date")
                        , jArr.getJSONObject(i).getString("home_team_id")
                        , jArr.getJSONObject(i).getString("match_time")
                        , jArr.getJSONObject(i).getString("away_team_name")
                        , jArr.getJSONObject(i).getString("fixture_id")
                        , jArr.getJSONObject(i).getString("away_team_id")
                        , jArr.getJSONObject(i).getString("score_line")
                        , jArr.getJSONObject(i).getString("venue")
                        , jArr.getJSONObject(i).getString("match_day")
                        , jArr.getJSONObject(i).getString("is_live")
                        , jArr.getJSONObject(i).getString("form_character")
                        , jArr.getJSONObject(i).getString("match_centre_link")
                        , jArr.getJSONObject(i).getString("tickets_link")
                        , jArr.getJSONObject(i).getBoolean("is_active")
                        , jArr.getJSONObject(i).getString("live_text"));
            }
            // The server time is saved only after every entry has parsed, so a rejected reply
            // keeps the previous time for the next request.
            SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= sharedPref.edit();
            editor.putString("fixtures_server_refresh_time", lastUpdateTime);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
            return null;
        }
        return entrys;
    }

    /**
     * If the bar cannot be used, for example because it is still null after a failed lookup in
     * onCreate, it is looked up again so a later call can succeed. The change asked for in this
     * call is lost.
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        try {
            progressBar.setVisibility(visibility);
        }catch (Exception e){
            initProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Progress steps from HTTPAsyncTask are ignored here; only the bar's visibility changes.
     */
    @Override
    public void setProgressBarProgress(int progress) {
    }


    /**
     * Callback for passing interaction events from this fragment
     * to the activity that hosts it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
