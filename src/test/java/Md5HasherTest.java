/*
 * Checks Md5Hasher against the JDK's MD5 for texts of every length from 0 to 130, so the 64-byte
 * block edge is crossed twice.
 */
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class Md5HasherTest {
    @Test
    public void hexDigestIsMd5AcrossThePaddingAndBlockBoundaries() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int length = 0; length <= 130; length++, text.append((char) ('a' + length % 26))) {
            Md5Hasher hasher = new Md5Hasher();
            hasher.update(text.toString());
            // The %032x format keeps the leading zeros that BigInteger drops.
            String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toString().getBytes())));
            assertEquals("length " + length, expected, hasher.hexDigest());
        }
    }
}
