package va;

import android.app.Dialog;
import android.content.Context;

/** The ad "adventure" dialog over the reader; some of its rewards need the user signed in first. */
public class AdventureDialog extends Dialog {
    /** Set while the dialog waits for the user to sign in. */
    public boolean waitingLogin;

    public AdventureDialog(Context context) {
        super(context);
    }

    /** The sign-in it waited for succeeded: it stops waiting and closes. */
    public void onLoginSuccess() {
        waitingLogin = false;
        dismiss();
    }
}
