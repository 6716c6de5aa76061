package app.bridge

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a link for the app: the reservation card's "去预约" hands it the booking page's address. The
 * same R8-merged shape as [DismissAction] (a context and a kind); kind 15 is the one built here.
 */
class ActionDispatcher(
    val context: Context,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // Any kind opens the address with a plain VIEW intent; a missing handler is swallowed.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(value as String))
            // NEW_TASK is required when the context starting the activity is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        return Unit
    }
}
