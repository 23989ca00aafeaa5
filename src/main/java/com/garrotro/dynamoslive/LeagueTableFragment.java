/*
 * Shows the league table in a pull-to-refresh list backed by a local database that is refreshed
 * from the server at most once per interval. When the view is built, the list is first filled from
 * the stored rows. A time check on the shared preference key "league_table_local_update_time" then
 * decides whether httpCall starts an HTTPAsyncTask. The task reports back through callBack, which
 * parses the JSON into LeagueTableEntry rows, replaces the stored table, stamps the update time
 * and reloads the adapter from the database. onCreateView, onResume and callBack all share that
 * one timestamp.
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
 * {@link Fragment} subclass.
 * Use the {@link LeagueTableFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeagueTableFragment extends Fragment implements CallBack, SwipeRefreshLayout.OnRefreshListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Drives the spinner: httpCall turns it on and callBack turns it off.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    View rootView;

    /**
     * Holds the last task started, so httpCall can refuse to start a second while one is still
     * RUNNING.
     */
    HTTPAsyncTask httpAsyncTask;

    ListView listView;
    LeagueTableListEntryAdapter listEntryAdapter;
    /**
     * The progress bar lives in the activity's layout, not this fragment's view, so it is looked
     * up through getActivity().
     */
    ProgressBar progressBar;

    public LeagueTableFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LeagueTableFragment.
     */
    public static LeagueTableFragment newInstance(String param1, String param2) {
        LeagueTableFragment fragment = new LeagueTableFragment();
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
     * Any failure, such as a missing activity or view, is only printed and leaves progressBar as
     * it was. setProgressBarVisibility calls this again as a retry.
     */
    public void initProgressBar() {
        try {
            progressBar = getActivity().findViewById(R.id.main_activity_progress_bar);
            progressBar.setIndeterminate(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated once per fragment instance, and later calls hand back the same
        // view.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_league_table, container, false);
        }
        // Runs on every onCreateView, so the list gets a fresh, empty adapter each time before it
        // is refilled.
        initViews();
        return rootView;
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.league_table_fragment_list_view);
        listEntryAdapter = new LeagueTableListEntryAdapter(getActivity(), R.layout.league_table_entry,getActivity().getWindowManager());
        listView.setAdapter(listEntryAdapter);
        swipeRefreshLayout = rootView.findViewById(R.id.league_table_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The posted check runs later on the UI thread, after the current layout pass, and repeats
        // the same throttle before fetching.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                                        Long lastLocalUpdateTime = sharedPref.getLong("league_table_local_update_time", -1);
                                        // With no stored time (the first ever visit), the current
                                        // time is saved and the fetch still goes ahead.
                                        if(lastLocalUpdateTime == -1){
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putLong("league_table_local_update_time", System.currentTimeMillis());
                                            editor.commit();
                                        }
                                        else if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_LEAGUE_TABLE_EVERY){
                                            return;
                                        }
                                        httpCall();
                                    }
                                }
        );
            // A null result skips parsing, so this only loads the rows already in the database and
            // shows the cached table at once.
            callBack(null, "-1");
        // The same throttle runs immediately as well. Both paths can reach httpCall, whose RUNNING
        // guard allows only one task at a time.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("league_table_local_update_time", -1);
        if(lastLocalUpdateTime == -1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("league_table_local_update_time", System.currentTimeMillis());
            editor.commit();
        }
        else if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_LEAGUE_TABLE_EVERY){
            return;
        }
        httpCall();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment refreshes only when the stored time is older than the
        // interval.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("league_table_local_update_time", -1);
        if(lastLocalUpdateTime == -1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("league_table_local_update_time", System.currentTimeMillis());
            editor.commit();
        }
        else if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_LEAGUE_TABLE_EVERY){
            return;
        }
        httpCall();
    }

    /**
     * The first pair, named "post", carries the endpoint address and the second carries a key.
     * Both are handed to HTTPAsyncTask, which answers through callBack.
     */
    private void httpCall() {
        BasicNameValuePair[] postData = new BasicNameValuePair[]{
                new BasicNameValuePair("post", "http://league-server.example/index/m_get_league_table/"),
                new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY")
        };
        // Prevent multiple calls
        if (httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            swipeRefreshLayout.setRefreshing(true);
            httpAsyncTask = new HTTPAsyncTask(this);
            httpAsyncTask.execute(postData);
        }
    }

    @Override
    public void onRefresh() {
        //TODO EMPTY THE CACHE called only when pulled
        httpCall();
    }

    @Override
    public void callBack(String result, String pagenumString) {
        // The handler is built on the application context, so it does not hold the activity.
        LeagueTableDbHandler dbHandler = new LeagueTableDbHandler(getActivity().getApplicationContext());
        if (result != null) {
            LeagueTableEntry[] leagueTableEntries = parseResult(result);
            // A null here means the task was cancelled, the network failed or the JSON was bad.
            // The stored rows stay and the timestamp is not touched, so the next resume tries
            // again.
            if (leagueTableEntries != null) {
                SharedPreferences sharedPrefLocal = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorLocal = sharedPrefLocal.edit();
                // Any response that parses stamps the update time, even one with no rows.
                editorLocal.putLong("league_table_local_update_time", System.currentTimeMillis());
                editorLocal.commit();
                // An empty result keeps the old table instead of wiping it.
                if(leagueTableEntries.length > 0) {
                    // newTable then addRows replaces the stored table as a whole.
                    dbHandler.newTable();
                    dbHandler.addRows(leagueTableEntries);
                }
            }
        }
        // Update UI
        try {
            // The list is always reloaded from the database, so it shows what was stored, not just
            // the latest response.
            listEntryAdapter.clear();
            listEntryAdapter.addAll(dbHandler.getRows());
            listEntryAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            // TODO Components NULL
            Toast.makeText(getActivity(), "Unexpected error.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null for the task's "Cancelled" and "Error-MostlyWithNetwork" sentinels, for a null
     * result and for any parse error. A toast is shown for each case except cancel.
     */
    public LeagueTableEntry[] parseResult(String result) {
        LeagueTableEntry[] entrys;
        if (result != null) {
            if (result.equals("Cancelled")) {
                return null;
            }
            if (result.equals("Error-MostlyWithNetwork")) {
                Toast.makeText(getActivity(), "Unexpected error, are you connected to the internet?", Toast.LENGTH_SHORT).show();
                return null;
            }
            try {
                JSONObject jObj = new JSONObject(result);
                // Expects an object whose "results" array holds the rows. Their order is kept
                // exactly as the server sends it.
                JSONArray jArr = jObj.getJSONArray("results"); //TODO ON SERVER SORT IF POSITION DOES ALL THIS WORK
                entrys = new LeagueTableEntry[jArr.length()];
                for (int i = 0; i < jArr.length(); i++) {
                    // {"lost": "1", "played": "22", "goal_difference": "8","team_id": "UNI", "won": "20", "drawn": "1", "team_name": "United", "points": "61" },
                    entrys[i] = new LeagueTableEntry(jArr.getJSONObject(i).getString("lost"), jArr.getJSONObject(i).getString("played"), jArr.getJSONObject(i).getString("goal_difference"),
                            jArr.getJSONObject(i).getString("team_id"), jArr.getJSONObject(i).getString("won"), jArr.getJSONObject(i).getString("drawn"), jArr.getJSONObject(i).getString("team_name"),
                            jArr.getJSONObject(i).getString("points"), jArr.getJSONObject(i).getInt("position"), jArr.getJSONObject(i).getInt("display_position"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                return null;
            }
        } else {
            Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
            return null;
        }
        return entrys;
    }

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
    public void setProgressBarProgress(int progress) {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

}
