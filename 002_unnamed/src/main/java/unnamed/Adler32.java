/*
 * Computes the running Adler-32 checksum of a byte range, continuing from a previous value so data
 * can be fed in pieces; a null buffer returns the initial value 1.
 */
package unnamed;

final class Adler32 {
    static final private int BASE = 65521;
    /**
     * Bytes summed per block before both sums are reduced modulo BASE, so the sums stay small
     * between reductions.
     */
    static final private int NMAX = 5552;

    static long update(long adler, byte[] buf, int index, int len) {
        if (buf == null)
            return 1L;

        // The low 16 bits hold the byte sum and the high 16 bits the sum of those sums; e.g.
        // starting from 1 with the single byte 1 gives s1 = 2, s2 = 2 and a result of 131074.
        long s1 = adler & 0xffff;
        long s2 = (adler >> 16) & 0xffff;
        int k;

        while (len > 0) {
            k = len < NMAX ? len : NMAX;
            len -= k;
            // Sixteen bytes per pass, unrolled; the do-while below finishes whatever is left of
            // the block.
            while (k >= 16) {
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;

                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                s1 += (buf[index++] & 0xff);
                s2 += s1;
                k -= 16;
            }
            if (k != 0) {
                do {
                    s1 += buf[index++] & 0xff;
                    s2 += s1;
                }
                while (--k != 0);
            }
            s1 %= BASE;
            s2 %= BASE;
        }
        return (s2 << 16) | s1;
    }
}
