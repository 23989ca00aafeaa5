/*
 * Holds the app's fixed values as static final fields: preference key strings, refresh and clear
 * intervals, request parameter names and values, service addresses, and the key strings named as
 * JSON tags for news, videos, photos, albums, fixtures and the league table. Nothing holds
 * instance state, so every value is shared by all readers and never changes at run time. Two
 * helpers turn short codes into display data: resourceID maps a three-letter team code to a
 * drawable resource id, and getMonth maps a two-digit month string to a three-letter month name.
 */
package com.garrotro.dynamoslive;

public class TAGS {

    /**
     * The leading newline puts this text on its own line when it follows other text; the address
     * inside it is a separate literal from SHARE_URL, so changing one does not update the other.
     */
    public static final String  SHARE_TEXT =
            "\nShared from the official Riverside United app http://share.club.example/app";
    public static final String SHARE_URL = "http://share.club.example/app";

    /**
     * The key strings below are plain text, so renaming this file name or any key makes reads go
     * to a different entry, and values saved under the old string are no longer found.
     */
    public final static String SHARED_PREFERENCE_FILE = "com.garrotro.dynamoslive.shared_pref";

    public final static String LAST_SHOW_MEMBERS_SHARED_PREFERENCE = "members_every";
    public final static String SHOW_MEMBERS_COUNT_SHARED_PREFERENCE = "members_count";
    public final static String LAST_FIXTURES_LOCAL_UPDATE_TIME_SHARED_PREFERENCE =
            "fixtures_local_update_time";
    public final static String LAST_LEAGUE_TABLE_LOCAL_UPDATE_TIME_SHARED_PREFERENCE =
            "league_table_local_update_time";
    public final static String LAST_VERSION_CHECK_LOCAL_UPDATE_TIME_SHARED_PREFERENCE =
            "version_check_last_update_time_local";

    /**
     * This key is kept apart from the local fixtures update key above, so the two times are stored
     * under different entries and cannot overwrite each other.
     */
    public final static String LAST_FIXTURE_SERVER_UPDATE_TIME_SHARED_PREFERENCE =
            "fixtures_server_refresh_time";

    public final static String NEWS_REFRESH_TIME_SHARED_PREFERENCE = "news_refresh_time";
    public final static String PHOTOS_REFRESH_TIME_SHARED_PREFERENCE = "photos_refresh_time";
    public final static String VIDEOS_REFRESH_TIME_SHARED_PREFERENCE = "videos_refresh_time";

    /**
     * Read as milliseconds, 10 * 60 * 1000 = 600,000 ms, which is 10 minutes; the trailing L makes
     * the arithmetic long, matching the field type without a cast.
     */
    public static final long UPDATE_LEAGUE_TABLE_EVERY = 10 * 60 * 1000L;
    public static final long UPDATE_FIXTURES_EVERY = 10 * 60 * 1000L;
    public static final long UPDATE_HOME_FIXTURES_EVERY = 10 * 60 * 1000L;
    public static final long UPDATE_HOME_LEAGUE_TABLE_EVERY = 10 * 60 * 1000L;

    /**
     * 1 * 100 * 1000 = 100,000 ms, which is 100 seconds, not a whole number of minutes like the
     * intervals above.
     */
    public static final long UPDATE_NEWS_EVERY = 1 * 100 * 1000L;
    public static final long UPDATE_PHOTOS_EVERY = 1 * 100 * 1000L;
    public static final long UPDATE_VIDEOS_EVERY = 1 * 100 * 1000L;



    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is 3 hours.
     */
    public static final long CLEAR_NEWS_EVERY = 3 * 60 * 60 * 1000L;
    public static final long CLEAR_PHOTOS_EVERY = 3 * 60 * 60 * 1000L;
    public static final long CLEAR_VIDEOS_EVERY = 3 * 60 * 60 * 1000L;

    /**
     * 20 * 60 * 60 * 1000 = 72,000,000 ms, which is 20 hours; the same value is used for the
     * members interval below.
     */
    public static final long UPDATE_VERSION_CHECK_EVERY = 20 * 60 * 60 * 1000L;
    public static final long SHOW_MEMBERS_EVERY = 20 * 60 * 60 * 1000L;
    public static final long MEMBERS_MAX_COUNT = 10L;

