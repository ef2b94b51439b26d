package ne;

import lc.ReadStyleItem;

/** A theme (type 1) or a style (type 2) was chosen in a reading menu. */
public interface StyleItemListener {
    void onStyleSelected(ReadStyleItem item, int type);
}
