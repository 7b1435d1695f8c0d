package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class MathUtil {

    private static Random generator = new Random();

    // The bytes of the resource /res/PATH, or null when it cannot be read
    public static byte[] readResource(BaseGameCanvas gc, String path) {
        try {
            InputStream in = gc.getClass().getResourceAsStream("/res/" + path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // A whole number from min to max, both included
    public static int random(int min, int max) {
        return min + generator.nextInt(max - min + 1);
    }

    // Sine and cosine of an angle in degrees, times 100
    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 100);
    }

    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 100);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int sign(int value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }

    // The facing of a shot that moves in the direction dir: 1 forward, -1 backward
    public static int flipForDirection(int dir) {
        return dir < 0 ? -1 : 1;
    }

    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
