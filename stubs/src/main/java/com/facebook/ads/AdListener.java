// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

/** Load results and the events every format shares; a failed show also arrives through onError. */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
