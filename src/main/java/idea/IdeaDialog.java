package idea;

public class IdeaDialog {
}
