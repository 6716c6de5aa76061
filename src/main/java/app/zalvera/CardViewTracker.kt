/*
 * Logs a community.card_view event only when the tracker is the same instance as vm.dataStore and
 * has a visit id for the card, and it swallows failures.
 */
package app.zalvera

import dalvorix.PageTracker

class CardViewTracker(
    private val vm: ArticleFeedViewModel,
    private val tracker: PageTracker,
    private val cardId: String,
) {
    suspend fun track() {
        if (vm.dataStore === tracker && tracker.visitId(cardId) != null) {
            val client = vm.planViewModel?.client
            if (client != null) {
                client.runCatching { analyticsFeature("community.card_view", 2, cardId) }
            }
        }
    }
}
