package app.canvas

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import java.util.concurrent.CancellationException

// Cancels the trip being created and, while the view model's generation is unchanged, resets its creation state.
class CancelTripCoroutine(
    val viewModel: TripCreateViewModel,
    val myTripId: Long,
    val myGeneration: Long,
    completion: q3.d_2,
) : s3.i_2(2, completion), (Any?, Any?) -> Any? {
    var label = 0

    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        return CancelTripCoroutine(viewModel, myTripId, myGeneration, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as I3.B_2, p2 as q3.d_2) as CancelTripCoroutine).invokeSuspend(m3.p_2.a)
    }

    public override fun invokeSuspend(`$result`: Any?): Any? {
        var unresolvedResult = `$result`
        when (label) {
            0 -> a1.d_2.D(unresolvedResult)
            // Both resume states enter the try, so errors thrown when a result is delivered reach
            // the same handlers.
            1, 2 -> {}
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        try {
            if (label == 2) {
                a1.d_2.D(unresolvedResult)
            } else {
                if (label == 0) {
                    label = 1
                    // The remote cancel runs only when needsRemoteCancel returns true; otherwise
                    // only the local state is reset.
                    unresolvedResult = TripCreateViewModel.needsRemoteCancel(viewModel, this)
                    if (unresolvedResult === r3.a_2.COROUTINE_SUSPENDED) {
                        return r3.a_2.COROUTINE_SUSPENDED
                    }
                } else {
                    a1.d_2.D(unresolvedResult)
                }
                if (unresolvedResult as Boolean) {
                    val api: CoreClientApi = viewModel.api
                    label = 2
                    // The cancel's return value is ignored; only suspension is checked.
                    if (api.tripCreateCancel(myTripId, this) === r3.a_2.COROUTINE_SUSPENDED) {
                        return r3.a_2.COROUTINE_SUSPENDED
                    }
                }
            }
            // If the generation has moved on, a newer creation owns this state, so it is left
            // untouched.
            if (viewModel.generation == myGeneration) {
                viewModel.creation.setValue(null)
                viewModel.setError(null)
                viewModel.setNotice(null)
                viewModel.confirmPending = false
                viewModel.invite.setValue(null)
            }
        } catch (e: CancellationException) {
            // On cancellation only the cancelling flag and the job are cleared; the creation state
            // is kept, and the exception is rethrown.
            if (viewModel.generation == myGeneration) {
                viewModel.setCancelling(false)
                viewModel.cancelJob = null
            }
            throw e
        } catch (e: CoreException) {
            // A CoreException is recorded as the error and not rethrown. Execution then falls
            // through to the final cleanup, and the creation state is kept.
            try {
                if (viewModel.generation == myGeneration) {
                    viewModel.setError(e)
                }
            } catch (error: Throwable) {
                // If recording the error itself throws, the cleanup still runs before rethrowing.
                if (viewModel.generation == myGeneration) {
                    viewModel.setCancelling(false)
                    viewModel.cancelJob = null
                }
                throw error
            }
        } catch (e: Throwable) {
            if (viewModel.generation == myGeneration) {
                viewModel.setCancelling(false)
                viewModel.cancelJob = null
            }
            throw e
        }
        // Reached after success or after a handled CoreException.
        if (viewModel.generation == myGeneration) {
            viewModel.setCancelling(false)
            viewModel.cancelJob = null
        }
        return m3.p_2.a
    }
}
