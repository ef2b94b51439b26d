package qc;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSPlayer;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;

import bc.PluginInstaller;
import ic.BookBrowserController;
import rc.ReadPermissionHelper;

/**
 * Machine reading ("TTS"): reads the book aloud page by page with the speech engine (TTSPlayer), from the
 * page shown. When a page has been read it turns to the next one; at the end of the book, or on a page that
 * has to be bought first, it stops. The voices and the speed come from the read config.
 */
public class PageController implements TTSPlayer.Listener {
    /** voice ids of the two voice modes, and their names, position by position */
    private static final String[] LOCAL_VOICES = {"local_female", "local_male"};
    private static final String[] ONLINE_VOICES = {"online_female", "online_male"};
    private static final int[] LOCAL_VOICE_NAMES = {R.string.tts_voice_local_female, R.string.tts_voice_local_male};
    private static final int[] ONLINE_VOICE_NAMES = {R.string.tts_voice_online_female, R.string.tts_voice_online_male};
    /** the voices are the engine's own, with no supplier to name */
    private static final int VOICE_TYPE_BUILT_IN = 0;

    private final Context context;
    private final BookBrowserController bookController;
    private final TTSPlayer player = new TTSPlayer();
    private LayoutCore layoutCore;
    private TtsCallback callback;
    private boolean running;
    private boolean notifyEnabled = true;

    public PageController(Context context, LayoutCore layoutCore, BookBrowserController bookController) {
        this.context = context;
        this.layoutCore = layoutCore;
        this.bookController = bookController;
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    public void setTtsCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /** While false, pausing and resuming are not reported to the callback. */
    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public String[] getLocalVoices() {
        return LOCAL_VOICES;
    }

    public String[] getOnlineVoices() {
        return ONLINE_VOICES;
    }

    public String[] getLocalVoiceNames() {
        return names(LOCAL_VOICE_NAMES);
    }

    public String[] getOnlineVoiceNames() {
        return names(ONLINE_VOICE_NAMES);
    }

    public int getVoiceTypes() {
        return VOICE_TYPE_BUILT_IN;
    }

    /** The name of the voice the read config has chosen for its voice mode (the first voice if none). */
    public String getVoiceName() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean local = config.mTTSMode == 0;
        String[] voices = local ? LOCAL_VOICES : ONLINE_VOICES;
        int[] names = local ? LOCAL_VOICE_NAMES : ONLINE_VOICE_NAMES;
        String voice = local ? config.mTTSVoiceL : config.mTTSVoiceO;
        for (int i = 0; i < voices.length; i++) {
            if (voices[i].equals(voice)) {
                return context.getString(names[i]);
            }
        }
        return context.getString(names[0]);
    }

    /** The voice pack is the speech plugin, which is not installed here. */
    public boolean isVoiceDownloaded() {
        return new PluginInstaller("plugin_tts").isInstall(0.0, false);
    }

    public void showPluginUpgrade() {
        APP.showToast(R.string.tts_plugin_upgrade);
    }

    /** Plugin packages can't be fetched here. */
    public void updatePlugin() {
        APP.showToast(R.string.plugin_not_available);
    }

