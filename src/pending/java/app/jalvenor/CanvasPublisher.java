/*
 * Coroutine body that hands the current canvas and three state values to
 * IntroTransition.applyCanvas, wrapped in a TargetLayout. The three states are read when the body
 * runs, not when it is constructed, so the layout reflects their values at that moment. Nothing
 * happens if the IntroTransition or the canvas is null.
 */
package app.jalvenor;

import com.ixtanor.core.shared.XpCanvas;

import java.util.Map;

import app.zalvera.IntroTransition;
import app.zalvera.TargetLayout;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.EmptyMap;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CanvasPublisher extends SuspendLambda implements Function2 {
    public final IntroTransition repo;
    public final XpCanvas canvas;
    public final N.b0_2 outgoingState;
    public final N.b0_2 incomingState;
    public final String key;
    public final N.b0_2 extraState;

    public CanvasPublisher(IntroTransition introTransition, XpCanvas xpCanvas, N.b0_2 mutableState, N.b0_2 mutableState2, String str, N.b0_2 mutableState3, Continuation continuation) {
        super(2, continuation);
        this.repo = introTransition;
        this.canvas = xpCanvas;
        this.outgoingState = mutableState;
        this.incomingState = mutableState2;
        this.key = str;
        this.extraState = mutableState3;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Carries all six captured values into the new instance; the state objects are shared
        // references.
        return new CanvasPublisher(this.repo, this.canvas, this.outgoingState, this.incomingState, this.key, this.extraState, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CanvasPublisher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object result = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        IntroTransition repo = this.repo;
        if (repo != null) {
            XpCanvas xpCanvas = this.canvas;
            if (xpCanvas != null) {
                f0.d_2 outgoing = (f0.d_2) this.outgoingState.getValue();
                f0.d_2 incoming = (f0.d_2) this.incomingState.getValue();
                // A non-null incoming value is wrapped in a single-entry map under key, and a null
                // incoming value becomes the empty map instead. For example, key "a" with incoming
                // x gives {a=x}, and with incoming null gives {}.
                Map incomingByKey = incoming != null ? MapsKt.mapOf(new Pair(this.key, incoming)) : null;
                // The outgoing and extra values are passed exactly as read, null included; only
                // the incoming value is replaced by a map.
                repo.applyCanvas(xpCanvas, new TargetLayout(outgoing, incomingByKey == null ? EmptyMap.INSTANCE : incomingByKey, (f0.d_2) this.extraState.getValue()));
            }
        }
        return Unit.INSTANCE;
    }
}
