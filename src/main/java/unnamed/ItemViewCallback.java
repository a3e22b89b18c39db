/*
 * Hook that lets an adapter adjust a row view for its list position.
 */
package unnamed;

import android.view.View;

public interface ItemViewCallback {

    public void decorate(View view, int position);
}
