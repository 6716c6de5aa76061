package app.expense.ui

/**
 * Lowers (variant 0) or raises the participant count by one.
 */
class PartyCountStepper(
    @JvmField val sortedCategories: PartyFormModel,
    @JvmField val canCategory: Int,
) : kotlin.jvm.internal.m_2(0), z3.a_2 {
    /**
     * No bound is checked here, so a count of 0 passes -1 to setParticipantCount. Any variant but
     * 0 raises the count.
     */
    override fun invoke(): Any {
        when (canCategory) {
            0 -> {
                val party = sortedCategories
                party.setParticipantCount(party.participantCount() - 1)
                return Unit
            }
            else -> {
                val party = sortedCategories
                party.setParticipantCount(party.participantCount() + 1)
                return Unit
            }
        }
    }
}
