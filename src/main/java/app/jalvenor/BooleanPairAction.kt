/*
 * Packs two fixed flags with an action so it can be called later without any arguments.
 */
package app.jalvenor

class BooleanPairAction(
    private val action: (Boolean, Boolean) -> Unit,
    private val showTitle: Boolean,
    private val showSubtitle: Boolean,
) : () -> Unit {
    override fun invoke() {
        action(showTitle, showSubtitle)
    }
}
