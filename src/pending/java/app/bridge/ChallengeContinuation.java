/*
 * Holds the paused state of Dispatcher.createWechatProof: the token, session, time and owner
 * fields keep that call's values across a suspension, and invokeSuspend resumes it.
 */
package app.bridge;

import app.auth.challenge.Dispatcher;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChallengeContinuation extends ContinuationImpl {
   public String tokenA;
   public String session;
   public Dispatcher tokenB;
   public long timeMillis;
   public Object timestamp;
   public final Dispatcher owner;
   public int stateBits;

   public ChallengeContinuation(Dispatcher owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Keeps the resumed value in timestamp, sets the sign bit of stateBits, and re-enters
    * createWechatProof with this continuation; a BridgeException from that call propagates out.
    */
   public final Object invokeSuspend(Object result) throws BridgeException {
      this.timestamp = result;
      this.stateBits |= Integer.MIN_VALUE;
      return owner.createWechatProof(null, null, this);
   }
}
