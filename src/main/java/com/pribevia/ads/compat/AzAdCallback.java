package com.pribevia.ads.compat;

/**
 * Deprecated alias of {@link AdCallback}, kept as a thin subclass so
 * both names resolve.
 */
@Deprecated
public class AzAdCallback extends AdCallback {
    // intentionally empty — all callbacks inherited
}
