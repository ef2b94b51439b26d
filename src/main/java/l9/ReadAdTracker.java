package l9;

/** Tracks the ads shown while reading; the reader keeps a field of it and nothing more yet. */
public class ReadAdTracker {
}
