/*
 * Checks that XteaCipher.decrypt gives back text made by the local encrypt helper. The helper
 * builds the format decrypt reads: a length word, the bytes packed into words, each pair of words
 * enciphered with the KEY words, and every byte written as a signed decimal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XteaCipherTest {

    private static final byte[] KEY = "XTEA_KEY_PLACEHOLDER".getBytes();

    /**
     * Builds a little-endian int from four KEY bytes; the 0xFF masks keep negative bytes from
     * sign-extending over the higher bytes.
     */
    private static int word(int i) {
        return (KEY[i] & 0xFF) | (KEY[i + 1] & 0xFF) << 8 | (KEY[i + 2] & 0xFF) << 16 | (KEY[i + 3] & 0xFF) << 24;
    }

    // Writes text as XteaCipher.decrypt reads it: its length, then its bytes in pairs of words,
    // each pair put through decrypt's rounds backwards; the words as big-endian bytes joined with '|'
    private static String encrypt(String text) {
        byte[] plain = text.getBytes();
        // This rounds up to whole 8-byte pairs: "eggs" is 4 bytes, so 1 pair and 3 words, and 16
        // bytes give 2 pairs.
        int pairs = (plain.length + 7) / 8;
        int[] words = new int[1 + 2 * pairs];
        words[0] = plain.length;
        for (int i = 0; i < plain.length; i++) {
            // Byte i goes big-endian into word 1 + i/4 at shift 24 - 8*(i%4), so byte 5 lands in
            // word 2 at shift 16, and unused bytes stay zero.
            words[1 + i / 4] |= (plain[i] & 0xFF) << (24 - (i % 4) * 8);
        }
        int k0 = word(0), k1 = word(4), k2 = word(8), k3 = word(12);
        // The loop starts at 1, so the length word is never enciphered.
        for (int i = 1; i < words.length; i += 2) {
            int v0 = words[i], v1 = words[i + 1];
            for (int round = 31; round >= 0; round--) {
                int delta = -957401312 + round * 1640531527;
                v0 += (k0 + (v1 << 4) ^ v1) + (delta ^ v1 >>> 5) + k1;
                v1 += (k2 + (v0 << 4) ^ v0) + (delta ^ v0 >>> 5) + k3;
            }
            words[i] = v0;
            words[i + 1] = v1;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < words.length * 4; i++) {
            // The first separator is skipped, and the cast to byte prints each value from -128 to
            // 127, so the length word 4 comes out as 0|0|0|4.
            out.append(i == 0 ? "" : "|").append((byte) (words[i / 4] >> (24 - (i % 4) * 8)));
        }
        return out.toString();
    }

    @Test
    public void decryptReturnsTheTextThatWasEncrypted() {
        assertEquals("Sparky and Foamy", XteaCipher.decrypt(encrypt("Sparky and Foamy")));
        assertEquals("eggs", XteaCipher.decrypt(encrypt("eggs")));
    }
}
