package com.valteno.android.whitelabel.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Subclass for a relative layout that doesn't dispatch pressed state. Used to cancel out
 * the parent view dispatch setPressed.
 */
public class WHTNonDispatchingRelativeLayout extends RelativeLayout {

    public WHTNonDispatchingRelativeLayout(Context context) {
        this(context, null);
    }

    public WHTNonDispatchingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WHTNonDispatchingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // pressed state is not passed on to the children
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Empty body without calling super, so pressing this layout leaves its children's pressed
        // state unchanged.
        return;
    }
}
