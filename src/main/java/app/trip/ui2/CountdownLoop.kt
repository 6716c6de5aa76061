/*
 * Runs a three-second countdown over a SplashState. It polls about every 16 ms to set the whole
 * seconds left and a 0..1 exit progress, and it calls onFinished once when the state stops inside
 * the loop.
 */
package app.trip.ui2

import kotlinx.coroutines.delay
import text.paragraph.SplashState

/**
 * [SplashState]의 남은 초와 진행률을 프레임마다 갱신한다.
 * 카운트다운이 이 루프 안에서 멈추면 [onFinished]를 부른다.
 */
class CountdownLoop(val timerState: SplashState, val onFinished: () -> Unit) {

    suspend fun run() {
        while (timerState.isRunning) {
            val now = ElapsedRealtimeRef.invoke()
            if (timerState.isRunning) {
                val started = timerState.startedAtNanos
                if (started != null) {
                    val elapsed = (now - started).coerceAtLeast(0L)
                    val remaining = (3_000_000_000L - elapsed).coerceAtLeast(0L)
                    // This rounds up: 2_000_000_001 ns left gives 3 seconds, and exactly 0 ns
                    // gives 0.
                    timerState.secondsLeft.value = ((999_999_999L + remaining) / 1_000_000_000L).toInt()
                    timerState.exitProgress.value = (elapsed.toFloat() / 3E9f).coerceIn(0f, 1f)
                    if (remaining == 0L) timerState.stop()
                }
            }
            if (!timerState.isRunning) {
                onFinished()
                break
            }
            delay(16L)
        }
    }
}
