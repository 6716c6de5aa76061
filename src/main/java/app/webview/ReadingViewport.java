/*
 * Immutable value describing a reading position: a path list, an integer offset, and two doubles,
 * top and progress. Equality, hashing and text are all built from these four fields.
 */
package app.webview;

import java.util.List;

import app.util.HashUtils;

public final class ReadingViewport {
    public final List path;
    public final int offset;
    public final double top;
    public final double progress;

    public ReadingViewport(List path, int offset, double top, double progress) {
        this.path = path;
        this.offset = offset;
        this.top = top;
        this.progress = progress;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ReadingViewport) {
                ReadingViewport readingViewport = (ReadingViewport) other;
                // Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0
                // differ, matching Double.hashCode.
                if (this.path.equals(readingViewport.path) && this.offset == readingViewport.offset && Double.compare(this.top, readingViewport.top) == 0 && Double.compare(this.progress, readingViewport.progress) == 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int iHashCode = this.path.hashCode();
        // Combines path, offset, top and progress in that order, multiplying by 31 between steps.
        return Double.hashCode(this.progress) + ((Double.hashCode(this.top) + HashUtils.mixInt(this.offset, iHashCode * 31, 31)) * 31);
    }

    public final String toString() {
        return "RoadbooksReadingViewport(path=" + this.path + ", offset=" + this.offset + ", top=" + this.top + ", progress=" + this.progress + ")";
    }
}
