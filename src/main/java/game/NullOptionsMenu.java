/*
 * A text screen whose line list holds a single null entry.
 */
package game;

import unnamed.BaseGameCanvas;
import unnamed.TextScreen;

public final class NullOptionsMenu extends TextScreen {
  public NullOptionsMenu(BaseGameCanvas xid) {
    super(xid);
  }

  protected final String[] buildLines() {
    return new String[]{null};
  }
}
