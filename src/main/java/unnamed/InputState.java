package unnamed;

/**
 * The keys held in the current frame, as the canvas reads them from the phone's key states and the touch pad.
 */
public final class InputState {

    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean fire;
    public boolean doubleFire; // fire pressed again within 240 ms
    public boolean gameA;
    public boolean gameB;
    public boolean freshPress; // no key was held in the frame before
    public boolean leftSoftKey;
    public boolean rightSoftKey;
}
