/*
 * Robolectric tests for the photos and videos tabs and their detail screens, driven through the
 * ClubTestSupport helpers against the stub club server. The photos test lists the albums, opens
 * A03 and counts which image files the album screen requests. The videos test pages the list to 25
 * entries, opens V02 and follows its image tap to the player intent. The last test checks that the
 * album and video screens finish with the right toast on an error reply and when no server
 * answers.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosAndVideosTest extends ClubTestSupport {

    @Test
    public void photosTabListsAlbumsAndOpensOneWithItsImages() throws Exception {
        MainActivity activity = startMain();
        selectTab(activity, 5);
        PhotosPageFragment photos = tabFragment(activity, 5);
        final ListView list = (ListView) photos.getView().findViewById(R.id.photos_fragment_photos_list_view);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) photos.getView().findViewById(R.id.photos_fragment_swipe_refresh_layout);
        waitUntil(() -> list.getCount() == 12 && !swipe.isRefreshing());
        for (int i = 0; i < 12; i++)
            assertEquals("Album " + (i + 1), textOf(list.getAdapter().getView(i, null, list)).replace(" | ", ""));

        // Position 2 is the third album, A03, which is passed on as photos_id.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A03", open.getStringExtra("photos_id"));
        // Clearing the recorded requests makes the later counts cover only what the album screen
        // fetches.
        server.requests.clear();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
        final LinearLayout images = (LinearLayout) album.findViewById(R.id.album_activity_images_layout);
        // A03 holds four images; each is fetched at resolution 66, not as the thumbnail.
        waitUntil(() -> images.getChildCount() == 4 && requestsFor("/img/albums/A03/1.jpg") + requestsFor("/img/albums/A03/2.jpg")
                + requestsFor("/img/albums/A03/3.jpg") + requestsFor("/img/albums/A03/4.jpg") == 4);
        // The stub names the resolution-12 copy by inserting _thumb before the file extension, so
        // a zero count here means no thumbnail was requested at all.
        assertEquals(0, requestsFor("_thumb"));
    }

    @Test
    public void videosTabPagesToTheEndAndOpensAVideo() throws Exception {
        MainActivity activity = startMain();
        selectTab(activity, 6);
        VideosPageFragment videos = tabFragment(activity, 6);
        final ListView list = (ListView) videos.getView().findViewById(R.id.videos_fragment_videos_list_view);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) videos.getView().findViewById(R.id.videos_fragment_swipe_refresh_layout);
        // As in the news tab, the first load settles at 20 videos, and scrolling to row 19 brings
        // the remaining five.
        waitUntil(() -> list.getCount() >= 20 && !swipe.isRefreshing());
        assertEquals(20, list.getCount());
        assertEquals("Highlights 1", ((VideosEntry) list.getItemAtPosition(0)).getTitle());
        list.setSelection(19);
        waitUntil(() -> list.getCount() == 25);
        assertEquals("Highlights 25", ((VideosEntry) list.getItemAtPosition(24)).getTitle());

        // Position 1 is V02; the intent carries its id and its image URL.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("V02", open.getStringExtra("videos_id"));
        assertEquals("http://www.club.example/img/videos/V02.jpg", open.getStringExtra("videos_image"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        final TextView title = (TextView) video.findViewById(R.id.video_activity_title_text_view);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Highlights 2", title.getText().toString());
        assertEquals("Goals and chances from video 2.",
                ((TextView) video.findViewById(R.id.video_activity_description_text_view)).getText().toString());
        // Tapping the image passes the embed link, which the stub sends in its youtubeEmbeded
        // field, to an ACTION_VIEW intent.
        video.findViewById(R.id.video_activity_image_view).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/embed/clip02", play.getDataString());
    }

    @Test
    public void detailScreensCloseOnABadReplyOrNoServer() throws Exception {
        // A99 is not an album in the data, so the stub's reply carries errors and no data.
        Intent intent = new Intent().putExtra("photos_id", "A99");
        intent.setClassName("com.garrotro.dynamoslive", AlbumActivity.class.getName());
        final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        waitUntil(album::isFinishing);
        assertEquals("Unexpected error, please try again.", ShadowToast.getTextOfLatestToast());

        // The stub is reached as the JVM's HTTP proxy. Pointing http.proxyPort at the port from
        // closedPort() therefore makes the request fail to connect, and the screen reports this
        // with the connectivity toast.
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        intent = new Intent().putExtra("videos_id", "V01").putExtra("videos_image", "");
        intent.setClassName("com.garrotro.dynamoslive", VideoActivity.class.getName());
        final VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        waitUntil(video::isFinishing);
        assertEquals("Unexpected error, are you connected to the internet?", ShadowToast.getTextOfLatestToast());
    }
}
