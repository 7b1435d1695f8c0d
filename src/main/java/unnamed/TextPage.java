package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens that show pages of text lines with one line highlighted. The canvas is put in state 1 while one is open.
 */

public abstract class TextPage
{
    private int savedState;
    protected String pages[][]; // Lines of text, one array per page
    /**
     * Both are 1-based.
     */
    protected int pageIndex = 1;
    protected int highlightLine = 1;

    public TextPage(BaseGameCanvas gc)
    {
        // buildPages runs before subclass field initialisers, so it cannot rely on the subclass's
        // own fields.
        pages = buildPages();

        // The state saved here is what restoreState puts back.
        savedState = gc.state;
        gc.state = 1;
    }
    
    public abstract String[][] buildPages();

    public abstract void select(BaseGameCanvas gc, int option);

    public abstract void activate(BaseGameCanvas gc);

    public abstract void update(BaseGameCanvas gc, int tick);

    public abstract void render(BaseGameCanvas gc, Graphics g);
    
    public abstract void handleKey(BaseGameCanvas gc, InputState ks, int which);

    protected final void drawLines(BaseGameCanvas gc, Graphics g, int startX, int startY, int operand, int dist, int color, int activeColor, int activeID)
    {
        // pageIndex must be between 1 and the number of pages.
        for (int i = 0; i < pages[pageIndex - 1].length; i++)
        {
            int clr = color;
            if (i == highlightLine - 1)
                clr = activeColor;
            
            gc.drawText(g, startX, startY + i * dist, pages[pageIndex - 1][i], null, clr, operand);
        }
    }

    public final void restoreState(BaseGameCanvas gc)
    {
        gc.state = savedState;
    }
}
