package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet, /res/sprites/NAME.sif, laid out as SpriteFont reads a font: two bytes of big-endian length,
 * that many bytes of masked text, then the PNG. The text's first line is the frame cell's width and height,
 * then one line a frame: drawX, drawY, width, height, srcX, srcY; TAB between numbers, CRLF between lines.
 */
public final class Atlas {

    public Image image;
    public int tileWidth, tileHeight; // the frame cell
    public int[][] rows;              // {drawX, drawY, width, height, srcX, srcY} of each frame
    public int frameCount;              // frame count

    public Atlas(BaseGameCanvas gc, String fileName) {
        byte[] data = MathUtil.readResource(gc, fileName);
        // The first two bytes are an unsigned big-endian count of text bytes: 0x01, 0x2C gives
        // 300.
        int length = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF);
        for (int i = 2; i < length + 2; i++) {
            // XOR with 0xff unmasks the text in place; the PNG after it is left unchanged.
            data[i] ^= 0xff;
        }
        // The PNG is every byte after the 2-byte count and the text.
        image = Image.createImage(data, 2 + length, data.length - length - 2);

        String[] lines = MathUtil.split(new String(data, 2, length), "\r\n");
        String[] cell = MathUtil.split(lines[0], "\t");
        tileWidth = Integer.parseInt(cell[0]);
        tileHeight = Integer.parseInt(cell[1]);
        // Sized for every line after the first, but lines without exactly six numbers are skipped,
        // so frameCount can be less than rows.length.
        rows = new int[lines.length - 1][6];
        for (int i = 1; i < lines.length; i++) {
            String[] values = MathUtil.split(lines[i], "\t");
            if (values.length == 6) {
                for (int j = 0; j < 6; j++) {
                    rows[frameCount][j] = Integer.parseInt(values[j]);
                }
                frameCount++;
            }
        }
    }

    public final void release() {
        image = null;
        rows = null;
    }
}
