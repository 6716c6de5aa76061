/*
 * Steps the editor's participant count down by one for variant 0 and up by one for any other
 * variant, reading the current count and writing it back. No range is checked here.
 */
package app.expense.ui

/**
 * Lowers (variant 0) or raises the participant count by one.
 */
class PartyCountStepper(
    @JvmField val sortedCategories: RosterEditor,
    @JvmField val canCategory: Int,
) : () -> Unit {
    override fun invoke() {
        when (canCategory) {
            0 -> {
                val party = sortedCategories
                party.setParticipantCount(party.getParticipantCount() - 1)
                return Unit
            }
            else -> {
                val party = sortedCategories
                party.setParticipantCount(party.getParticipantCount() + 1)
                return Unit
            }
        }
    }
}
