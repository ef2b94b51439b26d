package m9;

/** Loads the ads of the reading page; the reader keeps a field of it and nothing more yet. */
public class ReadAdLoader {
}
