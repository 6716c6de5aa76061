/*
 * Creates a share link for a place and passes it to the trip share manager. A conflict on create
 * leads to a forced re-read of the place share instead of an error. The create call uses the
 * reference currently held in referenceState. A null url in the result fails requireNotNull and
 * ends in the generic copy-failed message. The working flag is cleared in every case, cancellation
 * included.
 */
package app.jalvenor

import android.content.Context
import app.bridge.ConsentManager
import app.ledger.ui2.resolvePlaceShare
import app.jalvenor.ui.isAccessLost
import app.jalvenor.ui.setFlag
import app.share.TripShareManager
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpPlaceSharePreview
import kotlinx.coroutines.CancellationException
import androidx.compose.runtime.MutableState

suspend fun sharePlaceCoroutine(
            tracker: ConsentManager, tripId: Long, api: CoreClientApi, placeId: String, title: String,
            context: Context, preview: XpPlaceSharePreview, onCleared: () -> Unit, referenceState: MutableState<PlaceShareReference>, remember: suspend () -> PlaceShareReference?,
            loadingState: MutableState<XpPlaceSharePreview?>, workingState: MutableState<Boolean>, errorState: MutableState<Int?>,
            onSaved: () -> Unit,
        ) {
            try {
                tracker.checkGeneration(tripId)
                val created = api.placeShareCreate(placeId, referenceState.value, title)
                TripShareManager(tracker).shareCanvasItem(
                    context,
                    api,
                    requireNotNull(created.url),
                    preview.name.orEmpty(),
                    context.getString(R.string.jalvenor_place_fallback),
                    null,
                    tripId,
                )
                // onCleared runs only when both the create call and the sharing call return
                // without throwing.
                onCleared()
            } catch (error: CancellationException) {
                // Rethrowing here is needed because the generic Exception branch below would
                // otherwise catch it and turn a cancelled coroutine into a copy-failed message.
                throw error
            } catch (error: CoreException) {
                // A conflict does not show an error. The place is read again with forceReplace
                // set, and onSaved runs when it is gone.
                if (error.httpStatus == 409 || error.category == CoreErrorCategory.CONFLICT) {
                    // forceReplace is true and forceRestore is false. The success callback given
                    // here is onSaved, not onCleared.
                    resolvePlaceShare(
                        remember = remember,
                        api = api,
                        placeId = placeId,
                        loading = loadingState,
                        working = workingState,
                        state = referenceState,
                        error = errorState,
                        onCleared = onSaved,
                        forceReplace = true,
                        forceRestore = false,
                    )
                } else if (referenceState.value.parkingVersion != null && isAccessLost(error)) {
                    // This path is taken only when a parked version exists and the error counts as
                    // lost access. It sets the clear-failed message and then still calls onSaved.
                    errorState.value = R.string.jalvenor_place_clear_failed
                    if (referenceState.value.parkingVersion != null && isAccessLost(error)) onSaved()
                } else {
                    errorState.value = R.string.jalvenor_copy_failed
                }
            } catch (_: Exception) {
                // Any other failure shows the copy-failed message. This includes the
                // IllegalArgumentException from requireNotNull when the url is missing.
                errorState.value = R.string.jalvenor_copy_failed
            } finally {
                setFlag(workingState, false)
            }
        }
