/*
 * Represents one place, such as home, a search result or the device's moving position, and lazily
 * owns the remote feeds for it. Coordinates give a tile name through LocationCodes. Each feed
 * getter creates its feed on first use, sets its cache time and ids, subscribes a WeakObserver
 * that re-announces the feed's updates to this object's own observers tagged with an AlertType,
 * and then starts loading; pauseSources stops every feed created so far. updateLocation always
 * moves the point but re-targets feeds only when the tile changes. Parceling carries just the
 * plain fields. Equality uses the moving flag or the identifier, never the coordinates.
 */
package com.valteno.android.common.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTAlert;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.LightningFeed;
import unnamed.LightningStrikeFeed;
import unnamed.LocationAlertFeed;
import unnamed.LocationAlerts;
import unnamed.ReflectionUtils;
import unnamed.StringUtils;
import unnamed.WeakObserver;
import unnamed.WeatherFeed;

/**
 * Class for holding information about a WDTLocation, includes: name, lat/lon,
 * identifier, and tile number
 */
public class WDTLocation extends Observable implements Parcelable, Serializable {

    /**
     * Passed as the argument of notifyObservers so observers can tell which feed produced the
     * update.
     */
    public static enum AlertType {
        MEGAFEED,
        ALERT,
        LIGHTNING,
        STORM_REPORT,
        CUSTOM_ALERTS,
        HEAVY_RAIN,
        TROPICAL_THREAT
    };

    /**
     * Delegates to the private Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<WDTLocation> CREATOR =
            new Parcelable.Creator<WDTLocation>() {
                @Override
                public WDTLocation createFromParcel(Parcel pc) {
                    return new WDTLocation(pc);
                }

                @Override
                public WDTLocation[] newArray(int size) {
                    return new WDTLocation[size];
                }
            };

    // Location information
    private String name; // Name of WDTLocation (home, current, search)

    private double latitude; // WDTLocation latitude

    private double longitude; // WDTLocation longitude

    /**
     * Derived from the coordinates by LocationCodes; updateLocation compares against it to decide
     * whether feeds need re-targeting.
     */
    private String tileName; // Tile name WDTLocation is contained within

    /**
     * The identifier also drives equals and hashCode, and is copied into the lightning,
     * custom-alert, heavy-rain and tropical feeds only when each feed is created.
     */
    private String identifier; // Identifier used to differentiate similar
    // WDTLocations

    private String zipCode; // Used for zip codes

    private String assetId;

    private boolean moving; // If WDTLocation is current or not
    /**
     * Each source stays null until its getter first asks for it.
     */
    private WeatherFeed megafeedSource; // WDTLocation megafeed request

    private LocationAlertFeed alertSource; // WDTLocation alert request

    private LightningFeed lightningSource; // WDTLocation lightning ring request

    private LightningStrikeFeed stormReportSource; // WDTLocation storm report request

    private LocationAlerts customAlertsSource;
    private LocationAlerts heavyRainSource;
    private LocationAlerts tropicalThreatSource;

    /**
     * Type codes of alert-feed alerts dated after the current time, rebuilt on every alert update.
     */
    private HashSet<String> alertIds = new HashSet<String>();

    private WeakObserver megafeedWatcher;
    private WeakObserver alertWatcher;
    private WeakObserver lightningWatcher;
    private WeakObserver customAlertsWatcher;
    private WeakObserver heavyRainWatcher;
    private WeakObserver tropicalThreatWatcher;

    /**
     * Name and identifier start empty, assetId null, moving false and the zip code set to
     * "noZipCode"; the tile comes from the coordinates.
     */
    public WDTLocation(double latitude, double longitude) {
        this.name = "";
        this.latitude = latitude;
        this.longitude = longitude;
        this.tileName = LocationCodes.encodeLatLng(new LatLng(latitude, longitude));
        this.identifier = "";

        this.assetId = null;

        this.moving = false;

        this.zipCode = "noZipCode";
    }

    /**
     * With a null argument nothing is assigned, leaving null strings, coordinates 0,0 and moving
     * false; isValid then returns false because the name is null. Feeds are shared as the same
     * objects, but watchers are not copied, so observers of the copy are not told of feed updates.
     */
    public WDTLocation(WDTLocation wdtLocation) {
        if (wdtLocation != null) {
            this.name = wdtLocation.name;
            this.latitude = wdtLocation.latitude;
            this.longitude = wdtLocation.longitude;
            this.tileName = wdtLocation.tileName;
            this.identifier = wdtLocation.identifier;

            this.assetId = wdtLocation.assetId;

            this.moving = wdtLocation.moving;

            this.zipCode = wdtLocation.zipCode;

            this.megafeedSource = wdtLocation.megafeedSource;
            this.alertSource = wdtLocation.alertSource;
            this.lightningSource = wdtLocation.lightningSource;
            this.stormReportSource = wdtLocation.stormReportSource;
            this.customAlertsSource = wdtLocation.customAlertsSource;
            this.heavyRainSource = wdtLocation.heavyRainSource;
            this.tropicalThreatSource = wdtLocation.tropicalThreatSource;
        }
    }

