// Stand-in for the Nokia UI API's Sound, which no registry serves. It plays nothing: it keeps the
// tune's bytes and the state that callers read, 0 while playing and 1 once stopped.
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private final int type;
    private int state = 1;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
