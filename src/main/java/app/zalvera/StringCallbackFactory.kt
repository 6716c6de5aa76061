package app.zalvera

/** String callbacks — index 0 = no-op, index 1 = retires the given transition. */
internal class StringCallbackFactory private constructor(private val index: Int) : (String, PreviewState?) -> Unit {
    override fun invoke(text: String, transition: PreviewState?) {
        // The text is ignored in both cases, and a null transition is a no-op.
        when (index) { 0 -> {} else -> transition?.retire() }
    }
    companion object {
        /**
         * The private constructor limits instances to these two.
         */
        val shareTextNoop = StringCallbackFactory(0); val cancel = StringCallbackFactory(1)
    }
}
