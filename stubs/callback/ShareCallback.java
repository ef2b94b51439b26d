package callback;

/**
 * Stand-in for the share SDK's result callback: the system chooser that shares here reports no result, so
 * there is nothing to call back.
 */
public class ShareCallback {
}
