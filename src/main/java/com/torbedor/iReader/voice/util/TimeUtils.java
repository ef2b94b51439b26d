package com.torbedor.iReader.voice.util;

public class TimeUtils {
}
