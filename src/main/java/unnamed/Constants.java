package unnamed;

/**
 * Class containing reserved constant values.
 */
public class Constants {
    /**
     * Null marks an unset value, so test with == or a null check, not equals.
     */
    public static final String NOT_SET = null;
}
