package app.jalvenor

/** Kinds 1, 2 and the image loader of SettingsOpener (the rest is in src/main). */
internal class SettingsOpener {
    override fun invoke(): Any? {
        when (kind) {
            1, 2 -> return VoiceRecorder(context)
        }
        return TripUiUtils.createImageLoader(context)
    }
}
