package com.torbedor.iReader.Plug.Tts;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the speech engine of the listening plugins (the engines and their voices can't be had here):
 * it speaks nothing. Saying a text takes as long as reading it aloud would at the set speed, and the listener
 * hears, on the main thread, how far it has got and when it is done.
 */
public class TTSPlayer {

    public interface Listener {
        void onProgress(int spoken, int length);

        void onDone();
    }

    private static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTSStatus status = TTSStatus.Stop;
    private int speed = 50;
    private String text = "";
    private int spoken;
    private Listener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            spoken = Math.min(text.length(), spoken + charsPerTick());
            listener.onProgress(spoken, text.length());
            if (spoken >= text.length()) {
                status = TTSStatus.Stop;
                listener.onDone();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /** 1 (slowest, 2 characters a second) to 100 (fastest, 12 a second). */
    public void setSpeed(int speed) {
        this.speed = Math.max(1, Math.min(100, speed));
    }

    private int charsPerTick() {
        return Math.max(1, Math.round((2 + speed / 10f) * TICK_MS / 1000f));
    }

    /** Starts saying text (anything said before is dropped). */
    public void speak(String text, Listener listener) {
        handler.removeCallbacks(tick);
        this.text = text == null ? "" : text;
        this.listener = listener;
        spoken = 0;
        status = TTSStatus.Play;
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (status == TTSStatus.Play) {
            handler.removeCallbacks(tick);
            status = TTSStatus.Pause;
        }
    }

    public void resume() {
        if (status == TTSStatus.Pause) {
            status = TTSStatus.Play;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        status = TTSStatus.Stop;
    }

    public TTSStatus getStatus() {
        return status;
    }
}
