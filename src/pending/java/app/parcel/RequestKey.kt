/*
 * Pairs a key string with string extras, and equality and hashing use both. writeToParcel writes
 * the key, the entry count, then each key and value in map iteration order, and the CREATOR must
 * read them back in that order.
 */
package app.parcel

import app.creator.KeyCreator
import android.os.Parcel
import android.os.Parcelable

public class RequestKey(
    public val key: String,
    public val extras: Map<String, String>,
) : Parcelable {
    public override fun describeContents(): Int = 0

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is RequestKey && key == other.key && extras == other.extras
    }

    public override fun hashCode(): Int = key.hashCode() * 31 + extras.hashCode()

    public override fun toString(): String = "Key(key=$key, extras=$extras)"

    public override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeString(key)
        // The count tells a reader how many string pairs follow.
        dest.writeInt(extras.size)
        extras.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<RequestKey> = KeyCreator(3)
    }
}
