package com.torbedor.iReader.dict;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.ui.window.WindowReadHighlight;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fa.UrlRewriter;

/**
 * Stand-in for the dictionary engine of the dictionary plugins (their data can't be had here): a small word
 * list of its own, Chinese and English. A word that is not in it is answered with no record, the not-found
 * answer. Answers come on the main thread, after the call, as a plugin's do.
 */
public class DictWrapper {
    private static final Map<String, DictParaphrasisInfo> WORDS = new HashMap<String, DictParaphrasisInfo>();
    private static final Map<String, DictParaphrasisInfo> TRANSLATIONS = new HashMap<String, DictParaphrasisInfo>();

    static {
        chinese("书", "shū", new String[]{"成本的著作", "写字；记录", "字体"}, new String[]{"书本；图书", "书写", "楷书"}, "book");
        chinese("阅读", "yuè dú", new String[]{"看书报并领会其内容"}, new String[]{"阅读小说"}, "read");
        chinese("时间", "shí jiān", new String[]{"物质存在的一种客观形式", "时刻；时候"}, new String[]{"时间过得真快", "现在的时间"}, "time");
        chinese("世界", "shì jiè", new String[]{"自然界和人类社会的一切事物的总和", "领域；人的活动范围"}, new String[]{"世界各地", "内心世界"}, "world");
        chinese("故事", "gù shi", new String[]{"真实的或虚构的用作讲述对象的事情"}, new String[]{"讲故事"}, "story");
        chinese("朋友", "péng you", new String[]{"彼此有交情的人"}, new String[]{"老朋友"}, "friend");
        chinese("光明", "guāng míng", new String[]{"亮光", "明亮", "比喻正义的或有希望的"}, new String[]{"一线光明", "光明的大厅", "光明的前途"}, "light");
        chinese("春天", "chūn tiān", new String[]{"一年的第一季"}, new String[]{"春天来了"}, "spring");
        chinese("夜晚", "yè wǎn", new String[]{"从天黑到天亮的一段时间"}, new String[]{"安静的夜晚"}, "night");
        chinese("学习", "xué xí", new String[]{"从阅读、听讲、研究、实践中获得知识或技能", "效法"}, new String[]{"学习文化", "学习先进"}, "study");
        chinese("山", "shān", new String[]{"地面上由土石构成的高耸的部分", "形状像山的东西"}, new String[]{"高山", "冰山"}, "mountain");
        chinese("水", "shuǐ", new String[]{"无色无味的透明液体", "河流", "江、河、湖、海的通称"}, new String[]{"喝水", "汉水", "水陆交通"}, "water");

        english("book", "bʊk", "bʊk", new String[]{"n.", "书；书籍；本子", "v.", "预订；登记"}, "booked", "booking", "booked", "books", "books");
        english("read", "riːd", "rid", new String[]{"v.", "阅读；朗读；读懂", "n.", "阅读；读物"}, "read", "reading", "read", "reads", null);
        english("word", "wɜːd", "wɝd", new String[]{"n.", "单词；话语；消息"}, null, null, null, null, "words");
        english("time", "taɪm", "taɪm", new String[]{"n.", "时间；次数；时代", "v.", "计时；安排时间"}, "timed", "timing", "timed", "times", "times");
        english("world", "wɜːld", "wɝld", new String[]{"n.", "世界；领域；世人"}, null, null, null, null, "worlds");
        english("story", "ˈstɔːri", "ˈstɔri", new String[]{"n.", "故事；小说；经历"}, null, null, null, null, "stories");
        english("light", "laɪt", "laɪt", new String[]{"n.", "光；灯", "adj.", "轻的；明亮的", "v.", "点燃；照亮"}, "lit", "lighting", "lit", "lights", "lights");
        english("love", "lʌv", "lʌv", new String[]{"v.", "爱；热爱；喜欢", "n.", "爱；爱情"}, "loved", "loving", "loved", "loves", "loves");
        english("night", "naɪt", "naɪt", new String[]{"n.", "夜；夜晚；黑暗"}, null, null, null, null, "nights");
        english("friend", "frend", "frɛnd", new String[]{"n.", "朋友；支持者"}, null, null, null, null, "friends");
        english("hello", "həˈləʊ", "həˈloʊ", new String[]{"int.", "你好；喂"}, null, null, null, null, null);
        english("the", "ðə", "ðə", new String[]{"art.", "这；那（定冠词）"}, null, null, null, null, null);
    }

