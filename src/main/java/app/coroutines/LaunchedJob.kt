package app.coroutines

import com.ixtanor.core.shared.XpAnalyticsAttempt
import kotlinx.coroutines.Deferred

/** A started analytics lookup whose result is the attempt to send along, or null. */
typealias LaunchedJob = Deferred<XpAnalyticsAttempt?>