    public WDTLocation(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tileName = LocationCodes.encodeLatLng(new LatLng(latitude, longitude));
        this.identifier = "";

        this.assetId = null;

        this.moving = false;

        this.zipCode = "noZipCode";
    }

    public WDTLocation(String name, Location loc) {
        this.name = name;
        this.latitude = loc.getLatitude();
        this.longitude = loc.getLongitude();
        // Here the tile is encoded straight from the platform Location.
        this.tileName = LocationCodes.encodeLocation(loc);
        this.identifier = "";

        this.assetId = null;

        this.moving = false;

        this.zipCode = "noZipCode";
    }

    public WDTLocation(String name, LatLng latLng) {
        this.name = name;
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        this.tileName = LocationCodes.encodeLatLng(latLng);
        this.identifier = "";

        this.assetId = null;

        this.moving = false;

        this.zipCode = "noZipCode";
    }

    /**
     * Reads name, id, assetId, tileName and zip from JSON; the tile name is taken as given rather
     * than recomputed from the coordinates.
     */
    public WDTLocation(JsonObject o) {
        this.name = JsonUtils.getString(o, "name");
        this.identifier = JsonUtils.getString(o, "id");
        this.assetId = JsonUtils.getString(o, "assetId");
        this.tileName = JsonUtils.getString(o, "tileName");

        this.zipCode = JsonUtils.getString(o, "zip");

        // Parse lat/lon(preferred) or tile (fallback)
        this.latitude = JsonUtils.getDouble(o, "latitude");
        this.longitude = JsonUtils.getDouble(o, "longitude");

        // When both coordinates read as 0 and a tile name exists, the coordinates are decoded from
        // the tile, so a point stored as exactly 0,0 is replaced by that tile's decoded point.
        if ((this.latitude == 0 && this.longitude == 0)
                && (this.tileName != null)) {

            this.latitude = LocationCodes.decodeLatitude(this.tileName);
            this.longitude = LocationCodes.decodeLongitude(this.tileName);
        }

        this.moving = false;
    }

    /**
     * Null gives false; otherwise the name must be non-null, the absolute latitude at most 90 and
     * the absolute longitude at most 180. Example: latitude -91 becomes 91, which is over 90, so
     * the location is invalid; NaN coordinates fail both comparisons and are invalid too.
     */
    public static boolean isValid(WDTLocation loc) {
        boolean result = false;

        if (loc != null) {
            double lat = Math.abs(loc.latitude);
            double lon = Math.abs(loc.longitude);

            if ((loc != null) && (loc.name != null) && (lat <= 90) && (lon <= 180)) {
                result = true;
            }
        }

        return result;
    }

