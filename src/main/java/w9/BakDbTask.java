package w9;

public class BakDbTask {
}
