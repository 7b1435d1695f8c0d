/*
 * Animated sprite drawn from an Atlas sheet that is shared by file name through the canvas image
 * cache. Frame sets are queued with addFrameSet and turned into the sourceFrames and delays tables
 * when one is added with build set, which must happen before any sequence is selected.
 * selectSequence and advance pick a set by its 1-based number, stored in kind, and step through it
 * by tick count. paint then draws the current frame's sheet row at the position minus the anchor
 * offsets and the map scroll, mirrored when facing backward.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite drawn from a shared sprite sheet, with frame sequences and a facing.
 */

public final class Sprite implements Disposable
{
    public int posX = 0, posY = 0;
    
    public int kind = 0;
    
    public int facing = 1;
    
    /**
     * Anchor point inside the tile, subtracted from the position when drawing; set once in the
     * constructor.
     */
    private int offsetX, offsetY;

    public boolean visible = true;

    public int frames[];
    
    private int frameIndex = 0;
        
    public Atlas sheet;

    private int delays[];
    
    private Vector pendingFrames = new Vector();
    
    private Vector pendingDelays = new Vector();

    private int sourceFrames[][];

    /**
     * Sheet row of the current frame. Its sign decides whether the facing transform applies.
     */
    private int frameId = 0;

    private int flipFlag = 0; // drawRegion transform: 0 when facing forward, 2 (mirrored) when facing backward
    
    /**
     * Set on a fresh selection, so the next due step keeps the first frame instead of skipping
     * past it.
     */
    private boolean advanced = false;
    
    private boolean sameSet;

    /**
     * Scratch values filled in by each paint call.
     */
    private int viewX, viewY, drawFlip, drawX, drawY, frameWidth, frameHeight, sourceX, sourceY;
    
