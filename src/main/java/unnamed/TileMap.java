package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stage's map of square tiles and the view that scrolls over it.
 * The map of stage N is /res/maps/stageN.map: one row of tiles a line (CRLF between lines),
 * tile ids separated by commas, 0 for an empty cell. Tile id n is the n-th cell of the strip
 * /res/tiles/tiles.png, whose height is the tile size.
 */
public final class TileMap {

    public int tileW, tileH;       // tile size in pixels
    public int mapWidth, mapHeight; // map size in tiles
    public int pixelW, pixelH;     // map size in pixels
    public int scrollX, scrollY;   // top left of the view on the map
    public int viewW, viewH;       // view size
    public boolean loaded = false;

    private int[][] tiles;
    private Image tileImage;

    // x, y: where the view starts; layer, step and visible are not used by this map
    public final void load(BaseGameCanvas gc, int map, int layer, int x, int y, int step, boolean visible) {
        String[] lines = MathUtil.split(new String(MathUtil.readResource(gc, "maps/stage" + map + ".map")), "\r\n");
        tiles = new int[lines.length][];
        mapWidth = 0;
        mapHeight = 0;
        for (int r = 0; r < lines.length; r++) {
            if (lines[r].length() > 0) {
                String[] ids = MathUtil.split(lines[r], ",");
                tiles[r] = new int[ids.length];
                for (int c = 0; c < ids.length; c++) {
                    tiles[r][c] = Integer.parseInt(ids[c].trim());
                }
                mapWidth = Math.max(mapWidth, ids.length);
                mapHeight = r + 1;
            }
        }
        tileImage = gc.loadImage("tiles/tiles.png");
        tileW = tileImage.getHeight();
        tileH = tileW;
        pixelW = mapWidth * tileW;
        pixelH = mapHeight * tileH;
        scrollX = x;
        scrollY = y;
        resize(gc);
        loaded = true;
    }

    // The tile id at a pixel of the map, 0 outside it
    public final int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= pixelW || y >= pixelH) {
            return 0;
        }
        int[] row = tiles[y / tileH];
        int c = x / tileW;
        return c < row.length ? row[c] : 0;
    }

    public final void draw(BaseGameCanvas gc, Graphics g) {
        int lastRow = Math.min(mapHeight - 1, (scrollY + viewH) / tileH);
        int lastCol = Math.min(mapWidth - 1, (scrollX + viewW) / tileW);
        for (int r = Math.max(0, scrollY / tileH); r <= lastRow; r++) {
            for (int c = Math.max(0, scrollX / tileW); c <= lastCol && c < tiles[r].length; c++) {
                int id = tiles[r][c];
                if (id > 0) {
                    g.drawRegion(tileImage, (id - 1) * tileW, 0, tileW, tileH, 0, c * tileW - scrollX, r * tileH - scrollY, 0);
                }
            }
        }
        gc.drawLayer(g, scrollX, scrollY);
    }

    public final void resize(BaseGameCanvas gc) {
        viewW = gc.width;
        viewH = gc.height;
    }

    public final void unload() {
        loaded = false;
        tiles = null;
        tileImage = null;
    }
}
