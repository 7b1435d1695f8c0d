package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import bbs.framework.starter.BBSStarter;

/**
 * A canvas that plays a stage made of layers, which its handler builds from the stage's object list.
 */
public abstract class Scene extends BaseGameCanvas {

    public Layer[] layers;
    protected MenuHandler handler;
    private Vector added = new Vector();

    public Scene(BBSStarter app) {
        super(app);
        handler = createHandler();
    }

    protected abstract MenuHandler createHandler();

    public final void addLayer(Layer layer) {
        added.addElement(layer);
    }

    // The layers added since the last commit replace the last stage's
    public final void commitLayers() {
        Layer[] next = new Layer[added.size()];
        added.copyInto(next);
        added.removeAllElements();
        layers = next;
    }

    public final void updateState(int tick) {
        if (state != STATE_PAUSED && layers != null) {
            for (int i = 0; i < layers.length; i++) {
                layers[i].advance(this, tick);
            }
        }
    }

    public void drawLayer(Graphics g, int x, int y) {
        Layer[] shown = layers;
        if (shown != null) {
            for (int i = 0; i < shown.length; i++) {
                shown[i].drawItem(this, g, 0);
            }
        }
    }
}