    /** Starts reading aloud at the page shown (nothing happens while it already runs). */
    public void start() {
        if (running || layoutCore == null) {
            return;
        }
        if (!bookController.isTtsEnabled()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        running = true;
        ReadPermissionHelper.setTtsMode(ConfigMgr.getInstance().getReadConfig().mTTSMode);
        ReadPermissionHelper.setTtsState(0);
        if (callback != null) {
            callback.onTtsStart();
        }
        readPage();
        if (running && callback != null) {
            callback.onTtsPrepared();
            callback.onTtsStatusChange(TTSStatus.Play);
        }
    }

    /** Switching over from online listening: machine reading takes over at once. */
    public void setTwsMode(boolean switchedFromTws) {
        if (switchedFromTws) {
            start();
        }
    }

    /** The reading speed (kept in the read config, so the next pages are read at it too). */
    public void setSpeed(int speed) {
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeed(speed);
        player.setSpeed(speed);
    }

    private void readPage() {
        if (layoutCore.isHtmlFeePageCur()) {
            stop(BID.TTSStopBy.fee, true);
            return;
        }
        player.setSpeed(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        player.speak(layoutCore.getPageContent(), this);
    }

    @Override
    public void onProgress(int spoken, int length) {
        if (callback != null) {
            callback.onTtsIndexChanged(spoken);
        }
    }

    /** The page has been read: on to the next one, or the end of the book. */
    @Override
    public void onDone() {
        if (!layoutCore.onNextPage(0, 0)) {
            APP.showToast(R.string.tts_reach_end);
            stop(BID.TTSStopBy.reachEnd, true);
        } else {
            readPage();
        }
    }

    /** The core's read-aloud message: the text to say next (str1) is read in place of the page's. */
    public void onJNIMessage(JNIMessageStrs strs, int arg1, int arg2) {
        if (running && strs != null && !TextUtils.isEmpty(strs.str1)) {
            player.speak(strs.str1, this);
        }
    }

    public void playNext() {
        if (running) {
            layoutCore.onNextPage(0, 0);
            readPage();
        }
    }

    public void playPrev() {
        if (running) {
            layoutCore.onPrevPage(0, 0);
            readPage();
        }
    }

    public void pause() {
        if (!running || player.getStatus() != TTSStatus.Play) {
            return;
        }
        player.pause();
        ReadPermissionHelper.setTtsState(1);
        if (notifyEnabled && callback != null) {
            callback.onTtsStatusChange(TTSStatus.Pause);
        }
    }

    public void resume() {
        if (!running || player.getStatus() != TTSStatus.Pause) {
            return;
        }
        player.resume();
        ReadPermissionHelper.setTtsState(0);
        if (notifyEnabled && callback != null) {
            callback.onTtsStatusChange(TTSStatus.Play);
            callback.onTtsResumed();
        }
    }

    /** Pauses or resumes (false: make sure it is not paused). */
    public void setTtsPaused(boolean paused) {
        if (paused) {
            pause();
        } else {
            resume();
        }
    }

    public void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /** A touch on the page changes nothing: reading goes on. */
    public void onUserTouch() {
    }

    /** No rest reminder while the book is being read aloud. */
    public boolean isRestRemindDisabled() {
        return running;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running && player.getStatus() == TTSStatus.Play;
    }

    public TTSStatus getStatus() {
        return running ? player.getStatus() : TTSStatus.Stop;
    }

    public boolean isStatus(TTSStatus status) {
        return getStatus() == status;
    }

    public void stop() {
        stop(BID.TTSStopBy.notRecord, true);
    }

    /**
     * Ends reading aloud; the reason is recorded unless it is notRecord, and the callback hears of the end
     * when notify is set.
     */
    public void stop(BID.TTSStopBy by, boolean notify) {
        if (!running) {
            return;
        }
        running = false;
        player.stop();
        ReadPermissionHelper.setTtsState(-1);
        ReadPermissionHelper.setTtsMode(-1);
        if (by != BID.TTSStopBy.notRecord) {
            ArrayMap<String, String> args = new ArrayMap<String, String>();
            args.put("by", by.name());
            BEvent.event("tts_stop", args);
        }
        if (notify && callback != null) {
            callback.onTtsStatusChange(TTSStatus.Stop);
            callback.onTtsExit(TWSManager.ExitCode.NORMAL);
        }
    }

    /** Leaves machine reading (the exit button of the listening controls). */
    public void exit(boolean notify) {
        stop(BID.TTSStopBy.back, notify);
    }

    /** The reader goes away: reading stops without a word to the callback, which is dropped. */
    public void release() {
        stop(BID.TTSStopBy.notRecord, false);
        callback = null;
    }

    private String[] names(int[] ids) {
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = context.getString(ids[i]);
        }
        return names;
    }
}
