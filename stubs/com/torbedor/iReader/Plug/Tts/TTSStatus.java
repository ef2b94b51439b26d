package com.torbedor.iReader.Plug.Tts;

public class TTSStatus {
}
