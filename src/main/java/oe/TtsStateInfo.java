package oe;

/** Which voice and which kind of reading a listening session uses. */
public class TtsStateInfo {
    /** playMode: the same-name audio book read by a person */
    public static final int PLAY_MODE_LISTEN_READ = 1;
    /** playMode: AI reading */
    public static final int PLAY_MODE_AI = 2;

    /** the voice (speaker) id; for a same-name audio book, the audio book's id */
    public String voiceId;
    public String voiceName;
    public int voiceType;
    public int playMode;

    public boolean isListenRead() {
        return playMode == PLAY_MODE_LISTEN_READ;
    }

    public boolean isAiMode() {
        return playMode == PLAY_MODE_AI;
    }
}
