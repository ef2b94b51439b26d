package note;

public class IdeaGroupItem {
}
