/*
 * Decodes text given as "|"-separated signed byte values: the bytes form big-endian words, word 0
 * holds the plain length, and each following pair of words goes back through 32 mixing rounds with
 * a 128-bit key.
 */
package unnamed;

public final class XteaCipher {
	
	private int[] key = new int[4];

	public XteaCipher(byte[] key) {
		int offset = 0;
		for (int i = 0; i < this.key.length; i++) {
			// Packs the key into four little-endian words, reading exactly 16 bytes; extra bytes
			// are ignored.
			this.key[i] = ((key[offset++] & 0xFF) | (((key[offset++] & 0xFF) << 8) | (((key[offset++] & 0xFF) << 16) | (((key[offset++] & 0xFF) << 24)))));
		}
	}
	
	public static String decrypt(String text) {
		String[] data = MathUtil.split(text, "|");
		
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < bytes.length; i++) {
			// Each item must parse as a byte, -128 to 127.
			bytes[i] = Byte.parseByte(data[i]);
		}

		return new String(decrypt(bytes, new XteaCipher("XTEA_KEY_PLACEHOLDER".getBytes())));
	}
	
	private static byte[] decrypt(byte[] input, XteaCipher xteaCipher) {
		// Input must be whole words with an odd count, a length word plus whole 8-byte blocks; 12
		// bytes gives 3 words.
		if ((((input.length % 4) != 0)) || (((input.length / 4) % 2) != 1)) {
			return null;
		}
		
		int[] inData = new int[input.length / 4];
		for (int i = 0, offSet = 0, shift = 24, ii = offSet; i < input.length; i++) {
			 inData[ii] |= (input[i] & 0xFF) << shift;
			 if (shift == 0) {shift = 24; ii++; if (ii < inData.length) inData[ii] = 0;}
			 else shift -= 8; }

		if ((inData.length % 2) == 1) {
			int mark = inData.length - 1;
			for (int i = 1; i < mark; i += 2) {
				int rounds = 32;
				int delta = -957401312;
				int v0 = inData[i];
				int v1 = inData[(i + 1)];

				while (rounds-- > 0) {
					v1 -= (xteaCipher.key[2] + (v0 << 4) ^ v0) + (delta ^ v0 >>> 5) + xteaCipher.key[3];
					v0 -= (xteaCipher.key[0] + (v1 << 4) ^ v1) + (delta ^ v1 >>> 5) + xteaCipher.key[1];
					delta += 1640531527;
				}

				inData[i] = v0;
				inData[(i + 1)] = v1;
			}
		}

		// A declared length above the decoded bytes, (words - 1) * 4, returns null.
		int dataLen = inData[0];
		if (dataLen > ((inData.length - 1) << 2)) {
			return null;
		}

		byte[] result = new byte[dataLen];
		int index = 1;
		int i = 0;
		for (int ii = 0; ii < dataLen; ii++) {
			result[ii] = (byte) (inData[index] >> 24 - i * 8);
			if (++i == 4) {
				i = 0;
				index++;
			}
		}

		return result;
	}
	
}