    /** The word list is built in; no data folder is read. */
    public static void initDict(String dictDir, boolean reload) {
    }

    /**
     * Looks the word up and answers the listener. A Chinese word that ends with
     * {@link WindowReadHighlight#TRANSLATE_SUFFIX} asks for its English translation.
     */
    public static void translateWord(String text, final TranslateWordListener listener) {
        final DictParaphrasisInfo info = lookUp(text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.TranslateOk(info);
            }
        });
    }

    /** The record of the word, or null when it is not in the list. */
    public static DictParaphrasisInfo lookUp(String text) {
        if (text == null) {
            return null;
        }
        if (text.endsWith(WindowReadHighlight.TRANSLATE_SUFFIX)) {
            return TRANSLATIONS.get(clean(text.substring(0, text.length() - WindowReadHighlight.TRANSLATE_SUFFIX.length())));
        }
        return WORDS.get(clean(text));
    }

    public static String generateBaikeSearchUrl(String word) {
        return UrlRewriter.getInstance().rewrite("/dict/baike?word=" + encode(word));
    }

    public static String generateIcibaSearchUrl(String word) {
        return UrlRewriter.getInstance().rewrite("/dict/iciba?word=" + encode(word));
    }

    private static String encode(String word) {
        try {
            return URLEncoder.encode(word == null ? "" : word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** Lower case, without the spaces and punctuation around the word. */
    private static String clean(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && !Character.isLetterOrDigit(text.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isLetterOrDigit(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end).toLowerCase();
    }

    private static void chinese(String word, String pinyin, String[] means, String[] examples, String english) {
        DictParaphrasisInfo.CCSpell spell = new DictParaphrasisInfo.CCSpell();
        spell.mSpell = pinyin;
        spell.mMeans = means;
        spell.mWords = examples;
        DictParaphrasisInfo info = new DictParaphrasisInfo();
        info.mCCInfo = new DictParaphrasisInfo.CCMeanInfo();
        info.mCCInfo.mSpells = new DictParaphrasisInfo.CCSpell[]{spell};
        WORDS.put(word, info);

        DictParaphrasisInfo.CCSpell translation = new DictParaphrasisInfo.CCSpell();
        translation.mSpell = pinyin;
        translation.mMeans = new String[]{english};
        translation.mWords = new String[]{""};
        DictParaphrasisInfo translated = new DictParaphrasisInfo();
        translated.mCCInfo = new DictParaphrasisInfo.CCMeanInfo();
        translated.mCCInfo.mSpells = new DictParaphrasisInfo.CCSpell[]{translation};
        TRANSLATIONS.put(word, translated);
    }

    /** posMeanings: part of speech, meanings, part of speech, meanings, ... */
    private static void english(String word, String uk, String us, String[] posMeanings,
                                String past, String ing, String done, String third, String plural) {
        DictParaphrasisInfo.DictYbsInfo ybs = new DictParaphrasisInfo.DictYbsInfo();
        ybs.mDjFy = uk;
        ybs.mKkFy = us;
        ybs.mCxsInfo = new DictParaphrasisInfo.DictCxsInfo[posMeanings.length / 2];
        for (int i = 0; i < ybs.mCxsInfo.length; i++) {
            DictParaphrasisInfo.DictCxsInfo cxs = new DictParaphrasisInfo.DictCxsInfo();
            cxs.mCx = posMeanings[2 * i];
            cxs.mJxs = posMeanings[2 * i + 1].split("；");
            ybs.mCxsInfo[i] = cxs;
        }
        DictParaphrasisInfo info = new DictParaphrasisInfo();
        info.mYbsInfos = new ArrayList<DictParaphrasisInfo.DictYbsInfo>();
        info.mYbsInfos.add(ybs);
        if (past != null || ing != null || done != null || third != null || plural != null) {
            info.mBxInfo = new DictParaphrasisInfo.BxInfo();
            info.mBxInfo.mPast = past;
            info.mBxInfo.mIng = ing;
            info.mBxInfo.mDone = done;
            info.mBxInfo.mThird = third;
            info.mBxInfo.mPl = plural;
        }
        WORDS.put(word, info);
    }
}
