package http2;

public final class RefusedStreamReset extends Y3.i_2 {
    @Override
    public final void b(Y3.y_2 http2Connection) {
        // Always passes REFUSED_STREAM and null, whatever state the connection is in.
        http2Connection.c(Y3.c_2.REFUSED_STREAM, null);
    }
}
