/*
 * Passes each incoming intent, at creation or redelivered to a live instance, to the injected
 * runtime's handleIntent, then finishes at once so the activity closes right away.
 */
package cn.ralvavel.xpzj.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.bridge.ConsentManager

@AndroidEntryPoint(ComponentActivity::class)
class WXEntryActivity : Hilt_WXEntryActivity() {
    @JvmField
    var injected = false

    @Inject
    lateinit var runtime: ConsentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null intent skips handling, but the activity still finishes.
        intent?.let { runtime.handleIntent(it) }
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        runtime.handleIntent(intent)
        finish()
    }
}
