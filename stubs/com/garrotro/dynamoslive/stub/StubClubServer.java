// Stub server: a small stand-in for the club's web APIs, for the tests and the start command.
package com.garrotro.dynamoslive.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stub server: stands in for the club's web APIs (the news/photos/videos feed and detail API and
 * the fixtures, league table and version check API) for the tests and the start command. It runs
 * in-process on a free loopback port and is reached as the JVM's HTTP proxy, so it routes on the
 * path whatever the host in the URL. Every reply is computed from its data file, named by the
 * system property "stub.data" (default stubs/data/club.json).
 */
public class StubClubServer {
    private final HttpServer server;
    private final JSONObject data;
    /** The requests received, in order: the path, with the query of a GET. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StubClubServer(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the data file that "stub.data" names. */
    public static StubClubServer start() throws Exception {
        return new StubClubServer(System.getProperty("stub.data", "stubs/data/club.json"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        if (exchange.getRequestMethod().equals("POST")) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            query = body.toString("UTF-8");
        }
        Map<String, String> params = parse(query);
        Object reply;
        try {
            if (path.endsWith("/api/LoadMoreData.aspx"))
                reply = loadMoreData(params);
            else if (path.endsWith("/api/GetDetail.aspx"))
                reply = detail(params);
            else if (path.endsWith("/index/m_get_fixtures/"))
                reply = checked(params) ? fixtures(params) : error("wrong secret_key");
            else if (path.endsWith("/index/m_get_league_table/"))
                reply = checked(params) ? leagueTable() : error("wrong secret_key");
            else if (path.endsWith("/index/m_check_version/"))
                reply = checked(params) ? version(params) : error("wrong secret_key");
            else
                reply = null;
        } catch (Exception e) {
            reply = "{\"errors\":[\"" + e.getClass().getSimpleName() + "\"]}";
        }
        byte[] bytes = (reply == null ? "Not found" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty())
            return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private boolean checked(Map<String, String> params) throws Exception {
        return data.getString("secret_key").equals(params.get("secret_key"));
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("errors", new JSONArray().put(message));
    }

    /** The items of that cattype whose catid is listed, newest first, one page of them. */
    private JSONObject loadMoreData(Map<String, String> params) throws Exception {
        List<String> catIds = Arrays.asList(params.get("catid").split(","));
        List<JSONObject> matching = new ArrayList<>();
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("cattype").equals(params.get("cattype")) && catIds.contains(item.getString("catid")))
                matching.add(item);
        }
        matching.sort((a, b) -> Long.compare(b.optLong("created"), a.optLong("created")));
        int pageNum = Integer.parseInt(params.get("pagenum"));
        int recCount = Integer.parseInt(params.get("reccount"));
        JSONArray page = new JSONArray();
        for (int i = (pageNum - 1) * recCount; i < Math.min(pageNum * recCount, matching.size()); i++) {
            JSONObject item = matching.get(i);
            page.put(new JSONObject()
                    .put("itemid", item.getString("itemid"))
                    .put("titletext", item.getString("title"))
                    .put("itemlink", item.getString("link"))
                    .put("imageurl", item.getString("image"))
                    .put("createddatetime", "/Date(" + item.getLong("created") + ")/")
                    .put("descriptiontext", item.getString("description")));
        }
        return new JSONObject().put("data", new JSONObject().put("items", page));
    }

