/*
 * Holds the paused state of Challenge.authorize; its fields keep values across the suspension.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChallengeStepContinuation extends ContinuationImpl {
   public Challenge client;
   public long timeMillis;
   public Object session;
   public final Challenge owner;
   public int stateBits;

   public ChallengeStepContinuation(Challenge owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Puts the resumed value in session, sets the sign bit of stateBits, and re-enters authorize
    * with this continuation; a BridgeException from authorize is passed on.
    */
   public final Object invokeSuspend(Object result) throws BridgeException {
      this.session = result;
      this.stateBits |= Integer.MIN_VALUE;
      return owner.authorize(null, 0L, this);
   }
}
