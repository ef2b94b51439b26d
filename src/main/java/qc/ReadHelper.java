package qc;

public class ReadHelper {
}
