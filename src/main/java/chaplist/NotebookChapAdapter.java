package chaplist;

public class NotebookChapAdapter {
}
