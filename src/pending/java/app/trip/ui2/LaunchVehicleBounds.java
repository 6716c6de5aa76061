/*
 * Immutable rectangle of four floats: left, top, width and height. Equality, hashing and text are
 * all built from these four values in that order.
 */
package app.trip.ui2;

import app.util.HashUtils;

public final class LaunchVehicleBounds {
    public final float left;
    public final float top;
    public final float width;
    public final float height;

    public LaunchVehicleBounds(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LaunchVehicleBounds)) {
            return false;
        }
        LaunchVehicleBounds launchVehicleBounds = (LaunchVehicleBounds) other;
        // Float.compare rather than == makes NaN equal to itself and tells 0.0 from -0.0, which
        // keeps equals consistent with Float.hashCode.
        if (Float.compare(this.left, launchVehicleBounds.left) != 0) {
            return false;
        }
        if (Float.compare(this.top, launchVehicleBounds.top) != 0) {
            return false;
        }
        if (Float.compare(this.width, launchVehicleBounds.width) != 0) {
            return false;
        }
        if (Float.compare(this.height, launchVehicleBounds.height) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts from left times 31, mixes in top and then width through HashUtils with a
        // multiplier of 31, and adds height last.
        return Float.hashCode(this.height) + HashUtils.mixFloat(this.width, HashUtils.mixFloat(this.top, Float.hashCode(this.left) * 31, 31), 31);
    }

    public final String toString() {
        return "LaunchVehicleBounds(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
