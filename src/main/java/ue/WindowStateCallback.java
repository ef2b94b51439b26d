package ue;

/** Hears a web pop-up window's state: 1 shown, 2 dimmed behind, 3 clear behind, 4 closed. */
public interface WindowStateCallback {
    void onStateChanged(int windowState);
}
