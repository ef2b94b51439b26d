package session;

public class ReadSessionManager {
}
