package unnamed;

import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.common.location.WDTLocation;

import java.util.List;

/**
 * Static helpers that read alert counts and the lightning status from a location's feeds. Each
 * returns 0, false or "" when the location or feed is missing.
 */
public class LightningUtils {

    private static boolean isLightning = false;

    /**
     * Returns the result of hasLightning() on the lightning feed. Returns false for a null location
     * or a missing feed.
     */
    public static boolean isLightning(WDTLocation l) {

        boolean isLightning = false;

        if(l != null) {
            LightningFeed feed = l.getLightningSource();

            if(feed != null) {
                isLightning = feed.hasLightning();
            }
        }

        return isLightning;
    }

    /**
     * The location must not be null, because it is dereferenced before any check. Example: an
     * alert count of 3 with lightning active gives 4. Each call also runs isLightning, and so
     * hasLightning().
     */
    public static int getAlertCount(WDTLocation l) {

        int alertCount = 0;
        LocationAlertFeed source = l.getAlertSource();

        if(source != null) {
            List<WDTAlert> alert = source.getAlerts();

            if(alert != null) {
                // The count is used only when getAlerts() found a list.
                alertCount = source.getAlertCount();
            }
        }

        if(isLightning(l)) {
            ++alertCount;
        }

        return alertCount;
    }

    public static int getHeavyRainAlertCount(WDTLocation l) {
        int count = 0;

        if(l != null) {
            LocationAlerts source = l.getHeavyRainSource();

            if(source != null) {
                count = source.getAlertCount();
            }
        }

        return count;
    }

    public static int getTropicalThreatAlertCount(WDTLocation l) {
        int count = 0;

        if(l != null) {
            LocationAlerts source = l.getTropicalThreatSource();

            if(source != null) {
                count = source.getAlertCount();
            }
        }

        return count;
    }

    /**
     * The location must not be null. 0 is returned both when there is no data and when there are
     * no alerts.
     */
    public static int getCustomAlertCount(WDTLocation l) {
        int count = 0;

        LocationAlerts source = l.getCustomAlertsSource();

        if(source != null) {

            if(source.getAlerts() != null) {
                count = source.getAlertCount();
            }
        }

        return count;
    }

    public static String getLightningStatus(WDTLocation l) {
        String leadText = "";

        if(l != null) {

            if(l.getLightningSource() != null) {
                WDTDate lastStrike = l.getLightningSource().getLastStrikeTime();

                if(lastStrike != null) {
                    // Show minutes until all clear; nothing is shown when the count is negative.
                    int minutesToLastStrike = (int) lastStrike.untilNow().toMinutes();
                    // Example: toMinutes() of -25 with 30 all-clear minutes gives 5, shown as "5
                    // minutes until all clear". A sum of 1 shows "<2". A negative sum leaves the
                    // empty string. The cast truncates toward zero.
                    int minutesToAllClear = minutesToLastStrike + LightningConfig.getAllClearMinutes();

                    if(minutesToAllClear >= 0) {
                        String unitsStr = "minutes";

                        switch(minutesToAllClear) {
                            case 0:
                                leadText = "Lightning Clearing...";
                                break;
                            case 1:
                                leadText = "<2 " + unitsStr + " until all clear";
                                break;
                            default:
                                leadText = String.format("%d " + unitsStr + " until all clear", minutesToAllClear);
                                break;
                        }
                    }
                }
            }
        }

        return leadText;
    }
}
