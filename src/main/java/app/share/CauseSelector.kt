/*
 * Function object that returns a throwable's cause, or null when none is set.
 */
package app.share

private object CauseSelector : (Throwable) -> Throwable? {
    override fun invoke(t: Throwable): Throwable? = t.cause
}
