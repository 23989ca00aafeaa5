/*
 * Checks MainActivity's frame: the toolbar acting as the action bar and the seven tab titles. It
 * then checks the startup version check, which with the stub shows a non-cancelable update dialog
 * whose positive button opens the download link. When the server can't be reached, no dialog
 * appears.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ClubTestSupport {

    @Test
    public void showsToolbarAsActionBarAndSevenTabs() {
        MainActivity activity = startMain();
        // Setting the action bar title and reading it back from the toolbar shows that the toolbar
        // is the action bar.
        activity.getSupportActionBar().setTitle("Club");
        assertEquals("Club", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        String[] titles = {"HOME", "NEWS", "FIXTURES", "LEAGUE TABLE", "SQUAD", "PHOTOS", "VIDEOS"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], tabs.getTabAt(i).getText());
    }

    @Test
    public void versionCheckOffersTheUpdateAndOpensItsLink() throws Exception {
        final MainActivity activity = startMain();
        // The version check replies asynchronously, so the test polls until the dialog appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version of the club app is out. Please update.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Update Available");
        // Not cancelable, so the back key or a touch outside can't dismiss the update dialog.
        assertFalse(fragment.isCancelable());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started activity is read.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://app.club.example/download", intent.getDataString());
    }

    @Test
    public void versionCheckWithoutServerShowsNoDialog() throws Exception {
        // A closed proxy port makes the version request fail.
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        MainActivity activity = startMain();
        // The absence of a dialog can't be waited for, so the test waits for the task to finish
        // and then checks that nothing was shown.
        waitUntil(() -> activity.httpAsyncTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Update Available") == null);
    }
}
