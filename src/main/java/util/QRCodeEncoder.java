package util;

public class QRCodeEncoder {
}
