/*
 * Closes every stream handed to onStream immediately, with ErrorCode.REFUSED_STREAM and a null
 * IOException.
 */
package http2;

import java.io.IOException;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;

public final class RefusedStreamReset extends Http2Connection.Listener {
    @Override
    public final void onStream(Http2Stream http2Connection) throws IOException {
        http2Connection.close(ErrorCode.REFUSED_STREAM, null);
    }
}
