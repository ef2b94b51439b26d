package com.torbedor.iReader.read.Tws;

import android.os.Bundle;
import android.text.TextUtils;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Plug.Tts.TTSPlayer;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import oe.TtsStateInfo;
import rc.ReadPermissionHelper;
import rc.TtsFeeHelper;
import rc.TwsTipListener;
import uc.TWSListener;

/**
 * Stand-in for online listening ("TWS": real-person and AI reading served by the listening service, which
 * can't be had here). It speaks nothing (TTSPlayer), but moves through the book as listening does: it reads
 * the page shown, then reports through the reader's TWSListener the place where the following text starts
 * (onJumpChapter), so that the reader turns the page, and reads on there, chapter after chapter, to the end
 * of the book. Nothing is on sale: no audio book, no discount.
 */
public class TWSManager implements TTSPlayer.Listener {

    public enum ExitCode {
        NORMAL,
        /** listening goes over to machine reading */
        CHANGE_MODE
    }

    /** launch arguments: start listening as soon as the book is open, and at which chapter (index) */
    public static final String KEY_LISTEN = "tws_listen";
    public static final String KEY_LISTEN_CHAPTER = "tws_listen_chapter";
    private static final String KEY_SPEED = "tws_speed";

    /** listening starts as soon as the book is open (launch argument) */
    public boolean enabled;
    /** a listening session is on */
    public boolean isRunning;
    public boolean backButtonVisible;
    /** the book is an audio book (never, here) */
    public boolean isAudioBook;
    /** set to let the next start skip the "not for traditional Chinese" stop once */
    public boolean mSkipLanguageTip;

    private final String bookId;
    private final TTSPlayer player = new TTSPlayer();
    private TWSListener listener;
    private LayoutCore layoutCore;
    private int startPosition;
    private int mode;
    private int playMode;
    private int voiceType;
    private String voiceId;
    private String voiceName;
    private String speakerBookId;
    /** where the page being read starts: chapter index (0-based), paragraph, characters into it */
    private int chapterIndex;
    private int paraIndex;
    private long offset;
    private String pageText = "";
    private int chapterId;
    private int stopChapterIndex = -1;
    private int loadingChapter = -1;
    private boolean exited = true;
    private boolean waitingFee;
    private boolean waitingText;
    private int tipType;
    private String tipMessage;
    private TwsTipListener tipListener;

    /** presenter: the reader's, to which the stand-in has nothing to report */
    public TWSManager(String bookId, FragmentPresenter presenter) {
        this.bookId = bookId;
    }

