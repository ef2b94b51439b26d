package qc;

public interface TtsCallback {
}
