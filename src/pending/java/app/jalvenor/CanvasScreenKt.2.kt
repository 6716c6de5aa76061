/*
 * Split out of CanvasScreenKt.kt: the first commit's lines of the canvas screen that the compiled
 * CanvasScreenKt.kt does not carry, in their original order. The map target panel, the navigation
 * chooser and the reminder sync now stand in CanvasScreenKt.kt; what is left:
 * - the two onShowPoster arguments of the top bar's and the body's argument lists: a further draft of
 *   the poster entry, which the built screen gives as the top bar's canvas.poster action (the poster
 *   dialog and its flag stand in CanvasScreenKt.kt).
 */
package app.jalvenor

                onShowPoster = { showPoster.value = true },
            onShowPoster = { showPoster.value = true },
