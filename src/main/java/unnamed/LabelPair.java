/*
 * Holds a mutable name and description. The copy constructor copies both, but only the name can be
 * read back.
 */
package unnamed;

public class LabelPair {

    private String name;
    private String description;

    public LabelPair() {
        name = null;
        description = null;
    }

    public LabelPair(LabelPair other) {
        name = other.name;
        description = other.description;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public void setDescription(String value) {
        description = value;
    }

}
