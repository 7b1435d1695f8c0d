/*
 * Plays looping MIDI tracks through time-stamped requests. load creates one Player per name and
 * caches it, and requestPlay and requestStop only stamp that entry. update, called with the
 * canvas, acts on the stamps and then resets each of them to 0. players maps names to instances,
 * and order keeps the names in load order so update and releaseAll can walk them. releaseAll stops
 * and closes every player and empties both collections.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays looping MIDI tracks from /res/sounds, keeping one cached player per track name.
 */

public final class SoundPlayer
{
    private static Hashtable players = new Hashtable();

    private static Vector order = new Vector();
    
    private Player player;

    private long requestedAt = 0L; // time of the last play request; -1 asks for the track to stop

    private boolean ready = false;

    public static void load(BaseGameCanvas gc, String name, boolean synth) // loads the track on first use, otherwise rewinds it
    {
        // On a repeat load, the cached player is rewound to the start instead of being recreated.
        if (!players.containsKey(name))
        {
            SoundPlayer cp;
            (cp = new SoundPlayer()).ready = true;
            try
            {
                String extension = ".mid";
                // Reads /res/sounds/<name>.mid through the starter object's class. The player
                // loops without end, is prefetched ahead of start, and plays at volume 80 of 100.
                cp.player = Manager.createPlayer(gc.starter.getClass().getResourceAsStream(new StringBuffer().append("/res/sounds/").append(name).append(extension).toString()), "audio/midi");
                cp.player.setLoopCount(-1);
                cp.player.prefetch();
                ((VolumeControl) cp.player.getControl("VolumeControl")).setLevel(80);
            }
            catch (Exception ex)
            {
            }

            // If creating the player failed, player is null and the name is not stored, so the
            // next load tries again.
            if (cp.player != null)
            {
                players.put(name, cp);
                order.addElement(name);
            }
        }
        else
            try
            {
                ((SoundPlayer) players.get(name)).player.setMediaTime(0L);
            }
            catch (Exception e) { }
    }

    /**
     * An unloaded name makes the lookup return null, and the empty catch swallows the resulting
     * exception, so such requests do nothing.
     */
    public static void requestPlay(BaseGameCanvas gc, String name)
    {
        try
        {
            ((SoundPlayer) players.get(name)).requestedAt = System.currentTimeMillis(); // after the load, which can outlast the frame by seconds
        }
        catch (Exception e) { }
    }

    public static void requestStop(String name)
    {
        try
        {
            ((SoundPlayer) players.get(name)).requestedAt = -1L;
        }
        catch (Exception e) { }
    }

    public static void update(BaseGameCanvas gc) // starts tracks requested within the last 400 ms and stops those asked to stop
    {
        for (int i = 0; i < order.size(); i++)
        {
            try
            {
                SoundPlayer cp;
                // A stop request comes first. Otherwise a request stamped less than 400 ms before
                // the canvas frame time starts the player if music or sound is enabled. A stamp of
                // 0 counts as very old, so tracks with no request are left as they are.
                if ((cp = (SoundPlayer) players.get(order.elementAt(i))).requestedAt < 0)
                {
                    if (cp.player.getState() == Player.STARTED)
                        cp.player.stop();
                }
                else if (gc.lastFrameTime - cp.requestedAt < 400L)
                    if (gc.musicEnabled || gc.soundEnabled)
                    {
                        if (cp.player.getState() != Player.STARTED)
                        {
                            cp.player.start();
                            while (!cp.ready && cp.player.getState() == Player.STARTED)
                                Thread.yield();
                        }
                    }
                
                // Every stamp is reset after one pass, so each start or stop request is handled
                // once, and a started player keeps looping until it is stopped.
                cp.requestedAt = 0L;
            }
            catch (Exception e) { }
        }
    }

    public static void releaseAll()
    {
        for (int i = 0; i < order.size(); i++)
        {
            SoundPlayer cp = (SoundPlayer) players.get(order.elementAt(i));
            try
            {
                // Any of these calls may throw, and the reference is dropped either way.
                cp.player.stop();
                cp.player.close();
                cp.player.deallocate();
            }
            catch (Exception e) { }
            
            cp.player = null;
        }
        
        players.clear();
        order.removeAllElements();
    }
}
