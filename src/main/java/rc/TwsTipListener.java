package rc;

public class TwsTipListener {
}
