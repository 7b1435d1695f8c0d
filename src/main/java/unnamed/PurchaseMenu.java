package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the purchase screen that the canvas consults before anything else.
 * Nothing in this game opens it, so it is never active and draws and handles nothing;
 * it makes no purchase check of its own.
 */
public final class PurchaseMenu {

    public PurchaseMenu(BaseGameCanvas gc) {
    }

    public final boolean isActive() {
        return false;
    }

    public final void render(BaseGameCanvas gc, Graphics g) {
    }

    public final void handleInput(InputState ks) {
    }

    public final void exitIfDone(BaseGameCanvas gc) {
    }
}