    public Sprite(BaseGameCanvas gc, String fileName, int defaultSequence, int centreY, int i, int posX, int posY, int z)
    {
        Atlas sprite = null;

        // The first sprite to use a file loads the Atlas and caches it for later sprites.
        if (gc.imageCache.containsKey(fileName))
            sprite = (Atlas) gc.imageCache.get(fileName);
        
        sheet = sprite;
        if (sprite == null)
        {
            sprite = new Atlas(gc, fileName);
            gc.imageCache.put(fileName, sprite);
            sheet = sprite;
        }

        // offsetX is half the tile width. offsetY is (centreY + 100) / 200 of the tile height, so
        // centreY 0 anchors at the middle and 100 at the bottom edge. Example: centreY 120 with
        // 40-pixel tiles gives 44.
        offsetX = 100 * sheet.tileWidth / 200;
        offsetY = (centreY + 100) * sheet.tileHeight / 200;

        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Returns the number of sets queued so far, which is the number this set is selected by. After
     * a call with build true the queues are gone, so no more sets may be added.
     */
    public final int addFrameSet(int frameArray[], int delay, boolean build)
    {
        pendingFrames.addElement(frameArray);
        pendingDelays.addElement(new Integer(delay));
        
        int max = pendingFrames.size();
        if (build)
            buildFrames();
        
        return max;
    }

    private void buildFrames()
    {
        sourceFrames = new int[pendingFrames.size()][];
        delays = new int[pendingFrames.size()];
        
        for (int i = 0; i < sourceFrames.length; i++)
        {
            sourceFrames[i] = (int[]) pendingFrames.elementAt(i);
            delays[i] = ((Integer) pendingDelays.elementAt(i)).intValue();
        }
        
        pendingFrames.removeAllElements();
        pendingDelays.removeAllElements();
        pendingFrames = null;
        pendingDelays = null;
    }

    /**
     * Set numbers start at 1, and selecting a set restarts it at its first frame.
     */
    private void selectSet(int num)
    {
        frames = sourceFrames[num - 1];
        frameIndex = 0;
        frameId = frames[frameIndex];
    }

    public final void setFacing(int num)
    {
        if (num != 0)
        {
            facing = num; // 1 = forward, -1 = backward, 0 leaves it unchanged
            // 1 - num maps 1 to 0 and -1 to 2, the drawRegion transform values for plain and
            // mirrored drawing.
            flipFlag = 1 - num;
        }
    }

    public final void setFrame(int n)
    {
        frameIndex = n;
        frameId = frames[frameIndex];
    }

    /**
     * With facing 0 the set always restarts. With a facing given, it restarts unless both the
     * number and the facing are unchanged. The returned length is used by callers as a step count.
     */
    public final int selectSequence(int num, int facing)
    {
        sameSet = false;
        if (facing != 0)
        {
            sameSet = this.facing == facing;
            this.facing = facing;
            flipFlag = 1 - facing;
        }

        if (kind != num || !sameSet)
        {
            kind = num;
            selectSet(num);
            advanced = true;
        }

        return sourceFrames[num - 1].length;
    }

    public final boolean advance(int compareSprite, int facing, int curTime, boolean loop) // steps the sequence whenever curTime is a multiple of its delay
    {
        boolean shouldPersist = false;
        if (compareSprite != 0)
        {
            // A different kind only switches to that set and returns false, without taking a step.
            if (kind != compareSprite)
            {
                kind = compareSprite;
                selectSet(compareSprite);
            }
            else
            {
                int delay = delays[kind - 1];
                if (curTime % delay == 0)
                {
                    // Non-looping sets stop on their last frame, but the call still returns true
                    // on every due tick.
                    if (loop || frameIndex < frames.length - 1)
                    {
                        // Example with delay 150: after a fresh selection, tick 150 keeps frame 0
                        // and clears the flag, and tick 300 shows frame 1.
                        if (!advanced)
                            frameIndex = (frameIndex + 1) % frames.length;
                        advanced = false;
                    }
                    shouldPersist = true;
                }
            }
        }
        
        frameId = frames[frameIndex];
        
        return shouldPersist;
    }

    /**
     * Width and height come from columns 2 and 3 of the current frame's sheet row.
     */
    public final int getFrameWidth()
    {
        return sheet.rows[Math.abs(frameId)][2];
    }

    public final int getFrameHeight()
    {
        return sheet.rows[Math.abs(frameId)][3];
    }

    public final boolean paint(BaseGameCanvas gc, Graphics g)
    {
        viewX = 0;
        viewY = 0;
        if (gc.layout != null)
        {
            viewX = gc.layout.scrollX;
            viewY = gc.layout.scrollY;
        }
        
        drawFlip = 0;
        if (frameId >= 0) // only non-negative frame ids take the facing transform
            drawFlip = flipFlag;
        
        int[] row = sheet.rows[Math.abs(frameId)]; // a negative id draws the row of its positive one
        drawX = row[0]; // drawing coordinates
        drawY = row[1];
        frameWidth = row[2];
        frameHeight = row[3];

        sourceX = row[4]; // source coordinates
        sourceY = row[5];

        // Facing backward mirrors the frame's x inside the tile. Example: a 10-pixel-wide part at
        // x 4 in a 48-pixel tile moves to 48 - 4 - 10 = 34.
        if (facing == -1)
            drawX = sheet.tileWidth - row[0] - row[2];
        
        // Frames lying wholly outside the view (the scroll plus the canvas size) are not drawn,
        // nor are sprites that never had a set selected. Returns true only when something was
        // drawn.
        if (frames != null && visible && posX - offsetX + drawX + frameWidth >= viewX && posX - offsetX + drawX <= viewX + gc.width && posY - offsetY + drawY + frameHeight >= viewY && posY - offsetY + drawY <= viewY + gc.height)
        {
            g.drawRegion(sheet.image, sourceX, sourceY, frameWidth, frameHeight, drawFlip, posX - viewX - offsetX + drawX, posY - viewY - offsetY + drawY, 0);
            return true;
        }
        
        return false;
    }
    
    /**
     * A second call does nothing, because sheet is null after the first.
     */
    public final void dispose()
    {
        if (sheet != null)
            sheet.release();
        sheet = null;
    }
}
