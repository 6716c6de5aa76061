/*
 * Keeps an API client and an initially null, settable FeedbackModel.
 */
package app.account

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import com.ixtanor.core.shared.CoreClientApi

@HiltViewModel
class FeedbackViewModel @Inject constructor(val client: CoreClientApi) : ViewModel() {
    var state: FeedbackModel? = null
}
