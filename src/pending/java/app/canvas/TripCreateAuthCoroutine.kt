package app.canvas

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.XpSession

// Cancels the trip being created only while the same user and session generation are still signed in.
class TripCreateAuthCoroutine(
    val viewModel: TripCreateViewModel,
    val expectedKey: m3.h_2,
    val tripId: Long?,
    completion: q3.d_2,
) : s3.i_2(2, completion), (Any?, Any?) -> Any? {
    var label = 0

    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        return TripCreateAuthCoroutine(viewModel, expectedKey, tripId, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as I3.B_2, p2 as q3.d_2) as TripCreateAuthCoroutine).invokeSuspend(m3.p_2.a)
    }

    public override fun invokeSuspend(`$result`: Any?): Any? {
        var result = `$result`
        when (label) {
            0 -> {
                a1.d_2.D(result)
                try {
                    val api: CoreClientApi = viewModel.api
                    label = 1
                    result = api.authState(this)
                    if (result === r3.a_2.COROUTINE_SUSPENDED) {
                        return r3.a_2.COROUTINE_SUSPENDED
                    }
                } catch (e: Exception) {
                    // Any failure while reading the auth state ends the coroutine quietly, without
                    // cancelling.
                    return m3.p_2.a
                }
            }

            1 -> {
                try {
                    a1.d_2.D(result)
                } catch (e: Exception) {
                    return m3.p_2.a
                }
            }

            2 -> {
                try {
                    // The cancel has already been sent; its result and any failure are ignored.
                    a1.d_2.D(result)
                } catch (e: Exception) {
                }
                return m3.p_2.a
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        try {
            val authNow = result as XpSession
            // Nothing is cancelled once the user is signed out.
            if (!authNow.signedIn) {
                return m3.p_2.a
            }
            // The key pairs the user id with the session generation, so a different user or a
            // fresh sign-in skips the cancel.
            if (expectedKey != m3.h_2(authNow.userId, authNow.generation)) {
                return m3.p_2.a
            }
            val api: CoreClientApi = viewModel.api
            // A null tripId throws here; the exception is caught below, so nothing is cancelled.
            val cancelId: Long = tripId!!
            label = 2
            if (api.tripCreateCancel(cancelId, this) === r3.a_2.COROUTINE_SUSPENDED) {
                return r3.a_2.COROUTINE_SUSPENDED
            }
        } catch (e: Exception) {
        }
        return m3.p_2.a
    }
}
