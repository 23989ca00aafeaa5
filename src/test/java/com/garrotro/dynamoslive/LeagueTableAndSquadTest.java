/*
 * Covers the league table and squad tabs. The table shows a caption row, then the teams ranked
 * from the stub's data, and a refresh drops rows the server no longer sends. The squad lists each
 * player once even after the activity pauses and resumes. A recycled row bound to a player without
 * a photo must not receive the earlier player's pending picture.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LeagueTableAndSquadTest extends ClubTestSupport {

    @Test
    public void leagueTableListsCaptionThenRankedTeamsAndRefreshReplacesIt() throws Exception {
        MainActivity activity = startMain();
        selectTab(activity, 3);
        final LeagueTableFragment table = tabFragment(activity, 3);
        final ListView list = (ListView) table.getView().findViewById(R.id.league_table_fragment_list_view);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) table.getView().findViewById(R.id.league_table_fragment_swipe_refresh_layout);
        // Nine rows: the caption row plus eight teams.
        waitUntil(() -> list.getCount() == 9 && !swipe.isRefreshing());

        View caption = list.getAdapter().getView(0, null, list);
        assertEquals("Team | Pl | W | D | L | GD | P | ", textOf(caption));
        // INVISIBLE rather than GONE, so the caption row keeps the space the logo would take.
        assertEquals(View.INVISIBLE, caption.findViewById(R.id.league_table_entry_logo_image_view).getVisibility());
        // Ranked by points, then goal difference; ker and kol are level on both and share 4th.
        String[] rows = {
                "1 | Capital Rovers | 10 | 7 | 2 | 1 | 10 | 23 | ",
                "2 | Bay City FC | 10 | 6 | 3 | 1 | 9 | 21 | ",
                "3 | Seaside FC | 10 | 6 | 1 | 3 | 7 | 19 | ",
                "4 | Backwater Blasters | 10 | 5 | 2 | 3 | 2 | 17 | ",
                "4 | Eastern Athletic | 10 | 5 | 2 | 3 | 2 | 17 | ",
                "6 | Plateau United | 10 | 3 | 3 | 4 | -2 | 12 | ",
                "7 | Highland FC | 10 | 2 | 2 | 6 | -9 | 8 | ",
                "8 | Harbour City FC | 10 | 0 | 1 | 9 | -20 | 1 | "};
        // i + 1 skips the caption row.
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], textOf(list.getAdapter().getView(i + 1, null, list)));

        // A row the server no longer sends is gone after a refresh.
        new LeagueTableDbHandler(activity).addRows(new LeagueTableEntry[]{
                new LeagueTableEntry("0", "0", "0", "old", "0", "0", "Old FC", "0", 99, 99)});
        // Counting before the refresh lets the wait tell a new table request from the ones
        // startMain already made.
        final int before = requestsFor("m_get_league_table");
        table.onRefresh();
        waitUntil(() -> requestsFor("m_get_league_table") > before && !swipe.isRefreshing());
        assertEquals(9, list.getCount());
        // getRow returns null for the seeded team once the refresh has replaced the stored rows.
        assertEquals(null, new LeagueTableDbHandler(activity).getRow("old"));
    }

    @Test
    public void squadListsTheRosterOnceAfterResume() throws Exception {
        MainActivity activity = startMain();
        selectTab(activity, 4);
        // A pause and resume must not load the roster a second time; 26 rows with 26 distinct
        // names shows there are no duplicates.
        controller.pause().resume();
        idle();
        TeamPageFragment squad = tabFragment(activity, 4);
        ListView list = (ListView) squad.getView().findViewById(R.id.team_fragment_players_list_view);
        assertEquals(26, list.getCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((PlayerEntry) list.getItemAtPosition(i)).getName());
        assertEquals(26, names.size());
        assertEquals("Roberto Carlos | Defender | ", textOf(list.getAdapter().getView(0, null, list)));
        assertTrue(textOf(list.getAdapter().getView(25, null, list)).startsWith("Vinicius Ferreira de Souza | Forward"));

        // A row recycled for a player without a photo drops the earlier player's pending picture.
        PlayersListEntryAdapter adapter = (PlayersListEntryAdapter) list.getAdapter();
        // The trialist, at position 26, has an empty image link.
        adapter.add(new PlayerEntry("Trialist", "Forward", "p99", ""));
        View recycled = adapter.getView(0, null, list);
        // Row 0's view is rebound to the trialist, while a fresh row 0 view below asks for the
        // same picture again.
        adapter.getView(26, recycled, list);
        final ImageView fresh = (ImageView) adapter.getView(0, null, list).findViewById(R.id.player_list_entry_image_view);
        // Picasso hands on its results after a delay, so the clock moves on while waiting.
        waitUntil(() -> {
            // Moves the looper clock on by 100 ms per poll so that delayed Picasso deliveries run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fresh.getDrawable() != null;
        });
        // The recycled view now belongs to the trialist and must stay empty, even though row 0's
        // picture arrived.
        assertNull(((ImageView) recycled.findViewById(R.id.player_list_entry_image_view)).getDrawable());
    }
}
