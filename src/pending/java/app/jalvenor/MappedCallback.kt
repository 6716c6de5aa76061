/*
 * Adapts a single-argument transform to several value shapes chosen by kind. Kinds 0, 2, 3 and the
 * default read the low 32 bits of a PackedSize as an int and pass it to transform. Kind 1 wraps an
 * IdSet in a FetchRoutesContinuation with a fresh id.
 */
package app.jalvenor

import kotlin.jvm.internal.Lambda

class MappedCallback(
    val kind: Int,
    val transform: Function1<Any?, Any?>,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // The low 32 bits hold the height.
                val height = ((value as PackedSize).packedValue and 0xffffffffL).toInt()
                // Kind 0 discards the transform's result and returns Unit.
                transform.invoke(height)
            }
            1 -> {
                val invalid = value as IdSet
                val id: Int
                synchronized(SemanticsCallbacks.lock) {
                    // The shared counter is read and incremented under SemanticsCallbacks.lock, so
                    // concurrent calls get distinct ids.
                    id = SemanticsCallbacks.counter++
                }
                return FetchRoutesContinuation(id, invalid, transform)
            }
            2 -> {
                val encoded = (value as PackedSize).packedValue
                val height = (encoded and 0xffffffffL).toInt()
                // Keeps the upper 32 bits and pairs them with the transformed height; transform
                // must return a Number or the cast throws.
                val transformed = LayoutHelpers.packIntPair((encoded shr 32).toInt(), (transform.invoke(height) as Number).toInt())
                return PackedSize(transformed)
            }
            3 -> {
                val upper = (value as PackedSize).packedValue
                val height = (upper and 0xffffffffL).toInt()
                val result = LayoutHelpers.packIntPair((upper shr 32).toInt(), (transform.invoke(height) as Number).toInt())
                return PackedSize(result)
            }
            else -> {
                val height = ((value as PackedSize).packedValue and 0xffffffffL).toInt()
                val result = ScreenComposablesKt.packTwoInts(0, (transform.invoke(height) as Number).toInt())
                return PackedOffset(result)
            }
        }
        return Unit
    }
}