    /**
     * The news, video and photo tags hold the same key strings but are separate constants, so
     * changing one feed's field name leaves the other feeds untouched.
     */
    public final static String NEWS_ID_JSON_TAG = "itemid";
    public final static String NEWS_TITLE_JSON_TAG = "titletext";
    public final static String NEWS_LINK_JSON_TAG = "itemlink";
    public final static String NEWS_DATE_JSON_TAG = "createddatetime";
    public final static String NEWS_IMAGE_LINK_JSON_TAG = "imageurl";
    public final static String NEWS_DESCRIPTION_JSON_TAG = "descriptiontext";

    /**
     * These values are not JSON tags and match none of the server key strings above, so they
     * cannot be mixed up with reply fields.
     */
    public final static String NEWS_ID = "news_id";
    public final static String NEWS_LINK = "news_link";

    public final static String VIDEOS_ID_JSON_TAG = "itemid";
    public final static String VIDEOS_TITLE_JSON_TAG = "titletext";
    public final static String VIDEOS_LINK_JSON_TAG = "itemlink";
    public final static String VIDEOS_DATE_JSON_TAG = "createddatetime";
    public final static String VIDEOS_IMAGE_LINK_JSON_TAG = "imageurl";
    /**
     * JSON key lookup is exact and case-sensitive, so this mixed-case string must match the
     * reply's key character for character.
     */
    public final static String VIDEOS_YOUTUBE_LINK_JSON_TAG = "youtubeEmbeded";
    public final static String VIDEOS_DESCRIPTION_JSON_TAG = "descriptiontext";

    public final static String VIDEOS_ID = "videos_id";
    public final static String VIDEOS_IMAGE_LINK = "videos_image";

    public final static String PHOTOS_ID_JSON_TAG = "itemid";
    public final static String PHOTOS_TITLE_JSON_TAG = "titletext";
    public final static String PHOTOS_LINK_JSON_TAG = "itemlink";
    public final static String PHOTOS_DATE_JSON_TAG = "createddatetime";
    public final static String PHOTOS_IMAGE_LINK_JSON_TAG = "imageurl";

    public final static String PHOTOS_ID = "photos_id";



    public final static String TEAM_DELHI_DYNAMOS_FC = "del";

    public final static int NEWS_LOAD_MORE_DECISION_COUNT = 1;
    public final static int VIDEOS_LOAD_MORE_DECISION_COUNT = 1;
    public final static int PHOTOS_LOAD_MORE_DECISION_COUNT = 1;

    /**
     * Parameters come in pairs: each *_GET_PARAMETER_X constant holds a key and the matching
     * *_GET_PARAMETER_VALUE_X holds its value, all as strings, even the numeric ones, so both can
     * go straight into a request.
     */
    public final static String VIDEOS_GET_PARAMETER_TYPE = "type";
    public final static String VIDEOS_GET_PARAMETER_VALUE_TYPE = "media";
    public final static String VIDEOS_GET_PARAMETER_CATID = "catid";
    public final static String VIDEOS_GET_PARAMETER_VALUE_CATID = "7";
    public final static String VIDEOS_GET_PARAMETER_CATTYPE = "cattype";
    public final static String VIDEOS_GET_PARAMETER_VALUE_CATTYPE = "media";
    public final static String VIDEOS_GET_PARAMETER_SPID = "spid";
    public final static String VIDEOS_GET_PARAMETER_VALUE_SPID = "1";
    public final static String VIDEOS_GET_PARAMETER_PAGENUM = "pagenum";
    public final static String VIDEOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM = "1";
    public final static String VIDEOS_GET_PARAMETER_RECCOUNT = "reccount";
    public final static String VIDEOS_GET_PARAMETER_VALUE_RECCOUNT = "10";
    /**
     * Two record counts sit side by side: 20 under the page-one name and 10 under the plain name.
     */
    public final static String VIDEOS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT = "20";
    /**
     * Unlike the other all-lowercase parameter keys, this one is mixed case and must be sent
     * exactly as written.
     */
    public final static String VIDEOS_GET_PARAMETER_ITEM_ID = "ItemId";

