/*
 * Holds the saved locations, the device's current location and the selected index, keeps them in
 * AppPreferences, and tells Observable observers about changes with an UpdateType. Static members
 * start and bind WDTLocationService and switch its power priority between foreground and
 * background use. When remoteSync is on, adds and removes go through AlertManager and are followed
 * by a reload from the server that mergeLocations reconciles by identifier. Device fixes arrive
 * through onLocationChanged, which reverse-geocodes the current location whenever its tile code
 * changes. selectedIndex counts into the list from getAllLocations, where the current location,
 * when present, comes first.
 */
package com.valteno.android.common.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.geocoder.BaseGeocoder;
import com.valteno.android.common.geocoder.GeoNamesGeocoder;
import com.valteno.android.common.geocoder.WDTClientGeocoder;
import com.valteno.android.pushlib.AlertManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.FeatureFlags;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.LocationUtils;
import unnamed.StringUtils;

/**
 * Lazily created singleton. Observers receive an UpdateType as the notifyObservers argument.
 */
public class LocationManager extends Observable {
    
    /**
     * Shared by every caller. service and binder are set only in onServiceConnected; bound records
     * whether unbindService still has to be called.
     */
    private static WDTLocationService service;
    private static WDTLocationService.LocalBinder binder;
    private static boolean bound;
    
    /**
     * The guard checks service, which is filled in later by the asynchronous connection callback,
     * not by this call. Starting the service as well as binding it keeps it running after the
     * binding is released.
     */
    public static void bindLocationService() {
        if (service == null) {
            Context ctx = WDTBaseApplication.getInstance();
            Intent intent = new Intent(ctx, WDTLocationService.class);
            ctx.startService(intent);
            ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    /**
     * Unbinding alone does not end a started service, so stopSelf is also called, and service is
     * cleared so a later bindLocationService binds again.
     */
    public static void unbindLocationService() {
        if (bound) {
            Context ctx = WDTBaseApplication.getInstance();
            ctx.unbindService(serviceConnection);
            bound = false;
        }
        if (service != null) {
            service.stopSelf();
            service = null;
        }
    }
    
    /**
     * On connect it picks the request priority from whether the app is in the foreground. On
     * disconnect it drops to low power but keeps the service reference.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service runs in this process and returns its LocalBinder.
            binder = (WDTLocationService.LocalBinder) service;
            LocationManager.service = binder.getService();
            if (WDTBaseApplication.getInstance().isInForeground()) {
                LocationManager.service.useBalancedPriority();
            } else {
                LocationManager.service.useLowPowerPriority();
            }
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (LocationManager.service != null) {
                LocationManager.service.useLowPowerPriority();
            }
            bound = false;
        }
    };
    
    public enum UpdateType {
        STATIC, CURRENT, SELECTED, ERROR
    }
    
    public interface Callback {
        public void onComplete(boolean success);
    }
    
    /**
     * Live list shared with callers through getLocations; addToSaved and removeFromSaved change it
     * in place.
     */
    private List<WDTLocation> savedLocations;
    private WDTLocation currentLocation;
    /**
     * Reused by getAllLocations, which clears and refills this same list on every call.
     */
    private ArrayList<WDTLocation> visibleLocations;
    /**
     * Index into getAllLocations(); -1 means nothing is selectable.
     */
    private int selectedIndex = -1;
    private boolean remoteSync = false;
    /**
     * False until a fix has triggered a reverse geocode, and set back to false when geocoding
     * fails, so the next fix or resume tries again.
     */
    private boolean locationReceived = false;
    
    // Singleton mechanics.
    private static LocationManager instance;
    
    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
            instance.init();
        }
        return instance;
    }
    
    /**
     * Order matters: clampSelectedIndex calls getAllLocations, which needs savedLocations,
     * visibleLocations and currentLocation already set.
     */
    private void init() {
        savedLocations = loadSavedLocations();
        visibleLocations = new ArrayList<WDTLocation>();
        currentLocation = loadCurrentLocation();
        if (currentLocation != null) {
            currentLocation.markAsMoving();
        }
        selectedIndex = loadSelectedIndex();
        clampSelectedIndex();
    }
    
    /**
     * Only a real change of the flag triggers work, and it does so in both directions: the device
     * is registered with AlertManager again and the list is reloaded in the new mode.
     */
    public void setRemoteSync(boolean useRemote, String stationId, AlertManager.DataSource source) {
        boolean was = remoteSync;
        remoteSync = useRemote;
        if (remoteSync != was) {
            startGcm(stationId, source);
            loadLocations(null);
        }
    }
    
