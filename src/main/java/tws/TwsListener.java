package tws;

/** What the listening controls (WindowReadTTS) ask of the reader. */
public interface TwsListener {
    void downloadMachineVoice();

    void selectMachineVoice();

    /** 0 machine reading, 1 the same-name audio book, 2 AI reading */
    void switchReadType(int readType);

    void exit();

    void selectTimeout();

    void moreVoice();

    void back();

    void downloadAudioBook();

    void buyAudioBook();

    /** 1 (slow) to 100 (fast) */
    void changeSpeed(int speed);

    void openPlayList();
}
