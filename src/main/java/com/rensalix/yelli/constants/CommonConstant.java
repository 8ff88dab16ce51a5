/*
 * Holds app-wide constants: flags, profile field IDs kept as strings, keys named after themselves,
 * cache sizes and every backend endpoint URL. The endpoint URLs are built once, when the class
 * loads. The host comes from a system property, the service path is appended to it, and each
 * method name is appended to that. Most fields are static final, but a few at the end are mutable
 * statics that any code can reassign.
 */
package com.rensalix.yelli.constants;

/*
 * CommonConstant contains the constants used across the application
 */

public class CommonConstant {

    /**
     * Static final booleans and strings with literal values are compile-time constants, so their
     * values are copied into every class that reads them. Changing one means rebuilding those
     * classes, not just this one.
     */
    public static final boolean useLivePosition = true;

    public final static boolean isDev = false;

    public final static String FACEBOOK_AUTH_TYPE = "1";

    public final static String METHOD_POST = "POST";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // ANDROID DEVICE TYPE
    public final static String ANDROID_DEVICE_TYPE = "2";

    /**
     * Book IDs rise with the book number (55 to 57), while movie IDs fall (movie 1 is 60, movie 3
     * is 58). Neither set can be derived from the other by arithmetic.
     */
    public final static String RELATIONSHIP_STATUS_ID = "1";
    public final static String HEIGHT_ID = "10";
    public final static String ETHNICITY_ID = "2";
    public final static String ABOUT_ME_ID = "39";

    public static final String ROLE_MODELS_ID = "48";
    public static final String HOBBIES_ID = "49";
    public static final String EDUCATION_AND_HONORS_ID = "50";
    public static final String RELIGIOUS_VIEW_ID = "51";
    public static final String RELIGIOUS_LEVEL_ID = "52";

    public static final String FAVORITE_QUOTE_ID = "54";

    public static final String FAVORITE_BOOK_1_ID = "55";
    public static final String FAVORITE_BOOK_2_ID = "56";
    public static final String FAVORITE_BOOK_3_ID = "57";

    public static final String FAVORITE_MOVIE_1_ID = "60";
    public static final String FAVORITE_MOVIE_2_ID = "59";
    public static final String FAVORITE_MOVIE_3_ID = "58";

    public static final String MY_SPOUSE_ID = "61";

    public static final int MAX_CHARACTERS_DESC = 500;

    /**
     * Each key's value is its own name, which keeps the keys distinct from one another.
     */
    public static final String ALBUM_ID = "ALBUM_ID";
    public static final String ALBUM_NAME = "ALBUM_NAME";

    public static final String FRIEND_FACEBOOK_ID = "FRIEND_FACEBOOK_ID";

    public static final String CHECK_FOR_PUSH_OR_NOT = "CHECK_FOR_PUSH_OR_NOT";

    public static final String IGNORE_FINISH_MESSAGE = "IGNORE_FINISH_MESSAGE";

    /**
     * The heap limit is read once, at class load, and the long from maxMemory is cast to int. With
     * a 268435456-byte limit, the memory cache gets a quarter of it, 67108864 bytes. The disk
     * cache size below is fixed and does not scale with the heap.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();

    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

    public static final int MAX_DISK_CACHE_SIZE = 82493440;

    public static final String FINISH_ACTIVITIES = "FINISH_ACTIVITIES";

    /**
     * Static initializers run in textual order, so this block must stay above ENDPOINT_SERVICE. If
     * it were moved below, the service path would be built before the property is read.
     */
    private static String ENDPOINT_HOST_URL = "";
    static {
        // The backend host is a setting (system property yelli.host); runs and tests point it at
        // the backend replacement on this machine.
        ENDPOINT_HOST_URL = System.getProperty("yelli.host", "http://api.service.example/");

    }

    /**
     * Nothing inserts a slash, so the host value must end with "/". For example, LOGIN_ENDPOINT
     * ends in web-services.php/login. Because the URLs are computed once, setting the property
     * after the class has loaded does not change them.
     */
    private static String ENDPOINT_SERVICE = ENDPOINT_HOST_URL + "web-services.php/";

