// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

/** Any Audience Network ad; listeners receive the ad they belong to. */
public interface Ad {}
