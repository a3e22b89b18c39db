package unnamed;

/**
 * A tweet's "place". No caller reads its fields.
 */
public class Place {
}
