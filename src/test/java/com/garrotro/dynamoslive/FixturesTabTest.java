/*
 * Checks the fixtures tab against the stub's data: the list shows active fixtures in date order
 * with the next unplayed one selected, and a refresh keeps the same count. A second test hosts the
 * web fixtures page on its own and checks which links it keeps and which it hands to the system.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixturesTabTest extends ClubTestSupport {

    @Test
    public void listsActiveFixturesInMatchOrderScrolledToTheNextOne() throws Exception {
        MainActivity activity = startMain();
        selectTab(activity, 2);
        final FixturesServerFragment fixtures = tabFragment(activity, 2);
        final ListView list = (ListView) fixtures.getView().findViewById(R.id.fixtures_fragment_fixtures_list_view);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fixtures.getView().findViewById(R.id.fixtures_fragment_swipe_refresh_layout);
        // Waits for the full list and for the refresh spinner to stop, so the checks see a
        // finished load.
        waitUntil(() -> list.getCount() == 12 && !swipe.isRefreshing());

        // The stub's 13 fixtures less the inactive F13, by date: F01 .. F12.
        for (int i = 0; i < 12; i++)
            assertEquals(String.format("F%02d", i + 1), ((FixturesEntry) list.getItemAtPosition(i)).getFixtureId());
        // F11 is the first without a result.
        assertEquals(10, list.getSelectedItemPosition());
        // Row 9 is F10, the last played fixture, rendered with its result between the two team
        // names.
        assertEquals("Backwater Blasters | 1 - 2 | Capital Rovers | Sat, 12 Dec, 19:30 (IST) | Backwater Blasters Ground | ",
                textOf(list.getAdapter().getView(9, null, list)));

        // Calls the swipe handler directly; the count staying at 12 shows that a refresh replaces
        // the list rather than adding to it.
        fixtures.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(12, list.getCount());
    }

    @Test
    public void webFixturesPageLoadsItsPageAndOpensOtherHostsOutside() throws Exception {
        MainActivity activity = startMain();
        FixturesPageFragment page = FixturesPageFragment.newInstance("www.club-site.example", "/schedules-fixtures?webview=true");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Marked visible, as a selected pager page would be, before the test waits for the page to
        // load.
        page.setUserVisibleHint(true);
        final WebView webView = (WebView) activity.findViewById(R.id.fixtures_fragment_web_view);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("http://www.club-site.example/schedules-fixtures?webview=true", shadowOf(webView).getLastLoadedUrl());

        // false lets the WebView follow a link on its own host; true means the app took the link
        // over, here by starting an ACTION_VIEW activity.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.club-site.example/results"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://tickets.example/buy"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://tickets.example/buy", intent.getDataString());
    }
}
