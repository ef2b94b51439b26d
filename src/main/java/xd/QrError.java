package xd;

/** A server QR code's error message. */
public class QrError {
    public String msg;
}
