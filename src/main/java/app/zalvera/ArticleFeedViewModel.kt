package app.zalvera

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.ixtanor.core.shared.CoreClientApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The roadbooks tab's reader state, shared by the route and the trips shell. Holds only what the
 * compiled callers read: whether the reader shows community content and whether its directory is
 * presented; while either holds, the shell hides the bottom bar and back goes to the reader.
 */
@HiltViewModel
class ArticleFeedViewModel @Inject constructor(
    val client: CoreClientApi,
) : ViewModel() {
    var isCommunityMode: Boolean by mutableStateOf(false)

    val directoryActive: MutableState<Boolean> = mutableStateOf(false)
}
