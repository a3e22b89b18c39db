package unnamed;

import com.google.maps.android.clustering.ClusterItem;

/**
 * Something with a position on the map, so that a ClusterManager can place it.
 */
public interface Locatable extends ClusterItem {
}
