/*
 * Keeps an API client and an initially null, settable FeedbackState.
 */
package app.account

import androidx.lifecycle.ViewModel
import com.ixtanor.core.shared.CoreClientApi

class FeedbackViewModel(val client: CoreClientApi) : ViewModel() {
    var state: FeedbackState? = null
}
