package toolbar;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * Stand-in for the audio player's entry in the toolbars (the player is not part of this source): the playing
 * sign stays hidden.
 */
public class ToolbarHelper {
    /** The sign shows while a book is read aloud in the background; no such playing runs here, so it is hidden. */
    public static void attachPlayTrends(PlayTrendsView view) {
        view.setVisibility(View.GONE);
    }

    /** The view no longer follows the playing: nothing to release, as nothing plays. */
    public static void detachPlayTrends(PlayTrendsView view) {
    }
}
