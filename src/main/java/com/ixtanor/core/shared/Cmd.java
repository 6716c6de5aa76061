/*
 * Integer command codes, one constant per operation, covering authentication, canvases and drafts,
 * POI search, sharing, ledgers and expenses, collaboration, invites, profile, reservations,
 * reminders, analytics, articles, trips and parking. Each name has a distinct value, so a code
 * maps back to exactly one constant. Values run from 1 to 98 and skip 67, 90 and 91.
 */
package com.ixtanor.core.shared;

public final class Cmd {
    public static final Cmd INSTANCE = new Cmd();
    /**
     * Authentication codes are 1 to 6 here, but more follow at 61 and 63 to 66, so a numeric range
     * check alone does not find every auth command.
     */
    public static final int AUTH_RESTORE = 1;
    public static final int AUTH_LOGIN_EMAIL = 2;
    public static final int AUTH_LOGIN_WECHAT = 3;
    public static final int AUTH_LOGIN_APPLE = 4;
    public static final int AUTH_LOGOUT = 5;
    public static final int AUTH_STATE = 6;
    /**
     * Canvas and draft codes fall between 7 and 22, mixed with star setting at 9 and the JALVENOR
     * codes 18 to 20; more canvas codes come later at 85, 89 and 92.
     */
    public static final int CANVAS_LIST = 7;
    public static final int CANVAS_LIST_CACHE = 8;
    public static final int STAR_SET = 9;
    public static final int CANVAS_READ_CACHE = 10;
    public static final int CANVAS_FETCH_DISPLAY = 11;
    public static final int CANVAS_FETCH_EDITABLE = 12;
    public static final int CANVAS_EDIT = 13;
    public static final int CANVAS_RENAME = 14;
    public static final int DRAFT_RETRY = 15;
    public static final int DRAFT_DISCARD = 16;
    public static final int CANVAS_FLUSH = 17;
    public static final int JALVENOR_SET_CURRENT = 18;
    public static final int JALVENOR_ARRIVE = 19;
    public static final int JALVENOR_UNDO = 20;
    public static final int CANVAS_SELECT_DAY = 21;
    public static final int CANVAS_REMOVE = 22;
    public static final int POI_SEARCH = 23;
    public static final int SHARE_CREATE = 24;
    public static final int PUBLIC_SHARE_FETCH = 25;
    public static final int SHARED_COPY = 26;
    public static final int LINK_PARSE = 27;
    public static final int MAP_ROUTE_BUILD = 28;
    public static final int POSTER_BUILD = 29;
    /**
     * Ledger, expense, category and budget codes fill 30 to 40 in one run; the ledger roster save
     * is at 60, and the ledger sync codes are at 78 and 79.
     */
    public static final int LEDGER_READ_CACHE = 30;
    public static final int LEDGER_FETCH = 31;
    public static final int EXPENSE_DRAFT_BEGIN = 32;
    public static final int EXPENSE_DRAFT_SET = 33;
    public static final int EXPENSE_DRAFT_RECOGNIZE = 34;
    public static final int EXPENSE_DRAFT_SUBMIT = 35;
    public static final int EXPENSE_DRAFT_DISCARD = 36;
    public static final int EXPENSE_DELETE = 37;
    public static final int CATEGORY_CREATE = 38;
    public static final int CATEGORY_ARCHIVE = 39;
    public static final int BUDGET_SET = 40;
    public static final int COLLAB_FETCH = 41;
    public static final int COLLAB_ACTION = 42;
    public static final int INVITE_CREATE = 43;
    public static final int INVITE_PREVIEW = 44;
    public static final int INVITE_JOIN = 45;
    public static final int PROFILE_FETCH = 46;
    public static final int PROFILE_UPDATE = 47;
    public static final int FEEDBACK_SUBMIT = 48;
    public static final int RESERVATION_TARGETS = 49;
    public static final int RESERVATION_QUERY = 50;
    public static final int REMINDER_LIST = 51;
    public static final int REMINDER_CANCEL = 52;
    public static final int REMINDER_SUBSCRIBE = 53;
    /**
     * Analytics codes are spread out: 54 to 56 here, then 62 and 74.
     */
    public static final int ANALYTICS_PAGE_VISIBLE = 54;
    public static final int ANALYTICS_FEATURE = 55;
    public static final int ANALYTICS_FLUSH = 56;
    public static final int CITY_PHOTO_THUMB_READ = 57;
    public static final int PROFILE_AVATAR_REFERENCE = 58;
    public static final int WEB_ACCESS_SESSION = 59;
    public static final int LEDGER_ROSTER_SAVE = 60;
    public static final int AUTH_NATIVE_CHALLENGE = 61;
    public static final int ANALYTICS_VIEW_RENDERED = 62;
    public static final int AUTH_VERIFY_EMAIL_BIND = 63;
    public static final int AUTH_MERGE_PREVIEW = 64;
    public static final int AUTH_MERGE_CONFIRM = 65;
    public static final int AUTH_BIND_WECHAT = 66;
    /**
     * Numbering jumps from 66 to 68, so 67 has no constant.
     */
    public static final int JALVENOR_ARTICLE_READ_CACHE = 68;
    public static final int JALVENOR_ARTICLE_FETCH = 69;
    public static final int JALVENOR_ARTICLE_LIST = 70;
    public static final int JALVENOR_ARTICLE_ASSET_READ = 71;
    public static final int ARTICLE_TRAVEL_CANDIDATES = 72;
    public static final int ARTICLE_MAKE_SAME = 73;
    public static final int ANALYTICS_APP_OPENED = 74;
    public static final int FLAG_SET_PERSISTED = 75;
    public static final int CITY_PHOTO_LARGE_READ = 76;
    /**
     * JALVENOR codes are scattered: 18 to 20, 68 to 71, 77, 80 and 82 to 84.
     */
    public static final int JALVENOR_MAP_READ = 77;
    public static final int LEDGER_SYNC_LOCAL = 78;
    public static final int LEDGER_OBSERVE_SYNC = 79;
    public static final int JALVENOR_OVERVIEW_MAP_READ = 80;
    public static final int VOICE_TRANSCRIBE = 81;
    public static final int JALVENOR_TRIP_LINKS = 82;
    public static final int JALVENOR_TRIP_LINK = 83;
    public static final int JALVENOR_TRIP_UNLINK = 84;
    public static final int TRIP_CANVAS_LIST = 85;
    public static final int TRIP_CREATE_START = 86;
    public static final int TRIP_CREATE_POLL = 87;
    public static final int TRIP_CREATE_CANCEL = 88;
    public static final int CANVAS_SOURCE_ARTICLE_OPEN = 89;
    /**
     * Numbering jumps from 89 to 92, so 90 and 91 have no constant.
     */
    public static final int CANVAS_FETCH_ROAD_TRANSLATIONS = 92;
    /**
     * Parking codes 93 to 96 form one consecutive run.
     */
    public static final int PARKING_GET = 93;
    public static final int PARKING_PUT = 94;
    public static final int PARKING_CLEAR = 95;
    public static final int PARKING_RESOLVE = 96;
    public static final int PLACE_SHARE_PREVIEW = 97;
    public static final int PLACE_SHARE_CREATE = 98;
    public static final int $stable = 0;

    private Cmd() {
    }
}
