package k9;

public class ChapPageAdInserter {
}
