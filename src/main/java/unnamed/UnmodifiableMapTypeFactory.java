/*
 * A Gson factory that creates a wrapping adapter for every requested type. Writing goes straight
 * to the next adapter in the chain. Reading post-processes only the results whose declared raw
 * type is a Map type.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Wraps deserialized Map values in unmodifiable maps; a null Map becomes an empty map.
 */
public class UnmodifiableMapTypeFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(final Gson converter, final TypeToken<T> type) {
        // getDelegateAdapter skips this factory and returns the next matching adapter, so the
        // wrapper does not call back into create.
        final TypeAdapter<T> delegate = converter.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter jsonWriter, T condition) throws IOException {
                delegate.write(jsonWriter, condition);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T read(JsonReader jsonReader) throws IOException {
                T datum = delegate.read(jsonReader);
                // The test uses the declared raw type, so a map read into a field typed Object is
                // returned unwrapped.
                if (Map.class.isAssignableFrom(type.getRawType())) {
                    if (datum == null) {
                        datum = (T) Collections.emptyMap();
                    } else {
                        datum = (T) Collections.unmodifiableMap((Map<?, ?>) datum);
                    }
                }
                return datum;
            }
        };
    }
}
