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
  A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NewsPageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NewsPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class NewsPageFragment extends Fragment implements CallBack, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    NewsListEntryAdapter listEntryAdapter;
    ListView listView;
    HTTPAsyncTask httpAsyncTask;
    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;

    int currentState;
    boolean loadingComplete = false;
    /**
     * Paging runs only on the change from 1 to 2, so reaching the end of the list sends one
     * request, not one for every scroll event while the end is on screen.
     */
    int prevState = 1;  // 1 ~ Scrolling / In middle, 2 ~ LastListItem


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewsPageFragment.
     */
    public static NewsPageFragment newInstance(String param1, String param2) {
        NewsPageFragment fragment = new NewsPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public NewsPageFragment() {
        // Required empty public constructor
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

    public void initProgressBar(){
        try{
            // The bar is in the activity's layout, not this fragment's. If the lookup fails here,
            // the exception is swallowed and setProgressBarVisibility tries the lookup again.
            progressBar = getActivity().findViewById(R.id.main_activity_progress_bar);
            progressBar.setIndeterminate(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so it is inflated only once. initViews
        // still runs each time, which builds a new adapter and rebinds the listeners.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news_page, container, false);
        }
        initViews();

        return rootView;
    }

    private void initViews(){
        listView = rootView.findViewById(R.id.news_fragment_news_list_view);
        listEntryAdapter = new NewsListEntryAdapter(getActivity(), R.layout.news_list_entry, getActivity().getWindowManager());
        listView.setAdapter(listEntryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //ON ITEM CLICK, OPENS THAT LINK
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("news_id", listEntryAdapter.getItem(position).getID());
                intent.putExtra("news_link", listEntryAdapter.getItem(position).getLink());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            //USED TO GET NEW MORE DATA ON GETTING TO END OF LIST
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is one past the index of the last visible row.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if(!loadingComplete) {
                    // The end is treated as reached one row early. With 20 rows, first visible 12
                    // and 7 visible, 19 >= 19 counts as the end. An empty list never triggers
                    // paging.
                    if ((totalItemCount != 0) && (lastInScreen >= totalItemCount - 1)) {
                        currentState = 2;

                        try {
                            if (prevState != 2) {
                                // Page 1 holds 20 records and later pages hold 10. So 20 rows give
                                // 20/10 + 1 = page 3, and 30 rows give page 4. With integer
                                // division, 25 rows also give page 3.
                                int pageNum = totalItemCount/Integer.parseInt(TAGS.NEWS_GET_PARAMETER_VALUE_RECCOUNT);
                                String pageNumString = Integer.toString(pageNum + 1);
                                httpCall(pageNumString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_SHORT).show();
                        }
                    } else
                        currentState = 1;

                    // The state is tracked only while more pages may exist. After loadingComplete
                    // is set, prevState keeps its last value.
                    prevState = currentState;
                }
            }
        });
        swipeRefreshLayout = rootView.findViewById(R.id.news_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // This runs after layout, once the refresh indicator can be shown. The direct check below
        // runs first. If it already started a request or stored the time, this run returns on the
        // interval check, and httpCall ignores a call while a task is running.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            //CHECK IF THE REFRESH INTERVAL HAS PASSED SINCE LAST REFRESH TIME, AND IF SO REFRESH (WHICH SHOWS THE SWIPE REFRESH LAYOUT AS REFRESHING)
            public void run() {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                Long lastLocalUpdateTime = sharedPref.getLong("news_refresh_time", -1);

                // On the first run the current time is stored before fetching, so checks in the
                // next 100000 ms (100 s) skip the request.
                if(lastLocalUpdateTime == -1) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putLong("news_refresh_time", System.currentTimeMillis());
                    editor.commit();
                } else {
                    if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_NEWS_EVERY) return;
                }
                httpCall();
            }
        });

        //SHOW THE ENTRIES ALREADY STORED IN THE DATABASE
        callBack(null, "-1" );
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("news_refresh_time", -1);

        if(lastLocalUpdateTime == -1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("news_refresh_time", System.currentTimeMillis());
            editor.commit();
        } else {
            if((System.currentTimeMillis() - lastLocalUpdateTime) < TAGS.UPDATE_NEWS_EVERY) return;
        }
        httpCall();
    }

    //ON RESUME, REFRESH THE NEWS IF THE REFRESH INTERVAL HAS ELAPSED SINCE THE LAST REFRESH
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("news_refresh_time", -1);

        if(lastLocalUpdateTime == -1) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("news_refresh_time", System.currentTimeMillis());
            editor.commit();
        } else {
            if(System.currentTimeMillis() - lastLocalUpdateTime < TAGS.UPDATE_NEWS_EVERY) return;
        }
        httpCall();
    }

    private void httpCall(String pageNumString){
        String reccount = TAGS.NEWS_GET_PARAMETER_VALUE_RECCOUNT;
        // The scroll arithmetic in onScroll depends on this 20/10 split.
        if(pageNumString.equals(TAGS.NEWS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) reccount = TAGS.NEWS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT;  //WS LOAD 20 RECCOUNT INITIALLY. SO IF PAGE NUM 1 CALLED, DATA OF FIRST INIT HAS BE FETCHED

        BasicNameValuePair[] params = {
                new BasicNameValuePair("get", "http://www.sportsclub.example/api/LoadMoreData.aspx"),
                new BasicNameValuePair("spid", "1"),
                new BasicNameValuePair("catid", "2,3,4"),
                new BasicNameValuePair("pagenum", pageNumString),
                new BasicNameValuePair("reccount", reccount),
                new BasicNameValuePair("cattype", "story")
        };

        //IF NEW http CALL isn't already running, ie it is possible that this get is called from resume while it is in process from get
        if(httpAsyncTask == null || (httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) ) {
            if(pageNumString.equals(TAGS.NEWS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) swipeRefreshLayout.setRefreshing(true);   //ONLY SHOW SWIPE REFRESH LAYOUTs LOADING, WHEN NOT SCROLLING, I.E ON INITIAL REFRESH
            // A call made while a task is running is dropped, not queued. A dropped scroll page is
            // not retried until the user scrolls away from the end and back, because prevState
            // stays 2.
            httpAsyncTask = new HTTPAsyncTask(this, pageNumString);
            httpAsyncTask.execute(params);
        }
    }

    private void httpCall(){
        httpCall(TAGS.NEWS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM);
    }

    //FUNCTION USED TO HANDLE SWIPE REFRESH LISTENER, WHEN SWIPED, A NEW HTTP REQUEST IS CREATED AND RESULTS ARE UPDATED.
    @Override
    public void onRefresh() {
        httpCall();
    }


    //ON CALLBACK FROM HTTPASYNCTASK, THE NEWS ENTRIES ARE UPDATED TO THE LISTVIEW DISPLAY.
    @Override
    public void callBack(String _result, String pagenumString) {
        // A new handler is made for each callback, including the database-only reload.
        NewsDbHandler dbHandler = new NewsDbHandler(getActivity().getApplicationContext());

        if (_result != null) {
            NewsEntry[] entries = parseResult(_result);
            if (entries != null) {
                if (entries.length > 0) {
                    //FOR REFRESH - CHECK FOR 3 HOURS SINCE LAST UPDATE AND UPDATE TIME IF REFRESHED
                    if(pagenumString.equals(TAGS.NEWS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) {
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                        Long lastUpdateTime = sharedPref.getLong("news_refresh_time", -1);
                        // The old time must be read before it is overwritten below. 3*60*60*1000 =
                        // 10,800,000 ms. Stored news is cleared only when page 1 returns at least
                        // one entry.
                        if(System.currentTimeMillis() - lastUpdateTime > TAGS.CLEAR_NEWS_EVERY) {    //CLEARS STORED NEWS ONLY AFTER 3 HOURS SINCE LAST UPDATE
                            dbHandler.deleteAllRows();
                            // Paging is enabled again because the list restarts from page 1 after
                            // the clear.
                            loadingComplete = false;
                        }

                        //FOR LAST_REFRESHED_NEWS TIME UPDATE
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("news_refresh_time", System.currentTimeMillis());
                        editor.commit();
                    }
                    dbHandler.addRows(entries);

                }

                //IF END OF SHORT LIST
                if(pagenumString.equals(TAGS.NEWS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM)) {
                    // A short page marks the end: fewer than 20 records for page 1, fewer than 10
                    // for later pages. An empty page also sets it. A null parse result leaves the
                    // flag as it is.
                    if(entries.length != Integer.parseInt(TAGS.NEWS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT)) loadingComplete = true;
                }
                else {
                    if(entries.length != Integer.parseInt(TAGS.NEWS_GET_PARAMETER_VALUE_RECCOUNT)) loadingComplete = true;
                }
            }
        }

        //RELOAD THE LIST FROM THE DATABASE AND STOP THE REFRESHING INDICATOR
        try {
            // This runs on every callback, failed or not, so the refresh indicator stops and the
            // list shows what the database holds.
            listEntryAdapter.clear();
            listEntryAdapter.addAll(dbHandler.getRows());
            listEntryAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unexpected error.", Toast.LENGTH_SHORT).show();
        }

    }

    public NewsEntry[] parseResult(String result){
        NewsEntry[] entrys = null;

        if (result != null) {
            // These two results are not JSON. Returning null keeps the stored rows and
            // loadingComplete unchanged. Cancellation shows no message.
            if(result.equals("Cancelled")) { return null; }
            else if(result.equals("Error-MostlyWithNetwork")) {
                Toast.makeText(getActivity(), "Unexpected error, are you connected to the internet?", Toast.LENGTH_SHORT).show();
                return null;
            }

            try {
                JSONObject jObj = new JSONObject(result);
                JSONArray itemsArr = jObj.getJSONObject("data").getJSONArray("items");
                entrys = new NewsEntry[itemsArr.length()];

                for (int i = 0; i < itemsArr.length(); i++) {
                    String dateString =  itemsArr.getJSONObject(i).getString("createddatetime");
                    // This takes the digits between the first '(' and the first ')', e.g.
                    // "x(123)y" gives 123. If either bracket is missing, the exception below
                    // discards the whole page.
                    dateString = dateString.substring(dateString.indexOf('(') + 1, dateString.indexOf(')'));
                    long dateLong = Long.parseLong(dateString);
                    entrys[i] = new NewsEntry(itemsArr.getJSONObject(i).getString("itemid"), itemsArr.getJSONObject(i).getString("titletext"), itemsArr.getJSONObject(i).getString("itemlink"), itemsArr.getJSONObject(i).getString("imageurl"), dateLong, itemsArr.getJSONObject(i).getString("descriptiontext"));
                }
            }
            catch (Exception e){
                //MIGHT BE CAUSED BY CANCELLATION OF PREVIOUS HTTP REQUEST ON RECREATION OF HTTPASYNCTASK
                e.printStackTrace();
                Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                // One bad item discards every entry of the page, not just that item.
                entrys = null;
            }
        } else {
            Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
        }
        return entrys;
    }

    @Override
    public void setProgressBarVisibility(int status){
        try {
            progressBar.setVisibility(status);
        }catch (Exception e){
            initProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void setProgressBarProgress(int progress) {

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
