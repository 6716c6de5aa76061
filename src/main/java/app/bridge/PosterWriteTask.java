/*
 * Coroutine body that writes poster bytes to a uniquely named PNG file in the app cache and turns
 * that file into a content URI another app may read. invokeSuspend checks the size limits, writes
 * the file, and grants read access on the URI to one named package. It then returns an
 * ImageShareAction holding the URI string, the handler and the thumbnail. Input outside the limits
 * yields ShareRejected.INSTANCE instead. create copies the captured handler and both arrays into a
 * fresh instance for each start, and invoke runs that instance at once with Unit.
 */
package app.bridge;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public final class PosterWriteTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final byte[] posterBytes;
   public final WechatApiHandler owner;
   public final byte[] thumbnailBytes;

   public PosterWriteTask(WechatApiHandler handler, byte[] poster, byte[] thumbnail, Continuation completion) {
      super(2, completion);
      this.owner = handler;
      this.posterBytes = poster;
      this.thumbnailBytes = thumbnail;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      byte[] poster = this.posterBytes;
      byte[] thumbnail = this.thumbnailBytes;
      return new PosterWriteTask(this.owner, poster, thumbnail, completion);
   }

   public final Object invoke(Object scope, Object completion) {
      return ((app.bridge.PosterWriteTask)create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      try {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         // A failure delivered as the resume value is rethrown before any file work starts.
         ResultKt.throwOnFailure(result);
         WechatApiHandler handler = this.owner;
         byte[] poster = this.posterBytes;
         // Poster must be non-empty and at most 25 MiB, thumbnail at most 32 KiB.
         if (poster.length != 0 && poster.length <= 26214400) {
            byte[] thumbnail = this.thumbnailBytes;
            // Example: a 40,000-byte thumbnail fails 40000 <= 32768 and yields ShareRejected, even
            // when the poster passes its own check.
            if (thumbnail.length <= 32768) {
               Context context = handler.getAppContext();
               File directory = new File(context.getCacheDir(), "posters");
               // The result of mkdirs is ignored, so an existing folder does not stop the write.
               directory.mkdirs();
               // A random UUID in the name keeps each call's file separate, so earlier posters are
               // not overwritten.
               File file = new File(directory, "wechat-" + UUID.randomUUID() + ".png");
               FileOutputStream stream = new FileOutputStream(file);
               try {
                  stream.write(poster);
               } catch (Throwable error) {
                  // On a write failure, closeFinally closes the stream and the original error
                  // propagates; on success the stream is closed just below.
                  try {
                     throw error;
                  } finally {
                     CloseableKt.closeFinally(stream, error);
                  }
               }
               stream.close();
               // The authority is the package name plus ".fileprovider". A provider with that
               // authority must exist, and it must cover the posters cache folder; otherwise
               // getUriForFile throws IllegalArgumentException.
               Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
               // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, giving that one package read
               // access to this URI only.
               context.grantUriPermission("com.tencent.mm", uri, 1);
               String uriString = uri.toString();
               return new ImageShareAction(uriString, handler, thumbnail);
            }
         }
         return ShareRejected.INSTANCE;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
