package note;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: adds "timestamp" and "sign", the MD5 of the parameters sorted by name.
 */
public class NoteContentChecker {
    private static MessageDigest sDigest;

    /** Makes the digest; addSignature makes it too when it was not prepared. */
    public static synchronized void prepare() {
        if (sDigest == null) {
            try {
                sDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized void addSignature(Map<String, String> params) {
        prepare();
        params.remove("sign");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        StringBuilder sign = new StringBuilder();
        for (byte b : sDigest.digest(text.toString().getBytes(Charset.forName("UTF-8")))) {
            sign.append(String.format("%02x", b));
        }
        params.put("sign", sign.toString());
    }
}
