package cards

import app.zalvera.Card

/**
 * The day-selector card that leads the card list; it stays as the overview.
 */
fun selectorCards(overview: Card): List<Card> = listOf(overview)