    /**
     * Sends pushes to the given source and uses staging keys unless FeatureFlags.useProductionKeys
     * is set. registerDevice is called after the listener, sender, station and staging flag are
     * set.
     */
    private void startGcm(String stationId, AlertManager.DataSource source) {
        AlertManager manager = AlertManager.getInstance();
        AppConfig config = AppConfig.getInstance();
        String senderId = config.getStringConfig("gcmSenderId");
        boolean isStaging = !FeatureFlags.useProductionKeys;
        
        manager.setListener(source);
        manager.setSenderId(senderId);
        manager.setStationId(stationId);
        manager.setStaging(isStaging);
        manager.registerDevice();
    }
    
    /**
     * Binds the service on first use, otherwise returns to balanced priority. The current location
     * is reverse-geocoded again if it still has the placeholder name or if no fix has been
     * geocoded yet.
     */
    public void resume(Context ctx) {
        if (service == null) {
            bindLocationService();
        } else {// Switch back to higher precision.
            service.useBalancedPriority();
        }
        WDTLocation current = getCurrentLocation();
        // getCurrentLocation returns null when location services are off, so nothing is geocoded
        // then.
        if (current != null && current.getName() != null) {
            boolean nameIsCurrent = current.getName().equals("Current Location");
            if (nameIsCurrent || !locationReceived) {
                reverseGeocodeCurrent();
            }
        }
    }
    
    /**
     * With background tracking on, the service stays alive at low power; with it off, the service
     * is unbound and stopped.
     */
    public void updateTracking() {
        if (service != null) {
            if (AppPreferences.getBoolean("backgroundTracking")) {
                service.useLowPowerPriority();
            } else {
                unbindLocationService();
            }
        }
    }
    
    /*
     * Saved Locations & Map Tiles
     */
    
    public WDTLocation findById(String id) {
        // Matches by tile code. The current location is checked first through the field, so it
        // matches even when location services are off, and a match there skips the saved list.
        // Saved entries without a tileName are compared by their computed code. Returns null for a
        // null id or no match.
        WDTLocation match = null;
        if (id != null) {
            if (currentLocation != null && id.equals(currentLocation.getTileName())) {
                match = currentLocation;
            } else {// The rest of the locations are stored in memory.
                for (WDTLocation loc : savedLocations) {
                    String tileName = loc.getTileName();
                    if (!StringUtils.hasValue(tileName)) {
                        tileName = LocationCodes.encodeCoordinates(loc.getLatitude(), loc.getLongitude());
                    }
                    if (tileName.equals(id)) {
                        match = loc;
                        break;
                    }
                }
            }
        }
        return match;
    }
    