    // Rebuilds the set of type codes of the currently active alerts
    private void refreshActiveAlertIds() {
        // With no alert feed yet the set is left untouched; otherwise it is cleared and refilled,
        // and repeated type codes collapse into one entry.
        if(alertSource!=null) {
            this.alertIds.clear();
            List<WDTAlert> nfAlerts = alertSource.getAlerts();
            if (nfAlerts != null && nfAlerts.size() > 0) {
                for (WDTAlert alert : nfAlerts) {
                    // Only alerts whose date is still ahead of now count as active; one dated an
                    // hour ago is left out.
                    if (alert.getDate().isAfter(WDTDate.now())) {
                        this.alertIds.add(alert.getTypeCode());
                    }
                }
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng toLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * The coordinates are always replaced, even when the move stays inside the current tile.
     */
    public void updateLocation(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;

        // Don't refetch data if the tile didn't change
        String newTileName = LocationCodes.encodeLatLng(latLng);
        // A null tile name, possible after JSON parsing, always counts as a change. A small move
        // within one tile leaves the tile name and every feed untouched.
        if (this.tileName == null || !this.tileName.equals(newTileName)) {

            this.tileName = LocationCodes.encodeLatLng(latLng);

            if (megafeedSource != null) {
                megafeedSource.setLocation(latLng);
            }

            if (alertSource != null) {
                alertSource.setLocation(latLng);
            }

            if (stormReportSource != null) {
                stormReportSource.setLocation(latLng);
            }

            if (lightningSource != null) {
                lightningSource.setLocation(latLng);
            }

            if (customAlertsSource != null) {
                customAlertsSource.setLocation(latLng);
            }

            if (heavyRainSource != null) {
                heavyRainSource.setLocation(latLng);
            }

            if (tropicalThreatSource != null) {
                tropicalThreatSource.setLocation(latLng);
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public String getTileName() {
        return tileName;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public String getIdentifier() {
        return identifier;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Every moving location equals every other moving one, so the fixed identifier text just
     * labels it.
     */
    public void markAsMoving() {
        this.moving = true;
        this.identifier = "Moving Location";
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * The first call creates the feed and starts loading it; later calls return it without calling
     * load(true) again, so a feed stopped by pauseSources is not restarted here. The other source
     * getters follow the same pattern.
     */
    public WeatherFeed getMegafeedSource() {
        if (megafeedSource == null) {
            initMegafeedSource();

            megafeedSource.load(true);
        }
        return megafeedSource;
    }

    public LightningFeed getLightningSource() {
        if (lightningSource == null) {
            initLightningSource();

            lightningSource.load(true);
        }
        return lightningSource;
    }

    public LocationAlerts getCustomAlertsSource() {
        if (customAlertsSource == null) {
            initCustomAlertsSource();

            customAlertsSource.load(true);
        }
        return customAlertsSource;
    }

    public LocationAlerts getHeavyRainSource() {
        if (heavyRainSource == null) {
            initHeavyRainSource();

            heavyRainSource.load(true);
        }
        return heavyRainSource;
    }

    public LocationAlerts getTropicalThreatSource() {
        if (tropicalThreatSource == null) {
            initTropicalThreatSource();

            tropicalThreatSource.load(true);
        }
        return tropicalThreatSource;
    }

    public LocationAlertFeed getAlertSource() {
        if (alertSource == null) {
            initAlertSource();

            alertSource.load(true);
        }
        return alertSource;
    }

    /**
     * Unlike getAlertSource this never creates the feed, so it returns null until the alert feed
     * exists.
     */
    public List<WDTAlert> getAlerts() {
        if (alertSource != null) {
            return alertSource.getAlerts();
        }

        return null;
    }

    /**
     * Only feeds already created are touched, each by load(false); none is set back to null.
     */
    public void pauseSources() {
        if (megafeedSource != null) {
            megafeedSource.load(false);
        }

        if (alertSource != null) {
            alertSource.load(false);
        }

        if (lightningSource != null) {
            lightningSource.load(false);
        }

        if (stormReportSource != null) {
            stormReportSource.load(false);
        }

        if (customAlertsSource != null) {
            customAlertsSource.load(false);
        }

        if (heavyRainSource != null) {
            heavyRainSource.load(false);
        }

        if (tropicalThreatSource != null) {
            tropicalThreatSource.load(false);
        }
    }

    private void initMegafeedSource() {
        if (megafeedSource == null) {
            megafeedSource = new WeatherFeed(toLatLng());

            // setCacheMillis receives a millisecond value here: 10 minutes for the megafeed and 1
            // minute for the other sources.
            megafeedSource.setCacheMillis(10 * WDTDate.millisPerMinute);

            // Observable.notifyObservers does nothing unless setChanged was called first, which is
            // why each callback calls both.
            this.megafeedWatcher = new WeakObserver(this);
            this.megafeedWatcher.observe(megafeedSource, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable o, Object arg) {
                    setChanged();
                    notifyObservers(AlertType.MEGAFEED);
                }
            });
        }
    }

    private void initAlertSource() {
        if (alertSource == null) {
            alertSource = new LocationAlertFeed(toLatLng());

            // The alert and other feeds cache for one minute, against ten for the megafeed.
            alertSource.setCacheMillis(WDTDate.millisPerMinute);

            // The tile name is read once here; later tile changes reach the feed only through
            // setLocation.
            alertSource.setLocationId(getTileName());

            this.alertWatcher = new WeakObserver(this);
            this.alertWatcher.observe(alertSource, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable o, Object arg) {
                    // The active set is rebuilt before observers are notified, so they see it
                    // already updated.
                    refreshActiveAlertIds();
                    setChanged();
                    notifyObservers(AlertType.ALERT);
                }
            });
        }
    }

    private void initLightningSource() {
        if (lightningSource == null) {
            lightningSource = new LightningFeed(toLatLng());

            lightningSource.setCacheMillis(WDTDate.millisPerMinute);

            // Uses the identifier current at creation; a later setIdentifier does not reach an
            // existing feed.
            lightningSource.setTargetId(identifier);

            this.lightningWatcher = new WeakObserver(this);
            this.lightningWatcher.observe(lightningSource, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable o, Object arg) {
                    setChanged();
                    notifyObservers(AlertType.LIGHTNING);
                }
            });
        }
    }

    private void initCustomAlertsSource() {
        if (customAlertsSource == null) {
            // The second constructor argument names the alert category this feed requests; the
            // heavy-rain and tropical feeds below differ only in this value and their AlertType
            // tag.
            customAlertsSource = new LocationAlerts(toLatLng(),"CUSTOM_ALERT_WEATHEROPS");

            customAlertsSource.setCacheMillis(WDTDate.millisPerMinute);

            customAlertsSource.setEventType(identifier);

            this.customAlertsWatcher = new WeakObserver(this);
            this.customAlertsWatcher.observe(customAlertsSource, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable o, Object arg) {
                    setChanged();
                    notifyObservers(AlertType.CUSTOM_ALERTS);
                }
            });
        }
    }

    private void initHeavyRainSource() {
        if (heavyRainSource == null) {
            heavyRainSource = new LocationAlerts(toLatLng(),"HEAVY_RAIN");

            heavyRainSource.setCacheMillis(WDTDate.millisPerMinute);

            heavyRainSource.setEventType(identifier);

            this.heavyRainWatcher = new WeakObserver(this);
            this.heavyRainWatcher.observe(heavyRainSource, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable o, Object arg) {
                    setChanged();
                    notifyObservers(AlertType.HEAVY_RAIN);
                }
            });
        }
    }

    private void initTropicalThreatSource() {
        if (tropicalThreatSource == null) {
            tropicalThreatSource = new LocationAlerts(toLatLng(),"TROPICAL_THREAT");

            tropicalThreatSource.setCacheMillis(WDTDate.millisPerMinute);

            tropicalThreatSource.setEventType(identifier);

            this.tropicalThreatWatcher = new WeakObserver(this);
            this.tropicalThreatWatcher.observe(tropicalThreatSource, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable o, Object arg) {
                    setChanged();
                    notifyObservers(AlertType.TROPICAL_THREAT);
                }
            });
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly. Feeds and watchers are not
     * written, so a location read from a parcel creates fresh feeds on first use.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(tileName);
        dest.writeString(identifier);
        dest.writeString(zipCode);
        dest.writeString(assetId);

        // The boolean travels as an int, 1 for moving and 0 otherwise.
        dest.writeInt(moving ? 1 : 0);
    }

    private WDTLocation(Parcel src) {
        name = src.readString();
        latitude = src.readDouble();
        longitude = src.readDouble();
        tileName = src.readString();
        identifier = src.readString();
        zipCode = src.readString();
        assetId = src.readString();

        moving = src.readInt() == 1;
    }

    // Equal when both are moving or share the same identifier - not based on the geo coords
    @Override
    public boolean equals(Object obj) {
        ReflectionUtils.Matcher m = new ReflectionUtils.Matcher() {
            @Override
            public boolean matches(Object o) {
                WDTLocation other = (WDTLocation)o;

                // Two moving locations match whatever their coordinates or identifiers.
                boolean currentLocation = WDTLocation.this.moving && other.moving;
                // Constructors default identifier to "", which identifies nothing: locations saved
                // without an id match only themselves.
                boolean sameIdentifier = StringUtils.hasValue(WDTLocation.this.identifier) && (other.identifier != null)
                        && (WDTLocation.this.identifier.equals(other.identifier));

                // Example: a moving location with identifier "x" also equals a non-moving one with
                // identifier "x", since either condition suffices.
                return (currentLocation || sameIdentifier);
            }
        };

        return ReflectionUtils.isEqualOrMatches(this, obj, WDTLocation.class, m);
    }

    // Moving locations all match each other, so they share one hash; others hash by identifier.
    @Override
    public int hashCode() {
        return moving ? 1 : StringUtils.hasValue(identifier) ? identifier.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        String currLocationText = moving ? "yes" : "no";
        // Coordinates are rounded to two decimals, so 51.5074 prints as 51.51.
        return String.format("WDTLocation, name = %s, location = %.02f,%.02f, identifier = %s, assetId = %s, currentLocation - %s",
                name, latitude, longitude, identifier, assetId, currLocationText);
    }
}
