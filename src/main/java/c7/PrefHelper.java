package c7;

public class PrefHelper {
}
