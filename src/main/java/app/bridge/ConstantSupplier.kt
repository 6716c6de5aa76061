/*
 * Zero-argument function objects that return fixed values: kind 0 and any unlisted kind yield
 * null, and kind 1 yields 0L.
 */
package app.bridge

class ConstantSupplier private constructor(private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (this.kind) {
            0 -> null;
            1 -> 0L;
            else -> null;
        };
    };

    companion object {
        @JvmField
        val NULL_SUPPLIER = ConstantSupplier(0);
        @JvmField
        val ZERO_SUPPLIER = ConstantSupplier(1);
        @JvmField
        val UNSET_SUPPLIER = ConstantSupplier(2);
    };

}