    public final static String PHOTOS_GET_PARAMETER_CATID = "catid";
    public final static String PHOTOS_GET_PARAMETER_VALUE_CATID = "6";
    public final static String PHOTOS_GET_PARAMETER_CATTYPE = "cattype";
    public final static String PHOTOS_GET_PARAMETER_VALUE_CATTYPE = "photo";
    public final static String PHOTOS_GET_PARAMETER_SPID = "spid";
    public final static String PHOTOS_GET_PARAMETER_VALUE_SPID = "1";
    public final static String PHOTOS_GET_PARAMETER_PAGENUM = "pagenum";
    public final static String PHOTOS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM = "1";
    public final static String PHOTOS_GET_PARAMETER_RECCOUNT = "reccount";
    public final static String PHOTOS_GET_PARAMETER_VALUE_RECCOUNT = "10";
    public final static String PHOTOS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT = "20";

    public final static String NEWS_GET_PARAMETER_TYPE = "type";
    public final static String NEWS_GET_PARAMETER_VALUE_TYPE = "story";
    public final static String NEWS_GET_PARAMETER_CATID = "catid";
    /**
     * This is one string holding three ids separated by commas, sent as a single value, unlike the
     * single-id values for videos and photos.
     */
    public final static String NEWS_GET_PARAMETER_VALUE_CATID = "2,3,4";
    public final static String NEWS_GET_PARAMETER_CATTYPE = "cattype";
    public final static String NEWS_GET_PARAMETER_VALUE_CATTYPE = "story";
    public final static String NEWS_GET_PARAMETER_SPID = "spid";
    public final static String NEWS_GET_PARAMETER_VALUE_SPID = "1";
    public final static String NEWS_GET_PARAMETER_PAGENUM = "pagenum";
    public final static String NEWS_GET_PARAMETER_VALUE_DEFAULT_PAGENUM = "1";
    public final static String NEWS_GET_PARAMETER_RECCOUNT = "reccount";
    public final static String NEWS_GET_PARAMETER_VALUE_RECCOUNT = "10";
    public final static String NEWS_GET_PARAMETER_VALUE_PAGE_ONE_RECCOUNT = "20";
    public final static String NEWS_GET_PARAMETER_ITEM_ID = "ItemId";

    /**
     * All three feeds use the same key strings: lists sit under "items" and payloads under "data".
     */
    public final static String PHOTOS_ITEMS_ARRAY_JSON_TAG = "items";
    public final static String VIDEOS_ITEMS_ARRAY_JSON_TAG = "items";
    public final static String NEWS_ITEMS_ARRAY_JSON_TAG = "items";
    public final static String NEWS_DATA_JSON_TAG = "data";
    public final static String VIDEOS_DATA_JSON_TAG = "data";
    public final static String PHOTOS_DATA_JSON_TAG = "data";
    public final static String VIDEOS_MEDIA_JSON_TAG = "media";
    public final static String ALBUM_ITEMS_ARRAY_JSON_TAG = "items";
    public final static String ALBUM_GALLERY_JSON_TAG = "gallery";
    public final static String ALBUM_IMAGE_URL_JSON_TAG = "ImgURL";
    public final static String ALBUM_TOTAL_IMAGES_JSON_TAG = "totalimages";
    public final static String ALBUM_IMAGE_URLS_ARRAY_JSON_TAG = "imgurls";
    public final static String ALBUM_RESOLUTION_ID_JSON_TAG = "ResolutionId";
    /**
     * The + joins literals at compile time, so the value is one unbroken address; the three detail
     * constants hold equal strings.
     */
    public final static String VIDEOS_ARTICLE_URL = "http://www.club" +
            ".example/api/GetDetail.aspx";
    public final static String NEWS_ARTICLE_URL = "http://www.club" +
            ".example/api/GetDetail.aspx";
    public final static String ALBUM_URL = "http://www.club" +
            ".example/api/GetDetail.aspx";
    /**
     * The three list constants are equal strings, so anything that tells the feeds apart has to
     * come from the parameters sent with the request.
     */
    public final static String NEWS_LIST_URL = "http://www.club" +
            ".example/api/LoadMoreData" +
            ".aspx";
    public final static String VIDEOS_LIST_URL = "http://www.club" +
            ".example/api/LoadMoreData.aspx";
    public final static String PHOTOS_LIST_URL = "http://www.club" +
            ".example/api/LoadMoreData.aspx";
    public final static String NEWS_ARTICLE_TITLE_JSON_TAG = "title";
    public final static String NEWS_ARTICLE_INTRO_TEXT_JSON_TAG = "introtext";
    public final static String NEWS_ARTICLE_FULL_TEXT_JSON_TAG = "fulltext";
    public final static String NEWS_ARTICLE_IMAGE_URL_JSON_TAG = "imageurl";
    /**
     * Both image bases end with a slash, so a relative path such as "a.png" can be appended
     * directly to give base + "a.png" without adding another separator.
     */
    public final static String NEWS_ARTICLE_IMAGES_URL = "http://www.club.example/img/";
    public final static String ALBUM_IMAGES_URL = "http://www.club.example/img/";
    public final static String NEWS_ARTICLE_CREATE_DATE_TIME_JSON_TAG = "stringcreateddatetime";
    public final static String ALBUM_GET_PARAMETER_TYPE = "type";
    public final static String ALBUM_GET_PARAMETER_VALUE_TYPE = "photo";
    public final static String ALBUM_GET_PARAMETER_ITEM_ID = "ItemId";
    public final static int ALBUM_IMAGE_RESOLUTION_ID_VALUE = 66;

