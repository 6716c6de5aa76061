/*
 * Holds the paused state of AuthType.fetchContent: only the resumed input and the state flags.
 */
package app.bridge;

import com.ixtanor.core.shared.CoreException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InitContinuation extends ContinuationImpl {
   public Object input;
   public final AuthType owner;
   public int stateBits;

   public InitContinuation(AuthType owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Records the resumed value, sets the sign bit of stateBits, and re-enters fetchContent,
    * letting a BridgeException or CoreException through.
    */
   public final Object invokeSuspend(Object result) throws BridgeException, CoreException {
      this.input = result;
      this.stateBits |= Integer.MIN_VALUE;
      return owner.fetchContent(this);
   }
}
