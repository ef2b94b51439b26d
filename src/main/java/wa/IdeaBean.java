package wa;

public interface IdeaBean {
}
