/*
 * Robolectric tests for the news tab and the story screen, run against the stub club server. Each
 * test starts the main activity through the ClubTestSupport helpers, selects tab 1 and waits for
 * the asynchronous loads. It then drives scrolls and clicks, and reads the intents they start
 * through Robolectric shadows. A captured intent is used to build the next activity, so the story
 * screen gets exactly what a real tap would pass it. The last test builds the story screen
 * directly from a hand-made intent.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotro.dynamoslive.stub.StubClubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ClubTestSupport {

    @Test
    public void newsTabPagesToTheEndSharesAndOpensAStory() throws Exception {
        MainActivity activity = startMain();
        selectTab(activity, 1);
        NewsPageFragment news = tabFragment(activity, 1);
        final ListView list = (ListView) news.getView().findViewById(R.id.news_fragment_news_list_view);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) news.getView().findViewById(R.id.news_fragment_swipe_refresh_layout);
        // Loading runs in the background, so the test waits both for at least 20 rows and for the
        // refresh spinner to stop. Asserting exactly 20 afterwards shows that the first load
        // brought no more than that.
        waitUntil(() -> list.getCount() >= 20 && !swipe.isRefreshing());
        assertEquals(20, list.getCount());
        // The IDs must run S01 to S20 in order. The stub sorts matches newest first, so this also
        // checks that the list keeps the server's order.
        for (int i = 0; i < 20; i++)
            assertEquals(String.format("S%02d", i + 1), ((NewsEntry) list.getItemAtPosition(i)).getID());

        // At the end of the list page 3 of 10 brings the last five of the 25 stories listed.
        list.setSelection(19);
        waitUntil(() -> list.getCount() == 25);
        assertEquals(1, requestsFor("pagenum=3&reccount=10&cattype=story"));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 25; i++)
            ids.add(((NewsEntry) list.getItemAtPosition(i)).getID());
        assertEquals(25, ids.size());
        // That page was short, so paging stops.
        list.setSelection(0);
        idle();
        list.setSelection(24);
        idle();
        Thread.sleep(200);
        idle();
        assertEquals(0, requestsFor("pagenum=4"));

        // getView builds a fresh row for position 3 (story S04) without scrolling it on screen, so
        // its share button can be clicked directly.
        View row = list.getAdapter().getView(3, null, list);
        row.findViewById(R.id.news_list_entry_share_button_image_view).performClick();
        // The started activity wraps the real share intent under EXTRA_INTENT. Its text is the
        // quoted title, then the story link, then a fixed line for the app.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("'Interview 4: ready for the derby' http://www.club.example/news/S04\n"
                + "Shared from the official Example City FC app http://bit.ly/exampleapp", share.getStringExtra(Intent.EXTRA_TEXT));

        // The position argument picks the story, not the view: the row belongs to S04, but
        // position 0 opens S01.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("S01", open.getStringExtra("news_id"));
        // setup() takes the activity through create, start and resume with the captured intent, so
        // the story is fetched by its news_id as after a real tap.
        final NewsActivity story = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        final TextView title = (TextView) story.findViewById(R.id.news_activity_title_text_view);
        // The detail arrives in the background; while the title is empty it has not been shown
        // yet.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Match report 1", title.getText().toString());
        assertEquals("The opening lines of story 1.", text(story, R.id.news_activity_intro_text_view));
        assertEquals("15 Dec 2025 12:00", text(story, R.id.news_activity_date_text_view));
        assertEquals("The full text of story 1.\n\nMore of the story.", text(story, R.id.news_activity_content_text_view));
    }

    @Test
    public void sharesATitleWithALoneLessThanSignFromTheListAndTheStory() throws Exception {
        // stubWith gives a server whose data has the first item's title replaced by markup plus a
        // lone "<3". The expected text keeps "<3" but drops the tags, both in the list's share
        // text and in the story's.
        StubClubServer changed = stubWith(data -> data.getJSONArray("items").getJSONObject(0).put("title", "<i>Derby</i> day <3"));
        try {
            MainActivity activity = startMain();
            selectTab(activity, 1);
            final ListView list = (ListView) tabFragment(activity, 1).getView().findViewById(R.id.news_fragment_news_list_view);
            waitUntil(() -> list.getCount() >= 20);
            String expected = "'Derby day <3' http://www.club.example/news/S01\n"
                    + "Shared from the official Example City FC app http://bit.ly/exampleapp";
            View row = list.getAdapter().getView(0, null, list);
            row.findViewById(R.id.news_list_entry_share_button_image_view).performClick();
            assertEquals(expected, shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

            list.performItemClick(row, 0, 0);
            final NewsActivity story = Robolectric.buildActivity(NewsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            waitUntil(() -> text(story, R.id.news_activity_title_text_view).length() > 0);
            story.findViewById(R.id.news_activity_share_button_image_view).performClick();
            assertEquals(expected, shadowOf(story).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            // Stopping in finally shuts down the altered server even when an assertion fails.
            changed.stop();
        }
    }

    /**
     * The text is trimmed, so whitespace around it does not affect the comparisons.
     */
    private static String text(NewsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void storyUnknownToTheServerShowsTryAgainAndCloses() throws Exception {
        // S99 matches no item, so the stub answers with an errors array and no data. The screen
        // must then show the retry toast and finish with its title never filled.
        Intent intent = new Intent().putExtra("news_id", "S99");
        intent.setClassName("com.garrotro.dynamoslive", NewsActivity.class.getName());
        final NewsActivity story = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        waitUntil(story::isFinishing);
        assertEquals("Unexpected error, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) story.findViewById(R.id.news_activity_title_text_view)).getText().length() == 0);
    }
}
