/*
 * Home screen fragment that shows the next or live fixture, a six-cell standings summary, a row of
 * recent-form badges and a banner, all read from the local fixtures and league-table databases.
 * initViews finds each view once, then rebinds every card from the databases each time it runs,
 * both on view creation and after each network callback. Two background HTTP tasks refresh
 * fixtures and the league table when their stored local stamp is missing or older than the
 * interval in TAGS, or when the user swipes to refresh. A successful parse renews that stamp and
 * writes rows to the database, and the fixtures request also sends back the server time saved from
 * the previous response. All stamps live in one private SharedPreferences file, shared by
 * onResume, the posted startup check and the callbacks.
 */
package com.garrotro.dynamoslive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the swipe layout's refresh listener, so a pull-down gesture lands in
 * onRefresh and starts both requests.
 */
public class HomePageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept so that a new fixtures request starts only when no earlier one is still RUNNING; a
     * pending or finished task is simply replaced.
     */
    HTTPAsyncTask fixturesHttpAsyncTask;
    /**
     * Same single-running-request guard as the fixtures task, applied to the league-table request.
     */
    HTTPAsyncTask leagueHttpAsyncTask;
    /**
     * Belongs to the host activity's layout, not to this fragment's; it stays null if the lookup
     * in initProgressBar fails.
     */
    ProgressBar progressBar;
    /**
     * Inflated once and reused when the fragment's view is recreated, so every view field below
     * stays bound to the same hierarchy.
     */
    View rootView;

    private View fixturesView;
    private ImageView nextTeamIV;
    private TextView nextTeamNameTV;
    private TextView dateTV;
    private TextView statusTV;
    private TextView venueTV;
    public ImageView shareIV;
    public ImageView matchCenterIV;
    public ImageView bookTicketsIV;

    private View liveView;
    private ImageView liveAwayTeamIV;
    private ImageView liveHomeTeamIV;
    private TextView liveScoreTV;
    private TextView liveTextTV;
    private Button liveMatchCenterB;

    private View standingsView;
    /**
     * Six standings cells filled in the order rank, played, won, drawn, lost, points; slot i is
     * the view whose id name is standings_item_ followed by i + 1.
     */
    private View[] standingsItems;

    private View formView;
    /**
     * Recent-form badges, TAGS.TOTAL_FORM_ENTRIES long; slot 0 holds the match just before the
     * next unplayed fixture, and each later slot goes one match further back.
     */
    private View [] formItems;

    private ImageView bannerIV;
    private ImageView bannerShareIV;
    private CardView standingsCardView;

    public HomePageFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomePageFragment.
     */
    public static HomePageFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle because the framework recreates fragments through the empty
        // constructor and restores only the arguments.
        HomePageFragment fragment = new HomePageFragment();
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
        // Runs before this fragment has a view, so it can only find the bar in the activity's
        // layout; if that fails, setProgressBarVisibility retries the lookup later.
        initProgressBar();
    }

    public void initProgressBar(){
        try {
            // If the activity or the view is missing, the exception is printed and progressBar
            // keeps its previous value, which is null on the first call.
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
        // Inflate the layout for this fragment
        if(rootView == null) {
            // Only the first call inflates; later calls hand back the same tree, so the views
            // cached by initViews always belong to the returned hierarchy.
            rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        }

        // Runs on every view creation, so the cards are rebound from the databases each time the
        // fragment's view is shown again.
        initViews();
        return rootView;
    }

    /**
     * Lookups are null-checked, so each view is found once, but the database reads and card
     * binding below run on every call. The HTTP callbacks call this again after writing rows,
     * which is how fresh data reaches the screen. Click listeners are set again on each pass, so
     * they always capture the entry from the latest read.
     */
    private void initViews(){
        // The refresh listener and the startup freshness check are attached only once, while the
        // swipe layout is still unset.
        if(swipeRefreshLayout == null) {
            swipeRefreshLayout = rootView.findViewById(R.id.fixtures_fragment_swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);
            // Posting defers the check to a later turn of the UI thread. It repeats the rule in
            // onResume, and on a first launch whichever runs first stores the current time, so the
            // other sees a fresh stamp and skips a second request.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                    Long lastLocalUpdateTime = sharedPref.getLong("fixtures_local_update_time", -1);
                    // A missing stamp (-1) means no fetch was ever made. The current time is
                    // written before requesting, so the stamp marks the attempt even if the
                    // request later fails.
                    if(lastLocalUpdateTime == -1){
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("fixtures_local_update_time", System.currentTimeMillis());
                        editor.commit();
                        fixturesHttpCall();
                    }
                    else {
                        // Example: with a stamp 10 minutes old and an interval equal to 15
                        // minutes, the difference is below the threshold and nothing is fetched;
                        // at 15 minutes or more, a request starts.
                        if((System.currentTimeMillis() - lastLocalUpdateTime) >= TAGS.UPDATE_HOME_FIXTURES_EVERY){
                            fixturesHttpCall();
                        }
                    }

                    // Same stamp-and-interval rule with its own key and
                    // TAGS.UPDATE_HOME_LEAGUE_TABLE_EVERY, so the two data sets age independently.
                    lastLocalUpdateTime = sharedPref.getLong("league_table_local_update_time", -1);
                    if(lastLocalUpdateTime == -1){
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("league_table_local_update_time", System.currentTimeMillis());
                        editor.commit();
                        leagueTableHttpCall();
                    }
                    else {
                        if((System.currentTimeMillis() - lastLocalUpdateTime) >= TAGS.UPDATE_HOME_LEAGUE_TABLE_EVERY){
                            leagueTableHttpCall();
                        }
                    }
                }
            });
        }
        if(fixturesView == null) {
            fixturesView = rootView.findViewById(R.id.home_fragment_next_match_layout);
        }

        if(nextTeamIV == null) {
            nextTeamIV = rootView.findViewById(R.id.next_team_logo_image_view);
        }
        if(nextTeamNameTV == null) {
            nextTeamNameTV = rootView.findViewById(R.id.next_team_name_text_view);
        }
        if(dateTV == null) {
            dateTV = rootView.findViewById(R.id.next_team_date_text_view);
        }
        if(statusTV == null) {
            statusTV = rootView.findViewById(R.id.next_team_status_text_view);
        }
        if(venueTV == null) {
            venueTV = rootView.findViewById(R.id.next_team_venue_text_view);
        }
        if(shareIV == null) {
            shareIV = rootView.findViewById(R.id.next_match_share_image_view);
        }
        if(matchCenterIV == null) {
            matchCenterIV = rootView.findViewById(R.id.next_match_match_center_image_view);
        }
        if(bookTicketsIV == null) {
            bookTicketsIV = rootView.findViewById(R.id.next_match_book_tickets_image_view);
        }

        if(liveView == null){
            liveView = rootView.findViewById(R.id.home_fragment_live_match_layout);
        }

        if(liveAwayTeamIV == null) {
            liveAwayTeamIV = rootView.findViewById(R.id.away_team_logo_image_view);
        }
        if(liveHomeTeamIV == null) {
            liveHomeTeamIV = rootView.findViewById(R.id.home_team_logo_image_view);
        }
        if(liveScoreTV == null) {
            liveScoreTV = rootView.findViewById(R.id.score_text_view);
        }
        if(liveTextTV == null) {
            liveTextTV = rootView.findViewById(R.id.live_text_view);
        }
        if(liveMatchCenterB == null) {
            liveMatchCenterB = rootView.findViewById(R.id.match_center_button);
        }

        if(standingsView == null) {
            standingsView = rootView.findViewById(R.id.home_fragment_standings_layout);
        }
        if(standingsItems == null) {
            // Fixed at six because exactly six cells, indices 0 to 5, are bound in the standings
            // section.
            standingsItems = new View[6];
        }
        if(standingsCardView == null) {
            standingsCardView = rootView.findViewById(R.id.standings_card_view);
            standingsCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewPager viewPager = getActivity().findViewById(R.id.container);
                    // Tapping the standings summary switches the activity's ViewPager, found by id
                    // container, to page index 3.
                    viewPager.setCurrentItem(3);
                }
            });
        }
        for(int i = 0; i < standingsItems.length; ++i){
            if(standingsItems[i] == null) {
                // The id is resolved by name at run time; for example, i = 0 looks up
                // standings_item_1 in the app's package.
                standingsItems[i] = rootView.findViewById(getResources().getIdentifier("standings_item_" + (i + 1), "id", getActivity().getPackageName()));
            }
        }

        if(formView == null) {
            formView = rootView.findViewById(R.id.home_page_fragment_form_layout);
        }
        if(formItems == null) {
            formItems = new View[TAGS.TOTAL_FORM_ENTRIES];
        }
        for(int i = 0; i < formItems.length; ++i){
            if(formItems[i] == null) {
                formItems[i] = rootView.findViewById(getResources().getIdentifier("form_item_" + (i + 1), "id", getActivity().getPackageName()));
                // Each badge starts hidden and is shown only when the form loop fills it, so slots
                // without history stay out of the row.
                formItems[i].setVisibility(View.GONE);
            }
        }

        if(bannerIV == null) {
            bannerIV = rootView.findViewById(R.id.home_fragment_banner_image_view);
            // Picasso loads the bundled drawable into the banner, and a tap opens the membership
            // web page in whatever app handles ACTION_VIEW for it.
            Picasso.with(getContext()).load(R.drawable.banner).into(bannerIV);
            bannerIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.northgate-united.example/membership"));
                    getContext().startActivity(intent);
                }
            });
        }
        if(bannerShareIV == null) {
            bannerShareIV = rootView.findViewById(R.id.home_fragment_banner_share_image_view);
            bannerShareIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "Come, be part of the Pride. Northgate United Membership: http://www.northgate-united.example/membership\nShared from the official Northgate United app http://app.northgate-united.example");
                    intent.setType("text/plain");
                    // Wraps the text/plain send in a chooser titled Share, so the user picks the
                    // target app each time.
                    getContext().startActivity(Intent.createChooser(intent, "Share"));
                }
            });
        }

        // Declared outside the try so the form section can reuse the same list. If getRows throws,
        // the list stays null and the form section's first access throws into its own catch.
        ArrayList<FixturesEntry> fixturesEntries = null;
        FixturesDbHandler fixturesDbHandler = new FixturesDbHandler(getActivity().getApplicationContext());
        try {
            //for fixtures view
            int i = 0;
            fixturesEntries = fixturesDbHandler.getRows();
            // This scan finds the index of the first fixture that is live or has no result yet.
            // Entries are skipped only when they are not live and their tag-stripped score line
            // starts with a digit, so an empty one counts as not played. If every entry is
            // skipped, i equals size() and the get below throws, reaching the catch that hides
            // both match cards.
            for(i = 0; i < fixturesEntries.size(); ++i) {
                if(!fixturesEntries.get(i).getIslive().equalsIgnoreCase("true") &&
                        fixturesEntries.get(i).getScoreLine().replaceAll("<.*?>", "").matches("(?s)\\d.*"))
                    continue;
                else
                    break;
            }
            // Final so the click listeners below can capture this entry.
            final FixturesEntry fixturesEntry = fixturesEntries.get(i);
            // A live entry swaps the next-match card for the live card; after this branch exactly
            // one of the two is visible.
            if(fixturesEntries.get(i).getIslive().equalsIgnoreCase("true")) {
                fixturesView.setVisibility(View.GONE);
                liveView.setVisibility(View.VISIBLE);

                // Both logos come from TAGS.resourceID using the team ids. The score and
                // commentary are rendered as HTML, so tags in the server text become styling.
                liveHomeTeamIV.setImageResource(TAGS.resourceID(fixturesEntries.get(i).getHomeTeamId()));
                liveAwayTeamIV.setImageResource(TAGS.resourceID(fixturesEntries.get(i).getAwayTeamId()));
                liveScoreTV.setText(Html.fromHtml(fixturesEntry.getScoreLine()), TextView.BufferType.SPANNABLE);
                liveTextTV.setText(Html.fromHtml(fixturesEntry.getLiveText()), TextView.BufferType.SPANNABLE);
                // An empty link, or NA in any letter case, counts as no link. The click handler
                // repeats the same test, so the button acts only when a real link exists.
                if(!fixturesEntry.getMatchCenterLink().equalsIgnoreCase("") && !fixturesEntry.getMatchCenterLink().equalsIgnoreCase("NA")) {
                    liveMatchCenterB.setVisibility(View.VISIBLE);
                }
                else{
                    liveMatchCenterB.setVisibility(View.GONE);
                }
                liveMatchCenterB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!fixturesEntry.getMatchCenterLink().equalsIgnoreCase("") && !fixturesEntry.getMatchCenterLink().equalsIgnoreCase("NA")) {
                            Intent intent = new Intent(getActivity(), MatchCenterActivity.class);
                            intent.putExtra("match_centre_link", fixturesEntry.getMatchCenterLink());
                            startActivity(intent);
                        }
                    }
                });
            }
            else {
                // Not live here, so the entry the scan stopped at is the next fixture without a
                // result.
                liveView.setVisibility(View.GONE);
                fixturesView.setVisibility(View.VISIBLE);
                // This card shows the opponent: the away logo and name when the home team id is
                // "del", the home logo and name otherwise.
                if (fixturesEntry.getHomeTeamId().equalsIgnoreCase("del"))
                    nextTeamIV.setImageResource(TAGS.resourceID(fixturesEntry.getAwayTeamId()));
                else
                    nextTeamIV.setImageResource(TAGS.resourceID(fixturesEntry.getHomeTeamId()));
                statusTV.setText(Html.fromHtml(fixturesEntry.getScoreLine()), TextView.BufferType.SPANNABLE);
                // The match date is split on hyphens. For a value of the form YYYY-MM-DD,
                // dateParts[2] is the day, dateParts[1] goes through TAGS.getMonth, and
                // dateParts[0] appears only in the shared text. A date with fewer than three parts
                // throws here, and the catch hides both cards.
                String[] dateParts = fixturesEntry.getMatchDate().split("-");
                dateTV.setText(Html.fromHtml(fixturesEntry.getMatchDay() + ", " + dateParts[2] + " " + TAGS.getMonth(dateParts[1]) + ", " + fixturesEntry.getMatchTime() + " (IST)"));
                nextTeamNameTV.setText(Html.fromHtml(fixturesEntry.getHomeTeamId().equalsIgnoreCase("del") ? fixturesEntry.getAwayTeamName() : fixturesEntry.getHomeTeamName()), TextView.BufferType.SPANNABLE);
                venueTV.setText(Html.fromHtml(fixturesEntry.getVenue()), TextView.BufferType.SPANNABLE);

                shareIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The initial capacity equals the length of the title appended next, since
                        // " Vs " is four characters.
                        StringBuilder stringBuilderTitle = new StringBuilder(fixturesEntry.getHomeTeamName().length() + 4 + fixturesEntry.getAwayTeamName().length());
                        stringBuilderTitle.append(fixturesEntry.getHomeTeamName() + " Vs " + fixturesEntry.getAwayTeamName());
                        // strip HTML tags, turning <br> into line breaks
                        for (int i = 0; i < stringBuilderTitle.length(); ++i ) {
                            // After a replace, i-- together with the loop's ++i revisits the same
                            // index, which now holds the character that followed the tag. Example:
                            // "A<br>B" becomes "A\nB", and "<b>X</b> Vs Y" becomes "X Vs Y".
                            if (stringBuilderTitle.charAt(i) == '<') {
                                // indexOf returns -1 when no closing bracket follows, so j becomes
                                // 0 and the loop stops, leaving the rest of the title as it is.
                                int j = stringBuilderTitle.indexOf(">", i) + 1;
                                if (j == 0) break;
                                // Any tag whose name starts with br becomes a line break; every
                                // other tag is removed.
                                if (stringBuilderTitle.charAt(i + 1) == 'b' && stringBuilderTitle.charAt(i + 2) == 'r') {
                                    stringBuilderTitle.replace(i, j, "\n");
                                } else {
                                    stringBuilderTitle.replace(i, j, "");
                                }
                                i--;
                            }
                        }
                        // Each link line is added only when its link is neither empty nor NA, so
                        // the shared text carries zero, one or two link lines.
                        String links = "";
                        if (!fixturesEntry.getMatchCenterLink().equalsIgnoreCase("") && !fixturesEntry.getMatchCenterLink().equalsIgnoreCase("NA")) {
                            links += "\nMatch center: " + fixturesEntry.getMatchCenterLink();
                        }
                        if (!fixturesEntry.getBookTicketsLink().equalsIgnoreCase("") && !fixturesEntry.getBookTicketsLink().equalsIgnoreCase("NA")) {
                            links += "\nTickets : " + fixturesEntry.getBookTicketsLink();
                        }
                        String[] dateParts = fixturesEntry.getMatchDate().split("-");
                        intent.putExtra(Intent.EXTRA_TEXT, "'" + stringBuilderTitle.toString() + "' " + fixturesEntry.getMatchDay() + ", " + dateParts[2] + " " + TAGS.getMonth(dateParts[1]) + " " + dateParts[0] + " at " + fixturesEntry.getMatchTime() + " (IST)" + links
                                + "\nShared from the official Northgate United app http://app.northgate-united.example");
                        intent.setType("text/plain");
                        getContext().startActivity(Intent.createChooser(intent, "Share"));
                    }
                });

                // The match center icon uses the same empty-or-NA rule as the live card to decide
                // whether it shows.
                if (!fixturesEntry.getMatchCenterLink().equalsIgnoreCase("") && !fixturesEntry.getMatchCenterLink().equalsIgnoreCase("NA")) {
                    matchCenterIV.setVisibility(View.VISIBLE);
                } else {
                    matchCenterIV.setVisibility(View.GONE);
                }
                matchCenterIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!fixturesEntry.getMatchCenterLink().equalsIgnoreCase("") && !fixturesEntry.getMatchCenterLink().equalsIgnoreCase("NA")) {
                            Intent intent = new Intent(getActivity(), MatchCenterActivity.class);
                            intent.putExtra("match_centre_link", fixturesEntry.getMatchCenterLink());
                            startActivity(intent);
                        }
                    }
                });

                // A score line that starts with a digit once tags are stripped marks a played
                // match. Tickets are then never offered, whatever the link holds.
                if (fixturesEntry.getScoreLine().replaceAll("<.*?>", "").matches("(?s)\\d.*")) {
                    bookTicketsIV.setVisibility(View.GONE);
                } else {
                    if (!fixturesEntry.getBookTicketsLink().equalsIgnoreCase("") && !fixturesEntry.getBookTicketsLink().equalsIgnoreCase("NA")) {
                        bookTicketsIV.setVisibility(View.VISIBLE);
                    } else {
                        bookTicketsIV.setVisibility(View.GONE);
                    }
                }
                bookTicketsIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!fixturesEntry.getBookTicketsLink().equalsIgnoreCase("") && !fixturesEntry.getBookTicketsLink().equalsIgnoreCase("NA")) {
                            // Opens the ticket address with ACTION_VIEW, so any app that handles
                            // that address can serve it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fixturesEntry.getBookTicketsLink()));
                            getContext().startActivity(intent);
                        }
                    }
                });
            }
        }
        catch (Exception e){
            // Any failure while reading or binding the fixture, including the scan running past
            // the end, hides both match cards.
            fixturesView.setVisibility(View.GONE);
            liveView.setVisibility(View.GONE);
            e.printStackTrace();
        }
        finally {
            // Closed in finally so the handler is released whether or not binding succeeded.
            fixturesDbHandler.close();
        }

        //for standings view
        LeagueTableDbHandler leagueDbHandler = new LeagueTableDbHandler(getActivity().getApplicationContext());
        try {
            // Reads only the row for team id "del". The cells below show its display position,
            // played, won, drawn, lost and points, each as HTML text with a fixed caption.
            LeagueTableEntry leagueTableEntry = leagueDbHandler.getRow("del");
            // Made visible before binding; if any later step throws, the catch hides it again.
            standingsView.setVisibility(View.VISIBLE);
            ((TextView) standingsItems[0].findViewById(R.id.standings_item_value)).setText(Html.fromHtml(leagueTableEntry.getDisplayPosition() + ""), TextView.BufferType.SPANNABLE);
            ((TextView) standingsItems[0].findViewById(R.id.standings_item_caption)).setText("Rank");
            ((TextView) standingsItems[1].findViewById(R.id.standings_item_value)).setText(Html.fromHtml(leagueTableEntry.getPlayed() + ""), TextView.BufferType.SPANNABLE);
            ((TextView) standingsItems[1].findViewById(R.id.standings_item_caption)).setText("P");
            ((TextView) standingsItems[2].findViewById(R.id.standings_item_value)).setText(Html.fromHtml(leagueTableEntry.getWon() + ""), TextView.BufferType.SPANNABLE);
            ((TextView) standingsItems[2].findViewById(R.id.standings_item_caption)).setText("W");
            ((TextView) standingsItems[3].findViewById(R.id.standings_item_value)).setText(Html.fromHtml(leagueTableEntry.getDrawn() + ""), TextView.BufferType.SPANNABLE);
            ((TextView) standingsItems[3].findViewById(R.id.standings_item_caption)).setText("D");
            ((TextView) standingsItems[4].findViewById(R.id.standings_item_value)).setText(Html.fromHtml(leagueTableEntry.getLost() + ""), TextView.BufferType.SPANNABLE);
            ((TextView) standingsItems[4].findViewById(R.id.standings_item_caption)).setText("L");
            ((TextView) standingsItems[5].findViewById(R.id.standings_item_value)).setText(Html.fromHtml(leagueTableEntry.getPoints() + ""), TextView.BufferType.SPANNABLE);
            ((TextView) standingsItems[5].findViewById(R.id.standings_item_caption)).setText("Pts");
        }
        catch (Exception e){
            // INVISIBLE rather than GONE keeps the card's space in the layout when the row can't
            // be shown.
            standingsView.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
        finally {
            leagueDbHandler.close();
        }

        //for form view
        try{
            int i;
            // Repeats the scan from the fixtures card to find the first live or unplayed entry;
            // the form badges show the entries just before it.
            for(i = 0; i < fixturesEntries.size(); ++i) {
                if(!fixturesEntries.get(i).getIslive().equalsIgnoreCase("true") &&
                        fixturesEntries.get(i).getScoreLine().replaceAll("<.*?>", "").matches("(?s)\\d.*"))
                    continue;
                else
                    break;
            }
            // Example: entries A, B and C played and D unplayed give i = 3. Count 1 reads C into
            // slot 0, count 2 reads B into slot 1, and count 3 reads A into slot 2. Count 4 asks
            // for index -1, which throws, and the catch leaves the remaining slots as they were.
            // When every entry is played, i equals the size and the badges take the last entries.
            for(int count = 1; count <= formItems.length; ++count){
                final FixturesEntry formEntry = fixturesEntries.get(i - count);
                // The form character W, D or L picks the won, draw or loss icon; any other value,
                // compared case-sensitively, gets the default icon.
                if(fixturesEntries.get(i - count).getFormCharacter().equals("W")){
                    ((ImageView)formItems[count - 1].findViewById(R.id.form_item_image_view)).setImageResource(R.drawable.won);
                }
                else if(fixturesEntries.get(i - count).getFormCharacter().equals("D")){
                    ((ImageView)formItems[count - 1].findViewById(R.id.form_item_image_view)).setImageResource(R.drawable.draw);
                }
                else if(fixturesEntries.get(i - count).getFormCharacter().equals("L")){
                    ((ImageView)formItems[count - 1].findViewById(R.id.form_item_image_view)).setImageResource(R.drawable.loss);
                }
                else {
                    ((ImageView)formItems[count - 1].findViewById(R.id.form_item_image_view)).setImageResource(R.drawable.default_form);
                }
                // Tapping a badge opens the match centre for that past match only when its link is
                // neither empty nor NA.
                formItems[count -1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!formEntry.getMatchCenterLink().equalsIgnoreCase("") && !formEntry.getMatchCenterLink().equalsIgnoreCase("NA")) {
                            Intent intent = new Intent(getActivity(), MatchCenterActivity.class);
                            intent.putExtra("match_centre_link", formEntry.getMatchCenterLink());
                            startActivity(intent);
                        }
                    }
                });

                ((TextView)formItems[count -1].findViewById(R.id.form_item_score_text_view)).setText(Html.fromHtml(fixturesEntries.get(i - count).getScoreLine().replaceAll("<b>","").replaceAll("</b>","")));
                // Shown only after its icon, listener and score are set; the score has <b> and
                // </b> removed before HTML rendering. A slot whose entry throws keeps its previous
                // state.
                formItems[count - 1].setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e ){
            // Errors are only printed; slots already filled keep their content.
            e.printStackTrace();
        }
    }

    /**
     * Applies the same freshness rule as the startup check each time the fragment resumes, so
     * returning after the interval has passed starts a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
        Long lastLocalUpdateTime = sharedPref.getLong("fixtures_local_update_time", -1);
        if(lastLocalUpdateTime == -1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("fixtures_local_update_time", System.currentTimeMillis());
            editor.commit();
            fixturesHttpCall();
        }
        else {
            if((System.currentTimeMillis() - lastLocalUpdateTime) >= TAGS.UPDATE_HOME_FIXTURES_EVERY){
                fixturesHttpCall();
            }
        }

        lastLocalUpdateTime = sharedPref.getLong("league_table_local_update_time", -1);
        if(lastLocalUpdateTime == -1){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("league_table_local_update_time", System.currentTimeMillis());
            editor.commit();
            leagueTableHttpCall();
        }
        else {
            if((System.currentTimeMillis() - lastLocalUpdateTime) >= TAGS.UPDATE_HOME_LEAGUE_TABLE_EVERY){
                leagueTableHttpCall();
            }
        }
    }

    private void fixturesHttpCall(){
        // The server time saved from the last fully parsed response, or "-1" before any such
        // response.
        String fixtureslastUpdateTime = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE).getString("fixtures_server_refresh_time", "-1");
        BasicNameValuePair post = new BasicNameValuePair("post", "http://api.northgate-united.example/index/m_get_fixtures/");
        BasicNameValuePair time = new BasicNameValuePair("time_string", fixtureslastUpdateTime);
        BasicNameValuePair secretKey = new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY");
        // Handed to HTTPAsyncTask.execute; the pair named post carries the endpoint address, and
        // time_string carries the saved server time.
        final BasicNameValuePair[] fixturesParams = {post, time, secretKey};
        if(fixturesHttpAsyncTask == null || fixturesHttpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The spinner is turned on only when a request actually starts; the callback turns it
            // off.
            swipeRefreshLayout.setRefreshing(true);
            fixturesHttpAsyncTask = new HTTPAsyncTask(new CallBack() {
                // On a parsed response, the local stamp is renewed, then rows are written.
                // Whatever the outcome, initViews rebinds from the database and the spinner is
                // switched off, with a toast if that rebinding throws.
                @Override
                /* result हमारी JSON string है, pagenumber जो की हम parse नहीं कर रहे */
                public void callBack(String result, String pagenumber) {
                    FixturesEntry[] entry = null;
                    if(result != null) {
                        entry = parseResult(result);
                        if (entry != null) {
                            SharedPreferences sharedPrefLocal = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorLocal = sharedPrefLocal.edit();
                            // Renewed only when parsing produced an array. Cancelled,
                            // network-error and malformed responses keep the old stamp, so the
                            // next resume or refresh tries again.
                            editorLocal.putLong("fixtures_local_update_time", System.currentTimeMillis());
                            editorLocal.commit();

                            // An empty results array still renews the stamp above but leaves the
                            // database untouched.
                            if (entry.length > 0) {
                                FixturesDbHandler fixturesDbHandler = new FixturesDbHandler(getActivity().getApplicationContext());
                                fixturesDbHandler.addRows(entry);
                                fixturesDbHandler.close();
                            }
                        }
                    }
                    try {
                        // Rebinding happens even when nothing was parsed, so the cards show
                        // whatever the database already holds. The spinner is stopped only if this
                        // call returns normally.
                        initViews();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"Unexpected error.",Toast.LENGTH_SHORT).show();
                    }
                }

                /* JSON string को parse कर रहे यह वो function है ।*/
                public FixturesEntry[] parseResult(String result) {
                    // Returns null for a cancelled task, for a network error (with a toast), or
                    // for any JSON or field error. Otherwise it returns one FixturesEntry per
                    // element of results, in array order. A single missing field fails the whole
                    // response.
                    FixturesEntry entry[] = null;
                    if (result != null) {
                        // A cancelled task yields null silently, without the toast the other
                        // failures show.
                        if (result.equals("Cancelled")) {
                            entry = null;
                        }
                        else if (result.equals("Error-MostlyWithNetwork")) {
                            Toast.makeText(getActivity(), "Unexpected error, are you connected to the " +
                                    "internet?", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            try {
                                /* पी सबसे मत्वपूर्ण line, यह result JSON string को एक JSONObject में convert कर रहा है ।*/
                                JSONObject jObj = new JSONObject(result);
                                // The server time is saved only after every fixture has parsed, and
                                // is sent as time_string on the next request.
                                String lastUpdateTime = jObj.getString("time");
                                JSONArray jArr = jObj.getJSONArray("results");
                                entry = new FixturesEntry[jArr.length()];

                                // is_active is read with getBoolean; every other field is read
                                // with getString.
                                for (int i = 0; i < jArr.length(); ++i) {
                                    entry[i] = new FixturesEntry(
                                            jArr.getJSONObject(i).getString("home_team_name"),
                                            jArr.getJSONObject(i).getString("match_date"),
                                            jArr.getJSONObject(i).getString("home_team_id"),
                                            jArr.getJSONObject(i).getString("match_time"),
                                            jArr.getJSONObject(i).getString("away_team_name"),
                                            jArr.getJSONObject(i).getString("fixture_id"),
                                            jArr.getJSONObject(i).getString("away_team_id"),
                                            jArr.getJSONObject(i).getString("score_line"),
                                            jArr.getJSONObject(i).getString("venue"),
                                            jArr.getJSONObject(i).getString("match_day"),
                                            jArr.getJSONObject(i).getString("is_live"),
                                            jArr.getJSONObject(i).getString("form_character"),
                                            jArr.getJSONObject(i).getString("match_centre_link"),
                                            jArr.getJSONObject(i).getString("tickets_link"),
                                            jArr.getJSONObject(i).getBoolean("is_active"),
                                            jArr.getJSONObject(i).getString("live_text")
                                    );
                                }
                                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("fixtures_server_refresh_time", lastUpdateTime);
                                editor.commit();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                                entry = null;
                            }
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                    }
                    return entry;
                }

                // If the bar was never found, the resulting exception triggers another lookup, and
                // the requested visibility isn't applied on that call.
                @Override
                public void setProgressBarVisibility(int visibility) {
                    try {
                        progressBar.setVisibility(visibility);
                    }
                    catch (Exception e){
                        initProgressBar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void setProgressBarProgress(int unit) {

                }
            });
            // Starts the background request; its callBack runs later and rebinds the screen.
            fixturesHttpAsyncTask.execute(fixturesParams);
        }
    }

    /**
     * Unlike the fixtures request, this sends no time_string pair, only post and secret_key.
     */
    public void leagueTableHttpCall(){
        BasicNameValuePair post = new BasicNameValuePair("post", "http://api.northgate-united.example/index/m_get_league_table/");
        BasicNameValuePair secretKey = new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY");
        final BasicNameValuePair[] leagueParams = {post, secretKey};
        if(leagueHttpAsyncTask == null || leagueHttpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            swipeRefreshLayout.setRefreshing(true);
            leagueHttpAsyncTask = new HTTPAsyncTask(new CallBack() {
                // Same flow as the fixtures callback, except that rows replace the table through
                // newTable before addRows.
                @Override
                /* result हमारी JSON string है, pagenumber जो की हम parse नहीं कर रहे */
                public void callBack(String result, String pagenumber) {
                    LeagueTableEntry[] entry = null;
                    if(result != null) {
                        entry = parseResult(result);
                        if (entry != null) {
                            SharedPreferences sharedPrefLocal = getActivity().getSharedPreferences("com.garrotro.dynamoslive.shared_pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorLocal = sharedPrefLocal.edit();
                            editorLocal.putLong("league_table_local_update_time", System.currentTimeMillis());
                            editorLocal.commit();
                            if (entry.length > 0) {
                                LeagueTableDbHandler leagueDbHandler = new LeagueTableDbHandler(getActivity().getApplicationContext());
                                // newTable runs only when at least one row arrived, so an empty
                                // response keeps the previous table.
                                leagueDbHandler.newTable();
                                leagueDbHandler.addRows(entry);
                            }
                        }
                    }
                    try {
                        initViews();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"Unexpected error.",Toast.LENGTH_SHORT).show();
                    }
                }

                /* JSON string को parse कर रहे यह वो function है ।*/
                public LeagueTableEntry[] parseResult(String result){
                    LeagueTableEntry entry[] = null;
                    if(result != null)
                    {
                        // As with fixtures, a cancelled task returns null without a toast.
                        if(result.equals("Cancelled")){
                            entry = null;
                        }
                        else if(result.equals("Error-MostlyWithNetwork"))
                        {
                            Toast.makeText(getActivity(),"Unexpected error, are you connected to the " +
                                    "internet?",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            try {
                                /* पी सबसे मत्वपूर्ण line, यह result JSON string को एक JSONObject में convert कर रहा है ।*/
                                JSONObject jObj = new JSONObject(result);
                                JSONArray jArr = jObj.getJSONArray("results");
                                // position and display_position are read as ints and the other
                                // columns as strings; display_position is the value the rank cell
                                // shows.
                                entry = new LeagueTableEntry[jArr.length()];

                                for (int i = 0; i <jArr.length(); ++i ) {
                                    entry[i] = new LeagueTableEntry(
                                            jArr.getJSONObject(i).getString("lost"),
                                            jArr.getJSONObject(i).getString("played"),
                                            jArr.getJSONObject(i).getString("goal_difference"),
                                            jArr.getJSONObject(i).getString("team_id"),
                                            jArr.getJSONObject(i).getString("won"),
                                            jArr.getJSONObject(i).getString("drawn"),
                                            jArr.getJSONObject(i).getString("team_name"),
                                            jArr.getJSONObject(i).getString("points"),
                                            jArr.getJSONObject(i).getInt("position"),
                                            jArr.getJSONObject(i).getInt("display_position")
                                    );
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(getActivity(),"Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                                entry = null;
                            }
                        }
                    }
                    else {
                        Toast.makeText(getActivity(),"Unexpected error, please try again.", Toast.LENGTH_SHORT).show();
                    }
                    return entry;
                }

                // Leaves the activity's progress bar untouched for league-table requests; only the
                // swipe spinner shows their progress.
                @Override
                public void setProgressBarVisibility(int visibility) {

                }

                @Override
                public void setProgressBarProgress(int unit) {

                }
            });
            leagueHttpAsyncTask.execute(leagueParams);
        }
    }

    /**
     * Bypasses the freshness interval: each swipe requests both data sets, skipping either one
     * whose previous task is still RUNNING.
     */
    @Override
    public void onRefresh() {
        fixturesHttpCall();
        leagueTableHttpCall();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
