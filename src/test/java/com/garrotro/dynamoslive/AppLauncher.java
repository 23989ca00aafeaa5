/*
 * Runs the real app through each tab in turn and waits on every tab until its visible text
 * settles. It then prints that text under the tab title, one view per line, and saves a screenshot
 * of the whole window. Starting the activity, selecting tabs and polling all come from
 * ClubTestSupport.
 */
package com.garrotro.dynamoslive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs MainActivity against the stub club server, visits the seven
 * tabs in order and prints each tab's title and the text its visible views show, and writes a PNG
 * of each tab to target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ClubTestSupport {

    @Test
    public void visitTabs() throws Exception {
        MainActivity activity = startMain();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            selectTab(activity, i);
            final View page = tabFragment(activity, i).getView();
            // Wait until the tab has text and it has stopped changing.
            final String[] last = {""};
            // A poll counts only when the text is non-empty and equals the previous poll. Ten in a
            // row, about half a second at waitUntil's 50 ms pause, counts as settled, and any
            // change resets the count to 0.
            final int[] stable = {0};
            waitUntil(() -> {
                String text = textOf(page);
                stable[0] = text.equals(last[0]) && !text.isEmpty() ? stable[0] + 1 : 0;
                last[0] = text;
                return stable[0] >= 10;
            });
            System.out.println("== " + tabs.getTabAt(i).getText() + " ==");
            // textOf separates views with " | ", and that separator becomes a newline here so each
            // view prints on its own line.
            System.out.println(last[0].replace(" | ", "\n"));
            View root = activity.getWindow().getDecorView();
            try (FileOutputStream out = new FileOutputStream(new File(screens, "tab-" + i + ".png"))) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Throwable e) {
                // A failure to draw or write, such as a zero-sized window, is only printed, so the
                // remaining tabs still run.
                System.out.println("(no PNG: " + e + ")");
            }
        }
    }
}
