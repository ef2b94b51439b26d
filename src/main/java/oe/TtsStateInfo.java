package oe;

public class TtsStateInfo {
}
