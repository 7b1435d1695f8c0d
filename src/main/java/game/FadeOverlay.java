/*
 * Passes a fixed 4 to LoadingScreen2, ignoring var, and sets a green background in init.
 */
package game;

import unnamed.BaseGameCanvas;
import unnamed.LoadingScreen2;

public final class FadeOverlay extends LoadingScreen2 {
  public FadeOverlay(BaseGameCanvas xid, int var) {
    super(xid, 4);
  }

  public final void init() {
    setBackground(0, 255, 0);
  }
}
