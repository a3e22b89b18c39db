package unnamed;

/**
 * Base of a tweet's entities (UrlEntity). No caller reads fields of its own.
 */
public class Entity {
}
