package prefacead;

public class PrefaceAdChecker {
}
