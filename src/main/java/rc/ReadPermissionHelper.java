package rc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.free.FreeControl;

import oe.TtsStateInfo;

/**
 * What the reader may do now, from the listening state: listening with the device's speech engine (TTS:
 * mode and state) or with the online voices (TWS: status and state), the listening sleep timer, and the
 * reading settings that ask the reader's leave (buying following chapters on its own). A state is -1
 * stopped, 0 speaking, 1 paused; a mode or status of -1 means that kind of listening is off.
 */
public class ReadPermissionHelper {
    public static final int STATE_STOPPED = -1;
    public static final int STATE_PLAYING = 0;
    public static final int STATE_PAUSED = 1;

    private static final String PREFS = "read_permission";
    private static final String KEY_AUTO_BUY = "auto_buy";
    private static final long CLICK_GAP = 500;
    /** The reader's message that the sleep timer is up: listening stops and its controls close. */
    public static final int MSG_TIMEOUT_STOP = 90041;

    private static int sTtsMode = -1;
    private static int sTtsState = STATE_STOPPED;
    private static int sTwsStatus = -1;
    private static int sTwsState = STATE_STOPPED;
    private static long sTimeoutEnd;
    private static long sLastClick;
    private static TtsStateCallback sStateCallback;
    private static final Handler sTimer = new Handler(Looper.getMainLooper());
    private static final Runnable sTimeUp = new Runnable() {
        @Override
        public void run() {
            sTimeoutEnd = 0;
            timeout = 0;
            APP.sendEmptyMessage(MSG_TIMEOUT_STOP);
        }
    };

    /** Time left (ms) on the listening sleep timer, as of the last refreshTimeout; 0 when none runs. */
    public static long timeout;

    /** The speech engine's mode (the read config's mTTSMode) while it reads, -1 when it is off. */
    public static void setTtsMode(int mode) {
        sTtsMode = mode;
    }

    public static void setTtsState(int state) {
        sTtsState = state;
        stopTimerIfSilent();
    }

    /** 1 while online listening is on, -1 when it is off. */
    public static void setPermissionStatus(int status) {
        sTwsStatus = status;
    }

    /** The online listening's state. */
    public static void setPermissionState(int state) {
        sTwsState = state;
        stopTimerIfSilent();
    }

    private static void stopTimerIfSilent() {
        if (sTtsState == STATE_STOPPED && sTwsState == STATE_STOPPED) {
            sTimer.removeCallbacks(sTimeUp);
            sTimeoutEnd = 0;
            timeout = 0;
        }
    }

    public static void setStateCallback(TtsStateCallback callback) {
        sStateCallback = callback;
    }

    /** Tells the reader (the callback set last) which voice and kind of reading listening uses now. */
    public static void notifyState(TtsStateInfo info) {
        if (sStateCallback != null) {
            sStateCallback.onStateChanged(info);
        }
    }

    /** Listening with the device's speech engine. */
    public static boolean isTtsMode() {
        return sTtsMode != -1;
    }

    /** Listening with the online voices. */
    public static boolean isTwsMode() {
        return sTwsStatus != -1;
    }

    /** Online listening speaks now (not paused). */
    public static boolean isTwsActive() {
        return isTwsMode() && sTwsState == STATE_PLAYING;
    }

    /** An online listening session runs (speaking or paused). */
    public static boolean isTwsReading() {
        return isTwsMode() && sTwsState != STATE_STOPPED;
    }

    /** Auto reading (the page turning on its own) is not allowed while a voice reads. */
    public static boolean canAutoRead() {
        return sTtsState == STATE_STOPPED && sTwsState == STATE_STOPPED;
    }

    /** Reading free of charge with ads (FreeControl's free mode). */
    public static boolean isFreeUser() {
        return FreeControl.getInstance().isCurrentFreeMode();
    }

    /** The reader lets following paid chapters be bought without asking (a reading setting). */
    public static boolean isAutoBuy() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_BUY, false);
    }

    public static void setAutoBuy(boolean autoBuy) {
        APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTO_BUY, autoBuy).apply();
    }

    /** Starts the sleep timer: listening stops after ms (0 turns the timer off). */
    public static void setTimeout(long ms) {
        sTimer.removeCallbacks(sTimeUp);
        sTimeoutEnd = ms > 0 ? SystemClock.elapsedRealtime() + ms : 0;
        if (ms > 0) {
            sTimer.postDelayed(sTimeUp, ms);
        }
        refreshTimeout();
    }

    public static void refreshTimeout() {
        timeout = sTimeoutEnd == 0 ? 0 : Math.max(0, sTimeoutEnd - SystemClock.elapsedRealtime());
    }

    /** A second tap on the listening panel within half a second is dropped. */
    public static boolean shouldIntercept() {
        long now = SystemClock.elapsedRealtime();
        boolean tooSoon = now - sLastClick < CLICK_GAP;
        sLastClick = now;
        return tooSoon;
    }
}
