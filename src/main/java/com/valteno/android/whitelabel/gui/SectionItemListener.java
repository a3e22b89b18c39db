package com.valteno.android.whitelabel.gui;

/**
 * A section fragment's place in the config: the index of its section and of its item there.
 */
public class SectionItemListener implements ContentController {

    private final int sectionIndex;
    private final int itemIndex;

    public SectionItemListener(int sectionIndex, int itemIndex) {
        this.sectionIndex = sectionIndex;
        this.itemIndex = itemIndex;
    }
}
