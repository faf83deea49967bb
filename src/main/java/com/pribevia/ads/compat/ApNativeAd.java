package com.pribevia.ads.compat;

import android.view.View;

import com.pribevia.ads.model.HdtNativeAdWrapper;

/**
 * HDT native ad handle.
 *
 * Unlike other ad types, native ads can exist in two forms:
 *
 * 1. As a raw ad object (HdtNativeAdWrapper):
 *      Loaded by the loader but not yet rendered.
 *
 * 2. As a rendered view (nativeView + layout ID):
 *      The ad has been used to fill an Android View and is ready to display.
 *
 * STATUS LOGIC:
 *
 *   - setNativeAdWrapper() with non-null → AD_LOADED
 *   - setNativeAdWrapper(null) → AD_INIT
 *   - setNativeView() with non-null → AD_RENDER_SUCCESS
 *   - setNativeView(null) → does NOT change status
 *
 * isReady() returns true if EITHER nativeAdWrapper or nativeView exists.
 */
public class ApNativeAd {

    /**
     * Stored on its own rather than worked out from the fields, so setStatus can leave it out of
     * step with isReady().
     */
    private StatusAd status;

    // ─── Tracks which layout was used to render the view ─────────────────────
    private int layoutCustomNative = 0;

    // ─── Core fields ─────────────────────────────────────────────────────────

    /** The raw loaded native ad (pre-render). */
    private HdtNativeAdWrapper nativeAdWrapper;

    /** The rendered native ad view (post-render). */
    private View nativeView;

    // ─── Constructors ────────────────────────────────────────────────────────

    public ApNativeAd() {
        this.status = StatusAd.AD_INIT;
    }

    public ApNativeAd(StatusAd status) {
        this.status = status;
    }

    /**
     * Status becomes AD_LOADED even when the wrapper is null, unlike setNativeAdWrapper(null),
     * which gives AD_INIT.
     */
    public ApNativeAd(HdtNativeAdWrapper nativeAdWrapper) {
        this.nativeAdWrapper = nativeAdWrapper;
        this.status = StatusAd.AD_LOADED;
    }

    /**
     * Status is AD_RENDER_SUCCESS whether or not the view is null. The constructors skip the null
     * checks the setters make.
     */
    public ApNativeAd(int layoutCustomNative, View nativeView) {
        this.layoutCustomNative = layoutCustomNative;
        this.nativeView = nativeView;
        this.status = StatusAd.AD_RENDER_SUCCESS;
    }

    public ApNativeAd(int layoutCustomNative, HdtNativeAdWrapper nativeAdWrapper) {
        this.layoutCustomNative = layoutCustomNative;
        this.nativeAdWrapper = nativeAdWrapper;
        this.status = StatusAd.AD_LOADED;
    }

    // ─── Core getters / setters ──────────────────────────────────────────────

    public HdtNativeAdWrapper getNativeAdWrapper() {
        return nativeAdWrapper;
    }

    /**
     * Sets the native ad wrapper and updates status.
     *
     * Status transitions:
     *   - null  → AD_INIT
     *   - non-null → AD_LOADED
     */
    public void setNativeAdWrapper(HdtNativeAdWrapper nativeAdWrapper) {
        this.nativeAdWrapper = nativeAdWrapper;
        if (this.nativeAdWrapper != null) {
            this.status = StatusAd.AD_LOADED;
        } else {
            // This also happens while a rendered view is still held, so status can be AD_INIT
            // while isReady() returns true.
            this.status = StatusAd.AD_INIT;
        }
    }

    public View getNativeView() {
        return nativeView;
    }

    /**
     * Sets the rendered native view and updates status.
     *
     * Only promotes status to AD_RENDER_SUCCESS when non-null view is set.
     * Setting null does NOT change status.
     */
    public void setNativeView(View nativeView) {
        this.nativeView = nativeView;
        // Clearing the view after a render keeps AD_RENDER_SUCCESS even when no wrapper is left,
        // so isReady() can be false with that status.
        if (this.nativeView != null) {
            this.status = StatusAd.AD_RENDER_SUCCESS;
        }
    }

    // ─── Status ──────────────────────────────────────────────────────────────

    public StatusAd getStatus() {
        return status;
    }

    public void setStatus(StatusAd status) {
        this.status = status;
    }

    // ─── Layout tracking ─────────────────────────────────────────────────────

    public int getLayoutCustomNative() {
        return layoutCustomNative;
    }

    public void setLayoutCustomNative(int layoutCustomNative) {
        this.layoutCustomNative = layoutCustomNative;
    }

    // ─── Readiness ───────────────────────────────────────────────────────────

    /**
     * Ready means we have EITHER a raw ad or a rendered view.
     */
    public boolean isReady() {
        // Looks only at the two fields and never at status, so setStatus alone cannot make an ad
        // ready or unready.
        return nativeAdWrapper != null || nativeView != null;
    }

    // ─── Cleanup ─────────────────────────────────────────────────────────────

    /** Clears both wrapper and view, resets status to INIT. */
    public void clean() {
        // layoutCustomNative is left as it was, so toString still shows the last layout after
        // cleanup.
        nativeAdWrapper = null;
        nativeView = null;
        status = StatusAd.AD_INIT;
    }

    // ─── Debug ───────────────────────────────────────────────────────────────

    @Override
    public String toString() {
        return "ApNativeAd{" +
                "status=" + status +
                ", layoutCustomNative=" + layoutCustomNative +
                ", hasAd=" + (nativeAdWrapper != null) +
                ", hasView=" + (nativeView != null) +
                '}';
    }
}