    public void initArguments(Bundle args) {
        if (args != null) {
            enabled = args.getBoolean(KEY_LISTEN, false);
            startPosition = args.getInt(KEY_LISTEN_CHAPTER, 0);
        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setListener(TWSListener listener) {
        this.listener = listener;
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    /** mode: how listening follows the book (1: page by page, as the reader shows it) */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    /** The speaker (voice) chosen, empty when none is. */
    public String getSpeaker() {
        return voiceId == null ? "" : voiceId;
    }

    /** With no speaker chosen, the book's own reading is used. */
    public void setSpeakerBookId(String bookId) {
        speakerBookId = bookId;
    }

    public int getSpeed() {
        return SPHelper.getInstance().getInt(KEY_SPEED, 50);
    }

    public void setSpeed(int speed) {
        SPHelper.getInstance().setInt(KEY_SPEED, speed);
        player.setSpeed(speed);
    }

    public String getDiscountDesc() {
        return "";
    }

    public boolean isShowBuyButton() {
        return false;
    }

    /**
     * Starts a listening session at the page shown (chapterIndex, pageIndex: where the reader is, which the
     * core tells more exactly).
     */
    public void start(int chapterIndex, int pageIndex) {
        if (layoutCore == null) {
            return;
        }
        isRunning = true;
        exited = false;
        ReadPermissionHelper.setPermissionStatus(1);
        ReadPermissionHelper.setPermissionState(0);
        if (listener != null) {
            listener.onStarted();
        }
        ReadPermissionHelper.notifyState(getStateInfo());
        readPageShown();
    }

    /** Starts again at the page shown (fromChapterStart: at the start of the chapter set by setChapterId). */
    public void restart(boolean fromChapterStart, int mode) {
        if (!isRunning) {
            return;
        }
        this.mode = mode;
        player.stop();
        if (fromChapterStart && listener != null) {
            listener.onJumpChapter(chapterId, 0, 0);
        }
        readPageShown();
    }

    /** the chapter (1-based id) the reader is on */
    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void stopAtChapter(int chapterIndex) {
        stopChapterIndex = chapterIndex;
    }

    private void readPageShown() {
        int[] place = layoutCore.getTwsParaIndexCur();
        chapterIndex = place[0];
        paraIndex = place[1];
        offset = place[2];
        chapterId = chapterIndex + 1;
        waitingText = false;
        if (layoutCore.isHtmlFeePageCur()) {
            waitingFee = true;
            TtsFeeHelper.setFeeMode(true);
            if (listener != null) {
                listener.onPaused();
            }
            return;
        }
        pageText = layoutCore.getPageContent();
        speak();
    }

    private void speak() {
        player.setSpeed(getSpeed());
        player.speak(pageText, this);
        ReadPermissionHelper.setPermissionState(0);
    }

    @Override
    public void onProgress(int spoken, int length) {
        if (listener != null) {
            listener.onProgress(length == 0 ? 100 : spoken * 100 / length);
        }
    }

    /** The page has been read: the reader is sent to where the text goes on, in this chapter or the next. */
    @Override
    public void onDone() {
        int para = paraIndex;
        long off = offset;
        for (int i = 0; i < pageText.length(); i++) {
            if (pageText.charAt(i) == '\n') {
                para++;
                off = 0;
            } else {
                off++;
            }
        }
        int[] before = layoutCore.getTwsParaIndexCur();
        if (moveTo(chapterIndex, para, off) && !samePlace(before, layoutCore.getTwsParaIndexCur())) {
            readPageShown();
        } else if (stopChapterIndex >= 0 && chapterIndex >= stopChapterIndex) {
            exit(null, true, true, ExitCode.NORMAL, false);
        } else if (moveTo(chapterIndex + 1, 0, 0)) {
            readPageShown();
        } else {
            if (listener != null) {
                listener.onComplete();
            }
            exit(null, true, true, ExitCode.NORMAL, false);
        }
    }

    /** Sends the reader to a place of the book (chapter index, paragraph, offset), if the book has it. */
    private boolean moveTo(int chapter, int para, long off) {
        return !TextUtils.isEmpty(layoutCore.getTwsParaPosition(chapter, off, para))
                && listener != null && !TextUtils.isEmpty(listener.onJumpChapter(chapter + 1, para, off));
    }

    private static boolean samePlace(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
    }

    /** The core's read-aloud message: the text to say next (str1) is read in place of the page's. */
    public void onJNIMessage(JNIMessageStrs strs, int arg1, int arg2) {
        if (isRunning && strs != null && !TextUtils.isEmpty(strs.str1)) {
            pageText = strs.str1;
            speak();
        }
    }

    public boolean isPlaying() {
        return isRunning && player.getStatus() == TTSStatus.Play;
    }

    public boolean isExited() {
        return exited;
    }

    public void pausePlay(boolean byUser) {
        if (isPlaying()) {
            player.pause();
            ReadPermissionHelper.setPermissionState(1);
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    public void resumePlay() {
        if (isRunning && player.getStatus() == TTSStatus.Pause) {
            player.resume();
            ReadPermissionHelper.setPermissionState(0);
            if (listener != null) {
                listener.onResumed();
            }
        }
    }

    /** Reads on at the page shown after waiting (for a chapter, or a purchase). */
    public void resumeListen() {
        if (isRunning && !waitingFee && player.getStatus() != TTSStatus.Play) {
            readPageShown();
            if (listener != null) {
                listener.onResumed();
            }
        }
    }

    /** Tells the listener again whether listening plays or is paused. */
    public void refreshPlayState() {
        if (listener == null || !isRunning) {
            return;
        }
        if (isPlaying()) {
            listener.onResumed();
        } else {
            listener.onPaused();
        }
    }

    /** Tells the reader again which voice and mode listening uses. */
    public void refreshVoice() {
        ReadPermissionHelper.notifyState(getStateInfo());
    }

    public TtsStateInfo getStateInfo() {
        TtsStateInfo info = new TtsStateInfo();
        info.voiceId = TextUtils.isEmpty(voiceId) ? (speakerBookId == null ? bookId : speakerBookId) : voiceId;
        info.voiceName = voiceName;
        info.voiceType = voiceType;
        info.playMode = playMode;
        return info;
    }

    public void stop() {
        exit(null, true, true, ExitCode.NORMAL, false);
    }

    public void exit(String toast, boolean notify, ExitCode code) {
        exit(toast, notify, true, code, false);
    }

    public void exitWithToast(String toast, boolean notify, boolean dismiss) {
        exit(toast, notify, dismiss, ExitCode.NORMAL, false);
    }

    /**
     * Ends the session. toast: shown when not null; notify: the listener hears onExited(code); dismiss: the
     * listening controls close; keepMode: the reader stays in listening mode (as with CHANGE_MODE).
     */
    public void exit(String toast, boolean notify, boolean dismiss, ExitCode code, boolean keepMode) {
        if (exited) {
            return;
        }
        exited = true;
        isRunning = false;
        waitingFee = false;
        player.stop();
        TtsFeeHelper.setFeeMode(false);
        if (toast != null) {
            APP.showToast(toast);
        }
        ReadPermissionHelper.setPermissionState(-1);
        if (!keepMode && code != ExitCode.CHANGE_MODE) {
            ReadPermissionHelper.setPermissionStatus(-1);
        }
        if (listener != null && dismiss) {
            listener.onDismiss();
        }
        if (listener != null && notify) {
            listener.onExited(code);
        }
    }

    /** The reader goes away: listening stops without a word to the listener, which is dropped. */
    public void release() {
        exit(null, false, false, ExitCode.NORMAL, false);
        listener = null;
    }

    /** A chapter is being fetched (loading) or has arrived; listening waits for the chapter it reads into. */
    public void setChapterLoading(int chapterId, boolean loading) {
        if (loading) {
            loadingChapter = chapterId;
        } else if (loadingChapter == chapterId) {
            loadingChapter = -1;
            if (waitingText) {
                resumeListen();
            }
        }
    }

    public void onChapterDownloadProgress(int progress) {
    }

    public void onCatalogRefreshed(boolean success) {
        if (success && waitingText && loadingChapter < 0) {
            resumeListen();
        }
    }

    /** The chapter could not be fetched: listening waits, paused, until it can go on. */
    public void onChapterDownloadFailed(int chapterId) {
        if (loadingChapter == chapterId) {
            loadingChapter = -1;
        }
        if (isRunning) {
            player.stop();
            waitingText = true;
            if (listener != null) {
                listener.onPaused();
                listener.onError();
            }
        }
    }

    public void onChapterPreviewFailed(int chapterId) {
        exitWithToast(APP.getString(R.string.tws_chapter_failed), true, true);
    }

    public void onChapterFeeFailed(int chapterId) {
        exitWithToast(APP.getString(R.string.tws_chapter_failed), true, true);
    }

    /** The reader moved to another chapter (1-based id) while listening: reading goes on there. */
    public void onChapterChanged(int chapterId, boolean byUser) {
        this.chapterId = chapterId;
        if (isRunning) {
            player.stop();
            readPageShown();
        }
    }

    /** The text ahead has to be bought: listening waits for the purchase. */
    public void onReadOrder(ReadOrder order) {
        if (!isRunning) {
            return;
        }
        waitingFee = true;
        TtsFeeHelper.setFeeMode(true);
        player.stop();
        if (listener != null) {
            listener.onPaused();
        }
    }

    public boolean isWaitingFee() {
        return waitingFee;
    }

    public void onOrderResult(boolean paid) {
        if (!waitingFee) {
            return;
        }
        if (paid) {
            onFeeSuccess(null);
            resumeListen();
        } else {
            onFeeCancel(null);
        }
    }

    public void onFeeSuccess(String feeKey) {
        waitingFee = false;
        TtsFeeHelper.setFeeMode(false);
    }

    /** Without the purchase, listening can't go on. */
    public void onFeeCancel(String feeKey) {
        exit(null, true, true, ExitCode.NORMAL, false);
    }

    /** Keeps a message for the listening controls (type: 1 = a chapter could not be fetched). */
    public void showTip(int type, String message, TwsTipListener tipListener) {
        tipType = type;
        tipMessage = message;
        this.tipListener = tipListener;
    }

    /** Shows the kept message, with a button to try again. */
    public void showTipView() {
        if (tipMessage == null) {
            return;
        }
        APP.showDialog(APP.getString(R.string.tws_tip_title), tipMessage, R.array.tws_tip_buttons, new ListenerDialogEvent() {
            @Override
            public void onEvent(int key, Object confirm, Object extra, int id) {
                if (Boolean.TRUE.equals(confirm) && tipListener != null) {
                    tipListener.onRetry(tipType);
                }
            }
        }, null);
    }
}
