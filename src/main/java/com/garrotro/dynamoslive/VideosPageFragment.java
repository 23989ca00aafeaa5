/*
 * Shows a paged list of videos kept in a local database and refreshed from a web endpoint. On view
 * creation the fragment first fills the list from stored rows, then fetches page one if the stored
 * "videos_refresh_time" is missing or older than TAGS.UPDATE_VIDEOS_EVERY. HTTPAsyncTask reports
 * back through callBack with the response text and the page string it was started with. callBack
 * parses the text with parseResult, writes the rows through VideosDbHandler and rebuilds the
 * adapter from the database. Scrolling to the end requests the next page until loadingComplete is
 * set, and only one request runs at a time.
 */
package com.garrotro.dynamoslive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives HTTP results as a CallBack and starts a page-one reload on swipe-to-refresh.
 */
public class VideosPageFragment extends Fragment implements CallBack, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ProgressBar progressBar;
    ListView listView;
    VideosListEntryAdapter listEntryAdapter;
    HTTPAsyncTask httpAsyncTask;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;
    /**
     * Scroll state: 2 while the list end is visible, 1 otherwise, so that a next-page request
     * fires once on entering the end rather than on every scroll event.
     */
    int currentState;

    /**
     * Set once a response returns fewer or more items than were requested, and then stops scroll
     * paging. Reset only when callBack clears the table.
     */
    boolean loadingComplete = false;
    int prevState = 1;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public VideosPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideosPageFragment.
     */
    public static VideosPageFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle so they survive re-creation of the
        // fragment, and onCreate reads them back.
        VideosPageFragment fragment = new VideosPageFragment();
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


    public void initProgressBar() {
        try {
            // The bar is looked up in the activity's layout, not this fragment's. If the lookup
            // fails, the exception is printed and setProgressBarVisibility retries it later.
            progressBar = getActivity().findViewById(R.id.main_activity_progress_bar);
            progressBar.setIndeterminate(true);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The inflated view is kept across onCreateView calls, so initViews runs again on the
            // same view each time and installs a new adapter and new listeners.
            rootView = inflater.inflate(R.layout.fragment_videos_page, container, false);
        }
        initViews();
        return rootView;
    }

    private void initViews() {

        listView = rootView.findViewById(R.id.videos_fragment_videos_list_view);
        listEntryAdapter = new VideosListEntryAdapter(getActivity(), R.layout.videos_list_entry, getActivity().getWindowManager());
        listView.setAdapter(listEntryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // The clicked entry's ID and image link are passed to VideoActivity as extras.
                intent.putExtra("videos_id", listEntryAdapter.getItem(position).getID());
                intent.putExtra("videos_image", listEntryAdapter.getItem(position).getImageLink());
                startActivity(intent);


            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (loadingComplete) return;
                // Fires when the position just past the last visible row reaches the
                // second-to-last index. For example, firstVisibleItem 15 and 5 visible rows give
                // 20, and with 21 items 20 >= 20 triggers. An empty list never triggers.
                if ((totalItemCount != 0) && (lastInScreen >= totalItemCount - 1)) {
                    currentState = 2;
                    try {
                        if (prevState != 2) {
                            // The next page is derived by integer division of the items held by
                            // the per-page count. With a count of 10 and 30 items, pageNum is 3
                            // and page "4" is requested. A parse failure of the count is caught
                            // below.
                            int pageNum = totalItemCount / Integer.parseInt(TAGS.VIDEOS_GET_PARAMETER_VALUE_RECCOUNT);
                            String pageNumString = Integer.toString(pageNum + 1);
                            httpCall(pageNumString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    currentState = 1;
                }
                // Recording the state here keeps the request from repeating until the user scrolls
                // away from the end and back.
                prevState = currentState;
            }
        });

        swipeRefreshLayout = rootView.findViewById(R.id.videos_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs the same staleness check again after the view is laid out. If the direct check
        // below already started a request, httpCall's running-task guard drops this one.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                Long lastLocalUpdateTime = sharedPref.getLong("videos_refresh_time", -1L);
                // On first use the current time is stored as the refresh time and a fetch still
                // follows. callBack then sees a fresh timestamp and does not clear the table on
                // that fetch.
                if (lastLocalUpdateTime == -1L) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putLong("videos_refresh_time", System.currentTimeMillis());
                    editor.commit();
                } else if ((System.currentTimeMillis() - lastLocalUpdateTime) < TAGS.UPDATE_VIDEOS_EVERY) {
                    return;
                }
                httpCall();
            }
        });
        // A null result skips parsing, so this only loads whatever rows the database already holds
        // into the list before any network call.
        callBack(null, "-1");
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("videos_refresh_time", -1L);
        if (lastLocalUpdateTime == -1L) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("videos_refresh_time", System.currentTimeMillis());
            editor.commit();
        } else if ((System.currentTimeMillis() - lastLocalUpdateTime) < TAGS.UPDATE_VIDEOS_EVERY) {
            return;
        }
        httpCall();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment repeats the staleness check, so a fetch happens only once
        // TAGS.UPDATE_VIDEOS_EVERY has passed since the stored refresh time.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("videos_refresh_time", -1L);
        if (lastLocalUpdateTime == -1L) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("videos_refresh_time", System.currentTimeMillis());
            editor.commit();
        } else if ((System.currentTimeMillis() - lastLocalUpdateTime) < TAGS.UPDATE_VIDEOS_EVERY) {
            return;
        }
        httpCall();
    }

    private void httpCall(String pageNumString) {
        String reccount = TAGS.VIDEOS_GET_PARAMETER_VALUE_RECCOUNT;
        // Page one is requested with its own record count, and callBack compares page-one results
        // against that same count.
        if (pageNumString.equals(TAGS.VIDEOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) reccount = TAGS.VIDEOS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT;
        BasicNameValuePair[] params = {
                new BasicNameValuePair("get", "http://www.sportsclub.example/api/LoadMoreData.aspx"),
                new BasicNameValuePair("spid", "1"),
                new BasicNameValuePair("catid", "7"),
                new BasicNameValuePair("pagenum", pageNumString),
                new BasicNameValuePair("reccount", reccount),
                new BasicNameValuePair("cattype", "media"),
        };
        // A new request starts only when no task is running. Otherwise the call is dropped without
        // notice. Only page-one requests show the refresh spinner.
        if (httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (pageNumString.equals(TAGS.VIDEOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) swipeRefreshLayout.setRefreshing(true);
            httpAsyncTask = new HTTPAsyncTask(this, pageNumString);
            httpAsyncTask.execute(params);
        }

    }

    /**
     * Requests page one, used for first load, resume and pull-to-refresh.
     */
    private void httpCall() {
        httpCall(TAGS.VIDEOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM);
    }

    @Override
    public void onRefresh() {
        httpCall();
    }

    @Override
    public void callBack(String result, String pagenumString) {

        // Every path, including null or failed results, ends by reloading the adapter from this
        // database.
        VideosDbHandler dbHandler = new VideosDbHandler(getActivity().getApplicationContext());
        if (result != null) {
            VideosEntry[] entries = parseResult(result);
            if (entries != null) {
                if (entries.length > 0) {
                    // Only a non-empty page-one result can clear the table, and only when the
                    // stored refresh time is older than TAGS.CLEAR_VIDEOS_EVERY. It then records
                    // the current time as the new refresh time.
                    if (pagenumString.equals(TAGS.VIDEOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) {
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                        Long lastUpdateTime = sharedPref.getLong("videos_refresh_time", -1L);
                        if (System.currentTimeMillis() - lastUpdateTime > TAGS.CLEAR_VIDEOS_EVERY) {
                            dbHandler.deleteAllRows();
                            loadingComplete = false;
                        }

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("videos_refresh_time", System.currentTimeMillis());
                        editor.commit();
                    }
                    dbHandler.addRows(entries);
                }
                // A page that comes back with a count different from the one requested is taken as
                // the last page. For example, asking for 10 and receiving 7 sets loadingComplete,
                // and so does an empty result.
                if (pagenumString.equals(TAGS.VIDEOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) {
                    if (entries.length != Integer.parseInt(TAGS.VIDEOS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT))
                        loadingComplete = true;
                } else {
                    if (entries.length != Integer.parseInt(TAGS.VIDEOS_GET_PARAMETER_VALUE_RECCOUNT))
                        loadingComplete = true;
                }
            }
        }
        try {
            // Rebuilding from the database rather than appending keeps the list in step with what
            // is stored. It also stops the refresh spinner.
            listEntryAdapter.clear();
            listEntryAdapter.addAll(dbHandler.getRows());
            listEntryAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unexpected error.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the task's text into entries, or returns null after showing a toast on failure.
     * "Cancelled" returns null silently, and "Error-MostlyWithNetwork" reports a network problem.
     * Any other text is parsed as JSON with items under data.items.
     */
    public VideosEntry[] parseResult(String result) {


        VideosEntry[] entrys = null;
        if (result != null) {
            if (result.equals("Cancelled")) {
                entrys = null;
            } else if (result.equals("Error-MostlyWithNetwork")) {
                Toast.makeText(getActivity(), "Unexpected error, are you connected to the internet?", Toast.LENGTH_SHORT).show();

                entrys = null;
            } else {
                try {

                    JSONObject jObj = new JSONObject(result);
                    JSONArray itemsArr = jObj.getJSONObject("data").getJSONArray("items");
                    // Any exception inside the loop, such as a missing key, discards the whole
                    // page, and callBack then stores nothing from it.
                    entrys = new VideosEntry[itemsArr.length()];
                    for (int i = 0; i < itemsArr.length(); i++) {
                        String dateString = itemsArr.getJSONObject(i).getString("createddatetime");
                        // The creation time is read as the digits between the first '(' and the
                        // first ')'. For example, "x(1234)y" gives 1234. A missing bracket or
                        // non-numeric content throws and is caught below.
                        long dateLong = Long.parseLong(dateString.substring(dateString.indexOf('(') + 1, dateString.indexOf(')')));
                        entrys[i] = new VideosEntry(
                                itemsArr.getJSONObject(i).getString("itemid"),
                                itemsArr.getJSONObject(i).getString("titletext"),
                                itemsArr.getJSONObject(i).getString("itemlink"),
                                itemsArr.getJSONObject(i).getString("imageurl"),
                                dateLong,
                                itemsArr.getJSONObject(i).getString("descriptiontext")
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                    entrys = null;
                }

            }
        } else {
            Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
            entrys = null;
        }
        return entrys;
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        try {
            // If the bar was never found, the null reference throws here. The catch retries the
            // lookup, but the visibility is not applied on this call.
            progressBar.setVisibility(visibility);
        } catch (Exception e) {
            initProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Left empty because the bar is set to indeterminate in initProgressBar.
     */
    @Override
    public void setProgressBarProgress(int progress) {

    }

    /**
     * Callback for passing interactions in this fragment on to its activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


}
