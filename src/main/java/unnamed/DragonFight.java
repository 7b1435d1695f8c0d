/*
 * Drives the player's dragon in a stage, turning input into animation sequences and moving it by
 * the sequence that is playing. The inherited offset field holds how many steps of the current
 * action are left. onInput starts walking or rising only while the dragon is grounded and offset
 * is zero, though a fresh confirm press starts a shot at any time. advance counts offset down as
 * the sprite's sequence reaches each step boundary, then applies gravity against the stage's
 * ground tile, moves the projectiles and scrolls the map toward the dragon. Item 0 is the dragon
 * sprite and item 1 the projectile sprite, which drawItem moves to each live projectile in turn,
 * reading the drops rows that advance fills.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.MainMenu;
import game.StageScreen;

/**
 * The player-controlled dragon, together with the projectiles it fires.
 */

public final class DragonFight extends Layer
{
    // True while the tile at the dragon's position is ground
    private boolean grounded = true;
    /**
     * Number of projectile slots, so at most five projectiles are live at once.
     */
    private int dropCount = 5;
    /**
     * Each row is one projectile: x, y, active flag (nonzero while live), direction (the dragon's
     * facing at spawn) and the frame of items[1] to draw (0 or 1).
     */
    public int drops[][] = new int[dropCount][5];
    /**
     * Sheet paths set by the static create method before it builds the sprites, so they are shared
     * by every instance.
     */
    private static String frontSprite = "";
    private static String backSprite = "";
    /**
     * Set when fire is pressed together with a direction. While it is true, rising and falling
     * also carry the dragon two pixels per tick in its facing, clamped to the map. Only a fresh
     * fire press without a direction clears it.
     */
    private boolean breathing = false;
    /**
     * Left limit for walking, recomputed on each walking tick. When the dragon's y is within a
     * third of a frame height of the eggs' y, the limit is past the eggs; otherwise it is half a
     * frame from the map edge. Example: eggsX 100 and a 40-pixel frame give 120.
     */
    private int minX;

    /**
     * Dragon type 1 picks the fire sheets and any other value picks the water ones. The dragon
     * starts three tile widths in and two tile heights above the map's bottom, and x and y place
     * only the projectile sprite.
     */
    public static Layer create(BaseGameCanvas gc, int x, int y, int id, int drawOrder)
    {
        if (MainMenu.dragType == 1)
        {
            frontSprite = "sprites/FireDragon.sif";
            backSprite = "sprites/Fire.sif";
        }
        else
        {
            frontSprite = "sprites/WaterDragon.sif";
            backSprite = "sprites/DragonBalloon.sif";
        }
        Sprite sprites[] = {new Sprite(gc, frontSprite, 0, 120, 0, ((gc.layout.tileW * 3)), gc.layout.pixelH - 2 * gc.layout.tileH, 0), new Sprite(gc, backSprite, 0, 0, 0, x, y, 0)};
        return new DragonFight(sprites, 1, drawOrder);
    }

    private DragonFight(Sprite sprites[], int i, int j)
    {
        super(sprites, i, j);
        this.frame = 0;
        
        // Sequences are numbered from 1 in the order added: 1 idle, 2 walking, 3 rising, 4
        // falling, 5 shooting, 6 a single frame this class never selects, and 7 the game-over set.
        // The second argument is the tick divisor between steps.
        items[0].addFrameSet(new int[] { 0 }, 180, false);
        items[0].addFrameSet(new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 120, false);
        items[0].addFrameSet(new int[] { 9, 10, 10, 11, 0 }, 150, false);
        items[0].addFrameSet(new int[] { 11 }, 150, false);
        items[0].addFrameSet(new int[] { 15, 16, 17 }, 210, false);
        items[0].addFrameSet(new int[] { 19 }, 210, false);
        // Passing true builds the sprite's lookup tables from all queued sets. Selecting a
        // sequence before this would index a table that does not exist yet.
        items[0].addFrameSet(new int[] { 22, 23, 24 }, 240, true);
        items[0].selectSequence(1, 0);
        
        // The projectile sheet's two frames. drawItem picks between them with setFrame instead of
        // advancing them.
        items[1].addFrameSet(new int[] { 0, 1 }, 120, true);
        items[1].selectSequence(1, 0);

        // selectSequence returns the set's length, so offset starts at 1, the idle set's one
        // frame, with the dragon facing forward.
        offset = items[0].selectSequence(1, 1);
        
        for (int k = 0; k < dropCount; k++)
        {
            drops[k][0] = 0;
            drops[k][1] = 0;
            drops[k][2] = 0;
            drops[k][3] = 0;
            drops[k][4] = 0;
        }
    }

