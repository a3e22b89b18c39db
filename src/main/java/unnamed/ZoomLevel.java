/*
 * Wraps a map zoom level as a whole number.
 */
package unnamed;

public class ZoomLevel {

    private Integer value;

    public static ZoomLevel fromDouble(Double zoomValue) {
        // intValue truncates toward zero, so 7.9 becomes 7; a null argument throws.
        Integer zoomValueInt = zoomValue.intValue();
        return new ZoomLevel(zoomValueInt);
    }

    private ZoomLevel(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
