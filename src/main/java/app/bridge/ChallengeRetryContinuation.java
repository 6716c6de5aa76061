/*
 * Holds the paused state of WechatAuthClient.sendMessage: its fields keep values across a
 * suspension, and invokeSuspend re-enters sendMessage when the awaited work completes.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChallengeRetryContinuation extends ContinuationImpl {
   public WechatAuthClient step;
   public long timeMillis;
   public Object sessionId;
   public final WechatAuthClient owner;
   public int stateBits;

   public ChallengeRetryContinuation(WechatAuthClient owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the resumed value in sessionId and sets the sign bit of stateBits, a flag the
    * re-entered call can test. It then returns whatever sendMessage returns, which is either a
    * result or COROUTINE_SUSPENDED.
    */
   public final Object invokeSuspend(Object result) {
      this.sessionId = result;
      this.stateBits |= Integer.MIN_VALUE;
      return owner.sendMessage(0L, null, this);
   }
}
