package q7;

import android.view.View;

/** A switch of a settings line was turned on or off (by the user or by setChecked). */
public interface SwitchListener {
    void onCheck(View view, boolean isChecked);
}
