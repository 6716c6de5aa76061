package http2;

import java.io.IOException;

public abstract class Http2Util {
    /**
     * A length of 10 with flag 0x8 and padding 3 leaves 6; padding 10 exceeds 9 and throws.
     */
    public static int readableLength(int totalLength, int flags, int readPadding) throws IOException {
        int remaining;
        // Flag 0x8 means one byte of the frame holds the padding length
        if ((flags & 0x8) != 0) {
            remaining = totalLength - 1;
        } else {
            remaining = totalLength;
        }
        if (readPadding > remaining) {
            throw new IOException("PROTOCOL_ERROR padding " + readPadding + " > remaining length " + remaining);
        }
        return remaining - readPadding;
    }
}
