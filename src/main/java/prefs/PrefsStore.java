package prefs;

public class PrefsStore {
}
