/*
 * Receives game actions translated from key presses, releases and repeats.
 */
package unnamed;

public interface GameActionHandler {
    void handlePress(int gameAction);

    void handleRelease(int gameAction);

    void handleRepeat(int gameAction);
}
