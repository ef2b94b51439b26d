package share;

/** Stand-in for the share SDK's default callback: the system chooser reports no result, so there is nothing to do. */
public class DefaultShareCallback {
}
