package idea;

public interface IdeaMarkController {
}
