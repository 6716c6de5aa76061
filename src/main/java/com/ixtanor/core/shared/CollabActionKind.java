/*
 * Integer codes 1 to 12 for collaboration actions: signing up and cancelling, check-in and its
 * configuration, proposing, adopting or dismissing, approving or rejecting, changing a member's
 * role, removing a member and setting the join mode.
 */
package com.ixtanor.core.shared;

public final class CollabActionKind {
    public static final CollabActionKind INSTANCE = new CollabActionKind();
    public static final int SIGNUP = 1;
    public static final int CANCEL_SIGNUP = 2;
    public static final int CHECKIN = 3;
    public static final int PROPOSE = 4;
    public static final int ADOPT = 5;
    public static final int DISMISS = 6;
    public static final int APPROVE = 7;
    public static final int REJECT = 8;
    public static final int CHANGE_ROLE = 9;
    public static final int REMOVE_MEMBER = 10;
    public static final int CHECKIN_CONFIG = 11;
    public static final int SET_JOIN_MODE = 12;
    public static final int $stable = 0;

    private CollabActionKind() {
    }
}
