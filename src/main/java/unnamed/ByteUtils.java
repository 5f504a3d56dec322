/*
 * Static byte helpers: comparing two array regions, checking an offset and count against a length,
 * rethrowing any throwable without declaring it, and reversing the byte order of int and short
 * values.
 */
package unnamed;

import java.nio.charset.Charset;

public final class ByteUtils {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        // OR-ing offset and count goes negative if either is negative, and subtracting from the
        // length avoids overflow in offset + count; for length 10, offset 8 and count 3 it throws,
        // since 10 - 8 = 2 < 3.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, count));
        }
    }

    public static void sneakyThrow(Throwable t) {
        ByteUtils.<RuntimeException>sneakyRethrow(t);
        // Never reached, because the call above always throws.
        throw null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void sneakyRethrow(Throwable t) throws T {
        // The cast to T is erased and unchecked, so a checked Throwable leaves here without any
        // throws clause at the caller.
        throw (T) t;
    }


    public static int reverseBytesInt(int i) {
        // Each byte moves to the mirrored position, so 0x11223344 becomes 0x44332211.
        return ((i & 0xff) << 24) |
                ((i & 0xff0000) >>> 8) |
                ((i & 0xff00) << 8) |
                ((i & 0xff000000) >>> 24);
    }
        

    public static short reverseBytesShort(short s) {
        // Masking to 16 bits stops sign extension, so (short) 0x12AB becomes 0xAB12.
        int i = s & 0xffff;
        return (short) (((i & 0xff) << 8) | ((i & 0xff00) >>> 8));
    }
}
