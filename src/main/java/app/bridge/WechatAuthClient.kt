/*
 * Drives WeChat authorization and message sharing behind generation and install checks. Each
 * public action first calls requireInstalledHandler, which checks the generation, then calls
 * checkInstallStatus. On first use, checkInstallStatus creates the handler and registers the app
 * id. authorize allows one request in flight, parked in pendingRequest under lock, and failPending
 * fails it only when the transaction id matches. sendMessage and shareImage go through a
 * caller-supplied send function instead. Every suspending action re-checks cancellation and
 * generation after resuming, so a result from an older generation is thrown away as
 * STALE_GENERATION.
 */
package app.bridge

import android.content.Context
import app.handoff.SendCallback
import com.tencent.mm.opensdk.openapi.SendReqCallback
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import dalvorix.ActiveVisit

class WechatAuthClient(
    private val config: WechatSdkConfiguration?,
    private val appId: String?,
    private val accountProvider: ProviderFunction,
    internal val generationProvider: ProviderFunction,
    private val handlerProvider: ProviderFunction
) {
    /**
     * Guards pendingRequest, handler and resumed; failPending in the companion locks on it too.
     */
    internal val lock: Any;

    // Result of the registerApp call made when the handler was created.
    private var resumed: Boolean = false;

    /**
     * At most one authorization at a time; while this is non-null, another authorize call fails
     * with BUSY.
     */
    internal var pendingRequest: ActiveVisit? = null;

    private var handler: ConsentHandler? = null;

    /**
     * True only when appId is non-blank and equals what accountProvider returns; a blank or null
     * appId gives false without calling the provider.
     */
    public fun isAccountBound(): Boolean {
        var str: String? = this.appId;
        if (str != null && !str.isBlank()) {
            return str == this.accountProvider.invoke();
        } else {
            return false;
        };
    };

    public fun checkGeneration(gen: Long) {
        // The provider must return a Long, or the cast throws. A mismatch, such as gen 3 against a
        // current 4, throws STALE_GENERATION.
        if (gen != this.generationProvider.invoke() as Long)
            throw WechatAuthException(ChallengeError.STALE_GENERATION);
    };

    @Throws(WechatAuthException::class)
    public suspend fun authorize(state: String, gen: Long): WechatPlatformCredential {
        // Fails fast on cancellation before any check or side effect.
        coroutineContext.ensureActive();
        if (state.isBlank())
            throw WechatAuthException(ChallengeError.INVALID_CHALLENGE);
        val installedHandler: ConsentHandler = requireInstalledHandler(gen);
        // A fresh id per request lets failPending ignore failures that belong to an earlier
        // request.
        val responseTransaction: String = UUID.randomUUID().toString();
        val completion = suspendCancellableCoroutine<WechatPlatformCredential> {
            val req: ActiveVisit = ActiveVisit(responseTransaction, state, gen, it);
            // Check and set happen under one lock, so a second concurrent caller gets BUSY and
            // leaves the first request untouched.
            synchronized(lock, {
                if (this@WechatAuthClient.pendingRequest != null) {
                    it.resumeWith(Result.failure(WechatAuthException(ChallengeError.BUSY)));
                    return@suspendCancellableCoroutine;
                };
                this@WechatAuthClient.pendingRequest = req;
            });
            // Forget the pending request once the caller is cancelled.
            it.invokeOnCancellation {
                synchronized(lock) {
                    // The identity check clears the slot only if it still holds this request and
                    // not a newer one.
                    if (this@WechatAuthClient.pendingRequest === req)
                        this@WechatAuthClient.pendingRequest = null;
                };
            };
            // If already cancelled, the handler above has cleared the slot, so nothing is sent.
            if (!it.isActive)
                return@suspendCancellableCoroutine;
            try {
                // Only a false result acts here; on true the continuation stays pending in
                // pendingRequest.
                val res: (Boolean) -> Unit = { sent ->
                    if (!sent)
                        failPending(this@WechatAuthClient, responseTransaction, WechatAuthException(ChallengeError.REJECTED));
                };
                val hand = installedHandler as WechatApiHandler;
                val req: SendAuth.Req = SendAuth.Req();
                req.state = state;
                req.scope = "snsapi_userinfo";
                req.transaction = responseTransaction;
                val api: IWXAPI? = hand.api;
                // A missing api and a refused sendReq both end as REJECTED through failPending.
                if (api == null) {
                    res.invoke(false);
                } else if (!api.sendReq(req, SendReqCallback { res(it) })) {
                    res.invoke(false);
                };
            } catch (exc: Exception) {
                // Any exception, including a failed handler cast, becomes REJECTED, but only if
                // this request is still pending.
                WechatAuthClient.failPending(this@WechatAuthClient, responseTransaction, WechatAuthException(ChallengeError.REJECTED));
            };
        };
        // Re-checked after resuming, so a credential that arrives after the generation changed is
        // thrown as STALE_GENERATION, not returned.
        coroutineContext.ensureActive();
        checkGeneration(gen);
        return completion;
    };

    /**
     * Order matters: generation first, then install status, which may create the handler, then the
     * handler read under lock. INSTALLED is reached only after handler has been assigned, so the
     * null branch guards a separate lock acquisition.
     */
    public fun requireInstalledHandler(gen: Long): ConsentHandler {
        checkGeneration(gen);
        if (this.checkInstallStatus() != InstallState.INSTALLED)
            throw WechatAuthException(ChallengeError.UNAVAILABLE);
        return synchronized(this.lock, {
            val unwrap: ConsentHandler? = this@WechatAuthClient.handler;
            if (unwrap == null)
                throw IllegalArgumentException("Required value was null.".toString())
            else
                unwrap
            ;
        });
    };

    /**
     * Resolves status in order: not bound gives UNKNOWN; a null config or blank config.appId gives
     * CONFIGURATION_REQUIRED; a failed registration gives CONFIGURATION_REQUIRED; a missing api or
     * WeChat not installed gives NOT_INSTALLED; otherwise INSTALLED. Because it all runs under
     * lock, the handler is created at most once.
     */
    public fun checkInstallStatus(): InstallState {
        return synchronized(this.lock, {
            if (!this@WechatAuthClient.isAccountBound()) {
                InstallState.UNKNOWN;
            } else {
                val config: WechatSdkConfiguration? = this@WechatAuthClient.config;
                if (config == null) {
                    InstallState.CONFIGURATION_REQUIRED;
                } else {
                    val appId: String = config.appId;
                    if (appId.isBlank()) {
                        InstallState.CONFIGURATION_REQUIRED;
                    } else {
                        val handler: ConsentHandler? = this@WechatAuthClient.handler;
                        val handler2: ConsentHandler = if (handler == null) {
                            // First use: create the handler and register the app id with WeChat.
                            val created: ConsentHandler = this@WechatAuthClient.handlerProvider.invoke() as ConsentHandler;
                            this@WechatAuthClient.handler = created;
                            val h: WechatApiHandler = created as WechatApiHandler;
                            val wxApi: IWXAPI? = h.api;
                            // Reuses an api already on the handler. Otherwise it builds one from
                            // the application context and the configured app id, silences its
                            // logging and stores it on the handler.
                            if (wxApi != null) {
                                this@WechatAuthClient.resumed = wxApi.registerApp(appId);
                            } else {
                                val context: Context = h.appContext;
                                val wxApi2: IWXAPI = h.dispatcher(context, appId, true);
                                wxApi2.setLogImpl(NoOpLog());
                                h.api = wxApi2;
                                this@WechatAuthClient.resumed = wxApi2.registerApp(appId);
                            };
                            created;
                        } else {
                            handler;
                        };
                        // resumed is only written when the handler is created, so a failed
                        // registration keeps this client at CONFIGURATION_REQUIRED.
                        if (!this@WechatAuthClient.resumed) {
                            InstallState.CONFIGURATION_REQUIRED;
                        } else {
                            val resultOfFind: IWXAPI? = (handler2 as WechatApiHandler).api;
                            if (resultOfFind == null || !resultOfFind.isWXAppInstalled()) {
                                InstallState.NOT_INSTALLED;
                            } else {
                                InstallState.INSTALLED;
                            };
                        };
                    };
                };
            };
        });
    };

    /**
     * Generic send: factory gets the installed handler, a fresh transaction id and a Boolean
     * callback that settles the suspended call.
     */
    public suspend fun sendMessage(gen: Long, factory: (ConsentHandler, String, (Boolean) -> Unit) -> Unit): HandoffState {
        coroutineContext.ensureActive();
        val installedHandler: ConsentHandler = requireInstalledHandler(gen);
        val responseTransaction: String = UUID.randomUUID().toString();
        val completion = suspendCancellableCoroutine<HandoffState> { it ->
            val settled: AtomicBoolean = AtomicBoolean(false);
            // Cancellation marks the shared settled flag, which is also handed to SendCallback.
            it.invokeOnCancellation { settled.set(true) };
            val res = SendCallback(settled, gen, this@WechatAuthClient, it);
            if (!it.isActive)
                return@suspendCancellableCoroutine;
            try {
                factory(installedHandler, responseTransaction, res);
            } catch (exc: Exception) {
                // An exception thrown by factory is reported as a failed send rather than
                // propagated.
                res.invoke(false);
            };
        };
        coroutineContext.ensureActive();
        checkGeneration(gen);
        return completion;
    };

    /**
     * Generation and install status are checked before the IO work and again inside sendMessage.
     */
    public suspend fun shareImage(posterBytes: ByteArray, thumbnailBytes: ByteArray, gen: Long): HandoffState {
        coroutineContext.ensureActive();
        val installedHandler: ConsentHandler = requireInstalledHandler(gen);
        val shareAction: (String, (Boolean) -> Unit) -> Unit =
            withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                PosterWriteTask(installedHandler as WechatApiHandler, posterBytes, thumbnailBytes, null).invoke(this, null)
                    as (String, (Boolean) -> Unit) -> Unit
            };
        // The handler argument is ignored because the share function already holds the handler.
        return sendMessage(gen, { _, transaction, sent -> shareAction(transaction, sent) });
    };

    companion object {
        @JvmStatic
        fun failPending(req: WechatAuthClient, responseTransaction: String, ex: WechatAuthException) {
            val requestPending: ActiveVisit? = synchronized(req.lock, {
                val pending: ActiveVisit? = req.pendingRequest;
                if (pending != null && pending.id == responseTransaction) {
                    req.pendingRequest = null;
                    pending;
                } else {
                    null;
                };
            });
            if (requestPending != null) {
                requestPending.continuation.resumeWith(Result.failure(ex));
            };
        }
    };

    init {
        this.lock = Any();
    };
};
