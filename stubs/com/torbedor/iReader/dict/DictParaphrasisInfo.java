package com.torbedor.iReader.dict;

import java.util.List;

/**
 * Stand-in for the dictionary plugin's result record: a Chinese entry (spellings with meanings) or an English
 * one (phonetics, parts of speech with meanings, inflections).
 */
public class DictParaphrasisInfo {
    /** Chinese: the entries of a multi-character look-up, one per entry */
    public CCMeanInfo[] mCCInfos;
    /** Chinese: the entry of the word */
    public CCMeanInfo mCCInfo;
    /** English: one per pronunciation */
    public List<DictYbsInfo> mYbsInfos;
    /** English: inflected forms */
    public BxInfo mBxInfo;

    public static class CCMeanInfo {
        public CCSpell[] mSpells;
    }

    /** One spelling (pinyin) of a Chinese word; mWords[i] is an example for mMeans[i]. */
    public static class CCSpell {
        public String mSpell;
        public String[] mMeans;
        public String[] mWords;
        public String mPhrase;
        public String mAntonym;
        public String mSynonym;
        public String mUsage;
        public String mSentences;
    }

    /** A pronunciation: British (mDjFy), American (mKkFy) or other (mCoFy) phonetics and the meanings. */
    public static class DictYbsInfo {
        public String mDjFy;
        public String mKkFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    /** The meanings (mJxs) of one part of speech (mCx, such as "n."). */
    public static class DictCxsInfo {
        public String mCx;
        public String[] mJxs;
    }

    public static class BxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }
}
