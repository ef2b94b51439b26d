package callback;

public class ShareCallback {
}
