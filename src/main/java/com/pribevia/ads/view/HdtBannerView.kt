/*
 * Wraps a banner placement in a self-contained FrameLayout. The constructor reads the placement
 * key, size and shimmer layout from XML, then stacks a shimmer holder and an ad container. load
 * stores its arguments and, once the view is attached, builds a BannerAdHelper bound to the
 * Activity and lifecycle owner that resolveHost finds. A call made before attachment only sets
 * loadPending, and onAttachedToWindow replays it with the stored values.
 */
package com.pribevia.ads.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import com.pribevia.ads.config.BannerAdConfig
import com.pribevia.ads.core.R
import com.pribevia.ads.helper.banner.BannerAdHelper
import com.pribevia.ads.helper.banner.params.BannerAdParam
import com.pribevia.ads.model.BannerSize
import com.pribevia.ads.util.AdLogger

/**
 * Drop-in banner ad view.
 *
 * ```xml
 * <com.pribevia.ads.view.HdtBannerView
 *     android:id="@+id/banner"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content"
 *     app:hdtPlacementKey="home_banner"
 *     app:hdtShimmerLayout="@layout/shimmer_banner" />
 * ```
 *
 * The host `Activity` is found by walking the context chain and the `LifecycleOwner` via
 * [ViewTreeLifecycleOwner]. Loading is deferred until the view is attached to a window.
 *
 * Without XML: `HdtBannerView(ctx).load("placement")`.
 */
class HdtBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val container = FrameLayout(context)
    private val shimmer = FrameLayout(context)
    private val hasShimmer: Boolean

    var placementKey: String
        private set
    private var adSize: BannerSize
    private var adUnitIds: List<String> = emptyList()

    private var loadPending = false

    var helper: BannerAdHelper? = null
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.HdtBannerView)
        placementKey = a.getString(R.styleable.HdtBannerView_hdtPlacementKey).orEmpty()
        // An hdtAdSize of 1 selects FIXED, while 0 (the default when the attribute is absent) or
        // any other value selects ADAPTIVE.
        adSize = if (a.getInt(R.styleable.HdtBannerView_hdtAdSize, 0) == 1) {
            BannerSize.FIXED
        } else {
            BannerSize.ADAPTIVE
        }
        val shimmerLayout = a.getResourceId(R.styleable.HdtBannerView_hdtShimmerLayout, 0)
        a.recycle()

        // A resource id of 0 means the attribute was absent, so the shimmer holder is hidden and
        // never handed to the helper.
        hasShimmer = shimmerLayout != 0

        // The shimmer holder is added first, so the container added next is drawn above it.
        addView(shimmer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        if (hasShimmer) {
            LayoutInflater.from(context).inflate(shimmerLayout, shimmer, true)
        } else {
            shimmer.visibility = GONE
        }
    }

    /**
     * Each default reuses the last stored value, so load() with no arguments, as
     * onAttachedToWindow calls it, repeats the most recent configuration.
     */
    @JvmOverloads
    fun load(
        placementKey: String = this.placementKey,
        adUnitIds: List<String> = this.adUnitIds,
        adSize: BannerSize = this.adSize
    ) {
        // The arguments are stored before the attach check so that a deferred call is replayed
        // with them later.
        this.placementKey = placementKey
        this.adUnitIds = adUnitIds
        this.adSize = adSize

        if (!isAttachedToWindow) {
            loadPending = true
            return
        }
        loadPending = false

        val host = resolveHost(TAG, placementKey) ?: return

        // The previous helper is cancelled before a new one replaces it in helper.
        helper?.cancel()

        val config = BannerAdConfig(placementKey).setAdSize(adSize)
        if (adUnitIds.isNotEmpty()) config.setListId(adUnitIds)

        helper = BannerAdHelper(host.first, host.second, config)
            .setBannerContentView(container)
            .apply { if (hasShimmer) setShimmerLayoutView(shimmer) }
            .also { it.requestAds(BannerAdParam.Request()) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Layout previews never start ad loading.
        if (isInEditMode) return
        // Loads when a call was deferred, or when no helper exists yet and a key was set from XML.
        // A view that is detached and re-attached after a load keeps its existing helper and does
        // not request again.
        if (loadPending || (helper == null && placementKey.isNotBlank())) {
            load()
        }
    }

    private companion object {
        const val TAG = "HdtBannerView"
    }
}

/**
 * Resolves the hosting [Activity] (walking [ContextWrapper] base contexts) and the view-tree
 * [LifecycleOwner]. Logs a warning under [tag] and returns `null` if either is missing or
 * [placementKey] is blank.
 */
fun View.resolveHost(tag: String, placementKey: String): Pair<Activity, LifecycleOwner>? {
    if (placementKey.isBlank()) {
        AdLogger.w("no placement key set — call load(key) or set app:hdtPlacementKey", tag)
        return null
    }
    // The lifecycle owner is checked before the Activity, so a view missing both logs only the
    // lifecycle-owner warning.
    val owner = ViewTreeLifecycleOwner.get(this) ?: run {
        AdLogger.w("$placementKey: no ViewTreeLifecycleOwner — skipping", tag)
        return null
    }
    // Starts at this view's context and follows each ContextWrapper's baseContext, stopping at the
    // first context that is not a wrapper. The first Activity met is used.
    val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
        .filterIsInstance<Activity>()
        .firstOrNull() ?: run {
        AdLogger.w("$placementKey: not hosted by an Activity — skipping", tag)
        return null
    }
    return activity to owner
}