    public final void onInput(Scene s, InputState ks)
    {
        // The scene must be a StageScreen. Nothing happens while the game is over or paused.
        if (!((StageScreen) s).gameOver && !((StageScreen) s).paused)
        {
            if (grounded && offset == 0)
            {
                // A direction walks that way (rising as well with "fire"); with "confirm" it starts sequence 5 instead
                if (ks.right)
                {
                    if (ks.gameA)
                        offset = items[0].selectSequence(5, 0);
                    else
                    {
                        // Walking counts as one step. Sequence 2 is selected facing right, which
                        // mirrors the sprite back if it was facing left.
                        offset = 1;
                        items[0].selectSequence(2, 1);
                        if (ks.fire)
                        {
                            breathing = true;
                            // Fire held with a direction overrides walking, and offset becomes the
                            // rising set's length, 5.
                            offset = items[0].selectSequence(3, 0);
                        }
                    }
                }
                
                if (ks.left)
                {
                    if (ks.gameA)
                        offset = items[0].selectSequence(5, 0);
                    else
                    {
                        offset = 1;
                        // Same as walking right, but the sequence is selected facing left (-1).
                        items[0].selectSequence(2, -1);
                        if (ks.fire)
                        {
                            breathing = true;
                            offset = items[0].selectSequence(3, 0);
                        }
                    }
                }
                
                // A fresh fire press on its own also starts rising. Because this check runs after
                // the direction checks, it sets offset to 5 again.
                if (ks.fire && ks.freshPress)
                {
                    breathing = ks.right || ks.left; // pressed with a direction, it rises while moving
                    offset = items[0].selectSequence(3, 0);
                }
            }
        
            // A fresh confirm press shoots even in mid-air or mid-action, restarting offset at the
            // shooting set's length, 3.
            if (ks.gameA && ks.freshPress)
                offset = items[0].selectSequence(5, 0);
        }
    }

