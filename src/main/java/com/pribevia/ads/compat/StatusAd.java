package com.pribevia.ads.compat;

import com.pribevia.ads.model.AdStatus;

/**
 * Ad status enum with conversions to and from {@link AdStatus}.
 *
 * Conversion is done by matching constant names, so both enums must
 * declare the same names.
 */
public enum StatusAd {

    AD_INIT,
    AD_LOADING,
    AD_LOADED,
    AD_LOAD_FAIL,
    AD_RENDER_SUCCESS,
    AD_SHOWED,
    AD_CLOSED;

    /** Converts to the model status with the same name. */
    public AdStatus toAdStatus() {
        // Renaming or adding a constant here without the same name in AdStatus makes this throw
        // IllegalArgumentException.
        return AdStatus.valueOf(name());
    }

    /** Creates from the model status with the same name. */
    public static StatusAd from(AdStatus status) {
        // A null status throws NullPointerException before any name is matched.
        return StatusAd.valueOf(status.name());
    }
}
