package app.feature;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

/** Texts the reader shows in several places. */
public class StringResources {
    /** Shown in a progress dialog while something loads. */
    public static final String loadingText = APP.getString(R.string.string_loading);
}
