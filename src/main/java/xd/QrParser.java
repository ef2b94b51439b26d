package xd;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What a scanned code is, and the Data of the server's answer to a server QR code:
 * QRDownload {"Books": [{"BookName", "FileName", "DownloadUrl", "BookType", "ResourceName",
 * "ResourceId", "ResourceType", "ResourceVersion", "ExtFlag", "ExtType", "ExtData"}]},
 * QRLink {"OpenType", "Url"}, QRError {"Msg"}.
 */
public class QrParser {

    /** Book and product numbers (ISBN is an EAN-13). */
    public static boolean isProductBarcode(BarcodeFormat format) {
        return format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8
                || format == BarcodeFormat.UPC_A || format == BarcodeFormat.UPC_E;
    }

    public static boolean isQrCode(BarcodeFormat format) {
        return format == BarcodeFormat.QR_CODE;
    }

    /** A link that names a server action ("ca=qr.Name"), resolved by the server. */
    public static boolean isServerQrUrl(String text) {
        return isWebUrl(text) && text.contains("ca=qr.");
    }

    /** The address of a computer's WiFi book transfer page. */
    public static boolean isWifiSendBookUrl(String text) {
        return isWebUrl(text) && text.contains("/wifisendbook");
    }

    public static boolean isWebUrl(String text) {
        String lower = text.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static ArrayList<QrBook> parseBookList(JSONObject data) {
        JSONArray array = data.optJSONArray("Books");
        if (array == null) {
            return null;
        }
        ArrayList<QrBook> books = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                books.add(parseBook(item));
            }
        }
        return books;
    }

    public static QrBook parseBook(JSONObject item) {
        QrBook book = new QrBook();
        book.bookName = item.optString("BookName");
        book.fileName = item.optString("FileName");
        book.downloadUrl = item.optString("DownloadUrl");
        book.bookType = item.optInt("BookType");
        book.resourceName = item.optString("ResourceName");
        book.resourceId = item.optInt("ResourceId");
        book.resourceType = item.optInt("ResourceType");
        book.resourceVersion = item.optInt("ResourceVersion");
        book.extFlag = item.optInt("ExtFlag");
        book.extType = item.optInt("ExtType");
        book.extData = item.optJSONObject("ExtData");
        return book;
    }

    public static QrLink parseLink(JSONObject data) {
        if (TextUtils.isEmpty(data.optString("Url"))) {
            return null;
        }
        QrLink link = new QrLink();
        link.openType = data.optString("OpenType");
        link.url = data.optString("Url");
        return link;
    }

    public static QrError parseError(JSONObject data) {
        if (TextUtils.isEmpty(data.optString("Msg"))) {
            return null;
        }
        QrError error = new QrError();
        error.msg = data.optString("Msg");
        return error;
    }
}
