package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One part of a stage, such as the dragon or the enemies: its sprites, advanced, drawn and given the keys by its scene.
 */
public abstract class Layer {

    public Sprite[] items;
    public int id;
    public int frame;  // 0 for the dragon, whose shots the other layers check
    public int offset; // steps left in the current action

    // Layers are drawn in the order they are added, which is their line in the stage file (drawOrder)
    public Layer(Sprite[] sprites, int id, int drawOrder) {
        items = sprites;
        this.id = id;
    }

    public abstract void advance(Scene s, int tick);

    public abstract int compare(Scene s, Layer other);

    public boolean drawItem(BaseGameCanvas gc, Graphics g, int idx) {
        return items[idx].paint(gc, g);
    }

    public void onInput(Scene s, InputState ks) {
    }

    protected static boolean isDivisible(long t, int k) {
        return t % k == 0;
    }
}
