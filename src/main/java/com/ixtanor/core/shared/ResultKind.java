/*
 * Numbers result kinds with plain int codes that run without gaps from 1 to 39, each code used
 * once. 0 is left unassigned, so a zero int matches no kind. A new kind should take the next free
 * code, 40, so existing values keep their meaning.
 */
package com.ixtanor.core.shared;

/** Discrete result kind constants. */
public final class ResultKind {
  public static final int $stable = 0;

  public static final ResultKind INSTANCE = new ResultKind();

  public static final int ERROR = 1;

  public static final int CANCELLED = 2;

  public static final int VOID = 3;

  /**
   * Several names from here on match classes in this package, such as CANVAS_LIST with
   * XpCanvasList, LEDGER with XpLedger and BINDING with XpBinding.
   */
  public static final int SESSION = 4;

  public static final int CANVAS_LIST = 5;

  public static final int CANVAS = 6;

  public static final int POI_SEARCH = 7;

  public static final int SHARE = 8;

  public static final int SHARED_COPY = 9;

  public static final int LINK = 10;

  public static final int MAP_REQUEST = 11;

  public static final int POSTER = 12;

  public static final int LEDGER = 13;

  public static final int EXPENSE_DRAFT = 14;

  public static final int COLLAB = 15;

  public static final int INVITE = 16;

  public static final int INVITE_PREVIEW = 17;

  public static final int JOIN = 18;

  public static final int PROFILE = 19;

  public static final int FEEDBACK = 20;

  public static final int RESERVATIONS = 21;

  public static final int REMINDERS = 22;

  public static final int RESERVATION_TARGETS = 23;

  public static final int CITY_PHOTO_BYTES = 24;

  public static final int WEB_ACCESS_SESSION = 25;

  public static final int NATIVE_CHALLENGE = 26;

  public static final int ANALYTICS_ATTEMPT = 27;

  public static final int BINDING = 28;

  public static final int MERGE_PREVIEW = 29;

  /**
   * Codes 30 to 36 hold the Jalvenor and article kinds, with VOICE_TRANSCRIPT placed between them.
   */
  public static final int JALVENOR_ARTICLE = 30;

  public static final int JALVENOR_ARTICLE_LIST = 31;

  public static final int JALVENOR_ARTICLE_ASSET_BYTES = 32;

  public static final int ARTICLE_TRAVEL_CANDIDATES = 33;

  public static final int ARTICLE_MAKE_SAME = 34;

  public static final int JALVENOR_MAP = 35;

  public static final int JALVENOR_OVERVIEW_MAP = 36;

  public static final int VOICE_TRANSCRIPT = 37;

  public static final int JALVENOR_TRIP_LINKS = 38;

  /**
   * Highest code in use, so the next new kind takes 40.
   */
  public static final int TRIP_CREATION = 39;

  private ResultKind() {}
}
