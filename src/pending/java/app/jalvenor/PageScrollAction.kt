/*
 * Scrolls a pager to a page clamped into range.
 */
package app.jalvenor

internal suspend fun PageScrollAction(
    pager: JalvenorState,
    targetPage: Int,
    pageCount: Int,
) {
    // With pageCount 5, a target of 7 becomes 4 and -2 becomes 0; a pageCount below 1 makes
    // coerceIn throw.
    pager.scrollToPage(targetPage.coerceIn(0, pageCount - 1))
}
