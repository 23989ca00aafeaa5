/*
 * Shows a list of photo albums from a local database and keeps it fresh with paged HTTP requests.
 * initViews first fills the adapter from stored rows through callBack(null, ...). It then
 * downloads the default page only if the time saved under "photos_refresh_time" is older than
 * TAGS.UPDATE_PHOTOS_EVERY, and onResume repeats this check. Swipe-to-refresh always requests the
 * default page, and scrolling to the end requests the next page. Each HTTPAsyncTask reports back
 * through callBack, which parses the JSON, stores the rows and rebuilds the adapter from
 * dbHandler.getRows(); loadingComplete, prevState and httpAsyncTask carry paging state between
 * these calls.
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
 * Fragment showing the list of photo albums.
 * Use the {@link PhotosPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhotosPageFragment extends Fragment implements CallBack, SwipeRefreshLayout.OnRefreshListener
{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    PhotosListEntryAdapter listEntryAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    ProgressBar progressBar;

    ListView listView;

    /**
     * At most one request runs at a time: httpCall checks this task's status and drops any new
     * request while it is RUNNING.
     */
    HTTPAsyncTask httpAsyncTask;

    int currentState;

    /**
     * Set by callBack when a page returns a different number of items than was asked for, and
     * reset only when the database is cleared; while true, scrolling requests no more pages.
     */
    boolean loadingComplete = false;

    /**
     * State from the previous onScroll, where 1 means away from the end and 2 means at the end; a
     * page is requested only on a change from 1 to 2.
     */
    int prevState = 1;

    public static PhotosPageFragment newInstance(String param1, String param2)
    {
        PhotosPageFragment fragment = new PhotosPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public PhotosPageFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Looks the bar up in the host activity's layout; a failure here is only printed, and
        // setProgressBarVisibility retries the lookup.
        initProgressBar();
    }

    public void initProgressBar()
    {
        try {
            progressBar = getActivity().findViewById(R.id.main_activity_progress_bar);
            progressBar.setIndeterminate(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_photos_page, container, false);

        // Runs on every onCreateView, even when rootView is reused, so the adapter and all
        // listeners are replaced each time.
        initViews();
        return rootView;
    }

    /**
     * Kept across view destruction, so the layout is inflated only once per fragment instance.
     */
    View rootView;
    private void initViews()
    {
        listView = rootView.findViewById(R.id.photos_fragment_photos_list_view);
        listEntryAdapter = new PhotosListEntryAdapter(getActivity(),
                R.layout.photos_list_entry, getActivity().getWindowManager());
        listView.setAdapter(listEntryAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
            {
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                // The album's item id is the only data handed to AlbumActivity.
                intent.putExtra("photos_id", listEntryAdapter.getItem(pos).getID());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Index one past the last visible row; for example, firstVisibleItem 15 with 5
                // visible rows gives 20.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Once every page has arrived, the state fields stop changing here and no further
                // page requests are made.
                if(!loadingComplete)
                {

                    // Checking if the end of the list is reached
                    if (totalItemCount != 0 && lastInScreen >= totalItemCount - 1)
                    {
                        // End of list: with 21 rows and lastInScreen 20, the check 20 >= 20 holds,
                        // so the second-to-last row being on screen already counts.
                        currentState = 2;

                        // Loading the next page once per reach of the end
                        try
                        {
                            // Scroll events keep arriving while the end stays on screen, so this
                            // check limits requests to one per arrival at the end.
                            if(prevState != 2)
                            {
                                // The page index comes from the row count divided by the regular
                                // page size; for example, 20 rows with a page size of 10 give 2,
                                // so page "3" is requested.
                                int pageNum = totalItemCount / Integer.parseInt(TAGS.PHOTOS_GET_PARAMETER_VALUE_RECCOUNT);
                                String pageNumString = Integer.toString(pageNum + 1);

                                // If a request is still running, httpCall drops this one. Because
                                // prevState is already 2, no retry happens until the user scrolls
                                // away and back.
                                httpCall(pageNumString);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Unexpected Error" , Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        currentState = 1;

                    // Both branches fall through to here, so prevState always mirrors the latest
                    // scroll position.
                    prevState = currentState;
                }

            }
        });

        swipeRefreshLayout = rootView.findViewById(R.id.photos_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The posted check runs after the synchronous check below. On the first run it finds the
        // timestamp that check has just written, so it returns without a second request.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                Long lastLocalUpdateTime = sharedPref.getLong("photos_refresh_time", -1);

                if(lastLocalUpdateTime == -1)//Occurs during the first download
                {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putLong("photos_refresh_time", System.currentTimeMillis());
                    editor.commit();
                }
                else
                {
                    if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_PHOTOS_EVERY)
                        return;//No need to download any data
                }

                httpCall();
            }
        });

        // A null result skips parsing and only loads the stored rows into the list, so old data
        // shows before any download.
        callBack(null, "-1");//Loading old data from local storage

        //Downloading fresh data, if necessary
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("photos_refresh_time", -1);

        if(lastLocalUpdateTime == -1)//Occurs during the first download
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("photos_refresh_time", System.currentTimeMillis());
            // On the very first run the timestamp is written before any download, and the code
            // then falls through to httpCall.
            editor.commit();
        }
        else
        {
            if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_PHOTOS_EVERY)
                return;//No need to download any data
        }

        httpCall();
    }

    @Override
    public void onResume()
    {
        // Repeats the staleness check every time the fragment comes back to the foreground;
        // httpCall ignores it if a download is already running.
        super.onResume();

        //Downloading fresh data, if necessary
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("photos_refresh_time", -1);

        if(lastLocalUpdateTime == -1)//Occurs during the first download
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("photos_refresh_time", System.currentTimeMillis());
            editor.commit();
        }
        else
        {
            if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_PHOTOS_EVERY)
                return;//No need to download any data
        }

        httpCall();
    }

    private void httpCall(String pageNumString)
    {
        String reccount = TAGS.PHOTOS_GET_PARAMETER_VALUE_RECCOUNT;
        // The first page uses its own record count, and callBack compares against the same value
        // to decide whether loading is complete.
        if(pageNumString.equals(TAGS.PHOTOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM))
            reccount = TAGS.PHOTOS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT;

        BasicNameValuePair[] params ={new BasicNameValuePair("get", "http://www.football-club.example/api/LoadMoreData.aspx"),
                new BasicNameValuePair("spid", "1"),
                new BasicNameValuePair("catid", "6"),
                new BasicNameValuePair("pagenum", pageNumString),
                new BasicNameValuePair("reccount", reccount),
                new BasicNameValuePair("cattype", "photo")};

        if(httpAsyncTask == null || httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            // The refresh spinner appears only for first-page loads; callBack turns it off after
            // any result.
            if(pageNumString.equals(TAGS.PHOTOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM))
                swipeRefreshLayout.setRefreshing(true);

            httpAsyncTask = new HTTPAsyncTask(this, pageNumString);
            httpAsyncTask.execute(params);
        }
    }

    private void httpCall()
    {
        httpCall(TAGS.PHOTOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM);
    }

    @Override
    public void onRefresh()
    {
        httpCall();
    }

    @Override
    public void callBack(String result, String pagenumString)
    {
        // Without a result, only the block that rebuilds the list from the database runs.
        PhotosDbHandler dbHandler = new PhotosDbHandler(getActivity().getApplicationContext());

        if(result != null)
        {
            PhotosEntry[] entries = parseResult(result);

            if (entries != null)
            {
                if (entries.length > 0)
                {
                    // Only a non-empty first page may clear the database, and only when the last
                    // refresh is older than TAGS.CLEAR_PHOTOS_EVERY. Clearing also resets
                    // loadingComplete so paging can start again.
                    if (pagenumString.equals(TAGS.PHOTOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM))
                    {
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                        Long lastUpdateTime = sharedPref.getLong("photos_refresh_time", -1);

                        if((System.currentTimeMillis() - lastUpdateTime) > TAGS.CLEAR_PHOTOS_EVERY)
                        {
                            dbHandler.deleteAllRows();
                            loadingComplete = false;
                        }

                        // Each successful first page restarts the update and clear intervals.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("photos_refresh_time", System.currentTimeMillis());
                        editor.commit();
                    }

                    dbHandler.addRows(entries);
                }

                //decide whether we have loaded all the entries
                if (pagenumString.equals(TAGS.PHOTOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM))
                {
                    // A page is treated as the last one when its size differs from the count
                    // requested; an empty page also counts, as long as that count is not 0.
                    if (entries.length != Integer.parseInt(TAGS.PHOTOS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT))
                        loadingComplete = true;
                }
                else
                {
                    if (entries.length != Integer.parseInt(TAGS.PHOTOS_GET_PARAMETER_VALUE_RECCOUNT))
                        loadingComplete = true;
                }
            }
        }

        try
        {
            // The list is rebuilt from the database, not appended from entries, so stored rows
            // from earlier pages stay visible. Any exception here, such as the view being gone,
            // ends in a toast.
            listEntryAdapter.clear();
            listEntryAdapter.addAll(dbHandler.getRows());
            listEntryAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unexpected error.", Toast.LENGTH_SHORT).show();
        }
    }

    public PhotosEntry[] parseResult(String result)
    {
        PhotosEntry[] entrys = null;

        if(result != null)
        {
            // A cancelled request returns null with no message.
            if(result.equals("Cancelled"))
            {

            }
            else if(result.equals("Error-MostlyWithNetwork"))
            {
                Toast.makeText(getActivity(), "Unexpected error, are you connected to the internet?", Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    JSONObject jsonParser = new JSONObject(result);
                    JSONArray itemsArr = jsonParser.getJSONObject("data").getJSONArray("items");

                    // A successful parse always yields an array, possibly empty, never null.
                    entrys = new PhotosEntry[itemsArr.length()];

                    for (int i = 0; i < itemsArr.length(); i++)
                    {
                        String dateString = itemsArr.getJSONObject(i).getString("createddatetime");
                        // Keeps the text between the first '(' and the first ')' and parses it as
                        // epoch-style milliseconds. A malformed value throws, and the whole page
                        // is discarded in the catch below.
                        dateString = dateString.substring(dateString.indexOf('(') + 1, dateString.indexOf(')'));

                        long dateLong = Long.parseLong(dateString);

                        entrys[i] = new PhotosEntry(
                                itemsArr.getJSONObject(i).getString("itemid"),
                                itemsArr.getJSONObject(i).getString("titletext"),
                                itemsArr.getJSONObject(i).getString("itemlink"),
                                itemsArr.getJSONObject(i).getString("imageurl"),
                                dateLong
                        );
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                    // Any failure on any item discards the whole page, so callBack treats it like
                    // a network error.
                    entrys = null;
                }
            }
        }
        else
        {
            // Reached when HTTPAsyncTask delivers a null result to callBack.
            Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
        }

        return entrys;
    }

    @Override
    public void setProgressBarVisibility(int visibility)
    {
        try
        {
            // If the bar was never found, this call's change is lost, but the catch looks it up
            // again for later calls.
            progressBar.setVisibility(visibility);
        }
        catch (Exception e)
        {
            initProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void setProgressBarProgress(int progress)
    {

    }

    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(Uri uri);
    }

}
