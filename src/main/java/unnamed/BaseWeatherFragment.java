package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.whitelabel.WHTMainActivity;

/**
 * Base class for Fragments which may be alert pages and forecast pages
 */
public abstract class BaseWeatherFragment extends Fragment implements AlertListener {

    /**
     * On an alert page broadcast, selects every "CoxAlerts" item of the alert source.
     */
    private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        // Every child whose class name is "CoxAlerts" triggers onAlertSelected, once per match.
        // Only the child index is passed, so matches in different groups with the same index look
        // identical.
        @Override
        public void onReceive(Context context, Intent intent) {

            AlertDataSource alertSource = getAlertSource();
            if(alertSource != null)
            {
                for(int g = 0; g < alertSource.getGroupCount(); g++)
                {
                    for(int c = 0; c < alertSource.getChildCount(g); c++)
                    {
                        if(alertSource.getAlert(g,c).getClassName().equals("CoxAlerts"))
                        {
                            onAlertSelected(c);
                        }
                    }
                }
            }
        }
    };

    protected AlertDataSource getAlertSource()
    {

        // The host must be a WHTMainActivity, or the cast throws. Returns null while the fragment
        // is detached.
        WHTMainActivity activity = (WHTMainActivity) getActivity();
        return activity != null ? activity.getMainInterface() : null;
    }

    /**
     * Hook for subclasses; does nothing by default.
     * @param view Root View of the Fragment
     */
    public void onContentViewReady(View view) {}

    /**
     * Hook for subclasses; does nothing by default.
     * @param view Root View of the Fragment
     */
    public void onViewReady(View view) {}

    /**
     * Called when an alert is selected
     * @param childPos Child position of the alert in its group
     */
    public void onAlertSelected(int childPos) {}

    /**
     * Handle push alert event.
     *
     * @param pushAlert push alert
     * @param selectedLocation selected location
     */
    public void onPushAlert(WDTPushAlert pushAlert, WDTLocation selectedLocation) {}

    /**
     * Hook for subclasses; the location list calls it once the user has chosen a location.
     *
     * @param location the chosen location, now LocationManager's selection
     */
    public void onLocationSelected(WDTLocation location) {}

    /**
     * Called on an alert menu item clicked event
     * @param mediaFragment Media Item
     * @param groupPos Group position
     */
    @Override
    public void onAlertItemClicked(BaseMediaFragment mediaFragment, int groupPos) {};

    /**
     * Subclasses can override
     * @return If the view can be refreshed
     */
    @Override
    public boolean canRefresh() {
        return false;
    }

    /**
     * @return boolean
     */
    @Override
    public boolean isAlertVisible()
    {
        return true;
    }

    /**
     * Handle menu item selected event.
     *
     * @param menuItem menu item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        return false;
    }

    /**
     * Handle alert key event.
     *
     * @param keyCode key code
     * @param keyEvent key event
     * @return boolean
     */
    public boolean onAlertKeyEvent(int keyCode, KeyEvent keyEvent)
    {
        return false;
    }

    /**
     * On restore alert state handler.
     *
     * @param savedInstanceState bundle
     */
    public void onRestoreAlertState(Bundle savedInstanceState)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with unregisterAlertReceiver in onPause, so broadcasts arrive only while the
        // fragment is resumed. Keep both calls together so the receiver is never left registered.
        registerAlertReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterAlertReceiver();
    }

    /**
     * Register alert receiver.
     */
    private void registerAlertReceiver() {

        // The action carries the package prefix, so senders must build it the same way.
        String alertPageAction = IntentUtils.withPackagePrefix("alertPageAction");
        IntentUtils.registerLocalReceiverForAction(alertReceiver, alertPageAction);
    }


    /**
     * Unregister alert receiver.
     */
    private void unregisterAlertReceiver() {
        IntentUtils.unregisterLocalReceiver(alertReceiver);
    }

    /**
     * Override as true for subclasses that have an alert page.
     */
    public boolean hasAlertPage() { return false; };

    /**
     * Assigns the alert source.
     * @param alertSource alert data source
     */
    public abstract void setAlertDataSource(final AlertDataSource alertSource);
}
