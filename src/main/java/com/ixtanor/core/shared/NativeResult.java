/*
 * Result holder that has one public field for each possible payload. The int field kind is a tag,
 * error carries failure details, and the remaining fields hold typed objects, raw bytes, a
 * transcript string and a numeric analytics receipt. Until they are set, object fields are null
 * and numeric fields are 0, as Java defaults require. A reader should therefore check kind or
 * error before it uses a payload field.
 */
package com.ixtanor.core.shared;

public final class NativeResult {
    public int kind;
    public CoreErrorInfo error;
    /**
     * Because this is a primitive long, an unset receipt reads as 0 and never as null.
     */
    public long analyticsReceipt;
    public XpSession session;
    public XpBinding binding;
    public XpNativeChallenge nativeChallenge;
    public XpWebAccessSession webAccessSession;
    public XpFeedback feedback;
    public XpLink link;
    public XpProfile profile;
    public XpPoster poster;
    public XpMapRequest mapRequest;
    public XpShare share;
    public XpSharedCopy sharedCopy;
    public XpPoiSearch poiSearch;
    public XpCanvas canvas;
    public XpCanvasList canvasList;
    public XpLedger ledger;
    public XpExpenseDraft expenseDraft;
    public XpCollab collab;
    public XpInvite invite;
    public XpInvitePreview invitePreview;
    public XpJoin join;
    public XpReservationTargets reservationTargets;
    public XpReservations reservations;
    public XpReminders reminders;
    public byte[] elnoTraBytes;
    public String voiceTranscript;
    public XpJalvenorTripLinks jalvenorTripLinks;
    public XpTripCreation tripCreation;
    public XpJalvenorMap jalvenorMap;
    public XpJalvenorOverviewMap jalvenorOverviewMap;
    public XpArticleList articleList;
    public XpArticleReading article;
    public XpArticleAssetBytes articleAsset;
    public XpArticleTravelCandidates travelCandidates;
    public XpArticleMakeSame makeSame;
    public XpMergePreview mergePreview;
    public XpParkingState parking;
    public XpPlaceSharePreview placeSharePreview;
    public static final int $stable = 8;
}
