package xd;

/** A server QR code's link: "inside" opens it in the app, anything else in the browser. */
public class QrLink {
    public String openType;
    public String url;
}
