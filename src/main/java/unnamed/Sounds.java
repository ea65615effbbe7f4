package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds by id: 0 the menu music, 1 a tile sliding, 3 a level solved, 4 the tiles
 * being revealed. Each plays through a javax.microedition.media Player.
 */
public final class Sounds {

    /** The ids that have a sound. */
    private static final int[] IDS = { 0, 1, 3, 4 };
    /** Player of each sound id; null where there is no sound or the phone cannot play it. */
    private final Player[] players = new Player[5];
    /** The player started last, the one stop() stops. */
    private Player playing;

    /** Loads the sounds, named /sound{id}.wav. */
    public Sounds() {
        for (int i = 0; i < IDS.length; i++) {
            int id = IDS[i];
            InputStream in = getClass().getResourceAsStream("/sound" + id + ".wav");
            try {
                players[id] = Manager.createPlayer(in, "audio/x-wav");
                players[id].realize();
            } catch (Exception e) {
                // A phone without sound, or without this format, stays silent.
                players[id] = null;
            }
        }
    }

    /** Stops what plays and plays sound id loops times; -1 repeats it until stop(). */
    public void play(int id, int loops) {
        stop();
        Player player = players[id];
        if (player == null)
            return;
        try {
            player.setMediaTime(0L);
            player.setLoopCount(loops);
            player.start();
            playing = player;
        } catch (Exception e) {
            // A sound the phone fails to play is left out; the game goes on without it.
        }
    }

    /** Stops the sound that plays, if any. */
    public void stop() {
        if (playing == null)
            return;
        try {
            playing.stop();
        } catch (Exception e) {
            // Nothing more can be done for a player that will not stop.
        }
        playing = null;
    }
}
