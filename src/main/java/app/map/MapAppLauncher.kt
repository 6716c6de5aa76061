/*
 * Finds which of four known map apps are installed and which of those get a usable route link from
 * the core API, then launches navigation in a chosen one. Checking installs, launching and
 * matching URLs are injected as functions. findRoutesMatching and openNavigation both call
 * api.mapRouteBuild with the app's id.
 */
package app.map

import android.content.ActivityNotFoundException
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.NavPoint

class MapAppLauncher(
    private val isInstalled: (String) -> Boolean,
    private val launcher: (String, String) -> Unit,
    private val urlMatcher: (String, String) -> Boolean,
) {
    private companion object {
        val mapApps = listOf(
            TripQuery(1, "高德地图", "com.autonavi.minimap"),
            TripQuery(2, "百度地图", "com.baidu.BaiduMap"),
            TripQuery(3, "腾讯地图", "com.tencent.map"),
            TripQuery(4, "谷歌地图", "com.google.android.apps.maps"),
        )
        val declaredPackages = mapApps.map { it.packageName }.toSet()
    }

    private val packageNames = declaredPackages

    /**
     * Keeps the order of mapApps, so the result lists ids 1 to 4 in order, minus apps that are not
     * installed.
     */
    fun findInstalledMapApps(): ArrayList<TripQuery> {
        val installed = ArrayList<TripQuery>()
        for (mapApp in mapApps) {
            val packageName = mapApp.packageName
            if (!packageNames.contains(packageName)) {
                throw IllegalStateException("地图包 $packageName 未在清单中声明")
            }
            if (isInstalled(packageName)) {
                installed.add(mapApp)
            }
        }
        return installed
    }

    suspend fun findRoutesMatching(api: CoreClientApi, destination: NavPoint): List<TripQuery> {
        val adapted = ArrayList<TripQuery>()
        for (mapApp in findInstalledMapApps()) {
            try {
                // Mode 4 with a null origin serves only as a probe; a CoreException drops just
                // this app from the result instead of failing the whole search.
                val uri = api.mapRouteBuild(mapApp.id, 4, null, destination).url
                if (uri != null && urlMatcher(uri, mapApp.packageName)) {
                    adapted.add(mapApp)
                }
            } catch (_: CoreException) {
            }
        }
        return adapted
    }

    suspend fun openNavigation(
        mapApp: TripQuery,
        api: CoreClientApi,
        origin: NavPoint?,
        destination: NavPoint,
        mode: Int,
    ) {
        // A null url and a missing activity both become NavigationException, so callers handle one
        // exception type for either failure.
        val uri: String? = api.mapRouteBuild(mapApp.id, mode, origin, destination).url
        if (uri == null) {
            throw NavigationException("导航链接无效")
        }
        try {
            launcher(uri, mapApp.packageName)
        } catch (_: ActivityNotFoundException) {
            throw NavigationException("无法打开地图")
        }
    }
}
