package xd;

import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QrParserTest {

    @Test
    public void kindOfCode() {
        assertTrue(QrParser.isProductBarcode(BarcodeFormat.EAN_13));
        assertFalse(QrParser.isProductBarcode(BarcodeFormat.QR_CODE));
        assertTrue(QrParser.isServerQrUrl("http://127.0.0.1:8080/qr?ca=qr.Download&id=3"));
        assertFalse(QrParser.isServerQrUrl("https://example.com/book"));
        assertTrue(QrParser.isWebUrl("HTTPS://example.com"));
        assertFalse(QrParser.isWebUrl("example.com"));
    }

    @Test
    public void serverAnswerWithBooks() throws Exception {
        ArrayList<QrBook> books = QrParser.parseBookList(new JSONObject("{\"Books\":[{\"BookName\":\"《A》\",\"FileName\":\"a.txt\","
                + "\"DownloadUrl\":\"http://127.0.0.1/a\",\"BookType\":1,\"ResourceId\":12},{\"BookName\":\"B\"}]}"));
        assertEquals(2, books.size());
        assertEquals("a.txt", books.get(0).fileName);
        assertEquals("http://127.0.0.1/a", books.get(0).downloadUrl);
        assertEquals(12, books.get(0).resourceId);
        assertNull(QrParser.parseBookList(new JSONObject("{}")));
    }

    @Test
    public void serverAnswerWithLinkOrError() throws Exception {
        QrLink link = QrParser.parseLink(new JSONObject("{\"OpenType\":\"inside\",\"Url\":\"http://127.0.0.1/p\"}"));
        assertEquals("inside", link.openType);
        assertEquals("http://127.0.0.1/p", link.url);
        assertEquals("Code expired", QrParser.parseError(new JSONObject("{\"Msg\":\"Code expired\"}")).msg);
        assertNull(QrParser.parseError(new JSONObject("{}")));
    }
}
