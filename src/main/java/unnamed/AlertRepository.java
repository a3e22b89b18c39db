/*
 * Keeps one shared instance holding the user's alert id lists, a name map and an alert JSON array.
 * The instance is built lazily by the first getInstance call, which also fills every field, so all
 * access goes through getInstance.
 */
package unnamed;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Holds the user's alert lists.
 */
public class AlertRepository extends Observable {

    private static AlertRepository instance;
    private HashMap<String, String> alertNames;
    private ArrayList<String> alertIds;
    private ArrayList<String> pendingIds;
    private ArrayList<String> sentIds;
    private ArrayList<String> favoriteIds;
    private ArrayList<String> removedIds;
    private JsonArray alertList;

    private AlertRepository() {
    }

    /**
     * Synchronized on the class, so two threads making the first call still create only one
     * instance. initLists runs before the instance is returned, so callers never get null lists.
     */
    public synchronized static AlertRepository getInstance() {
        if (instance == null) {
            instance = new AlertRepository();
            instance.initLists();
        }
        return instance;
    }

    private void initLists() {
        alertIds = new ArrayList<String>();
        pendingIds = new ArrayList<String>();
        sentIds = new ArrayList<String>();
        favoriteIds = new ArrayList<String>();
        removedIds = new ArrayList<String>();
        alertNames = new HashMap<String, String>();

        // Initialize alert list from user preferences
        alertList = AppPreferences.getJsonNode("userAlertListArray");
        // A missing preference entry becomes an empty array, so alertList is never null after
        // init.
        if(alertList == null) {
            alertList = new JsonArray();
        }
    }

    public boolean containsAlert(String alertId) {
        // Compares with String.equals against alertIds, which initLists leaves empty.
        return alertIds.contains(alertId);
    }
}
