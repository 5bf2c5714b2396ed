/*
 * Loads four tune resources into static Sound fields when constructed, and plays or stops them on
 * request. Each play method goes through playSound, which plays a tune once and ignores failures.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

public class SoundPlayer {
    public static Sound draculaSound;
    public static Sound castleSound;
    public static Sound forestSound;
    public static Sound parisSound;
    public int counterA = 0;
    public int counterB = 0;

    public SoundPlayer(MIDlet midlet) {
        try {
            // One 1000-byte buffer is reused for all four loads. loadSound copies what it reads
            // into a new array, so later loads do not disturb earlier sounds.
            byte[] buffer = new byte[1000];
            parisSound = loadSound(midlet, "/otts/paris_village.ott", buffer);
            castleSound = loadSound(midlet, "/otts/castle.ott", buffer);
            forestSound = loadSound(midlet, "/otts/carriage_forest.ott", buffer);
            draculaSound = loadSound(midlet, "/otts/dracula.ott", buffer);
        } catch (Exception e) {
            System.out.println("Here SP");
            e.printStackTrace();
        }
    }

    public static Sound loadSound(MIDlet midlet, String path, byte[] buffer) throws Exception {
        DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream(path));
        // A single read fills at most 1000 bytes, and the copy is sized to the count actually
        // read, so only that first chunk becomes the sound.
        byte[] data = new byte[stream.read(buffer)];
        System.arraycopy(buffer, 0, data, 0, data.length);
        Sound sound = new Sound(data, 1);
        stream.close();
        return sound;
    }

    public void stopAll() {
        parisSound.stop();
        castleSound.stop();
        forestSound.stop();
        draculaSound.stop();
    }

    public void playParis() {
        playSound(parisSound);
    }

    public void playCastle() {
        playSound(castleSound);
    }

    public void playForest() {
        playSound(forestSound);
    }

    public void playDracula() {
        playSound(draculaSound);
    }

    public void playSound(Sound sound) {
        try {
            // Play is skipped when getState returns 0. Any exception is swallowed, so a sound
            // problem never reaches the caller.
            if (sound.getState() != 0) {
                sound.play(1);
            }
        } catch (Exception ignored) {
        }
    }
}
