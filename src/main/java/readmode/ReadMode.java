package readmode;

public class ReadMode {
}
