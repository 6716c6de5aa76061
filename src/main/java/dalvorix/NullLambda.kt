/*
 * A private zero-argument function object whose invocation always returns null.
 */
package dalvorix

private class NullLambda : () -> Any?{
    override fun invoke(): Any? {
        return null
    }
}