    // Get edit extended profile url
    public static final String GET_EDIT_EXTENDED_PROFILE_ENDPOINT = ENDPOINT_SERVICE + "getEditExtendedProfile";

    // Get extended profile url
    public static final String GET_EXTENDED_PROFILE_ENDPOINT = ENDPOINT_SERVICE + "getExtendedUserProfile";

    // Get flag url
    public static final String GET_FLAG_ENDPOINT = ENDPOINT_SERVICE + "getFlag";

    // Edit extended profile url
    public static final String EDIT_EXTENDED_PROFILE_ENDPOINT = ENDPOINT_SERVICE + "editExtendedProfile";

    public static final String LOGIN_ENDPOINT = ENDPOINT_SERVICE + "login";

    public static final String TODAYS_MATCHES_ENDPOINT = ENDPOINT_SERVICE + "findMatches";

    public static final String MY_MATCHES_ENDPOINT = ENDPOINT_SERVICE + "getProfileMatches";

    public static final String DELETE_MATCH_ENDPOINT = ENDPOINT_SERVICE + "deleteMatch";

    public static final String FETCH_PROFILE_ENDPOINT = ENDPOINT_SERVICE + "getProfile";

    public static final String EDIT_PROFILE_ENDPOINT = ENDPOINT_SERVICE + "editProfile";

    public static final String UPLOAD_PROFILE_IMAGE_ENDPOINT = ENDPOINT_SERVICE + "uploadImage";

    public static final String DELETE_PROFILE_IMAGE_ENDPOINT = ENDPOINT_SERVICE + "deleteImage";

    public static final String UPDATE_TOKEN_ENDPOINT = ENDPOINT_SERVICE + "updateSession";

    public static final String UPDATE_LOCATION_ENDPOINT = ENDPOINT_SERVICE + "updateLocation";

    public static final String LOGOUT_ENDPOINT = ENDPOINT_SERVICE + "logout";

    public static final String DEACTIVATE_ACCOUNT_ENDPOINT = ENDPOINT_SERVICE + "deactivateAccount";

    public static final String UPDATE_ACCOUNT_SETTING_ENDPOINT = ENDPOINT_SERVICE + "updatePreferences";

    public static final String GET_ACCOUNT_SETTINGS_ENDPOINT = ENDPOINT_SERVICE + "getPreferences";

    public static final String LIKE_DISLIKE_ENDPOINT = ENDPOINT_SERVICE + "inviteAction";

    public static final String GET_ACCOUNT_STATUS_ENDPOINT = ENDPOINT_SERVICE + "getAccountStatus";

    public static final String REPORT_USER_ENDPOINT = ENDPOINT_SERVICE + "reportUser";

    public static final String BLOCK_MATCH_ENDPOINT = ENDPOINT_SERVICE + "blockUser";

    public static final String SEND_CHAT_MESSAGE_ENDPOINT = ENDPOINT_SERVICE + "sendMessage";

    public static final String GET_CHAT_HISTORY_ENDPOINT = ENDPOINT_SERVICE + "getChatHistory";

    public static final String GET_CHAT_MESSAGE_ENDPOINT = ENDPOINT_SERVICE + "getChatMessage";

    public static final String SET_CHAT_MESSAGE_READ_ENDPOINT = ENDPOINT_SERVICE + "setChatMessageRead";

    /**
     * These fields are not final, so their values are read at run time. Any reassignment changes
     * them for the whole app.
     */
    public static String IS_FROM_CHAT_SCREEN = "IS_FROM_CHAT_SCREEN";

    public static String LIKED = "1";

    public static String DISLIKED = "2";

    public static String PUSH_NOTIFICATION_ACTION = "com.rensalix.yelli.notificationservice.push";

    public static String PROPERTY_REG_ID = "REGISTRATION_ID";

    public static String PROPERTY_APP_VERSION = "APP_VERSION";

    public static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

}
