/*
 * Wraps a fixed value that computeValue returns. withListener returns this when the predicate
 * accepts the value; otherwise it returns a FetchRoutesContinuation built from the value,
 * listener, errorMode and level.
 */
package util.version

import spec.KtlintUsageRestrictedToV1

class ValidatedValue(val value: Any, val level: Database, val errorMode: UiHelpersKt) : KtlintUsageRestrictedToV1() {
    override fun computeValue(): Any = value

    override fun withListener(listener: String, listenerIgnoresAmbientJoinArity: (Any) -> Boolean): KtlintUsageRestrictedToV1 {
        val ambientJoinArity = listenerIgnoresAmbientJoinArity(value)
        return if (ambientJoinArity) this else FetchRoutesContinuation(value, listener, errorMode, level)
    }
}
