package unnamed;

/**
 * BaseWeatherFragment implements this with defaults: the click does nothing, canRefresh is false
 * and isAlertVisible is true.
 */
public interface AlertListener {

    /**
     * Called when an alert/warning item is clicked
     */
    public void onAlertItemClicked(BaseMediaFragment mediaFragment, final int position);

    /**
     * @return boolean reflecting whether this fragment can refresh
     */
    public boolean canRefresh();

    /**
     * @return boolean reflecting whether the alert is currently visible
     */
    public boolean isAlertVisible();
}
