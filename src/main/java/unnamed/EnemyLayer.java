/*
 * Runs the enemies of a stage. It spawns them on tiles that match the stage's spawn tile, walks
 * them along ground tiles and switches them into attacks. It fires and moves their projectiles and
 * counts the damage the player takes from shots and from contact. State lives in two fixed int
 * tables, one row per enemy and one per projectile; the shared sprites in items are moved to each
 * row's position just before it is drawn. Spawning happens on the first advance call, so drawItem
 * shows no enemies before that, and compare takes drops from the other layer and moves hit enemies
 * into their dying states.
 */
package unnamed;

import game.MainMenu;
import game.StageScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Layer handling enemy behaviour, enemy projectiles and the status sprites
 */
public final class EnemyLayer
        extends Layer
{
    /**
     * Steps from 1 to 100 and wraps back to 1, once per enemy re-rolled in the periodic attack
     * roll.
     */
    private int cycle;
    /**
     * Number of map cells holding the spawn tile; it sizes spawnPoints and bounds the random spawn
     * choice.
     */
    private int spawnCellCount;
    private int chosenIndex;
    private int spawnIndex;
    private int tickCounter;
    /**
     * One row per enemy: x, y, state, type, animation frame, facing, speed. State 0 is inactive, 1
     * walking, 2 burning, 3 rising away and 4 attacking. Type 0 to 2 also picks the sprite in
     * items.
     */
    private int[][] enemies;
    /**
     * Only row 0 is written, and it holds the status sprite's position.
     */
    private int[][] anchorPoints;
    private int[][] spawnPoints;
    /**
     * One row per projectile: x, y, active flag, direction, speed factor and the index of the
     * enemy that fired it.
     */
    private int[][] projectiles;
    private boolean initialized;
    /**
     * The player sprite, taken from the input handler on the first advance; proximity attacks and
     * aiming measure against it.
     */
    private Sprite target;
    /**
     * Hits taken, from 0 to 6; the status sprite shows it as its frame, and at 6 the stage ends.
     */
    private int damage;
    private int shotCount;
    /**
     * Set by the attack step from the count of active projectiles; when true, shooters stop
     * firing.
     */
    private boolean shotLimitReached;
    /**
     * Projectile hits counted toward the next point of damage; it resets when shotsPerHit of them
     * add up.
     */
    private int hitCount;
    /**
     * Count of inactive enemies, used to detect that every spawned enemy is gone.
     */
    private int restCount;
    /**
     * Ticks that enemies have spent beside the eggs sprite. All enemies share it, and it is not
     * reset when none is near, so ticks from different enemies add up.
     */
    private int holdTicks;
    /**
     * Visibility toggles done in the current hit flash.
     */
    private int animFrames;
    private ParticleSystem smokeEffect, fireEffect;
    /**
     * Enemies in play, from the stage's startEnemies; loops over enemies stop at this count, so it
     * can be at most 10, the size of enemies.
     */
    private int enemyCount;
    /**
     * True while the player blinks after a contact hit; contact does no further damage until the
     * blinking ends.
     */
    private boolean flashing;

    /**
     * Instantiates a new enemy layer from given sprites, id and draw order
     */
    public EnemyLayer(final Sprite[] Sprites, final int Id, final int draworder)
    {
        // Items 0 to 2 are the three enemy types, with four frame sets each, selected by enemy
        // state. Item 3 is the projectile, item 4 the seven-frame damage meter (frames 0 to 6) and
        // item 5 the eggs, whose five frames follow holdTicks 0 to 4.
        super(Sprites, Id, draworder);
        cycle = 1;
        spawnCellCount = 0;
        chosenIndex = 0;
        spawnIndex = 0;
        tickCounter = 0;
        enemies = new int[10][8];
        anchorPoints = new int[3][2];
        projectiles = new int[10][6];
        initialized = false;
        damage = 0;
        shotCount = 0;
        shotLimitReached = false;
        hitCount = 0;
        restCount = 0;
        holdTicks = 0;
        animFrames = 0;
        flashing = false;

        //Select animation frame sets
        this.frame = 2;
        this.items[0].addFrameSet(new int[]{0, 1, 2, 3, 4}, 180, false);
        this.items[0].addFrameSet(new int[]{18, 19, 20, 21, 22}, 180, false);
        this.items[0].addFrameSet(new int[]{14, 15, 15, 16, 17}, 180, false);
        this.items[0].addFrameSet(new int[]{5, 5, 5, 6, 6}, 180, true);
        this.items[0].selectSequence(1, 1);
        this.items[1].addFrameSet(new int[]{7, 8, 9, 10, 11}, 180, false);
        this.items[1].addFrameSet(new int[]{18, 19, 20, 21, 22}, 180, false);
        this.items[1].addFrameSet(new int[]{14, 15, 15, 16, 17}, 180, false);
        this.items[1].addFrameSet(new int[]{12, 12, 12, 13, 13}, 180, true);
        this.items[1].selectSequence(1, 1);
        this.items[2].addFrameSet(new int[]{0, 1, 2, 2, 3}, 180, false);
        this.items[2].addFrameSet(new int[]{12, 13, 14, 15, 16}, 180, false);
        this.items[2].addFrameSet(new int[]{8, 9, 10, 10, 11}, 180, false);
        this.items[2].addFrameSet(new int[]{4, 4, 5, 6, 7}, 180, true);
        this.items[2].selectSequence(1, 1);
        this.items[3].addFrameSet(new int[]{0}, 180, true);
        this.items[3].selectSequence(1, 1);
        this.items[4].addFrameSet(new int[]{0, 1, 2, 3, 4, 5, 6}, 180, true);
        this.items[4].selectSequence(1, 1);
        this.items[5].addFrameSet(new int[]{1, 0, 2, 3, 4}, 180, true);
        this.items[5].selectSequence(1, 1);
        for (int x = 0; x < enemies.length; x++)
        {
            // The rows are left inactive here; the first advance call fills the first enemyCount
            // of them from spawn points.
            enemies[x][0] = 0; //x
            enemies[x][1] = 0; //y
            enemies[x][2] = 0; //State
            enemies[x][3] = 0; //Enemy type
            enemies[x][4] = 0;
            // Facing starts at -1 but is set to 1 for every enemy that spawns.
            enemies[x][5] = -1;
            enemies[x][6] = 0;
            enemies[x][7] = 0;
        }
        for (int x = 0; x < projectiles.length; x++)
        {
            projectiles[x][0] = 0; //x
            projectiles[x][1] = 0; //y
            projectiles[x][2] = 0; //active
            // Movement is x -= direction * speed factor, so a direction of 1 moves left.
            projectiles[x][3] = 1; //orientation
            projectiles[x][5] = 0;
            projectiles[x][4] = 1;
        }
    }

    /**
     * Advances all enemies and projectiles on the current scene
     *
     * @param Scene  Scene
     * @param millis Current milliseconds
     */
    public final void advance(final Scene Scene, final int millis)
    {
        // This check sits outside the game-over test, so once the eggs are taken the stage ends on
        // the next gated tick even after a game over.
        if (isDivisible(millis, 1020))
        {
            if (((StageScreen) Scene).eggsTaken)
                Scene.state = 9;
        }
        // Once gameOver is set, nothing below runs: enemies, projectiles and the timer all freeze.
        if (!((StageScreen) Scene).gameOver)
        {
            //Position of the status sprite
            anchorPoints[0][0] = Scene.layout.scrollX + Scene.layout.tileH / 2 + 5 * Scene.layout.tileH / 4;
            anchorPoints[0][1] = Scene.layout.scrollY + Scene.layout.tileW / 3;
            //Detect enemy projectiles hitting the player
            for (int x = 0; x < projectiles.length; x++)
            {
                if (projectiles[x][2] != 0)
                {
                    // A hit needs the projectile within half the player's frame width and half its
                    // frame height of the player's position.
                    if (Math.abs(((StageScreen) Scene).inputHandler.items[0].posX - projectiles[x][0]) < ((StageScreen) Scene).inputHandler.items[0].getFrameWidth() / 2 && Math.abs(((StageScreen) Scene).inputHandler.items[0].posY - projectiles[x][1]) < ((StageScreen) Scene).inputHandler.items[0].getFrameHeight() / 2)
                    {
                        // The projectile is used up by the hit whether or not the hit counts.
                        projectiles[x][2] = 0;
                        // The hit counts only if the shooter, stored in column 5, is still walking
                        // or attacking. A shooter that is dying or gone does no damage.
                        if ((enemies[projectiles[x][5]][2] != 2 && enemies[projectiles[x][5]][2] != 3) && enemies[projectiles[x][5]][2] != 0) // the shooter is still there
                        {
                            hitCount++;
                            Scene.vibrate(90);

                            // shotsPerHit must be nonzero or the modulo throws. With shotsPerHit =
                            // 3, every third counted hit adds one damage and clears hitCount.
                            if ((hitCount % ((StageScreen) Scene).shotsPerHit) == 0)
                            {
                                damage++;
                                hitCount = 0;
                                Scene.vibrate(240);
                            }
                            // A sixth point of damage from shots ends the stage through state 9.
                            // Contact damage instead sets gameOver below.
                            if (damage == 6)
                            {
                                Scene.state = 9;
                            }
                        }
                    }
                }
            }
            //Detect collisions with player
            if (isDivisible(millis, 360))
            {
                // Contact needs the enemy within two thirds of the player's frame width
                // horizontally and one tile width vertically, and walking or attacking.
                for (int i = 0; i < enemyCount; i++)
                {
                    if (Math.abs(((StageScreen) Scene).inputHandler.items[0].posX - enemies[i][0]) < 2 * ((StageScreen) Scene).inputHandler.items[0].getFrameWidth() / 3 && Math.abs(((StageScreen) Scene).inputHandler.items[0].posY - enemies[i][1]) < Scene.layout.tileW && (enemies[i][2] != 2 && enemies[i][2] != 3) && enemies[i][2] != 0)
                    {
                        // Contact adds one damage and starts the blink. While the blink runs,
                        // further contact is ignored.
                        if (!((StageScreen) Scene).gameOver && damage < 6 && !flashing)
                        {
                            damage++;
                            flashing = true;
                            Scene.vibrate(180);
                        }
                        // When damage passes 5 the player is made visible, so the blink does not
                        // leave it hidden, and the game ends.
                        if (damage > 5)
                        {
                            ((StageScreen) Scene).inputHandler.items[0].visible = true;
                            ((StageScreen) Scene).gameOver = true;
                        }
                    }
                }
            }
            // setFrame is clamped because a shot can still land after the sixth hit.
            items[4].setFrame(Math.min(damage, 6)); // a second shot can land after the sixth hit
            // One-time setup on the first call that is not game over. It sets up difficulty,
            // collects spawn points, builds the particle effects and spawns the starting enemies.
            if (!initialized)
            {
                ((StageScreen) Scene).setupStageDifficulty();
                // First pass only counts spawn tiles, so the second pass can fill an array of the
                // exact size.
                for (int x = 0; x < Scene.layout.mapWidth; x++)
                {
                    for (int y = 0; y < Scene.layout.mapHeight; y++)
                    {
                        if (Scene.layout.tileAt(x * Scene.layout.tileW, y * Scene.layout.tileH) == ((StageScreen) Scene).spawnTile)
                            spawnCellCount++;
                    }
                }
                spawnPoints = new int[spawnCellCount][2];
                for (int x = 0; x < Scene.layout.mapWidth; x++)
                {
                    for (int y = 0; y < Scene.layout.mapHeight; y++)
                    {
                        if (Scene.layout.tileAt(x * Scene.layout.tileW, y * Scene.layout.tileH) == ((StageScreen) Scene).spawnTile)
                        {
                            if (spawnIndex < spawnCellCount)
                            {
                                // The spawn point is the bottom centre of the cell: with tileW =
                                // tileH = 16, cell (3, 5) gives (56, 96).
                                spawnPoints[spawnIndex][0] = (x * Scene.layout.tileW + (Scene.layout.tileW / 2));
                                spawnPoints[spawnIndex][1] = (y * Scene.layout.tileH + Scene.layout.tileH);
                                spawnIndex++;
                            }
                            else
                            {
                                spawnIndex = 0;
                            }
                        }
                    }
                }
                // The particle effects exist only for tiles wider than 16 pixels, and every later
                // use of them repeats this same test.
                if (Scene.layout.tileW > 16)
                {
                    smokeEffect = new ParticleSystem(Scene, Scene.width / 2, Scene.height / 2, "sprites/smoke.sif", null, 1, 1, 1, 10);
                    fireEffect = new ParticleSystem(Scene, Scene.width / 2, Scene.height - 20, "sprites/fireEffect.sif", null, 0, 2, 1, 4);
                }
                initialized = true;
                enemyCount = ((StageScreen) Scene).startEnemies;
                if (target == null)
                    target = ((StageScreen) Scene).inputHandler.items[0];
                // At least one spawn tile is needed here, since the random index is drawn from 0
                // to spawnCellCount - 1.
                for (int x = 0; x < enemyCount; x++)
                {
                    if (enemies[x][2] == 0)
                    {
                        chosenIndex = MathUtil.random(0, spawnCellCount - 1);
                        enemies[x][0] = spawnPoints[chosenIndex][0];
                        enemies[x][1] = spawnPoints[chosenIndex][1];
                        enemies[x][2] = 1;
                        enemies[x][3] = MathUtil.random(0, 2);
                        // This random speed is overwritten with 1 by the walking step, so it only
                        // shows in the type 2 charge when an enemy attacks before it walks.
                        enemies[x][6] = MathUtil.random(1, ((StageScreen) Scene).maxEnemySpeed);
                        enemies[x][5] = 1;
                    }
                }
            }
            //Player blinks after being hit
            if (flashing && isDivisible(millis, 240))
            {
                animFrames++;
                ((StageScreen) Scene).inputHandler.items[0].visible = !((StageScreen) Scene).inputHandler.items[0].visible;
                if (animFrames == 24)
                {
                    animFrames = 0;
                    flashing = false;
                }
            }
            if (Scene.layout.tileW > 16)
            {
                smokeEffect.update(Scene, millis);
                fireEffect.update(Scene, millis);
            }
            // restCount is cleared whenever some enemy is still active, so it equals enemyCount
            // only on a call where all are inactive.
            for (int x = 0; x < enemyCount; x++)
            {
                if (enemies[x][2] == 0)
                    restCount++;
            }
            boolean allCleared = restCount == enemyCount;
            if (!allCleared)
                restCount = 0;
            // State 7 with the prompt flag marks the stage as cleared. An enemyCount of 0 clears
            // it at once.
            if (allCleared == true)
            {
                ((StageScreen) Scene).promptShown = true;
                Scene.state = 7;
            }
            // Idle projectile slots are parked on the enemy with the same index; they stay
            // inactive until a shot claims one.
            if (isDivisible(millis, 240))
            {
                for (int i = 0; i < projectiles.length; i++)
                {
                    if (projectiles[i][2] == 0)
                    {
                        projectiles[i][0] = enemies[i][0];
                        projectiles[i][1] = enemies[i][1];
                        projectiles[i][2] = 0;
                        projectiles[i][4] = 1;
                        projectiles[i][5] = 0;
                        projectiles[i][3] = 1;
                    }
                }
            }
            // The countdown pauses once the prompt is shown. Each 66 calls take one unit off
            // timeLimit, and reaching 0 ends the stage.
            if (!((StageScreen) Scene).promptShown)
            {
                tickCounter++;
                if (tickCounter > 65)
                {
                    tickCounter = 0;
                    ((StageScreen) Scene).timeLimit--;
                    if (((StageScreen) Scene).timeLimit == 0)
                        Scene.state = 9;
                }
            }
            // Each walking or attacking enemy re-rolls its state. Values 0-19 give case 1, 20-39
            // case 2, 40-59 case 3, and so on; a value of 100 gives case 6 and changes nothing.
            if (isDivisible(millis, 3060))
            {
                for (int r = 0; r < enemyCount; r++)
                {
                    if ((enemies[r][2] != 0 && enemies[r][2] != 3) && enemies[r][2] != 2)
                    {
                        cycle++;
                        if (cycle > 100)
                            cycle = 1;
                        int chance = MathUtil.random(0, 100);
                        // The odds of attacking follow attackLevel: about 60% at 60 (cases 1 to
                        // 3), 40% at 40 (cases 1 and 2), and 20% otherwise (case 2 only).
                        switch ((chance / 20) + 1)
                        {
                            case 1:
                                if (((StageScreen) Scene).attackLevel == 40 || ((StageScreen) Scene).attackLevel == 60)
                                    enemies[r][2] = 4;
                                else
                                    enemies[r][2] = 1;
                                break;
                            case 2:
                                enemies[r][2] = 4;
                                break;
                            case 3:
                                if (((StageScreen) Scene).attackLevel == 60)
                                    enemies[r][2] = 4;
                                else
                                    enemies[r][2] = 1;
                                break;
                            case 4:
                                enemies[r][2] = 1;
                                break;
                            case 5:
                                enemies[r][2] = 1;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            for (int i = 0; i < enemyCount; i++)
            {
                if (enemies[i][2] == 0)
                    continue;
                // The egg check runs per enemy, so two enemies near the eggs raise holdTicks twice
                // on the same tick.
                if (isDivisible(millis, 120))
                {
                    boolean collision;
                    // items[5] is placed by drawItem, so this test uses the eggs' position from
                    // the last draw: within 1.5 tile widths horizontally and half a tile width
                    // vertically.
                    if (Math.abs(enemies[i][0] - items[5].posX) < 3 * Scene.layout.tileW / 2 && Math.abs(enemies[i][1] - items[5].posY) < Scene.layout.tileW / 2)
                    {
                        holdTicks++;
                        // On the fifth shared tick, if the eggs are still there, they are taken:
                        // the eggs sprite is hidden and the player switches to sequence 6.
                        if (holdTicks == 5 && !((StageScreen) Scene).eggsTaken)
                        {
                            items[5].setFrame(0);
                            holdTicks = 0;
                            ((StageScreen) Scene).eggsTaken = true;
                            ((StageScreen) Scene).inputHandler.items[0].selectSequence(6, 0);
                            ((StageScreen) Scene).inputHandler.items[0].setFrame(0);
                            items[5].visible = false;
                        }
                        items[5].setFrame(Math.min(holdTicks, 4)); // goes on counting after the eggs are taken
                        collision = true;
                    }
                    else
                        collision = false;
                    // Touching the eggs turns the enemy around and resets it to walking, which
                    // also cancels an attack.
                    if (collision)
                        reverseDirection(Scene, i, true);
                }
                // Proximity attack. With tileH = 16, types 0 and 1 react within 48 px horizontally
                // and type 2 within 64 px. All need the player within half a tile width
                // vertically.
                if (isDivisible(millis, 810))
                {
                    switch (enemies[i][3])
                    {
                        case 0:
                            if (Math.abs(enemies[i][0] - target.posX) < (Scene.layout.tileH * 3) && Math.abs(enemies[i][1] - target.posY) < (Scene.layout.tileW / 2) && enemies[i][2] != 2 && enemies[i][2] != 3)
                                enemies[i][2] = 4;
                            break;
                        case 1:
                            if (Math.abs(enemies[i][0] - target.posX) < (Scene.layout.tileH * 3) && Math.abs(enemies[i][1] - target.posY) < (Scene.layout.tileW / 2) && enemies[i][2] != 2 && enemies[i][2] != 3)
                                enemies[i][2] = 4;
                            break;
                        case 2:
                            if (Math.abs(enemies[i][0] - target.posX) < (Scene.layout.tileH << 2) && Math.abs(enemies[i][1] - target.posY) < (Scene.layout.tileW / 2) && enemies[i][2] != 2 && enemies[i][2] != 3)
                            {
                                // Type 2 turns to face the player. With the enemy at x 100 and the
                                // player at 60, the sign is 1, and the charge moves it left toward
                                // 60.
                                projectiles[i][3] = MathUtil.sign(enemies[i][0] - target.posX);
                                enemies[i][5] = MathUtil.sign(enemies[i][0] - target.posX);
                                enemies[i][2] = 4;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Per-state behaviour; the state value is also what drawItem passes to
                // selectSequence.
                switch (enemies[i][2])
                {
                    case 1:
                        if (Scene.layout.tileAt(enemies[i][0], enemies[i][1]) == ((StageScreen) Scene).groundTile)
                            enemies[i][1] = (enemies[i][1] / Scene.layout.tileW) * Scene.layout.tileW;
                        enemies[i][6] = 1;
                        if (onGround(Scene, i))
                        {
                            // Below 32-pixel tiles, walking moves only on ticks gated at 60;
                            // larger tiles move on every call.
                            if (Scene.layout.tileW < 32)
                            {
                                if (isDivisible(millis, 60))
                                {
                                    enemies[i][0] += -enemies[i][5] * enemies[i][6];
                                }
                            }
                            else
                                enemies[i][0] += -enemies[i][5] * enemies[i][6];
                        }
                        else
                        {
                            if (Scene.layout.tileW < 32)
                            {
                                if (isDivisible(millis, 60))
                                {
                                    enemies[i][0] -= enemies[i][5];
                                }
                            }
                            else
                                enemies[i][0] -= enemies[i][5];
                        }
                        // Turning comes before the fall step, so an enemy at a wall or map edge
                        // turns in place on this call.
                        if (outOfBounds(Scene, i) || blockedAhead(Scene, i))
                            reverseDirection(Scene, i, true);
                        if (isDivisible(millis, 810))
                        {
                            boolean collision;
                            // A tile value of 0 ahead of the feet and below them, while grounded,
                            // is treated as a gap and turns the enemy back. Type 2 looks 8/20 of
                            // its frame width ahead, the others 4/20.
                            if (enemies[i][3] == 2)
                                collision = Scene.layout.tileAt(enemies[i][0] + (8 * items[enemies[i][3]].getFrameWidth()) / 20 * -enemies[i][5], enemies[i][1] + (items[enemies[i][3]].getFrameWidth()) / 4) == 0;
                            else
                                collision = Scene.layout.tileAt(enemies[i][0] + (4 * items[enemies[i][3]].getFrameWidth()) / 20 * -enemies[i][5], enemies[i][1] + (items[enemies[i][3]].getFrameWidth()) / 4) == 0;
                            if (collision == true && onGround(Scene, i))
                                reverseDirection(Scene, i, true);
                        }
                        moveDown(Scene, i);
                        // On the ground the walk frame cycles 0 to 4. In the air the frame is held
                        // at 1 for type 2 and at 3 for the others.
                        if (onGround(Scene, i))
                        {
                            if (isDivisible(millis, 180))
                            {
                                enemies[i][4] = (enemies[i][4] + 1) % 5;
                            }
                        }
                        else
                        {
                            if (enemies[i][3] == 2)
                                enemies[i][4] = 1;
                            else
                                enemies[i][4] = 3;
                        }
                        // The cycle above never yields 5; this catches a frame left at 5 from the
                        // attack step's plain increment.
                        if (enemies[i][4] == 5)
                            enemies[i][4] = 0;
                        break;
                    case 2:
                        if (Scene.layout.tileAt(enemies[i][0], enemies[i][1]) == ((StageScreen) Scene).groundTile)
                            enemies[i][1] = (enemies[i][1] / Scene.layout.tileW) * Scene.layout.tileW;
                        // Burning. The frame advances on ticks gated at 2040: at frame 2 smoke
                        // replaces fire, at frame 0 fire burns, and at frame 3 the enemy is
                        // removed.
                        moveDown(Scene, i);
                        if (Scene.layout.tileW > 16)
                        {
                            if (enemies[i][4] > 1 && enemies[i][4] < 3)
                            {
                                // The smoke and fire effects are single shared systems, so they
                                // move to whichever burning enemy was processed last.
                                smokeEffect.originX = enemies[i][0];
                                smokeEffect.originY = enemies[i][1] - items[enemies[i][3]].getFrameHeight();
                                smokeEffect.start(true);
                                fireEffect.stop();
                            }
                            else if (enemies[i][4] <= 0)
                            {
                                fireEffect.originX = enemies[i][0];
                                fireEffect.originY = enemies[i][1] - items[enemies[i][3]].getFrameHeight() / 2;
                                fireEffect.start(true);
                            }
                        }
                        if (enemies[i][4] == 3)
                        {
                            enemies[i][2] = 0;
                            if (Scene.layout.tileW > 16)
                                smokeEffect.stop();
                        }
                        if (enemies[i][4] == 5)
                            enemies[i][4] = 0;
                        if (isDivisible(millis, 2040))
                        {
                            enemies[i][4] = (enemies[i][4] + 1) % 5;
                        }
                        break;
                    case 3:
                        if (isDivisible(millis, 240))
                            enemies[i][4] = (enemies[i][4] + 1) % 5;
                        // Rising enemies climb 3 px per call and are removed once y goes above the
                        // map's top edge.
                        enemies[i][1] -= 3;
                        if (enemies[i][1] < 0)
                            enemies[i][2] = 0;
                        if (enemies[i][4] == 5)
                            enemies[i][4] = 0;
                        break;
                    case 4: //Attack
                        // An enemy in the air cannot attack; it drops back to walking with the
                        // airborne frame.
                        if (!onGround(Scene, i))
                        {
                            enemies[i][2] = 1;
                            if (enemies[i][3] == 2)
                                enemies[i][4] = 1;
                            else
                                enemies[i][4] = 3;
                            break;
                        }
                        shotCount = 0;
                        shotLimitReached = false;
                        // The flag ends true only when the number of active projectiles equals
                        // maxShots exactly, since each later active one sets it back to false.
                        for (int p = 0; p < projectiles.length; p++)
                        {
                            if (projectiles[p][2] != 0)
                            {
                                shotCount++;
                                if (shotCount == ((StageScreen) Scene).maxShots)
                                    shotLimitReached = true;
                                else
                                    shotLimitReached = false;
                            }
                        }
                        if (Scene.layout.tileAt(enemies[i][0], enemies[i][1]) == ((StageScreen) Scene).groundTile)
                            enemies[i][1] = (enemies[i][1] / Scene.layout.tileW) * Scene.layout.tileW;
                        moveDown(Scene, i);
                        if (outOfBounds(Scene, i) || blockedAhead(Scene, i))
                            reverseDirection(Scene, i, true);
                        // Type 2 never shoots: it charges along its facing at its stored speed,
                        // cycles frames, and stays in the attack state.
                        if (enemies[i][3] == 2)
                        {
                            if (Scene.layout.tileW < 32)
                            {
                                if (isDivisible(millis, 60))
                                {
                                    enemies[i][0] += -enemies[i][5] * enemies[i][6];
                                }
                            }
                            else
                                enemies[i][0] += -enemies[i][5] * enemies[i][6];
                            if (isDivisible(millis, 180))
                            {
                                enemies[i][4] = (enemies[i][4] + 1) % 5;
                            }
                            break;
                        }
                        if (!shotLimitReached && ((StageScreen) Scene).maxShots > 0)
                        {
                            // Shooters face the player: the facing becomes sign(enemy x - player
                            // x), matching the movement convention x -= facing.
                            enemies[i][5] = -MathUtil.sign(target.posX - enemies[i][0]);
                            if (isDivisible(millis, 240))
                            {
                                enemies[i][4]++;
                            }
                            // Wind-up frames come first; from frame 4 onward the enemy puts one
                            // shot into the first free slot on ticks gated at 360.
                            if (enemies[i][4] > 3 && isDivisible(millis, 360))
                            {
                                for (int y = 0; y < projectiles.length; y++)
                                {
                                    if (projectiles[y][2] == 0)
                                    {
                                        // The shot starts half a sprite tile in front of the enemy
                                        // and a third of a tile height above its feet.
                                        projectiles[y][0] = enemies[i][0] + (items[enemies[i][3]].sheet.tileWidth / 2) * -enemies[i][5];
                                        projectiles[y][1] = enemies[i][1] - items[enemies[i][3]].sheet.tileHeight / 3;
                                        projectiles[y][2] = 1;
                                        projectiles[y][3] = enemies[i][5];
                                        projectiles[y][4] = 1;
                                        projectiles[y][5] = i; // the shooter
                                        break;
                                    }
                                }
                            }
                            // The attack continues until the frame reaches 5. At 5 the frame
                            // resets and the enemy goes back to walking, as it also does when
                            // shots are blocked.
                            if (enemies[i][4] != 5)
                                break;
                            enemies[i][4] = 0;
                        }
                        enemies[i][2] = 1;
                        break;
                    default:
                        break;
                }
            }
            for (int b = 0; b < projectiles.length; b++)
            {
                if (projectiles[b][2] == 0)
                    continue;
                // Horizontal speed is tileH / 10 per gated tick: 1 px for 16-pixel tiles and 3 px
                // for 32. Tiles under 10 px tall give no horizontal motion.
                if (isDivisible(millis, 60))
                    projectiles[b][0] += -projectiles[b][3] * projectiles[b][4] * (Scene.layout.tileH / 10);
                // Shots sink by 1 px, twice as often on 32-pixel or larger tiles.
                if (Scene.layout.tileW < 32)
                {
                    if (isDivisible(millis, 240))
                        projectiles[b][1] += 1;
                }
                else
                {
                    if (isDivisible(millis, 120))
                        projectiles[b][1] += 1;
                }
                // A shot stops when it leaves the map width or enters any tile other than 0 or the
                // spawn tile.
                if (projectiles[b][0] > Scene.layout.pixelW || projectiles[b][0] < 0)
                    projectiles[b][2] = 0;
                if (Scene.layout.tileAt(projectiles[b][0], projectiles[b][1]) == 0 || Scene.layout.tileAt(projectiles[b][0], projectiles[b][1]) == ((StageScreen) Scene).spawnTile)
                    continue;
                else
                    projectiles[b][2] = 0;
            }
        }
    }

    /**
     * Draws all enemies, projectiles and status sprites on the current scene
     *
     * @param cnvs Game canvas
     * @param g    Graphics context
     * @param id   Item id
     */
    public final boolean drawItem(final BaseGameCanvas cnvs, final Graphics g,
                                  final int id)
    {
        // Everything is drawn under item id 0. The shared sprites are moved to each row's position
        // before each draw, so one sprite per type serves all enemies and all shots.
        if (id == 0)
        {
            for (int i = 0; i < enemyCount; i++)
            {
                if (enemies[i][2] == 0)
                    continue;
                items[enemies[i][3]].posX = enemies[i][0];
                items[enemies[i][3]].posY = enemies[i][1];
                items[enemies[i][3]].setFacing(enemies[i][5]);
                items[enemies[i][3]].selectSequence(enemies[i][2], enemies[i][5]);
                items[enemies[i][3]].setFrame(enemies[i][4]);
                super.drawItem(cnvs, g, enemies[i][3]);
                // The particle effects are rendered inside the enemy loop, once per active enemy.
                if (cnvs.layout.tileW > 16)
                {
                    smokeEffect.render(cnvs, g);
                    fireEffect.render(cnvs, g);
                }
            }

            items[4].posX = anchorPoints[0][0];
            items[4].posY = anchorPoints[0][1];
            super.drawItem(cnvs, g, 4);

            for (int j = 0; j < projectiles.length; j++)
            {
                if (projectiles[j][2] != 0)
                {
                    items[3].posX = projectiles[j][0];
                    items[3].posY = projectiles[j][1];
                    super.drawItem(cnvs, g, 3);
                }
            }
            // The eggs are pinned near the bottom-left of the map: with 16-pixel tiles and pixelH
            // = 240 they sit at (24, 228). This position is handed to the StageScreen.
            items[5].posX = 3 * cnvs.layout.tileH / 2;
            items[5].posY = cnvs.layout.pixelH - 3 * cnvs.layout.tileW / 4;
            ((StageScreen) cnvs).eggsX = items[5].posX;
            ((StageScreen) cnvs).eggsY = items[5].posY;
            super.drawItem(cnvs, g, 5);
        }
        return true;
    }

    /**
     * Compares layers for collision
     *
     * @param Scene  Scene
     * @param eLayer Other layer
     */
    public final int compare(final Scene Scene, final Layer eLayer)
    {
        // The other layer must be a DragonFight; only when its frame is 0 do its active drops,
        // flagged by 1 in column 2, hit enemies.
        DragonFight eLayerMain = (DragonFight) eLayer;
        if (eLayer.frame == 0)
        {
            for (int b = 0; b < eLayerMain.drops.length; b++)
            {
                for (int a = 0; a < enemies.length; a++)
                {
                    // A hit needs a walking or attacking enemy within one tile width horizontally
                    // and half a tile width vertically of the drop. The whole table is scanned,
                    // and inactive rows fail the state test.
                    if (eLayerMain.drops[b][2] == 1 && (enemies[a][2] != 2 && enemies[a][2] != 3 && enemies[a][2] != 0) && Math.abs(eLayerMain.drops[b][0] - enemies[a][0]) < Scene.layout.tileW && Math.abs(eLayerMain.drops[b][1] - enemies[a][1]) < Scene.layout.tileW / 2)
                    {
                        // The StageScreen's enemyCount is checked before the decrement, so the
                        // prompt is raised by the hit that removes the last enemy it counts.
                        if (((StageScreen) Scene).enemyCount == 1)
                            ((StageScreen) Scene).promptShown = true;
                        // With drag type 1 the enemy burns (state 2, frame reset so the fire
                        // sequence starts); otherwise it rises away (state 3). Either way the
                        // score goes up.
                        if (MainMenu.dragType == 1)
                        {
                            enemies[a][4] = 0;
                            enemies[a][2] = 2;
                            ((StageScreen) Scene).score++;
                            ((StageScreen) Scene).enemyCount--;
                            // Clearing the drop's flag makes the inner loop skip it afterward, so
                            // one drop removes at most one enemy.
                            eLayerMain.drops[b][2] = 0;
                        }
                        else
                        {
                            enemies[a][2] = 3;
                            ((StageScreen) Scene).score++;
                            ((StageScreen) Scene).enemyCount--;
                            eLayerMain.drops[b][2] = 0;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Handles enemy downward movement
     *
     * @return True if the enemy moved down
     */
    private boolean moveDown(final Scene Scene, final int i)
    {
            // Falls by tileW / 16 per call while the tile at the feet is not ground: 2 px for
            // 32-pixel tiles. Tiles narrower than 16 px give a step of 0.
            if (Scene.layout.tileAt(enemies[i][0], enemies[i][1]) != ((StageScreen) Scene).groundTile)
            {
                enemies[i][1] += Scene.layout.tileW / 16;
                return true;
            }
            return false;
    }

    /**
     * Checks to see if an enemy is about to collide with the terrain
     *
     * @param Scene Scene
     * @param i     Enemy id
     * @return Returns true if an enemy is about to collide
     */
    private boolean blockedAhead(final Scene Scene, final int i)
    {
        // Probes two thirds of a frame width ahead at half a frame height above the feet. With a
        // 24-pixel frame that is 16 px ahead, and a ground tile there counts as a wall.
        if (Scene.layout.tileAt(enemies[i][0] + (2 * items[enemies[i][3]].getFrameWidth()) / 3 * -enemies[i][5], enemies[i][1] - (items[enemies[i][3]].getFrameHeight()) / 2) == ((StageScreen) Scene).groundTile)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns whether or not an enemy is out of the playable map bounds
     *
     * @param Scene Scene
     * @param i     Enemy id
     * @return True if an enemy is out of the playable map bounds
     */
    private boolean outOfBounds(final Scene Scene, final int i)
    {
        // True when a point a third of a frame width ahead lies left of 0 or right of pixelW, so
        // enemies turn before their front leaves the map.
        if (!(enemies[i][0] + (items[enemies[i][3]].getFrameWidth()) / 3 * -enemies[i][5] < 0 || enemies[i][0] + (items[enemies[i][3]].getFrameWidth() / 3 * -enemies[i][5]) > Scene.layout.pixelW))
        {
            return false;
        }
        return true;
    }

    /**
     * Reverses an enemy's direction of travel
     *
     * @param Scene Scene
     * @param i     Enemy id
     */
    private void reverseDirection(final Scene Scene, final int i, boolean b)
    {
        // Besides flipping the facing, this forces the walking state, so any turn cancels an
        // attack or a charge.
        enemies[i][5] = -enemies[i][5];
        enemies[i][2] = 1;
    }

    /**
     * Returns whether an enemy is on the ground
     *
     * @param Scene Scene
     * @param i     Enemy id
     * @return True if an enemy is standing on the ground
     */
    private boolean onGround(final Scene Scene, final int i)
    {
        // Looks 2 px below the feet, so an enemy snapped to the top of a ground tile counts as
        // standing on it.
        if (Scene.layout.tileAt(enemies[i][0], enemies[i][1] + 2) == ((StageScreen) Scene).groundTile)
            return true;
        return false;
    }
}
