import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    public static boolean soundEnabled = true;
    public static boolean effectsEnabled = true;

    private static Player currentPlayer = null;

    private static Hashtable playerCache = null;
    public static int volume = 80;
    private static long lastPlayTime;

    public static void clearSlot(int param1) {
    }

    private static Player createPlayer(int param1) {
        Player p = null;
        // the resource id carries the media type in its upper bits
        int t = param1 & 0x1f000000;
        String midp2FileExt;
        if (t == 184549376) {
            midp2FileExt = "audio/midi";
        } else if (t == 167772160) {
            midp2FileExt = "audio/mpeg";
        } else {
            midp2FileExt = "audio/x-wav";
        }
        InputStream in = null;
        try {
			p = Manager.createPlayer(in = ResourceLoader.openStream(param1), midp2FileExt);

            p.realize();

            VolumeControl vc = (VolumeControl) ((Controllable) p).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            }
        } catch (Exception ignored) {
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

    public static void stopSlot(int slot) {
    }

    public static void releaseSlot(int slot) {
    }

    public static synchronized boolean isPlaying(int id) {
        if (id == 0) return false;
        return currentPlayer != null && currentPlayer.getState() == Player.STARTED;
    }
}
