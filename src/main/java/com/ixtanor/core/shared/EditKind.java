/*
 * Integer codes 1 to 14 for kinds of edit: memo, duration, start minutes and date, day city,
 * moving to an index or day, transport mode, adding or removing a POI, inserting a day or removing
 * an empty one, and two RB activity fields.
 */
package com.ixtanor.core.shared;

public final class EditKind {
    public static final EditKind INSTANCE = new EditKind();
    public static final int MEMO = 1;
    public static final int DURATION = 2;
    public static final int START_MINUTES = 3;
    public static final int START_DATE = 4;
    public static final int DAY_CITY = 5;
    /**
     * MOVE_TO_INDEX and MOVE_TO_DAY are separate codes, so a move within a day and a move across
     * days are distinct edit kinds.
     */
    public static final int MOVE_TO_INDEX = 6;
    public static final int MOVE_TO_DAY = 7;
    public static final int TRANSPORT_MODE = 8;
    public static final int ADD_POI = 9;
    public static final int INSERT_DAY_AFTER = 10;
    public static final int REMOVE_EMPTY_DAY = 11;
    public static final int REMOVE_POI = 12;
    public static final int RB_ACTIVITY_MEMO = 13;
    public static final int RB_ACTIVITY_DURATION = 14;
    public static final int $stable = 0;

    private EditKind() {
    }
}
