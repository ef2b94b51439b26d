package fc;

/** A red point: its type (-1 = none, 0 = a plain dot) and the count it shows. */
public class PointData {
    public int type;
    public int count;

    public boolean hasCount() {
        return count > 0;
    }
}
