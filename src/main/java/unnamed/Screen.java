package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen dialog that the canvas shows while it is in state 2.
 */
public abstract class Screen {

    public Screen(BaseGameCanvas gc) {
    }

    public abstract void update(BaseGameCanvas gc);

    public abstract void render(BaseGameCanvas gc, Graphics g);

    public abstract void handleInput(BaseGameCanvas gc, InputState ks);
}
