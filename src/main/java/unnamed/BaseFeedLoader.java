package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to access a dynamic feed.
 */
public abstract class BaseFeedLoader extends ObservableLoader {

    protected ArrayList<?> items;

    public List<?> getItems() {
        return items;
    }

    public int getItemCount() {
        // Reports the current item count, and 0 while items is null.
        return (items != null) ? items.size() : 0;
    }
}
