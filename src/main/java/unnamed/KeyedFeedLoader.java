package unnamed;

import com.valteno.android.common.dates.WDTDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom keyed feed loader.
 */
public class KeyedFeedLoader extends BaseFeedLoader {

    private ArrayList<String> keys;

    /**
     * Returns the keys set by the caller, not the loaded items.
     */
    @Override
    public List getItems() {
        return getKeys();
    }

    @Override
    protected Map headers() {
        return createParams();
    }

    @Override
    protected void handleResponse(Object data, String error) {}

    protected HashMap<String, String> createParams() {
        return null;
    }

    @Override
    protected String buildUrl() {
        return null;
    }

    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    @Override
    public void load(boolean flag) {
        // Makes no request: it marks the loader done right away, clears the error, stamps the time
        // and hands observers the keys.
        this.state = ObservableLoader.LoadState.DONE;
        this.error = null;
        this.lastUpdated = WDTDate.now();
        setChanged();
        notifyObservers(keys);
    }
}