    /**
     * In remote mode, the location gets its server "id" before it is stored locally. The list is
     * reloaded either way, and the callback reports the add's result, not the reload's. In local
     * mode the callback always gets true. A null location does nothing and never calls the
     * callback.
     */
    public void addLocation(final WDTLocation location, final Callback callback) {
        if (location != null) {
            if (remoteSync) {
                JsonObject json = WDTLocationAdapter.toJsonObject(location);
                AlertManager.getInstance().addLocation(json, new AlertManager.ResultCallback() {
                    @Override
                    public void onResult(JsonObject response, IOException exception) {
                        // A null response counts as failure even when there was no exception.
                        boolean success = response != null && exception == null;
                        if (success) {
                            String id = JsonUtils.getString(response, "id");
                            location.setIdentifier(id);
                            addToSaved(location);
                        }
                        final boolean finalSuccess = success;
                        // Reload the list from remote
                        LocationManager.this.loadLocations(new Callback() {
                            @Override
                            public void onComplete(boolean b) {
                                if (callback != null) {
                                    callback.onComplete(finalSuccess);
                                }
                            }
                        });
                    }
                });
            } else {// Saving locations locally only.
                addToSaved(location);
                loadLocations(new Callback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * getLocations returns the live list, so the in-memory list and the stored copy change
     * together.
     */
    private void addToSaved(WDTLocation location) {
        List<WDTLocation> locations = getLocations();
        locations.add(location);
        saveLocations(locations);
    }
    
    /**
     * In remote mode, a location without an identifier is ignored and the callback is never
     * called. Success here needs only the absence of an exception; the response may be null.
     */
    public void removeLocation(final WDTLocation location, final Callback callback) {
        if (location != null) {
            if (remoteSync) {
                String id = location.getIdentifier();
                if (StringUtils.hasValue(id)) {
                    AlertManager.getInstance().deleteLocation(id, new AlertManager.ResultCallback() {
                        @Override
                        public void onResult(JsonObject response, IOException exception) {
                            boolean success = exception == null;
                            if (success) {
                                removeFromSaved(location);
                            }
                            final boolean finalSuccess = success;
                            // Reload the list from remote
                            LocationManager.this.loadLocations(new Callback() {
                                @Override
                                public void onComplete(boolean b) {
                                    if (callback != null) {
                                        callback.onComplete(finalSuccess);
                                    }
                                }
                            });
                        }
                    });
                }
            } else {// Removing from local cache.
                removeFromSaved(location);
                loadLocations(new Callback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Removal uses WDTLocation.equals, and the full list is then written back.
     */
    private void removeFromSaved(WDTLocation location) {
        List<WDTLocation> locations = getLocations();
        locations.remove(location);
        saveLocations(locations);
    }
    
    /**
     * The callback always receives true, even when the remote fetch fails; that failure is only
     * reported to observers as ERROR.
     */
    public void loadLocations(final Callback callback) {
        if (remoteSync) {
            AlertManager.getInstance().fetchLocations(new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject response, IOException exception) {
                    if (exception == null && response != null) {
                        JsonElement elements = response.get("locations");
                        // A response without "locations" passes null to fromJsonArray.
                        JsonArray array = elements != null ? elements.getAsJsonArray() : null;
                        List<WDTLocation> locations = WDTLocationAdapter.fromJsonArray(array);
                        LocationManager.this.mergeLocations(locations);
                        // Stores the merged in-memory list so the local copy matches the server.
                        LocationManager.saveLocations(LocationManager.this.getLocations());
                    } else {
                        LocationManager.this.notifyChange(UpdateType.ERROR);
                    }
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                }
            });
        } else {// Loading locations locally only.
            // With remoteSync off, mergeLocations ignores its argument. It only re-clamps the
            // selection, rebuilds the visible list, fills in missing zips and notifies STATIC.
            mergeLocations(loadSavedLocations());
            if (callback != null) {
                callback.onComplete(true);
            }
        }
    }
    
    /**
     * Runs on every merge, so a location whose zip is still null or "noZipCode" is looked up again
     * on each load.
     */
    private void geocodeMissingZips() {
        // Collect the locations without a usable zip code.
        ArrayList<WDTLocation> needFix = new ArrayList<WDTLocation>();
        for (WDTLocation location : savedLocations) {
            String zip = location.getZipCode();
            boolean needZip = zip == null || "noZipCode".equals(zip);
            if (needZip) {
                needFix.add(location);
            }
        }
        // Got some work to do.
        for (int i = 0; i < needFix.size(); ++i) {
            final WDTLocation location = needFix.get(i);
            // One GeoNames reverse-geocode request is made per location. Each usable result writes
            // the whole list and notifies STATIC. Errors are ignored, and the location keeps its
            // old zip.
            BaseGeocoder.Listener callback = new BaseGeocoder.Listener() {
                @Override
                public void onResults(BaseGeocoder geocoder, ArrayList<WDTLocation> results) {
                    if (results != null && results.size() > 0) {
                        String newZip = results.get(0).getZipCode();
                        if (!"noZipCode".equals(newZip)) {
                            location.setZipCode(newZip);
                            saveLocations(savedLocations);
                            notifyChange(UpdateType.STATIC);
                        }
                    }
                }
                @Override
                public void onError(BaseGeocoder geocoder, String error) { }
            };
            GeoNamesGeocoder geoNamesGeocoder = new GeoNamesGeocoder();
            geoNamesGeocoder.reverseGeocode(location.toLatLng(), callback);
        }
    }
    
    /**
     * Reconciles by identifier. Local entries whose id the server lacks are removed, server
     * entries with new ids are added, and entries on both sides keep the local object. Example:
     * local {A, B} and remote {B, C} give {B, C}, with the local B kept.
     */
    private void mergeLocations(List<WDTLocation> remoteLocations) {
        if (remoteSync) {
            // Get a list of local ids.
            ArrayList<String> localIds = new ArrayList<String>();
            for (WDTLocation local : savedLocations) {
                String localId = local.getIdentifier();
                localIds.add(localId);
            }
            // Get a list of remote ids.
            ArrayList<String> remoteIds = new ArrayList<String>();
            for (WDTLocation remote : remoteLocations) {
                String remoteId = remote.getIdentifier();
                remoteIds.add(remoteId);
            }
            // Compare against local, and assemble a list of removal candidates.
            List<WDTLocation> removeList = new ArrayList<WDTLocation>();
            for (WDTLocation local : savedLocations) {
                String localId = local.getIdentifier();
                if (!remoteIds.contains(localId)) {
                    // Missing remotely
                    removeList.add(local);
                }
            }
            // Enact the removal. Only exists locally.
            if (removeList.size() > 0) {
                savedLocations.removeAll(removeList);
            }
            // Compare locations in remote. Only exists remotely.
            for (WDTLocation remote : remoteLocations) {
                String remoteId = remote.getIdentifier();
                if (!localIds.contains(remoteId)) {
                    // New alert location, not stored yet
                    savedLocations.add(remote);
                }
            }
        }
        // The selection is clamped after the list changes so selectedIndex stays in range before
        // observers are told.
        clampSelectedIndex();
        getAllLocations();
        geocodeMissingZips();
        notifyChange(UpdateType.STATIC);
    }
    
    /**
     * Observable.notifyObservers does nothing unless setChanged was called first. It acts on the
     * singleton, not this.
     */
    private void notifyChange(UpdateType type) {
        instance.setChanged();
        instance.notifyObservers(type);
    }
    
    /* Combined Lists
     */
    
    public List<WDTLocation> getLocations() {
        return savedLocations;
    }
    
    /**
     * The current location is at index 0 only while location services are on, so the same saved
     * entry can sit at different indices depending on that setting.
     */
    public List<WDTLocation> getAllLocations() {
        visibleLocations.clear();
        WDTLocation current = getCurrentLocation();
        if (current != null) {
            visibleLocations.add(current);
        }
        for (WDTLocation local : savedLocations) {
            visibleLocations.add(local);
        }
        return visibleLocations;
    }
    
    /*
     * Persistence & Data Model Methods
     */
    
    private static List<WDTLocation> loadSavedLocations() {
        // Returns an empty list when nothing has been stored yet.
        List<WDTLocation> locations = new ArrayList<WDTLocation>();
        String jsonStr = AppPreferences.getString("savedLocations");
        if (StringUtils.hasValue(jsonStr)) {
            JsonArray array = JsonUtils.parseJsonArray(jsonStr);
            locations = WDTLocationAdapter.fromJsonArray(array);
        }
        return locations;
    }
    
    private static void saveLocations(List<WDTLocation> locations) {
        JsonArray array = WDTLocationAdapter.toJsonArray(locations);
        AppPreferences.putString(array.toString(), "savedLocations");
        AppPreferences.applyChanges();
    }
    
    /*
     * Location Getters and Setters
     */
    
    public int getLocationCount() {
        // Counts saved locations only; the current location is not included.
        return savedLocations != null ? savedLocations.size() : 0;
    }
    
    /**
     * indexOf uses equals. A location not in the list gives -1, which clampSelectedIndex turns
     * into 0, so the first entry gets selected and saved. Nothing is saved or notified only when
     * the list is empty.
     */
    public void setSelected(WDTLocation location) {
        int index = getAllLocations().indexOf(location);
        selectedIndex = index;
        clampSelectedIndex();
        if (selectedIndex != -1) {
            saveSelectedIndex(selectedIndex);
            notifyChange(UpdateType.SELECTED);
        }
    }
    
    /**
     * Also rebuilds visibleLocations. Example: selectedIndex 5 with three visible entries becomes
     * 0; any index with an empty list becomes -1.
     */
    private void clampSelectedIndex() {
        List<WDTLocation> list = getAllLocations();
        if (selectedIndex < 0 || selectedIndex >= list.size()) {
            selectedIndex = list.size() > 0 ? 0 : -1;
        }
    }
    
    /**
     * Clamps first because the visible list can shrink or shift, for example when location
     * services are turned off.
     */
    public WDTLocation getSelectedLocation() {
        clampSelectedIndex();
        WDTLocation location = null;
        if (selectedIndex != -1) {
            location = getAllLocations().get(selectedIndex);
        }
        return location;
    }
    
    private static int loadSelectedIndex() {
        return AppPreferences.getIntOrDefault("selectedLocationIndex", -1);
    }
    
    private static void saveSelectedIndex(int index) {
        AppPreferences.putInt(index, "selectedLocationIndex");
        AppPreferences.applyChanges();
    }
    
    /* Current Location
     */
    
    private static WDTLocation loadCurrentLocation() {
        // Reads the JSON stored under "currentLocation"; fromJsonObject returns null when it is
        // not a valid location.
        JsonObject json = AppPreferences.getDateTimeValue("currentLocation");
        return WDTLocationAdapter.fromJsonObject(json);
    }
    
    private static void saveCurrentLocation(WDTLocation current) {
        JsonObject json = WDTLocationAdapter.toJsonObject(current);
        AppPreferences.putDateTimeValue(json, "currentLocation");
        AppPreferences.applyChanges();
    }
    
    /**
     * Returns null while location services are off, even if a current location is held.
     */
    public WDTLocation getCurrentLocation() {
        if (LocationUtils.isLocationEnabled()) {
            return currentLocation;
        } else {
            return null;
        }
    }
    
    /**
     * The first fix creates the entry with the placeholder name; later fixes only move it, so a
     * geocoded name is kept. A fix received in the background resets the name and zip because
     * reverseGeocodeCurrent does nothing there. A new tile or the first fix triggers geocoding;
     * otherwise the moved location is stored directly.
     */
    public void onLocationChanged(Location location) {
        // Update the position of the point, keeping its name the same.
        String tileNameBeforeChange = currentLocation != null ? currentLocation.getTileName() : null;
        if (currentLocation == null) {
            currentLocation = new WDTLocation("Current Location", location);
            currentLocation.markAsMoving();
            // The stored object is a copy made with the copy constructor, not the instance that
            // markAsMoving was called on.
            currentLocation = new WDTLocation(currentLocation);
            // Ensuring that the numeric index is in-tune with the all-locations list.
            getAllLocations();
            if (selectedIndex != -1) {
                // The new current location now sits at index 0, so the saved entry that was
                // selected has moved down by one. Example: index 1 becomes 2.
                selectedIndex += 1;
            }
        } else {// Update, the reference location is available.
            currentLocation.updateLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        uploadLocation(location);
        
        boolean inForeground = WDTBaseApplication.getInstance().isInForeground();
        if (!inForeground) {
            currentLocation.setName("Current Location");
            currentLocation.setZipCode("Zip Code Unavailable");
        }
        
        boolean changed = hasCurrentChanged(tileNameBeforeChange);
        if (changed || !locationReceived) {
            locationReceived = true;
            reverseGeocodeCurrent();
        } else {
            saveCurrentLocation(currentLocation);
        }
    }
    
    /**
     * True when there was no earlier tile name or the tile name after updateLocation differs from
     * the one before.
     */
    private boolean hasCurrentChanged(String tileNameBeforeChange) {
        return currentLocation != null && (tileNameBeforeChange == null || !currentLocation.getTileName().equals(tileNameBeforeChange));
    }
    
    /**
     * Runs only in remote mode, and the server response is ignored. With background tracking off,
     * a 0,0 location with provider "EmptyLocation" is sent in place of the real fix.
     */
    private void uploadLocation(Location location) {
        if (location != null && remoteSync) {
            boolean upload = AppPreferences.getBoolean("backgroundTracking");
            if (!upload) {
                location = new Location("EmptyLocation");
                location.setLatitude(0);
                location.setLongitude(0);
            }
            AlertManager manager = AlertManager.getInstance();
            manager.updateLocation(location, new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject response, IOException exception) { }
            });
        }
    }
    
    /**
     * Does nothing in the background. The tile code is taken before the request, and a result is
     * applied only if the current location still has the same code, so a late answer for an older
     * position does not rename a newer one. Example: a request made at "LLG1715902442" is dropped
     * if the location has since moved to another cell. Observers get CURRENT on results and on
     * errors.
     */
    private void reverseGeocodeCurrent() {
        boolean inForeground = WDTBaseApplication.getInstance().isInForeground();
        if (inForeground) {
            final String tileName = LocationCodes.encodeWDTLocation(currentLocation);
            BaseGeocoder.Listener callback = new BaseGeocoder.Listener() {
                @Override
                public void onResults(BaseGeocoder geocoder, ArrayList<WDTLocation> results) {
                    if (results != null && results.size() > 0) {
                        WDTLocation topResult = results.get(0);
                        String nameToSet = topResult.getName();
                        String zipCodeToSet = topResult.getZipCode();
                        String currentCode = LocationCodes.encodeWDTLocation(currentLocation);
                        if (currentCode.equals(tileName)) {
                            currentLocation.setName(nameToSet);
                            currentLocation.setZipCode(zipCodeToSet);
                            saveCurrentLocation(currentLocation);
                        }
                    }
                    notifyChange(UpdateType.CURRENT);
                }
                @Override
                public void onError(BaseGeocoder geocoder, String error) {
                    notifyChange(UpdateType.CURRENT);
                    // Clearing the flag makes the next fix or resume try reverse geocoding again.
                    locationReceived = false;
                }
            };
            Context ctx = WDTBaseApplication.getInstance();
            WDTClientGeocoder geocoder = new WDTClientGeocoder(ctx);
            geocoder.reverseGeocode(currentLocation.toLatLng(), callback);
        }
    }
}