    // After game over (with the eggs still there), play sequence 7 and then switch the scene to state 9
    public final void advance(Scene s, int timer)
    {
        if (((StageScreen) s).gameOver && !((StageScreen) s).eggsTaken)
        {
            // Each due step of sequence 7 counts offset down from whatever the last action left.
            // When it reaches zero, the scene moves to state 9.
            if (items[0].advance(7, 0, timer, false))
                offset--;
            if (offset == 0)
                s.state = 9;
        }

        // A positive offset means the current action still has steps to play, and the sprite's
        // kind (its selected sequence) decides which action it is.
        if (offset > 0)
        {
            // Move based on the current animation when playing a movement sequence
            switch (items[0].kind)
            {
                // Moving
                case 2:
                    // Only move if there isn't a solid tile in front
                    if (s.layout.tileAt(items[0].posX + ((items[0].facing * s.layout.tileW) / 2), items[0].posY - s.layout.tileH / 2) != ((StageScreen) s).groundTile)
                    {
                        if (Math.abs(items[0].posY - ((StageScreen) s).eggsY) < (items[0].getFrameHeight() / 3))
                            minX = ((StageScreen) s).eggsX + (items[0].getFrameWidth() / 2);
                        else
                            minX = (items[0].getFrameWidth() / 2);
                    
                        // Step 2px on small tiles, 3px otherwise
                        if (s.layout.tileH < 32)
                            // Clamp the dragon within the map's width
                            items[0].posX = MathUtil.clamp(items[0].posX + (items[0].facing << 1), minX, s.layout.pixelW - (items[0].getFrameWidth() / 2));
                        else
                            // Clamp the dragon within the map's width
                            items[0].posX = MathUtil.clamp(items[0].posX + (items[0].facing * 3), minX, s.layout.pixelW - (items[0].getFrameWidth() / 2));
                    }

                    // Walking loops, and offset drops at the first tick that is a multiple of 120,
                    // so one press walks until that tick. The position moves on every tick before
                    // then.
                    if (items[0].advance(2, 0, timer, true))
                        offset--;

                    break;

                // Rising
                case 3:
                    if (breathing)
                        items[0].posX = MathUtil.clamp(items[0].posX + (items[0].facing << 1), items[0].getFrameWidth() / 2, s.layout.pixelW - (items[0].getFrameWidth() / 2));
                    
                    // Rise by a step scaled to the map's pixel height per row
                    items[0].posY -= (7 * (s.layout.pixelH / s.layout.mapHeight)) / 40;

                    // Rising lifts the dragon each tick by pixelH / mapHeight * 7 / 40. Example:
                    // 480 pixels over 15 rows gives 32, and 7 * 32 / 40 = 5 pixels. The set does
                    // not loop, but each 150-tick boundary still counts offset down once.
                    if (items[0].advance(3, 0, timer, false))
                        offset--;
                    
                    // Once rising's steps are used up, the dragon switches to falling, with offset
                    // now set to the falling set's length, 1.
                    if (offset == 0)
                        offset = items[0].selectSequence(4, 0);

                    break;

                // Falling
                case 4:
                    // One due step of falling empties offset, and the idle branch below takes over
                    // from the next tick.
                    if (items[0].advance(4, 0, timer, false))
                        offset--;

                    break;

                // Shooting: spawn a projectile in the first free slot
                case 5:
                    // Shooting counts down from 3, so the projectile spawns when offset reaches 1,
                    // which is the second step boundary.
                    if (items[0].advance(5, 0, timer, false))
                    {
                        offset--;

                        if (offset == 1)
                            for (int j = 0; j < dropCount; j++)
                            {
                                // The projectile takes the first slot whose active flag is zero.
                                // If all five are live, no projectile is made.
                                if (drops[j][2] == 0)
                                {
                                    // The projectile spawns half a sheet tile ahead in the facing
                                    // direction and 5/12 of a tile height above the dragon's y.
                                    // Example: 48-pixel tiles give x + 24 and y - 20.
                                    drops[j][0] = items[0].posX + (items[0].sheet.tileWidth / 2) * items[0].facing;
                                    drops[j][1] = items[0].posY - ((5 * items[0].sheet.tileHeight) / 12);
                                    drops[j][2] = 1;
                                    drops[j][3] = items[0].facing;
                                    break;
                                }
                            }
                    }

                    break;
                    
                default:
                    break;
            }
        }
        else // back to the idle sequence once no action is left
        {
            // With no steps left, a walking or falling sprite is switched back to idle. advance
            // with a new kind only selects the set and returns false.
            if (items[0].kind == 2 || items[0].kind == 4)
                items[0].advance(1, 0, 0, false);
        }

        // Fall while not standing on ground, otherwise snap onto the tile
        if (items[0].kind != 3)
        {
            // Neither gravity nor snapping runs while the rising sequence is selected. grounded is
            // cleared here and set again only after the projectiles have moved.
            if (s.layout.tileAt(items[0].posX, items[0].posY) != ((StageScreen) s).groundTile)
                grounded = false;

            // When grounded, y snaps to the top of its tile row plus a third of a tile. Example: y
            // 75 with 32-pixel tiles becomes 64 + 10 = 74.
            if (!grounded)
            {
                items[0].advance(4, 0, timer, false);
                // The dragon falls a fixed 3 pixels per tick while the falling set plays.
                items[0].posY += 3;
                if (breathing)
                    items[0].posX = MathUtil.clamp(items[0].posX + (items[0].facing << 1), items[0].getFrameWidth() / 2, s.layout.pixelW - (items[0].getFrameWidth() / 2));
            }
            else
                items[0].posY = ((items[0].posY / s.layout.tileH) * s.layout.tileH) + s.layout.tileH / 3;
        }

        // Move the active projectiles, dropping one once it leaves the map or reaches another kind of tile
        for (int i = 0; i < dropCount; i++)
        {
            // A slot keeps moving while it is active on tile 0, or whenever its position holds the
            // stage's spawn tile. Otherwise its active flag is cleared.
            if ((drops[i][2] != 0 && s.layout.tileAt(drops[i][0], drops[i][1]) == 0) || s.layout.tileAt(drops[i][0], drops[i][1]) == ((StageScreen) s).spawnTile)
            {
                // Projectiles move faster on larger tiles
                if (s.layout.tileW < 32)
                    drops[i][0] += (3 * drops[i][3]) / 2;
                else
                    drops[i][0] += (6 * drops[i][3]) / 3;
                
                // Under 32-pixel tiles, 3 * d / 2 moves a projectile 1 pixel per tick, because
                // integer division turns ±3 into ±1. On larger tiles, 6 * d / 3 moves it 2 pixels.
                // The projectile also sinks one pixel every 60 ticks.
                if (isDivisible(timer, 60))
                    drops[i][1]++;
                
                // Let the other layers react to this one
                if (s.layers != null)
                {
                    for (int k = 0; k < s.layers.length; k++)
                    {
                        // Layers are told apart by id, and every layer other than this one gets
                        // compare with the dragon, once per moving projectile per tick.
                        if (s.layers[k].id != id)
                            s.layers[k].compare(s, this);
                    }
                }

                // The drawn projectile frame toggles between 0 and 1 every 240 ticks.
                if (isDivisible(timer, 240))
                    drops[i][4] = (drops[i][4] + 1) % 2;
                
                // If the fire has gone beyond the horizontal levels of the map, stop checking for it
                if (drops[i][0] > s.layout.pixelW || drops[i][0] < 0)
                    drops[i][2] = 0;
            }
            else
                drops[i][2] = 0;
        }

        // Back on the ground
        if (s.layout.tileAt(items[0].posX, items[0].posY) == ((StageScreen) s).groundTile)
            grounded = true;

        // Scroll the map so the dragon stays within the middle fifth of the view
        TileMap s1 = s.layout;
        // The scroll target is the dragon's position, read before any clamping of the view.
        int j = items[0].posX;
        int i1 = items[0].posY;
        long l1 = s.lastFrameTime;

        int i2 = i1;
        int j2 = j;
        if (s1.loaded)
        {
            // A negative frame time sets the target to (0, 0), which pulls the view toward the
            // top-left.
            if (l1 < 0L)
                j2 = i2 = 0;
            // Left of 2/5 of the view, scrollX moves by an eighth of the gap, at least 1 and at
            // most 50 pixels. Example: viewW 240, scrollX 0 and x 40 give a gap of 40 - 96 = -56,
            // a move of -7, then a clamp back to 0. The same rule applies past 3/5 and on the y
            // axis.
            if (j2 < (s1.scrollX + (2 * s1.viewW) / 5))
                s1.scrollX += Math.min(-1, Math.max((j2 - s1.scrollX - (2 * s1.viewW) / 5) / 8, -50));
            if (j2 > (s1.scrollX + (3 * s1.viewW) / 5))
                s1.scrollX += Math.max(1, Math.min((j2 - s1.scrollX - (3 * s1.viewW) / 5) / 8, 50));
            if (i2 < (s1.scrollY + (2 * s1.viewH) / 5))
                s1.scrollY += Math.min(-1, Math.max((i2 - s1.scrollY - (2 * s1.viewH) / 5) / 8, -50));
            if (i2 > (s1.scrollY + (3 * s1.viewH) / 5))
                s1.scrollY += Math.max(1, Math.min((i2 - s1.scrollY - (3 * s1.viewH) / 5) / 8, 50));
            // The view is kept inside the map: scrollX stays between 0 and mapWidth * tileW -
            // viewW, and scrollY likewise.
            s1.scrollX = Math.min(s1.mapWidth * s1.tileW - s1.viewW, Math.max(0, s1.scrollX));
            s1.scrollY = Math.min(s1.mapHeight * s1.tileH - s1.viewH, Math.max(0, s1.scrollY));
        }
    }

    /**
     * The dragon ignores compare calls from other layers and always answers 0.
     */
    public final int compare(Scene s, Layer spr)
    {
        return 0;
    }

    /**
     * Only index 0 draws anything: the dragon, then each live projectile by moving the single
     * projectile sprite into place. Every index returns true.
     */
    public final boolean drawItem(BaseGameCanvas gc, Graphics g, int idx)
    {
        if (idx == 0)
        {
            // Draw the dragon
            super.drawItem(gc, g, 0);
            
            // Draw the projectiles
            for (int i = 0; i < dropCount; i++)
            {
                if (drops[i][2] != 0)
                {
                    // The frame comes from column 4 of the projectile's row, which is 0 or 1.
                    items[1].setFrame(drops[i][4]);
                    items[1].setFacing(MathUtil.flipForDirection(drops[i][3]));
                    items[1].posX = drops[i][0];
                    items[1].posY = drops[i][1];
                    super.drawItem(gc, g, 1);
                }
            }
        }

        return true;
    }
}
