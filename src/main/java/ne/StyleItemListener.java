package ne;

public class StyleItemListener {
}
