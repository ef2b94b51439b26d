package reading;

/** The reading page checks whether this panel is up before it shows a tip; no panel of it is made here. */
public class ReadPanel {
}
