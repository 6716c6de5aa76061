/*
 * The app's foreground phase; BackgroundTransition sets BACKGROUND after its delay.
 */
package dalvorix

enum class ForegroundState {
    NOT_FOREGROUND_YET,
    FOREGROUND,
    BACKGROUND,
}
