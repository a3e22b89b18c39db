package unnamed;

/**
 * A model with a numeric id (tweets, users).
 */
public interface Identifiable {
    long getId();
}
