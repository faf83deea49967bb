// Stand-in for Facebook Audience Network (com.facebook.ads): answers loads locally, no network.
package com.facebook.ads;

/**
 * A load request made by an ad's buildLoadAdConfig(): the listener that load answers to. It is its
 * own builder, so build() returns it as it is.
 */
public final class LoadAdConfig<L extends AdListener> {
    L listener;

    LoadAdConfig() {}

    public LoadAdConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig<L> build() {
        return this;
    }
}
