package seek;

import android.view.View;

/** A menu's progress slider was let go at progress (a page index, or a ten-thousandth of the book). */
public interface ChangeSeekListener {
    void onSeekChanged(View view, float progress);
}
