/*
 * Implements the SDK's ILog interface with empty bodies, so every debug, error, info, verbose and
 * warning call is dropped; the shared INSTANCE can be passed wherever an ILog is needed.
 */
package app.bridge;

import com.tencent.mm.opensdk.utils.ILog;

public final class NoOpLog implements ILog {
   public static final app.bridge.NoOpLog INSTANCE = new app.bridge.NoOpLog();

   public final void d(String tag, String message) {
   }

   public final void e(String tag, String message) {
   }

   public final void i(String tag, String message) {
   }

   public final void v(String tag, String message) {
   }

   public final void w(String tag, String message) {
   }
}
