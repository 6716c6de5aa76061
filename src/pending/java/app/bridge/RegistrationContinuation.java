/*
 * Holds the paused state of AuthType.runAuthFlow: the registration context, client, next-step
 * function and extra slots keep that flow's values between suspension points.
 */
package app.bridge;

import com.ixtanor.core.shared.CoreException;
import com.ixtanor.core.shared.XpNativeRegistrationContext;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class RegistrationContinuation extends ContinuationImpl {
   public Object tempA;
   public XpNativeRegistrationContext context;
   public Object payload;
   public AuthType client;
   public Function2 next;
   public Object extra;
   public final AuthType owner;
   public int stateBits;

   public RegistrationContinuation(AuthType owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * On each resume, stores the incoming value in payload and sets the sign bit of stateBits. It
    * then re-enters runAuthFlow with this object, returning its result or COROUTINE_SUSPENDED; a
    * BridgeException or CoreException propagates.
    */
   public final Object invokeSuspend(Object result) throws BridgeException, CoreException {
      this.payload = result;
      this.stateBits |= Integer.MIN_VALUE;
      return owner.runAuthFlow(null, null, null, this);
   }
}
