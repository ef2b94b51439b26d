package seek;

/** Listener of a menu's seek state. */
public interface ChangeSeekListener {
}
