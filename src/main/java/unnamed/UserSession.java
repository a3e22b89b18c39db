package unnamed;

/**
 * The signed-in user of this run of the app, or null when nobody is signed in.
 */
public final class UserSession {
    private static UserSession instance;

    private User user;

    private UserSession() {
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
