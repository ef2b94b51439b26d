package xd;

import org.json.JSONObject;

/** One book of a server QR code's download list. */
public class QrBook {
    public String bookName;
    public String fileName;
    public String downloadUrl;
    public int bookType;
    public String resourceName;
    public int resourceId;
    public int resourceType;
    public int resourceVersion;
    public int extFlag;
    public int extType;
    public JSONObject extData;
}
