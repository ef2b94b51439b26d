package zc;

/**
 * Marks the reader fragment as the listener of its helpers (the fragment passes itself where a FragmentListener is
 * taken); the fragment's callbacks come through its other interfaces.
 */
public interface FragmentListener {
}
