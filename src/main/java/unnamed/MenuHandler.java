package unnamed;

/**
 * Runs the lines of a stage's object list: each line is a command and its arguments.
 */
public abstract class MenuHandler {

    public abstract void onCommand(Scene scene, String[] args, int line);
}
