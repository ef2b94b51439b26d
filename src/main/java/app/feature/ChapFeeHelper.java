package app.feature;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

/** Texts of the chapter fee flow. */
public class ChapFeeHelper {
    /** Shown while a chapter order runs. */
    public static final String loadingTip = APP.getString(R.string.loading_order);
}
