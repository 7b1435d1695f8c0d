/*
 * Handles level-script commands for a scene that must be a StageScreen. args[0] names the object
 * and the following entries are integers. "Dragon" builds a DragonFight at x=args[1], y=args[2]
 * that becomes the scene's input handler. "Enemy" adds an EnemyLayer of six sprites and stores
 * args[3] as startEnemies. Any other command is ignored.
 */
package game;

import unnamed.DragonFight;
import unnamed.EnemyLayer;
import unnamed.MenuHandler;
import unnamed.Scene;
import unnamed.Sprite;

public final class LevelObjectLoader extends MenuHandler {
  public final void onCommand(Scene xid, String[] args, int num) {
    String cmd = args[0];
    if (cmd.equals("Dragon")) {
      ((StageScreen)xid).inputHandler = DragonFight.create(xid, Integer.parseInt(args[1]), Integer.parseInt(args[2]), 1, num);
      // The same object is kept as inputHandler and also added as a layer of the scene.
      xid.addLayer(((StageScreen)xid).inputHandler);
    } else if (cmd.equals("Enemy")) {
      // "Enemy" needs at least four entries, and each must parse with Integer.parseInt.
      int x = Integer.parseInt(args[1]);
      int y = Integer.parseInt(args[2]);
      xid.addLayer(new EnemyLayer(new Sprite[]{
          new Sprite(xid, "sprites/OneEye.sif", 0, 95, 0, x, y, 0),
          new Sprite(xid, "sprites/OneEye.sif", 0, 95, 0, x, y, 0),
          new Sprite(xid, "sprites/Shelly.sif", 0, 95, 0, x, y, 0),
          new Sprite(xid, "sprites/enemyFire.sif", 0, 0, 0, x, y, 0),
          new Sprite(xid, "sprites/Bar.sif", 0, 0, 0, x, y, 0),
          new Sprite(xid, "sprites/Eggs.sif", 0, 100, 0, x, y, 0),
          
      }, 2, num));
      ((StageScreen)xid).startEnemies =Integer.parseInt(args[3]);
    }
    
  }
}
