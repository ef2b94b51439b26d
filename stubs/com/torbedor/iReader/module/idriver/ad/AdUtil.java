package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's helper: every ad switch is off here, so no position gets a manager or a
 * view and no ad is shown. Notices to a manager go through its transact as command bundles.
 */
public class AdUtil {
    /** Whether the ad of this position is on: no ad is on here. */
    public static boolean isShowAd(String position) {
        return false;
    }

    public static boolean isSwitchAd(AdProxy proxy, String position) {
        return false;
    }

    /** The manager of an ad position, or null when its switch is off. */
    public static IAdPosManager getAdPosManager(AdProxy proxy, Activity activity, String position, Handler handler) {
        return null;
    }

    public static IAdPosManager getBookDetailPosManager(AdProxy proxy, Activity activity, String position,
            Handler handler, String bookDetailData) {
        return null;
    }

    public static void loadAd(IAdView adView, Callback callback) {
    }

    public static View getAdView(IAdPosManager manager, Activity activity, int adId, Bundle extras) {
        return null;
    }

    public static boolean isVideoAd(IAdPosManager manager, Activity activity, int adId) {
        return false;
    }

    public static VideoDrawingCacheEntity getAdVideoDrawingCache(IAdPosManager manager, Activity activity, int adId) {
        return null;
    }

    /** The ad ids the manager wants on this page, empty when it wants none. */
    public static List<Integer> adPosNeedShowAd(IAdPosManager manager, int pageIndex, String chapterName,
            int startIndex, int endIndex, boolean firstFlag, boolean endFlag, boolean chapterLocked, boolean build) {
        List<Integer> ids = new ArrayList<>();
        if (manager == null) {
            return ids;
        }
        Bundle page = new Bundle();
        page.putInt("page_index", pageIndex);
        page.putString("chapter_name", chapterName);
        page.putInt("start_index", startIndex);
        page.putInt("end_index", endIndex);
        page.putBoolean("first_flag", firstFlag);
        page.putBoolean("end_flag", endFlag);
        page.putBoolean("chapter_locked", chapterLocked);
        page.putBoolean("build", build);
        Bundle reply = manager.needShowAd(page);
        if (reply != null && reply.getIntegerArrayList("param_ad_id") != null) {
            ids.addAll(reply.getIntegerArrayList("param_ad_id"));
        }
        return ids;
    }

    /** The reading state that an ad position decides on. */
    public static Bundle getReadPageAdBundle(boolean adEnabled, String bookId, String chapterIdStr, int chapterId,
            String chapterName, float pageMinPercentInChapter, boolean hasPrevChap, boolean autoScrolling,
            boolean volumeKeyTurn, boolean chapterTailPage, int effectMode, boolean nightTheme, int screenDirection,
            boolean ttsRunning, boolean landscape, boolean timeFree, boolean readPage, boolean freeMode,
            boolean asset, boolean localBook, boolean serialBook, boolean vip) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ad_enabled", adEnabled);
        bundle.putString("book_id", bookId);
        bundle.putString("chapter_id_str", chapterIdStr);
        bundle.putInt("chapter_id", chapterId);
        bundle.putString("chapter_name", chapterName);
        bundle.putFloat("page_min_percent_in_chapter", pageMinPercentInChapter);
        bundle.putBoolean("has_prev_chap", hasPrevChap);
        bundle.putBoolean("auto_scrolling", autoScrolling);
        bundle.putBoolean("volume_key_turn", volumeKeyTurn);
        bundle.putBoolean("chapter_tail_page", chapterTailPage);
        bundle.putInt("effect_mode", effectMode);
        bundle.putBoolean("night_theme", nightTheme);
        bundle.putInt("screen_direction", screenDirection);
        bundle.putBoolean("tts_running", ttsRunning);
        bundle.putBoolean("landscape", landscape);
        bundle.putBoolean("time_free", timeFree);
        bundle.putBoolean("read_page", readPage);
        bundle.putBoolean("free_mode", freeMode);
        bundle.putBoolean("asset", asset);
        bundle.putBoolean("local_book", localBook);
        bundle.putBoolean("serial_book", serialBook);
        bundle.putBoolean("vip", vip);
        return bundle;
    }

    public static void setExtras(IAdPosManager manager, String bookId, String bookName, boolean loading, boolean freeBook) {
        if (manager != null) {
            Bundle bundle = command("command_set_extras");
            bundle.putString("book_id", bookId);
            bundle.putString("book_name", bookName);
            bundle.putBoolean("loading", loading);
            bundle.putBoolean("free_book", freeBook);
            manager.transact(bundle, null);
        }
    }

    public static void setExtras(IAdView adView, String bookId, String bookName, boolean loading, boolean freeBook) {
    }

    public static void notifyChapIndex2Ad(IAdView adView, int chapterIndex, boolean chapterLocked, boolean build) {
    }

    public static void notifyAdShow(IAdPosManager manager, Activity activity, int adId) {
        notify(manager, "command_ad_show", adId, null);
    }

    public static void notifyAdDestroy(IAdPosManager manager, Activity activity, int adId) {
        notify(manager, "command_ad_destroy", adId, null);
    }

    public static void notifyAdPause(IAdPosManager manager, int adId) {
        notify(manager, "command_ad_pause", adId, null);
    }

    public static void notifyAdResume(IAdPosManager manager, int adId, Callback callback) {
        notify(manager, "command_ad_resume", adId, callback);
    }

    public static void notifyNextChapName2Ad(IAdPosManager manager, int adId, String chapterName) {
        if (manager != null) {
            Bundle bundle = command("command_next_chapter_name");
            bundle.putInt("ad_id", adId);
            bundle.putString("chapter_name", chapterName);
            manager.transact(bundle, null);
        }
    }

    private static void notify(IAdPosManager manager, String command, int adId, Callback callback) {
        if (manager != null) {
            Bundle bundle = command(command);
            bundle.putInt("ad_id", adId);
            manager.transact(bundle, callback);
        }
    }

    private static Bundle command(String command) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", command);
        return bundle;
    }
}
