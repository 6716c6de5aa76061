package app.trip.ui2

import android.content.Context
import androidx.emoji2.text.EmojiCompatInitializer
import androidx.startup.AppInitializer
import app.runnable.ActivityRunnable
import app.ui3.ThemeStore
import com.ixtanor.ui.MainActivity

/**
 * [MainActivity]에서 쓰는 동작을 [kind]로 나눈다.
 * kind: 0 테마 저장소 생성, 1 앱 종료, 2 대기 중인 링크 비우기, 3 EmojiCompat 초기화, 그 밖에는 UI 스레드에서 실행.
 */
class MainActivityAction(
    val activity: MainActivity,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Each call builds a new ThemeStore over the private "xp_app_appearance" preferences.
            0 -> ThemeStore(activity.getSharedPreferences("xp_app_appearance", Context.MODE_PRIVATE))
            1 -> {
                // This also removes the task from recents.
                activity.finishAndRemoveTask()
                Unit
            }
            2 -> {
                activity.pendingLink.value = null
                Unit
            }
            3 -> {
                // AppInitializer를 리플렉션으로 불러 EmojiCompat을 초기화한다.
                val initializer = AppInitializer::class.java
                    .getMethod("getInstance", Context::class.java)
                    .invoke(null, activity.applicationContext)
                // Reflection failures are not caught and propagate out of invoke.
                AppInitializer::class.java
                    .getMethod("initializeComponent", Class::class.java)
                    .invoke(initializer, EmojiCompatInitializer::class.java)
                Unit
            }
            else -> {
                // Every other kind posts ActivityRunnable kind 4 to the UI thread.
                activity.runOnUiThread(ActivityRunnable(4, activity))
                Unit
            }
        }
    }
}
