package profile;

public class UserProfileManager {
}
