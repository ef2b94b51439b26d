package com.torbedor.iReader.Plug.Tts;

/** Stand-in for the speech plugin's playback states (see TTSPlayer). */
public enum TTSStatus {
    Play,
    Pause,
    Stop
}
