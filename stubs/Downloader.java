import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the game's SMS billing sender: billing is not rebuilt. Every send answers unpaid;
 * only a test's own call may set paid.
 */
public class Downloader {

    static boolean paid = false;

    public Downloader(MIDlet midlet, String iconPath) {
    }

    /**
     * Returns whether the send with this number was paid for.
     */
    public boolean download(int sendNumber, boolean confirm) {
        return paid;
    }
}
