package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen shown while a stage loads: a plain background and a bar of the steps done;
 * once the stage is loaded the bar blinks, and a key starts play.
 */
public abstract class LoadingScreen2 extends LoadTask {

    // No initialisers here: LoadTask's constructor calls init(), which sets the background, before they would run
    private int background;
    private int tick;

    public LoadingScreen2(BaseGameCanvas gc, int stage) {
        super(gc, stage);
    }

    public final void setBackground(int r, int g, int b) {
        background = (r << 16) | (g << 8) | b;
    }

    public final void setTick(int tick) {
        this.tick = tick;
    }

    public final void draw(BaseGameCanvas gc, Graphics g, int level) {
        g.setColor(background);
        g.fillRect(0, 0, gc.width, gc.height);
        int w = 2 * gc.width / 3;
        int x = (gc.width - w) / 2;
        int y = 3 * gc.height / 4;
        g.setColor(0);
        g.drawRect(x, y, w, 8);
        // At the level end the bar blinks: it is shown while tick % 600 is below 300 and hidden
        // for the other 300.
        if (gc.state != BaseGameCanvas.STATE_LEVEL_END || tick % 600 < 300) {
            // The width is capped at the full bar once done passes total, and max(1, total) keeps
            // a zero total from dividing by zero.
            g.fillRect(x, y, w * Math.min(done, total) / Math.max(1, total), 8);
        }
    }

    public final void handleInput(BaseGameCanvas gc, InputState ks) {
        if (gc.state == BaseGameCanvas.STATE_LEVEL_END) {
            // Before STATE_LEVEL_END, keys do nothing here.
            unloadCache(gc);
        }
    }
}