    private JSONObject detail(Map<String, String> params) throws Exception {
        JSONArray items = data.getJSONArray("items");
        JSONObject item = null;
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString("itemid").equals(params.get("ItemId"))
                    && items.getJSONObject(i).getString("cattype").equals(params.get("type")))
                item = items.getJSONObject(i);
        if (item == null)
            return error("no " + params.get("type") + " with ItemId " + params.get("ItemId"));
        JSONObject detail = new JSONObject();
        switch (item.getString("cattype")) {
            case "story": {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                detail.put("title", item.getString("title"))
                        .put("introtext", item.getString("intro"))
                        .put("fulltext", item.getString("fulltext"))
                        .put("imageurl", item.getString("image"))
                        .put("stringcreateddatetime", format.format(new Date(item.getLong("created"))));
                break;
            }
            case "photo": {
                // Each image is offered at two resolutions: 66 (the full image) and 12 (a thumbnail).
                JSONArray images = item.getJSONArray("images");
                JSONArray galleryItems = new JSONArray();
                for (int i = 0; i < images.length(); i++) {
                    String image = images.getString(i);
                    galleryItems.put(new JSONObject().put("imgurls", new JSONArray()
                            .put(new JSONObject().put("ResolutionId", 12).put("ImgURL", image.replaceFirst("(\\.[a-z]+)$", "_thumb$1")))
                            .put(new JSONObject().put("ResolutionId", 66).put("ImgURL", image))));
                }
                detail.put("gallery", new JSONObject().put("totalimages", images.length()).put("items", galleryItems));
                break;
            }
            default:
                detail.put("titletext", item.getString("title"))
                        .put("descriptiontext", item.getString("description"))
                        .put("media", new JSONObject().put("youtubeEmbeded", item.getString("youtube")));
        }
        return new JSONObject().put("data", detail);
    }

    /** The fixtures changed after time_string (all of them for -1), with the server's time. */
    private JSONObject fixtures(Map<String, String> params) throws Exception {
        long since = Long.parseLong(params.get("time_string"));
        JSONArray results = new JSONArray();
        JSONArray fixtures = data.getJSONArray("fixtures");
        for (int i = 0; i < fixtures.length(); i++) {
            JSONObject fixture = new JSONObject(fixtures.getJSONObject(i).toString());
            if (fixture.getLong("updated") > since) {
                fixture.remove("updated");
                results.put(fixture);
            }
        }
        return new JSONObject().put("time", String.valueOf(System.currentTimeMillis())).put("results", results);
    }

    /**
     * The caption row, then the teams ranked by points (3 a win, 1 a draw) and goal difference;
     * teams level on both share a display position.
     */
    private JSONObject leagueTable() throws Exception {
        List<JSONObject> teams = new ArrayList<>();
        JSONArray dataTeams = data.getJSONArray("teams");
        for (int i = 0; i < dataTeams.length(); i++) {
            JSONObject team = dataTeams.getJSONObject(i);
            int won = team.getInt("won"), drawn = team.getInt("drawn"), lost = team.getInt("lost");
            teams.add(new JSONObject()
                    .put("team_id", team.getString("team_id"))
                    .put("team_name", team.getString("team_name"))
                    .put("played", String.valueOf(won + drawn + lost))
                    .put("won", String.valueOf(won))
                    .put("drawn", String.valueOf(drawn))
                    .put("lost", String.valueOf(lost))
                    .put("goal_difference", String.valueOf(team.getInt("goals_for") - team.getInt("goals_against")))
                    .put("points", String.valueOf(3 * won + drawn)));
        }
        teams.sort((a, b) -> a.optInt("points") != b.optInt("points")
                ? b.optInt("points") - a.optInt("points")
                : b.optInt("goal_difference") - a.optInt("goal_difference"));
        JSONArray results = new JSONArray().put(new JSONObject().put("team_id", "HEA").put("team_name", "Team")
                .put("played", "Pl").put("won", "W").put("drawn", "D").put("lost", "L")
                .put("goal_difference", "GD").put("points", "P").put("position", 0).put("display_position", 0));
        for (int i = 0; i < teams.size(); i++) {
            JSONObject team = teams.get(i);
            boolean tied = i > 0 && team.getInt("points") == teams.get(i - 1).getInt("points")
                    && team.getInt("goal_difference") == teams.get(i - 1).getInt("goal_difference");
            team.put("position", i + 1).put("display_position", tied ? teams.get(i - 1).getInt("display_position") : i + 1);
            results.put(team);
        }
        return new JSONObject().put("results", results);
    }

    private JSONObject version(Map<String, String> params) throws Exception {
        if (Integer.parseInt(params.get("version")) >= data.getInt("latest_version"))
            return error("no update");
        return new JSONObject().put("errors", JSONObject.NULL)
                .put("message", data.getString("update_message"))
                .put("link", data.getString("update_link"));
    }
}
