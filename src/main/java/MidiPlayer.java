import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops one MIDI resource through MMAPI. A resource or sound device that cannot be had leaves the
 * player silent.
 */
public class MidiPlayer {
    /** The sound switch of the menus and the '#' key. */
    public static boolean enabled = true;
    private Player player;

    public MidiPlayer(String resource) {
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(-1);
        } catch (Exception e) {
            player = null;
        }
    }

    public void play() {
        try {
            if (player != null && player.getState() != Player.STARTED) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }
}
