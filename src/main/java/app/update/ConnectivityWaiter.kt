/*
 * Calling an instance asks the owning ExpenseViewModel to refresh, passing true.
 */
package app.update

class ConnectivityWaiter(
    private val owner: ExpenseViewModel,
) {
    suspend operator fun invoke() {
        owner.refresh(true)
    }
}