    //The official app website banner url
    public final static String BANNER_URL = "http://www.club.example/membership";

    //The official version check url
    public final static String VERSION_CHECK_URL = "http://api.club.example/index/m_check_version/";
    public final static String VERSION_HTTP_PARAMETER = "version";
    public final static String APP_VERSION = "1";

    //The official app website popup url
    public final static String POPUP_URL = "http://www.club.example/membership";

    //The official fixtures url
    public final static String FIXTURES_LIST_URL = "http://api.club.example/index/m_get_fixtures/";
    public final static String FIXTURES_HTTP_PARAMETER_TIME = "time_string";

    //The teams data url
    public final static String LEAGUE_TABLE_URL = "http://api.club.example/index/m_get_league_table/";

    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String APP_SECRET_HTTP_PARAMETER = "secret_key";

    public static final int TOTAL_FORM_ENTRIES = 8;
    public static final int TOP = 1;
    public static final int BOTTOM = 2;

    public final static String LEAGUE_TABLE_POSITION_JSON_OBJECT = "position";
    public final static String LEAGUE_TABLE_DISPLAY_POSITION_JSON_OBJECT = "display_position";
    public final static String LEAGUE_TABLE_TEAM_ID_JSON_OBJECT = "team_id";
    public final static String LEAGUE_TABLE_TEAM_NAME_JSON_OBJECT = "team_name";
    public final static String LEAGUE_TABLE_PLAYED_JSON_OBJECT = "played";
    public final static String LEAGUE_TABLE_WON_JSON_OBJECT = "won";
    public final static String LEAGUE_TABLE_DRAWN_JSON_OBJECT = "drawn";
    public final static String LEAGUE_TABLE_LOST_JSON_OBJECT = "lost";
    public final static String LEAGUE_TABLE_POINTS_JSON_OBJECT = "points";
    public final static String LEAGUE_TABLE_GOAL_DIFFERENCE_JSON_OBJECT = "goal_difference";
    public final static String LEAGUE_TABLE_RESULTS_JSON_ARRAY = "results";

