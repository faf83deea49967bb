/*
 * Wraps a native ad placement in a self-contained FrameLayout, following the same flow as the
 * banner view. XML supplies the placement key, native layout and shimmer layout. load stores them
 * and, once the view is attached and resolveHost succeeds, builds a NativeAdHelper that renders
 * into the inner container. Calls made before attachment are deferred through loadPending and
 * replayed in onAttachedToWindow.
 */
package com.pribevia.ads.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.core.R
import com.pribevia.ads.helper.adnative.NativeAdHelper
import com.pribevia.ads.model.NativeAdParam

/**
 * Drop-in native ad view. Configure it with a native layout and an optional shimmer layout.
 *
 * ```xml
 * <com.pribevia.ads.view.HdtNativeView
 *     android:id="@+id/native_ad"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content"
 *     app:hdtPlacementKey="home_native"
 *     app:hdtNativeLayout="@layout/native_my_layout" />
 * ```
 *
 * Without XML: `HdtNativeView(ctx).load("placement")`.
 */
class HdtNativeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val container = FrameLayout(context)
    private val shimmer = FrameLayout(context)
    private val hasShimmer: Boolean

    var placementKey: String
        private set
    @LayoutRes
    private var nativeLayout: Int
    private var adUnitIds: List<String> = emptyList()

    private var loadPending = false

    var helper: NativeAdHelper? = null
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.HdtNativeView)
        placementKey = a.getString(R.styleable.HdtNativeView_hdtPlacementKey).orEmpty()
        // Defaults to 0 when hdtNativeLayout is absent, and that 0 is passed unchanged to
        // NativeAdConfig unless load supplies a layout.
        nativeLayout = a.getResourceId(R.styleable.HdtNativeView_hdtNativeLayout, 0)
        val shimmerLayout = a.getResourceId(R.styleable.HdtNativeView_hdtShimmerLayout, 0)
        a.recycle()

        // A shimmer layout id of 0 hides the shimmer holder and keeps it away from the helper.
        hasShimmer = shimmerLayout != 0

        // The shimmer holder is added before the container, so the ad content draws on top of it.
        addView(shimmer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        if (hasShimmer) {
            LayoutInflater.from(context).inflate(shimmerLayout, shimmer, true)
        } else {
            shimmer.visibility = GONE
        }
    }

    /**
     * Omitted arguments fall back to the stored values, so onAttachedToWindow's bare load()
     * replays the last key, unit ids and layout.
     */
    @JvmOverloads
    fun load(
        placementKey: String = this.placementKey,
        adUnitIds: List<String> = this.adUnitIds,
        @LayoutRes layoutId: Int = this.nativeLayout
    ) {
        this.placementKey = placementKey
        this.adUnitIds = adUnitIds
        // The layout is saved before the attach check so that a deferred load keeps it.
        nativeLayout = layoutId

        if (!isAttachedToWindow) {
            loadPending = true
            return
        }
        loadPending = false

        val host = resolveHost(TAG, placementKey) ?: return

        // Cancels the previous helper before a new request replaces it.
        helper?.cancel()

        val config = NativeAdConfig(placementKey, layoutId = layoutId)
        if (adUnitIds.isNotEmpty()) config.setListId(adUnitIds)

        helper = NativeAdHelper(host.first, host.second, config)
            .setNativeContentView(container)
            .apply { if (hasShimmer) setShimmerLayoutView(shimmer) }
            .also { it.requestAds(NativeAdParam.Request()) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        // Loads when a call was deferred, or on first attach with an XML key. A re-attach after a
        // load reuses the current helper.
        if (loadPending || (helper == null && placementKey.isNotBlank())) {
            load()
        }
    }

    private companion object {
        const val TAG = "HdtNativeView"
    }
}
