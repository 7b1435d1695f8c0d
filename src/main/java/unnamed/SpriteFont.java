package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteFont implements Disposable {

	public int[][] glyphs;
	public Image fontImage;
	public String charSet = "";

	public SpriteFont(BaseGameCanvas canvas, String filename) {
		// Any failure is swallowed and leaves only the fields already set.
		try {
			// Layout: a two-byte big-endian length of the glyph table, then the table with every
			// bit inverted, then the image bytes. Length bytes 0x01 and 0x2C give 300.
			byte[] fonts = MathUtil.readResource(canvas, "fonts/" + filename + ".sff");

			// Read the first two bytes to get the length of the glyph map
			int jsonLength = (((fonts[0] & 0xFF) << 8) + (fonts[1] & 0xFF));
			// Unmask the glyph map bytes
			for (int i = 2; i < (jsonLength + 2); i++) {
				// XOR with all ones flips all eight bits of each byte.
				fonts[i] ^= 0xffffffff;
			}

			// Create the font image from remaining bytes
			fontImage = Image.createImage(fonts, 2 + jsonLength, fonts.length - jsonLength - 2);

			// Convert the glyph metadata to a UTF-8 string
			String jsonString = "";
			try {
				jsonString = new String(fonts, 2, jsonLength, "UTF-8");
			} catch (Exception e) {}

			// Split the metadata into glyph data lines
			String[] jsonGlyphs = MathUtil.split(jsonString, "\r\n");
			glyphs = new int[jsonGlyphs.length][];

			// Parse each glyph's metadata
			for (int i = 0; i < jsonGlyphs.length; i++) {
				// A line needs exactly five tab-separated fields: the character, then four
				// integers. Otherwise glyphs[i] stays null and no character is added.
				String[] entry = MathUtil.split(jsonGlyphs[i], "\t");
                if (entry.length == 5) {
                    int[] values = new int[4];  // Allocate storage for numeric glyph data
                    values[0] = Integer.parseInt(entry[1]);
                    values[1] = Integer.parseInt(entry[2]);
                    values[2] = Integer.parseInt(entry[3]);
                    values[3] = Integer.parseInt(entry[4]);
                    charSet += entry[0];  // Append the character
                    glyphs[i] = values;
                }
			}
		} catch (Exception e) {}

		System.gc();
	}

	public final void dispose() {
		glyphs = null;
		fontImage = null;
		charSet = null;
	}
	
}
