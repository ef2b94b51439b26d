package database;

public class IdeaDbManager {
}
