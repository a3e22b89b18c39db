/*
 * Plain mutable holder for one extra value: code, label, text, priority and size limits.
 */
package unnamed;

public class ExtraValue {

    public String code = null;
    public String label = null;
    public String text = null;
    public int priority = 0;
    public int minSize = 0;
    public int maxSize = 0;
}
