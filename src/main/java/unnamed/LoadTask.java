package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for loading screens: counts finished steps and moves the canvas on once all of them are done.
 */

public abstract class LoadTask
{
    public int total; // Number of steps to finish before loading is done
    protected int done = 0;
    protected int stage;
    protected int scale = 1;
    protected int rate = 1;
    protected int weight = 1;

    public abstract void setTick(int tick);

    // Called from the constructor
    public abstract void init();

    /**
     * Draws the loading screen.
     */

    public abstract void draw(BaseGameCanvas gc, Graphics g, int alpha);

    /**
     * Handles input during loading.
     * 
     * @param  ks  The current input state
     */

    public abstract void handleInput(BaseGameCanvas gc, InputState ks);

    /**
     * init runs inside this constructor, before any subclass field initialisers, so values it
     * gives fields that have initialisers are overwritten afterwards.
     */
    public LoadTask(BaseGameCanvas gc, int sentStage)
    {
        stage = sentStage;
        init();
    }

    /**
     * Counts one finished step; once all are done while the canvas is in state 3, it moves on to state 4.
     */

    public final void advance(BaseGameCanvas gc)
    {
        done++;
        gc.renderReady = 1;
        
        // Only state 3 moves on; a step finishing in another state does not switch, and only a
        // later step in state 3 can. Steps past total change nothing.
        if (done >= total && gc.state == 3)
        {
            gc.state = 4;
            System.gc();
        }
    }

    /**
     * Drops every cached image named in resourceNames, then sets state 5 and releases the canvas
     * resources.
     */
    protected void unloadCache(BaseGameCanvas gc)
    {
        for (int i = 0; i < gc.resourceNames.length; i++)
        {
            String si = gc.resourceNames[i];
            if (gc.imageCache.containsKey(si))
            {
                gc.imageCache.remove(si);
                System.gc();
            }
        }

        System.gc();
        gc.state = 5;
        gc.releaseResources();
    }
}
