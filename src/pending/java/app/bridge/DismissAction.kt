/*
 * Turns one value into a result through a Context, with the work chosen by kind. The kinds build a
 * WechatApiHandler, open an asset, format string resources, pass drag-resize strings with a
 * builder to F0.u_2.d, read a content URI, open a URL or restore saved navigation state. Each kind
 * casts the value to the type it needs, so a value of another type makes the cast throw. Kinds
 * that only act return Unit.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

@Suppress("UNCHECKED_CAST")
class DismissAction(
    val context: Context,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val appContext = context
        return when (kind) {
            // The value must be a four-argument function, and it is passed unchanged to
            // WechatApiHandler.
            0 -> WechatApiHandler(appContext, value as Function4<Any?, Any?, Any?, Any?, Any?>)
            // Opens the named file under the 739/ asset folder. The caller owns the returned
            // stream and must close it.
            1 -> appContext.assets.open("739/" + (value as String))
            2 -> {
                // Kinds 2, 3, 5, 8, 9, 10 and 11 differ only in the drag-resize string they pass
                // with the builder to F0.u_2.d, and each then returns Unit.
                val builder = value as F0.k_2
                val text = appContext.getString(R.string.a11y_drag_resize_left)
                F0.u_2.d(builder, text)
                Unit
            }
            3 -> {
                val builder = value as F0.k_2
                val text = appContext.getString(R.string.a11y_drag_resize_top_left)
                F0.u_2.d(builder, text)
                Unit
            }
            4 -> {
                // Any Number is narrowed to Long before formatting, so 2.7 becomes 2 days.
                val days = (value as Number).toLong()
                appContext.getString(R.string.meta_remaining_days, days)
            }
            5 -> {
                val builder = value as F0.k_2
                val text = appContext.getString(R.string.a11y_drag_resize_top)
                F0.u_2.d(builder, text)
                Unit
            }
            6 -> {
                // The zero-based index is shown one-based, so index 0 formats as label 1.
                val webViewIndex = (value as Number).toInt() + 1
                appContext.getString(R.string.article_web_webview_label, webViewIndex)
            }
            // Kinds 7 and 14 build the same content description from the given string.
            7 -> appContext.getString(R.string.home_article_open_content_desc, value as String)
            8 -> {
                val builder = value as F0.k_2
                val text = appContext.getString(R.string.a11y_drag_resize_bottom_right)
                F0.u_2.d(builder, text)
                Unit
            }
            9 -> {
                val builder = value as F0.k_2
                val text = appContext.getString(R.string.a11y_drag_resize_bottom)
                F0.u_2.d(builder, text)
                Unit
            }
            10 -> {
                val builder = value as F0.k_2
                val text = appContext.getString(R.string.a11y_drag_resize_top_right)
                F0.u_2.d(builder, text)
                Unit
            }
            11 -> {
                val builder = value as F0.k_2
                val text = appContext.getString(R.string.a11y_drag_resize_right)
                F0.u_2.d(builder, text)
                Unit
            }
            12 -> {
                // Reads all bytes behind a content URI. Returns null when the stream can't be
                // opened or read.
                val uri = value as Uri
                // use closes the stream even when readBytes throws, and all the bytes are held in
                // memory at once.
                runCatching { appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            }
            13 -> {
                // The value is a string resource id; an unknown id throws
                // Resources.NotFoundException.
                val resId = (value as Number).toInt()
                appContext.getString(resId)
            }
            14 -> appContext.getString(R.string.home_article_open_content_desc, value as String)
            15 -> {
                val url = value as String
                val uri = Uri.parse(url)
                // Use a Custom Tab when androidx.browser is on the classpath, else a plain VIEW intent.
                val customTabsAvailable =
                    runCatching { Class.forName("androidx.browser.customtabs.CustomTabsIntent") }.isSuccess
                if (customTabsAvailable) {
                    // runCatching is inline, so the return Unit inside it leaves invoke at once.
                    // If any reflective step or launchUrl throws, the failure is swallowed and the
                    // plain VIEW intent below runs instead.
                    runCatching {
                        val builderClass = Class.forName("androidx.browser.customtabs.CustomTabsIntent\$Builder")
                        val builder = builderClass.getDeclaredConstructor().newInstance()
                        val customTabsIntent = builderClass.getMethod("build").invoke(builder)
                        customTabsIntent.javaClass
                            .getMethod("launchUrl", Context::class.java, Uri::class.java)
                            .invoke(customTabsIntent, appContext, uri)
                        return Unit
                    }
                }
                // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity. A failure
                // here, such as no app handling the URL, is swallowed and Unit is still returned.
                runCatching {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appContext.startActivity(intent)
                }
                Unit
            }
            16 -> {
                // Returns true when startActivity did not throw and false otherwise, so the caller
                // can tell whether the URL was handed off.
                val url = value as String
                runCatching {
                    appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    true
                }.getOrDefault(false)
            }
            else -> {
                // With a null Bundle nothing is restored, and the object from a3.s_2.l is returned
                // as it is.
                val savedInstanceState = value as Bundle?
                val navController = a3.s_2.l(appContext)
                if (savedInstanceState != null) {
                    // Setting the class loader first lets the parcelable arrays below unmarshal
                    // with navController.a's class loader.
                    savedInstanceState.classLoader = navController.a.classLoader
                    navController.d = savedInstanceState.getBundle("android-support-nav:controller:navigatorState")
                    navController.e = savedInstanceState.getParcelableArray("android-support-nav:controller:backStack")
                    val backStack = navController.n
                    backStack.clear()
                    val backStackIds = savedInstanceState.getIntArray("android-support-nav:controller:backStackDestIds")
                    val backStackStates = savedInstanceState.getStringArrayList("android-support-nav:controller:backStackIds")
                    if (backStackIds != null && backStackStates != null) {
                        // Destination ids and id strings are paired by position, so the id at
                        // index 2 maps to the string at index 2 in m.
                        for ((idx, id) in backStackIds.withIndex()) {
                            navController.m[id] = backStackStates[idx]
                        }
                    }
                    val backStackStateIds = savedInstanceState.getStringArrayList("android-support-nav:controller:backStackStates")
                    if (backStackStateIds != null) {
                        // Each listed id names its own parcelable-array key. Ids without an array
                        // are skipped, and each array becomes a deque that keeps the saved order.
                        for (backStackStateId in backStackStateIds) {
                            val backStackStateArr = savedInstanceState.getParcelableArray("android-support-nav:controller:backStackStates:".plus(backStackStateId))
                            if (backStackStateArr != null) {
                                val entryQueue = ArrayDeque<x1.m_2>(backStackStateArr.size)
                                for (parcelable in backStackStateArr) {
                                    entryQueue.addLast(parcelable as x1.m_2)
                                }
                                backStack[backStackStateId] = entryQueue
                            }
                        }
                    }
                    navController.f = savedInstanceState.getBoolean("android-support-nav:controller:deepLinkHandled")
                }
                navController
            }
        }
    }
}
