/*
 * Plays one sound at a time through the MIDP media API. play stops the current player, builds a
 * new one from a resource stream typed by the id's upper bits, applies the volume and starts it.
 * playThrottled drops requests that arrive within 750 ms of the last accepted one.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;

    private static Player currentPlayer = null;

    private static Hashtable playerCache = null;
    public static int volume = 80;
    private static long lastPlayTime;

    public static void clearSlot(int param1) {
    }

    private static Player createPlayer(int id) {
        Player p = null;
        // the resource id carries the media type in its upper bits
        int mediaType = id & 0x1f000000;
        String contentType;
        // The mask keeps bits 24 to 28. Two specific values select MIDI or MPEG, and any other
        // value is treated as WAV.
        if (mediaType == 184549376) {
            contentType = "audio/midi";
        } else if (mediaType == 167772160) {
            contentType = "audio/mpeg";
        } else {
            contentType = "audio/x-wav";
        }
        InputStream in = null;
        try {
			p = Manager.createPlayer(in = ResourceLoader.openStream(id), contentType);

            p.realize();

            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            }
        } catch (Exception ignored) {
            // The stream is closed here only when no player was created. Otherwise the player is
            // still returned, even if realize or volume setup failed.
            if (p == null) {
                CharCodec.closeQuietly(in);
            }
        }
        return p;
    }

    public static void playThrottled(int id, boolean loop) {
        if (!soundEnabled || id == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastPlayTime < 750L) {
            return;
        }
        // The time is recorded before play, so a call still counts as accepted even if no player
        // can be built.
        lastPlayTime = now;
        play(id, loop);
    }

    public static void play(int id, boolean loop) {
        if (!soundEnabled || id == 0) return;

        stopPlayer();
        Player p = null;
        if (p == null) {
            p = createPlayer(id);
        }
        currentPlayer = p;
        try {
            if (loop) {
                p.setLoopCount(-1);
            }
            p.start();
        } catch (Exception ignored) {
        }
    }

    public static void stopPlayer() {
        Player p = currentPlayer;
        if (p == null) return;
        try {
            p.stop();
        } catch (Exception ignored) {
        }
        p.close();
        currentPlayer = null;
    }

    public static void vibrate(int millis) {
    }

    public static void releaseSlot(int id) {
    }

    public static synchronized boolean isPlaying(int id) {
        if (id == 0) return false;
        // The id is only checked against 0, so any other id reports the state of whichever sound
        // is current.
        return currentPlayer != null && currentPlayer.getState() == Player.STARTED;
    }
}
