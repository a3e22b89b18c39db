package com.google.android.gms.maps;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test access to what the maps stand-in holds: the shapes on a map and fields of a shape.
 */
public final class MapShapes {

    private MapShapes() {
    }

    /**
     * The map's markers, circles and overlays of that class, in the order they were added.
     */
    public static <T> List<T> of(GoogleMap map, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Object shape : (List<?>) field(map, "shapes")) {
            if (type.isInstance(shape)) {
                found.add(type.cast(shape));
            }
        }
        return found;
    }

    /**
     * A private field of a stand-in object.
     */
    public static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (work on other threads posts back to it);
     * fails after 30 s.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            Thread.sleep(20);
        }
    }
}
