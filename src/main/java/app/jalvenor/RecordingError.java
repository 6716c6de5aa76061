package app.jalvenor;

/**
 * EMPTY_TRANSCRIPT is separate from TRANSCRIPTION_FAILED, so handlers can treat the two
 * differently.
 */
public enum RecordingError {
    PERMISSION_DENIED,
    RECORDING_FAILED,
    TRANSCRIPTION_FAILED,
    EMPTY_TRANSCRIPT
}