    /**
     * Fixtures use the same "results" key string as the league table, though through a separate
     * constant.
     */
    public final static String FIXTURES_RESULTS_JSON_ARRAY = "results";
    public final static String FIXTURES_TIME_JSON_OBJECT = "time";
    public final static String FIXTURES_MATCH_DATE_JSON_OBJECT = "match_date";
    public final static String FIXTURES_MATCH_DAY_JSON_OBJECT = "match_day";
    public final static String FIXTURES_FIXTURE_ID_JSON_OBJECT = "fixture_id";
    public final static String FIXTURES_MATCH_TIME_JSON_OBJECT = "match_time";
    public final static String FIXTURES_HOME_TEAM_ID_JSON_OBJECT = "home_team_id";
    public final static String FIXTURES_AWAY_TEAM_ID_JSON_OBJECT = "away_team_id";
    public final static String FIXTURES_AWAY_TEAM_NAME_JSON_OBJECT = "away_team_name";
    public final static String FIXTURES_HOME_TEAM_NAME_JSON_OBJECT = "home_team_name";
    public final static String FIXTURES_VENUE_JSON_OBJECT = "venue";
    public final static String FIXTURES_SCORE_LINE_JSON_OBJECT = "score_line";
    public final static String FIXTURES_FORM_CHARACTER_JSON_OBJECT = "form_character";
    public final static String FIXTURES_IS_LIVE_JSON_OBJECT = "is_live";
    public final static String FIXTURES_LIVE_TEXT_JSON_OBJECT = "live_text";
    public final static String FIXTURES_BOOK_TICKETS_JSON_OBJECT = "tickets_link";
    public final static String FIXTURES_MATCH_CENTER_JSON_OBJECT = "match_centre_link";
    public final static String FIXTURES_IS_ACTIVE_JSON_OBJECT = "is_active";

    /**
     * These keys are not tied to one feed; they name generic reply fields for errors, a message
     * and a link.
     */
    public final static String ERRORS_JSON_ARRAY = "errors";
    public final static String MESSAGE_JSON_OBJECT = "message";
    public final static String LINK_JSON_OBJECT = "link";

    public static final String HTTP_POST_REQUEST = "post";
    public static final String HTTP_GET_REQUEST = "get";
    public static final String HTTP_REQUEST_ERROR = "Error-MostlyWithNetwork";
    public static final String HTTP_REQUEST_CANCELLED = "Cancelled";


    /**
     * Tests the code against each known team code in turn with equalsIgnoreCase, so "GOA" and
     * "goa" both give R.drawable.goa; a code matching none, such as "xyz", falls through to
     * R.drawable.default_logo. teamID must be non-null, because equalsIgnoreCase is called on it.
     * Both helpers have no access modifier, so only classes in this package can call them.
     */
    static int resourceID (String teamID) {
        return teamID.equalsIgnoreCase("del") ? R.drawable.del
                : teamID.equalsIgnoreCase("che") ? R.drawable.che
                : teamID.equalsIgnoreCase("goa") ? R.drawable.goa
                : teamID.equalsIgnoreCase("ker") ? R.drawable.ker
                : teamID.equalsIgnoreCase("kol") ? R.drawable.kol
                : teamID.equalsIgnoreCase("pun") ? R.drawable.pun
                : teamID.equalsIgnoreCase("neu") ? R.drawable.neu
                : teamID.equalsIgnoreCase("mum") ? R.drawable.mum
                : R.drawable.default_logo;

    }

    /**
     * Only the exact two-digit strings "01" to "12" are translated: "07" becomes "Jul", while "7",
     * "13" or "" match no case and come back unchanged. A null argument throws
     * NullPointerException, because switch on a String calls hashCode on it.
     */
    static String getMonth(String month) {
        switch ( month ) {

            case "01" : {
                month = "Jan";
                break;
            }
            case "02" : {
                month = "Feb";
                break;
            }
            case "03" : {
                month = "Mar";
                break;
            }
            case "04" : {
                month = "Apr";
                break;
            }
            case "05" : {
                month = "May";
                break;
            }
            case "06" : {
                month = "Jun";
                break;
            }

            case "07" : {
                month = "Jul";
                break;
            }

            case "08" : {
                month = "Aug";
                break;
            }

            case "09" : {
                month = "Sep";
                break;
            }

            case "10" : {
                month = "Oct";
                break;
            }

            case "11" : {
                month = "Nov";
                break;
            }

            case "12" : {
                month = "Dec";
                break;
            }

        }

        // The parameter itself is overwritten with the result, so unmatched input is returned
        // exactly as it was passed in.
        return month;
    }

}
