package rc;

public class TtsStateCallback {
}
