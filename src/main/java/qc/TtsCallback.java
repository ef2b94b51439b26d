package qc;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Tws.TWSManager;

/** What the reader hears from machine reading (PageController). */
public interface TtsCallback {
    /** the voice mode changed (0 local voices, 1 online voices) */
    void onTtsModeChange(int readType);

    /** how many characters of the page have been read */
    void onTtsIndexChanged(int index);

    void onTtsExit(TWSManager.ExitCode code);

    /** the first text is ready and being read */
    void onTtsPrepared();

    void onTtsResumed();

    void onTtsStart();

    void onTtsStatusChange(TTSStatus status);
}
