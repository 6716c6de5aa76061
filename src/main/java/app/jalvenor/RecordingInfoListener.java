/*
 * Forwards MediaRecorder limit events to a Kotlin callback supplied at construction, ignoring the
 * recorder and extra arguments.
 */
package app.jalvenor;

import android.media.MediaRecorder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecordingInfoListener implements MediaRecorder.OnInfoListener {
    public final Function0<Unit> onLimitReached;

    public RecordingInfoListener(Function0<Unit> onLimitReached) {
        this.onLimitReached = onLimitReached;
    }

    @Override
    public final void onInfo(MediaRecorder recorder, int what, int extra) {
        Function0<Unit> onLimitReached = this.onLimitReached;
        // Only the maximum duration and maximum file size events are handled.
        if (what != MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                && what != MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            return;
        }
        // Runs on every qualifying event, with no argument saying which of the two limits was
        // reached.
        onLimitReached.invoke();
    }
}
