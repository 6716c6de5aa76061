/*
 * Runs the collaboration panel's WeChat invite action as a no-argument function. The public
 * constructor fixes mode 1 and stores its arguments in generic fields: the job holder becomes
 * inviteState, the message-id holder becomes shareState, the disclosure holder becomes
 * consentDisclosure, and the manager, view model and scope go into untyped fields. invoke casts
 * them back. It then starts the load at once, or, if consent is still missing, publishes the
 * disclosure and stores a deferred action in loadTokenState.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import app.collab.CollabViewModel
import app.collab.SharedFlowSearchAction
import app.collab.ui.CollabUi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 三种无参动作，按 mode 分派；各模式共用同一组字段，
 * consentManager / viewModel / appScope 三个字段在不同模式下存放不同对象。
 * 这里只有 mode=1（协作面板的微信邀请）；mode=0、mode=2 在 src/pending 的同名文件里。
 */
class CollabActionLambda private constructor(
    private val mode: Int,
    private val inviteState: MutableState<*>,
    private val shareState: MutableState<*>,
    private val consentDisclosure: MutableState<*>,
    private val loadTokenState: MutableState<*>,
    private val consentManager: Any?,
    private val viewModel: Any?,
    private val appScope: Any?,
) : () -> Unit {

    /** mode=1：请求微信邀请（已有任务在进行 → 忽略；需先确认 → 暂存动作；否则直接开始）。 */
    constructor(
        consentManager: ConsentManager?,
        collabViewModel: CollabViewModel,
        genStateHolder: MutableState<Job?>,
        queryTokenState: MutableState<Int?>,
        inFlightHolder: MutableState<WechatDisclosure?>,
        scope: CoroutineScope,
        loadTokenState: MutableState<*>,
    ) : this(1, genStateHolder, queryTokenState, inFlightHolder, loadTokenState, consentManager, collabViewModel, scope)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (mode) {
            1 -> {
                // A still-active job means an invite is already running. A null or finished job
                // lets a new one start.
                if ((inviteState.value as Job?)?.isActive == true) return  // 已有任务在进行
                val runtime = consentManager as ConsentManager?
                val disclosure = runtime?.disclosure()
                // If either the manager or its disclosure is null, shareState gets the
                // canvas-not-found message id and nothing starts.
                if (runtime == null || disclosure == null) {
                    (shareState as MutableState<Int?>).value = R.string.canvas_not_found
                    return
                }
                // The token is read once, before the consent check, so the deferred action and the
                // direct load get the same value.
                val token = runtime.generationProvider().toLong()
                val collabViewModel = viewModel as CollabViewModel
                val cid = collabViewModel.getCanvasId()
                val scope = appScope as CoroutineScope
                // If consent is missing, the same seven arguments are wrapped in a
                // SharedFlowSearchAction so the load can run later.
                if (runtime.isNotConsented()) {
                    (consentDisclosure as MutableState<WechatDisclosure?>).value = disclosure
                    (loadTokenState as MutableState<Any?>).value =
                        SharedFlowSearchAction(token, runtime, inviteState, shareState, scope, collabViewModel, cid)
                } else {
                    CollabUi.startCollabLoad(token, runtime, inviteState, shareState, scope, collabViewModel, cid)
                }
            }
        }
    }
}
