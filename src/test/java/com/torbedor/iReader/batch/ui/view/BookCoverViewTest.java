/*
 * Checks how BookCoverView measures and draws by rendering it into bitmaps and sampling pixels.
 * The helpers lay a view out at an exact width, draw it onto an ARGB bitmap of its size, and
 * compare colours per channel with a tolerance. One test runs the add-book screen's search through
 * to its result rows and compares a row's cover with its own bitmap, pressed and released. The
 * others build a cover alone at width 92 and check its height and corner pixels.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.BookListSearchBookFrameLayout;
import com.torbedor.iReader.online.ui.booklist.BookListTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoverViewTest extends BookListTestBase {

    /**
     * The view must be laid out first: a zero width or height makes createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(View view) {
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Each of red, green and blue must differ by under 40, so 0 and 39 match but 0 and 40 don't;
     * alpha is ignored.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
                && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /** A cover measured and laid out at the given width (height unspecified, or exact when height > 0). */
    private static BookCoverView measure(BookCoverView cover, int width, int height) {
        cover.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height > 0
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED);
        // Laying out at the measured size sets the getWidth and getHeight that draw and centre
        // rely on.
        cover.layout(0, 0, cover.getMeasuredWidth(), cover.getMeasuredHeight());
        return cover;
    }

    @Test
    public void ownBookSearchRowsDrawTheBooksCoversAndTintThemWhilePressed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBookListAddBook.class)
                .putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_ID, 125);
        ActivityBookListAddBook screen = Robolectric.buildActivity(ActivityBookListAddBook.class, intent).setup().get();
        screen.findViewById(R.id.book_list__add_book_view__input_view).performClick();
        final BookListSearchBookFrameLayout search = screen.searchFrame;
        search.searchInput.setText("冯梦龙");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> search.resultList.getChildCount() == 4);
        View row = search.resultList.getChildAt(0);
        final BookCoverView cover = (BookCoverView) row.findViewById(R.id.book_list__search_book_item_view__cover);
        // Sampling waits until the cover bitmap is set and animationProgress reaches 1.
        until(() -> cover.getCoverBitmap() != null && cover.animationProgress == 1f);

        // Width to height is 920:1240 in integer maths; at width 92 that is 92*1240/920 = 124, as
        // the next test expects.
        assertEquals(cover.getWidth() * 1240 / 920, cover.getHeight());
        int drawn = centre(cover);
        assertTrue(near(cover.getCoverBitmap().getPixel(30, 40), drawn));

        row.setPressed(true);
        int pressed = centre(cover);
        // Pressing the row must darken the centre, dropping its channel sum by more than 60.
        assertTrue(Color.red(pressed) + Color.green(pressed) + Color.blue(pressed) + 60
                < Color.red(drawn) + Color.green(drawn) + Color.blue(drawn));
        row.setPressed(false);
        // Releasing must give back exactly the unpressed pixel.
        assertEquals(drawn, centre(cover));
    }

    @Test
    public void aspectFollowsTheMode() {
        BookCoverView cover = new BookCoverView(RuntimeEnvironment.getApplication());
        assertEquals(124, measure(cover, 92, 0).getMeasuredHeight());
        // In default mode an exact height of 50 wins; in compact mode the height equals the width
        // (92), even under that exact 50.
        assertEquals(50, measure(cover, 92, 50).getMeasuredHeight());
        cover.setMode(BookCoverView.MODE_COMPACT);
        assertEquals(92, measure(cover, 92, 50).getMeasuredHeight());
        cover.setMode(BookCoverView.MODE_DEFAULT);
        cover.setIsSingleBook(true);
        // Single-book, then a radius of 4, change the free height at width 92 to 117 and then 122.
        assertEquals(117, measure(cover, 92, 0).getMeasuredHeight());
        cover.setRadius(true, 4);
        assertEquals(122, measure(cover, 92, 0).getMeasuredHeight());
    }

    @Test
    public void tagLabelShowsBottomLeftAndGivesWayToTheVoiceIconInCompactMode() {
        BookCoverView cover = measure(new BookCoverView(RuntimeEnvironment.getApplication()), 92, 0);
        // (5, 118) is in the bottom-left corner of the 92 by 124 cover, sampled first without a
        // tag.
        int corner = draw(cover).getPixel(5, 118);
        cover.setTagText(true, "完结");
        int tag = draw(cover).getPixel(5, 118);
        assertTrue(near(Color.parseColor("#E8554D"), tag));
        assertTrue(!near(corner, tag));

        cover.setMode(BookCoverView.MODE_COMPACT);
        measure(cover, 92, 0);
        // Relaid at 92 by 92, (14, 82) must show the blue, and (5, 86), near the new bottom left,
        // must no longer match the tag's red.
        assertTrue(near(Color.parseColor("#3F8EE8"), draw(cover).getPixel(14, 82)));
        assertTrue(!near(tag, draw(cover).getPixel(5, 86)));
    }
}
