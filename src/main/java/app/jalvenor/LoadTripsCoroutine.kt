/*
 * Fills listState with remote route matches or installed map apps, picked by useRemote, and writes
 * a localized message into errorState when loading throws a MapAppException or returns an empty
 * list.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.map.MapAppLauncher
import kotlinx.coroutines.CoroutineScope

/**
 * 加载列表：出错时写入错误提示；结果为空且没有错误时写入无匹配提示。
 */
internal class LoadTripsCoroutine(
    private val useRemote: Boolean,
    private val repository: MapAppLauncher,
    private val api: com.ixtanor.core.shared.CoreClientApi,
    private val point: com.ixtanor.core.shared.NavPoint,
    private val context: android.content.Context,
    private val errorState: MutableState<String?>,
    private val listState: MutableState<Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
         // A MapAppException leaves listState null and sets the no-map message, while any other
         // exception propagates out of invoke.
         listState.value = try {
                                        if (useRemote) repository.findRoutesMatching(api, point) else repository.findInstalledMapApps()
                                    } catch (e: app.map.MapAppException) {
                                        errorState.value = context.getString(app.zalvera.R.string.map_error_no_map)
                                        null
                                    }
                                    // The no-match text needs a non-null, empty list and no error
                                    // yet, so a failed load keeps its no-map text; errorState is
                                    // never cleared here, so an error from an earlier run also
                                    // blocks it.
                                    if ((listState.value as List<*>?)?.isEmpty() == true && errorState.value == null) {
                                        errorState.value = context.getString(app.zalvera.R.string.map_error_no_match)
                                    }
        return Unit
    }
}
