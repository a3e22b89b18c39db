package com.valteno.android.whitelabel.fragments.media.subfragments;

import unnamed.Alert;

/**
 * The station's media alerts: one row per alert subject.
 */
public class MediaAlertsSubFragment extends ListSubFragment {

    @Override
    protected String describe(Object item) {
        return ((Alert) item).getSubject();
    }

    @Override
    protected void onItemSelected(int index) {
    }
}
