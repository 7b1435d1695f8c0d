package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A series of full-screen images, stepped through by confirming or cancelling; after the last one the canvas moves to state 3.
 */

public abstract class TextScreen extends Screen
{
    private String lines[];
    private int lineIndex = 1;

    public TextScreen(BaseGameCanvas gc)
    {
        super(gc);
    }

    public final void update(BaseGameCanvas gc)
    {
        // Built lazily, so update must run once before render.
        if (lines == null)
            lines = buildLines();
    }

    protected abstract String[] buildLines();

    public final void render(BaseGameCanvas gc, Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, gc.width, gc.height);
        // Anchor 3 centres the image on the screen.
        g.drawImage(gc.loadImage(lines[lineIndex - 1]), gc.width / 2, gc.height / 2, 3);
    }

    public final void handleInput(BaseGameCanvas gc, InputState ks)
    {
        // lineIndex is 1-based; either key goes forward, and on the last image it sets state 3
        // instead.
        if (ks.gameA || ks.gameB)
            if (lineIndex < lines.length)
                lineIndex++;
            else
                gc.state = 3;
    }
}
