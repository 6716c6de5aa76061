package app.expense.ui

/**
 * Renames (variant 0) or toggles the matching party entry while the party form is idle.
 */
class PartyUpdateAction(
    @JvmField val mainAxisArrangement: PartyFormModel,
    @JvmField val editor: PartyEntry,
    @JvmField val toolbar: Int,
) : kotlin.jvm.internal.m_2(1), z3.c_2 {
    override fun invoke(o: Any?): Any {
        when (toolbar) {
            0 -> {
                val text = o as String
                val entry = editor
                val party = mainAxisArrangement
                val key = entry.key
                // Edits are dropped while the party is saving or busy.
                if (!party.isSaving() && !party.isBusy()) {
                    // Every entry with a matching key gets the new text, and all others are kept
                    // as they are.
                    val edited = party.entries().map {
                        if (it.key == key) PartyEntry.copy(it, text, false, 0, 123) else it
                    }
                    party.setEntries(edited)
                    // Renaming in any party kind other than 1 sets mode to 3.
                    if (party.partyKind() != 1) {
                        party.mode.value = 3
                    }
                }
                return Unit
            }
            else -> {
                val checked = o as Boolean
                val entry = editor
                val party = mainAxisArrangement
                val key = entry.key
                if (!party.isSaving() && !party.isBusy()) {
                    val edited = party.entries().map {
                        // Locked entries keep their checked state even when the key matches.
                        if (it.key == key && !it.locked) PartyEntry.copy(it, null, checked, 0, 119) else it
                    }
                    party.setEntries(edited)
                }
                return Unit
            }
        }
    }
}
