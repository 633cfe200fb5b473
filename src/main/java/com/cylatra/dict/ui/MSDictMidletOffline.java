/*
 * Loads the UI strings, then opens the saved dictionary during construction.
 */
package com.cylatra.dict.ui;

import unnamed.Localizer;

public abstract class MSDictMidletOffline extends MSDictMidlet
{
    public MSDictMidletOffline() {
        Localizer.init();
        this.init(true);
    }
}
