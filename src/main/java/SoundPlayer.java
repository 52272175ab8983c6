import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
    // Null when the unit's music cannot be opened; the unit then stays silent.
    Player player;

    // Unit 0 is the background music, /music0.mid, looped.
    public SoundPlayer(int unit) {
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream("/music" + unit + ".mid"), "audio/midi");
            this.player.setLoopCount(-1);
            this.player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
            this.player = null;
        }
    }

    // Starts the music, or resumes it where stop left it.
    public void play() {
        try {
            if (this.player != null)
                this.player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (this.player != null)
                this.player.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    // Stops the music and rewinds it to the start.
    public void reset() {
        stop();
        try {
            if (this.player != null)
                this.player.setMediaTime(0);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
