/*
 * Turns a class name into a new instance in steps: resolveClassName maps a name to a class name,
 * loadClass loads it, getNoArgConstructor finds its public no-argument constructor, and
 * newInstanceOf calls it. Each step returns null when it or an earlier step fails, so callers see
 * null rather than reflection exceptions. isEqualOrMatches is a separate equality test that defers
 * to a caller-supplied Matcher.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ReflectionUtils {

    // Names not starting with "com." are looked up as string resources.
    public static String resolveClassName(final String className) {
        return className.startsWith("com.") ? className : ResourceUtils.getStringByKey(className);
    }

    public static Class<?> loadClass(final String className) {
        Class<?> classObject = null;
        final String classNameResolved = resolveClassName(className);
        try {
            // A class that cannot be found leaves the result null.
            classObject = Class.forName(classNameResolved);
        } catch (final ClassNotFoundException e) {
        }
        return classObject;
    }

    public static Constructor<?> getNoArgConstructor(final String className) {
        Constructor<?> constructor = null;
        final Class<?> classObject = loadClass(className);
        if (classObject != null) {
            try {
                // A null parameter array is taken as empty, so this asks for the public
                // no-argument constructor; without one the result is null.
                constructor = classObject.getConstructor((Class[])null);
            } catch (final NoSuchMethodException e) {
            }
        }
        return constructor;
    }

    public static Object newInstanceOf(final String className) {
        Object instance = null;
        final Constructor<?> constructor = getNoArgConstructor(className);
        if (constructor != null) {
            try {
                // Any of the four reflection failures is printed and yields null.
                instance = constructor.newInstance((Object[])null);
            } catch (final InstantiationException e) {
                e.printStackTrace();
                instance = null;
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
                instance = null;
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
                instance = null;
            } catch (final InvocationTargetException e) {
                e.printStackTrace();
                instance = null;
            }
        }
        return instance;
    }

    /**
     * Identical references, including both null, match. Otherwise rhs must be a non-null instance
     * of expectedType and the matcher decides on rhs alone; lhs is never passed to it. With lhs
     * null, rhs "x", String.class and a matcher, the result is matcher.matches("x").
     */
    public static boolean isEqualOrMatches(final Object lhs, final Object rhs, final Class<?> expectedType, final Matcher matcher) {
        boolean isEqualOrMatches = false;
        if (lhs == rhs) {
            isEqualOrMatches = true;
        } else if (rhs != null && expectedType.isInstance(rhs) && matcher != null) {
            isEqualOrMatches = matcher.matches(rhs);
        }
        return isEqualOrMatches;
    }

    public interface Matcher {
        boolean matches(final Object candidate);
    }
}
