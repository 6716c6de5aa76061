/*
 * Calls onTrue only when the condition returns true at the moment run executes.
 */
package app.expense.ui

class ConditionalActionJob(
    private val condition: ConditionProvider,
    private val onTrue: ActionCallback2
) {
    suspend fun run() {
        if (condition.invoke()) onTrue.invoke()
    }
}
