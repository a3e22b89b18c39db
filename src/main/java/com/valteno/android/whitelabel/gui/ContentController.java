package com.valteno.android.whitelabel.gui;

/**
 * What a section fragment is given to reach its place in the interface (SectionItemListener).
 */
public interface ContentController {
}
