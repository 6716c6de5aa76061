/*
 * Holds the paused state of Challenge.finish, which invokeSuspend resumes.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChallengeFinishContinuation extends ContinuationImpl {
   public Challenge step;
   public long timeMillis;
   public Object startTime;
   public final Challenge owner;
   public int stateBits;

   public ChallengeFinishContinuation(Challenge owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Saves the resumed value in startTime and flags stateBits with its sign bit. It then calls
    * finish again with this object, returning its result or COROUTINE_SUSPENDED.
    */
   public final Object invokeSuspend(Object result) {
      this.startTime = result;
      this.stateBits |= Integer.MIN_VALUE;
      return owner.finish(null, null, 0L, this);
   }
}
