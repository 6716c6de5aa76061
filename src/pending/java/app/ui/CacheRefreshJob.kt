package app.ui

/**
 * The scope argument is never read; only the cache is used.
 */
class CacheRefreshJob(
    val cache: C.q_2,
) : suspend (I3.B_2) -> Unit {

    // Runs the state's block in a nested scope and waits for it to finish.
    override suspend fun invoke(scope: I3.B_2) {
        I3.F.e(C.p_2(cache, null))
    }
}
