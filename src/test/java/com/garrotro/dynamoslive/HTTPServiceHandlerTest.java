/*
 * Calls HTTPServiceHandler.makeServiceCall directly against the stub through the proxy. A GET must
 * carry its pairs as the query string and a POST as a form body, and each returns the reply text.
 * Both a 404 reply and an unreachable server must surface as IOException.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HTTPServiceHandlerTest extends ClubTestSupport {

    @Test
    public void getSendsThePairsAsQueryAndPostAsFormBody() throws Exception {
        List<NameValuePair> query = Arrays.<NameValuePair>asList(new BasicNameValuePair("catid", "2,3,4"),
                new BasicNameValuePair("pagenum", "2"), new BasicNameValuePair("reccount", "3"),
                new BasicNameValuePair("cattype", "story"));
        // pagenum 2 with reccount 3 selects three stories starting at S04, the fourth, and the
        // title keeps its HTML tags as sent.
        JSONArray items = new JSONObject(new HTTPServiceHandler().makeServiceCall(
                "http://www.club.example/api/LoadMoreData.aspx", "get", query)).getJSONObject("data").getJSONArray("items");
        assertEquals(3, items.length());
        assertEquals("S04", items.getJSONObject(0).getString("itemid"));
        assertEquals("Interview 4: <i>ready</i> for the derby", items.getJSONObject(0).getString("titletext"));

        List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("version", "1"),
                new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY"));
        JSONObject reply = new JSONObject(new HTTPServiceHandler().makeServiceCall(
                "http://api.club.example/index/m_check_version/", "post", form));
        // This reply's link is the same download address the startup version check later opens.
        assertEquals("http://app.club.example/download", reply.getString("link"));
    }

    @Test
    public void failedRequestsThrow() throws Exception {
        try {
            new HTTPServiceHandler().makeServiceCall("http://www.club.example/nowhere", "get", Arrays.<NameValuePair>asList());
            fail("a 404 must throw");
        } catch (IOException expected) {
        }
        // Pointing the proxy at a closed port makes the connection itself fail; the next @Before
        // restores the stub's port.
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        try {
            new HTTPServiceHandler().makeServiceCall("http://api.club.example/index/m_get_league_table/", "post",
                    Arrays.<NameValuePair>asList(new BasicNameValuePair("secret_key", "YOUR_SECRET_KEY")));
            fail("no server must throw");
        } catch (IOException expected) {
        }
    }
}
