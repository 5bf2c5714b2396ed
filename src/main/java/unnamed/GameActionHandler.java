package unnamed;

/**
 * Receives key events from GameCanvas, passed as getGameAction codes.
 */
public interface GameActionHandler {
    void handlePress(int i);

    void handleRelease(int i);

    void handleRepeat(int i);
}
