/*
 * Drives the home tab against the stub. The next-match card, the standings summary and the form
 * strip fill from separate loads, and clicks on them open the match centre or switch tabs. Two
 * tests rebuild the stub with fixture index 10, F11, changed: one shows the live card, the other
 * an away fixture whose team name appears in the share text. The last test uses FixturesDbHandler
 * directly to check that re-adding a fixture updates it and that only active rows come back, in
 * match order.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotro.dynamoslive.stub.StubClubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest extends ClubTestSupport {

    /**
     * Returns the text of the view found by id under root; that id must name a TextView or the
     * cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNextMatchStandingsAndFormAndOpensMatchCentre() throws Exception {
        MainActivity activity = startMain();
        final View home = tabFragment(activity, 0).getView();
        // The three sections load independently, so the wait covers the next match's name, the
        // last form slot and the sixth standings value.
        waitUntil(() -> text(home, R.id.next_team_name_text_view).length() > 0
                && home.findViewById(R.id.form_item_8).getVisibility() == View.VISIBLE
                && text(home.findViewById(R.id.standings_item_6), R.id.standings_item_value).length() > 0);

        // F11 in the stub's data: the first fixture after the ten played ones, at home to kol.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_fragment_next_match_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_fragment_live_match_layout).getVisibility());
        assertEquals("Eastern Athletic", text(home, R.id.next_team_name_text_view));
        assertEquals("Sat, 19 Dec, 19:30 (IST)", text(home, R.id.next_team_date_text_view));
        assertEquals("VS", text(home, R.id.next_team_status_text_view));
        assertEquals("Capital Stadium", text(home, R.id.next_team_venue_text_view));
        // getCreatedFromResId tells which drawable the logo was set from, so the opponent id kol
        // must map to R.drawable.kol.
        assertEquals(R.drawable.kol, shadowOf(((ImageView) home.findViewById(R.id.next_team_logo_image_view)).getDrawable()).getCreatedFromResId());

        // del: 7 won, 2 drawn, 1 lost, first on 23 points.
        String[] values = {"1", "10", "7", "2", "1", "23"};
        // The points follow from the results: 7 wins × 3 + 2 draws × 1 = 23.
        String[] captions = {"Rank", "P", "W", "D", "L", "Pts"};
        for (int i = 0; i < 6; i++) {
            // Slots are numbered 1 to 6 in the layout and looked up by resource name.
            View item = home.findViewById(getId("standings_item_" + (i + 1)));
            assertEquals(values[i], text(item, R.id.standings_item_value));
            assertEquals(captions[i], text(item, R.id.standings_item_caption));
        }

        // Ten played fixtures come before F11, so all eight slots show, the latest first.
        int[] form = {R.drawable.won, R.drawable.won, R.drawable.draw, R.drawable.won,
                R.drawable.won, R.drawable.won, R.drawable.loss, R.drawable.won};
        // Scores are shown home side first, so the latest win, F10 played away, reads 1 - 2.
        String[] scores = {"1 - 2", "1 - 0", "2 - 2", "4 - 1", "0 - 1", "2 - 0", "2 - 0", "3 - 0"};
        for (int i = 0; i < 8; i++) {
            View item = home.findViewById(getId("form_item_" + (i + 1)));
            assertEquals(View.VISIBLE, item.getVisibility());
            assertEquals(form[i], shadowOf(((ImageView) item.findViewById(R.id.form_item_image_view)).getDrawable()).getCreatedFromResId());
            assertEquals(scores[i], text(item, R.id.form_item_score_text_view));
        }

        // The first slot is the latest played fixture, F10, and tapping it opens that fixture's
        // match centre.
        home.findViewById(R.id.form_item_1).performClick();
        assertEquals("http://www.club.example/match-centre/F10",
                shadowOf(activity).getNextStartedActivity().getStringExtra("match_centre_link"));

        home.findViewById(R.id.next_match_match_center_image_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.club.example/match-centre/F11", intent.getStringExtra("match_centre_link"));
        // Building the activity from that intent checks that it loads the passed link in its
        // WebView.
        MatchCenterActivity matchCenter = Robolectric.buildActivity(MatchCenterActivity.class, intent).setup().get();
        assertEquals("http://www.club.example/match-centre/F11",
                shadowOf((WebView) matchCenter.findViewById(R.id.match_center_activity_web_view)).getLastLoadedUrl());

        home.findViewById(R.id.standings_card_view).performClick();
        // Tapping the standings card moves the pager to the league table tab, index 3.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void showsTheLiveCardWhenTheNextFixtureIsLive() throws Exception {
        // Fixture index 10 is F11; marking it live with a bold score should swap the next-match
        // card for the live card.
        StubClubServer liveServer = stubWith(data -> data.getJSONArray("fixtures").getJSONObject(10)
                .put("is_live", "true").put("score_line", "<b>1 - 0</b>").put("live_text", "Live: 63'"));
        // The finally block stops the extra stub whatever the outcome, and the next @Before
        // repoints the proxy at the shared one.
        try {
            MainActivity activity = startMain();
            final View home = tabFragment(activity, 0).getView();
            waitUntil(() -> home.findViewById(R.id.home_fragment_live_match_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, home.findViewById(R.id.home_fragment_next_match_layout).getVisibility());
            // The bold tags in score_line do not appear in the shown text.
            assertEquals("1 - 0", text(home, R.id.score_text_view));
            assertEquals("Live: 63'", text(home, R.id.live_text_view));
            // Home is del and away is kol, as in the stub's F11.
            assertEquals(R.drawable.del, shadowOf(((ImageView) home.findViewById(R.id.home_team_logo_image_view)).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.kol, shadowOf(((ImageView) home.findViewById(R.id.away_team_logo_image_view)).getDrawable()).getCreatedFromResId());
            home.findViewById(R.id.match_center_button).performClick();
            assertEquals("http://www.club.example/match-centre/F11",
                    shadowOf(activity).getNextStartedActivity().getStringExtra("match_centre_link"));

            selectTab(activity, 2);
            ListView list = (ListView) tabFragment(activity, 2).getView().findViewById(R.id.fixtures_fragment_fixtures_list_view);
            // The live fixture stays selected in the fixtures list, and its row adds the live text
            // after the venue.
            assertEquals(10, list.getSelectedItemPosition());
            assertEquals("Capital Rovers | 1 - 0 | Eastern Athletic | Sat, 19 Dec, 19:30 (IST) | Capital Stadium | Live: 63' | ",
                    textOf(list.getAdapter().getView(10, null, list)));
        } finally {
            liveServer.stop();
        }
    }

    @Test
    public void awayNextMatchShowsTheOpponentAndSharesANameWithALoneLessThanSign() throws Exception {
        // Swaps the sides so that del plays away, and gives the away name a lone less-than sign in
        // "<3".
        StubClubServer awayServer = stubWith(data -> data.getJSONArray("fixtures").getJSONObject(10)
                .put("home_team_id", "kol").put("home_team_name", "Eastern Athletic")
                .put("away_team_id", "del").put("away_team_name", "Capital Rovers <3"));
        try {
            MainActivity activity = startMain();
            final View home = tabFragment(activity, 0).getView();
            waitUntil(() -> text(home, R.id.next_team_name_text_view).length() > 0);
            // The card shows the opponent, which is now the home side.
            assertEquals("Eastern Athletic", text(home, R.id.next_team_name_text_view));
            assertEquals(R.drawable.kol, shadowOf(((ImageView) home.findViewById(R.id.next_team_logo_image_view)).getDrawable()).getCreatedFromResId());

            home.findViewById(R.id.next_match_share_image_view).performClick();
            // The chooser wraps the share intent, so the share text is read from EXTRA_INTENT.
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // The "<3" comes through intact, and the date in the share text gains the year.
            assertEquals("'Eastern Athletic Vs Capital Rovers <3' Sat, 19 Dec 2026 at 19:30 (IST)"
                    + "\nMatch center: http://www.club.example/match-centre/F11\nTickets : http://tickets.club.example/F11"
                    + "\nShared from the official Northgate United app http://app.northgate-united.example", share.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            awayServer.stop();
        }
    }

    private static int getId(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.garrotro.dynamoslive");
    }

    /**
     * Builds a del-versus-che fixture in which only the id, date, time, score and active flag
     * vary.
     */
    private static FixturesEntry fixture(String id, String date, String time, String score, boolean active) {
        return new FixturesEntry("Capital Rovers", date, "del", time, "Bay City FC", id, "che", score,
                "Capital Stadium", "Sat", "false", "", "NA", "NA", active, "");
    }

    @Test
    public void fixturesDbUpdatesStoredFixturesAndListsActiveOnesInMatchOrder() {
        FixturesDbHandler db = new FixturesDbHandler(RuntimeEnvironment.getApplication());
        db.addRows(new FixturesEntry[]{
                fixture("A", "2026-12-19", "19:30", "VS", true),
                fixture("B", "2026-12-19", "16:00", "VS", true),
                fixture("C", "2026-11-01", "19:30", "<b>1 - 0</b>", false),
                fixture("D", "2026-10-01", "19:30", "<b>2 - 0</b>", true)});
        // Adding A again with the same id replaces its stored score rather than adding a second
        // row.
        db.addRows(new FixturesEntry[]{fixture("A", "2026-12-19", "19:30", "<b>3 - 1</b>", true)});

        ArrayList<FixturesEntry> rows = db.getRows();
        // C is inactive and left out; the rest sort by date, then time: D in October, then B at
        // 16:00 before A at 19:30 on the same day.
        assertEquals(3, rows.size());
        assertEquals("D", rows.get(0).getFixtureId());
        assertEquals("B", rows.get(1).getFixtureId());
        assertEquals("A", rows.get(2).getFixtureId());
        assertEquals("<b>3 - 1</b>", rows.get(2).getScoreLine());
        for (FixturesEntry row : rows)
            assertFalse(row.getFixtureId().equals("C"));
    }
}
