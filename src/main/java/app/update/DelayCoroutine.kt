package app.update

import kotlinx.coroutines.delay

/** Suspends for [millis] milliseconds. */
internal suspend fun delayCoroutine(millis: Long) = delay(millis)
