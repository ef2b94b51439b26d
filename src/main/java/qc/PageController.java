package qc;

public class PageController {
}
