package app.elnotra

import com.ixtanor.core.shared.XpArticleAssetBytes
import kotlinx.coroutines.Deferred

/** One shared load of an article asset and the number of callers waiting on it. */
class ProfileContinuation(val deferred: Deferred<XpArticleAssetBytes>, var waiters: Int)
