package com.pribevia.ads.lib

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.render.HdtNativeAdRenderer
import com.pribevia.ads.util.AdLogger

/**
 * A [RecyclerView.Adapter] wrapper that injects native-ad cells into a list.
 *
 * An ad is inserted at [firstAdPosition]. When [repeatInterval] is greater than 0,
 * further ads follow every [repeatInterval] positions (at least every 2). With the
 * defaults ([firstAdPosition] = 3, [repeatInterval] = 0) a single ad lands at
 * position 3, i.e. AFTER items 0–2.
 *
 * Loaded ads are stored **per position** — each slot keeps its own ad, so ads
 * never change as the list scrolls.
 *
 * The inner adapter is left untouched — it never sees ad positions or types:
 *
 * ```kotlin
 * val adapter = HdtNativeAdapter(config, myAdapter, R.layout.my_ad_row)
 * binding.recyclerView.adapter = adapter
 * adapter.preload()
 * ```
 *
 * For a `GridLayoutManager`, give ad rows the full span:
 *
 * ```kotlin
 * val gridManager = binding.recyclerView.layoutManager as GridLayoutManager
 * gridManager.spanSizeLookup = adapter.spanSizeLookup(gridManager.spanCount)
 * ```
 *
 * @param config           The [NativeAdConfig] describing the ad unit and rendering.
 * @param inner            The real content adapter.
 * @param adItemLayoutId   Layout inflated at native-ad positions. It MUST contain
 *   a `ViewGroup` with id `R.id.native_container`; an optional `R.id.fl_shimmer`
 *   view is shown while no ad is available.
 * @param firstAdPosition  0-based position of the FIRST ad (default 3).
 * @param repeatInterval   Ads repeat every N positions thereafter (default 0).
 *   0 = ad at [firstAdPosition] only. `2` = alternate item/ad.
 * @param maxCached        Cache size of the ad manager and default [preload] count.
 */
class HdtNativeAdapter(
    private val config: NativeAdConfig,
    private val inner: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    @LayoutRes private val adItemLayoutId: Int,
    private val firstAdPosition: Int = 3,
    private val repeatInterval: Int = 0,
    private val maxCached: Int = 3
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Set only while attached. rebuild() uses it to defer work during a layout, and runs at once
     * when it is null.
     */
    private var recyclerView: RecyclerView? = null

    /** Sorted positions (in this adapter's coordinates) that are ad cells. */
    private val adPositions = ArrayList<Int>()

    /** Ads pinned per position — each maps a list position to its own ad wrapper. */
    private val ads = linkedMapOf<Int, HdtNativeAdWrapper>()

    /**
     * Any change in the inner adapter triggers a full rebuild. Ad cells shift every later
     * position, so the inner ranges cannot be forwarded as they are.
     */
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = rebuild()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = rebuild()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = rebuild()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = rebuild()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
            rebuild()
    }

    override fun getItemCount(): Int = inner.itemCount + adPositions.size

    override fun getItemViewType(position: Int): Int =
        if (isAdPosition(position)) VIEW_TYPE_AD
        else inner.getItemViewType(originalPositionOf(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_AD) {
            AdViewHolder(LayoutInflater.from(parent.context).inflate(adItemLayoutId, parent, false))
        } else {
            inner.onCreateViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdViewHolder) {
            bindAd(holder, position)
        } else {
            val original = originalPositionOf(position)
            // Rebuild may be deferred during a layout, so the mapping can briefly disagree with
            // the inner count. Such rows are left unbound.
            if (original !in 0 until inner.itemCount) return
            inner.onBindViewHolder(holder, original)
        }
    }

    /**
     * The observer is registered before the first rebuild, so later inner changes keep adPositions
     * in step.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        inner.registerAdapterDataObserver(observer)
        inner.onAttachedToRecyclerView(recyclerView)
        rebuild()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        inner.unregisterAdapterDataObserver(observer)
        inner.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Preloads up to [count] ads into the cache so the first ad cells have
     * something to bind immediately.
     */
    fun preload(count: Int = maxCached) {
        if (!config.canShowAds) return
        val context = HdtAds.appContext
        if (context == null) {
            AdLogger.w("preload skipped — HdtAds.init() has not been called", TAG)
            return
        }
        getManager().setMaxCached(count).preload(context)
    }

    /**
     * Releases every ad rendered into a row and clears the per-position map.
     */
    fun destroy() {
        AdLogger.d("destroy — releasing ${ads.size} rendered ad(s)", TAG)
        // Only pinned ads are released. adPositions is kept, so rows bound afterwards consume
        // fresh ads from the cache.
        ads.values.forEach { getManager().destroyConsumedAd(it) }
        ads.clear()
    }

    /**
     * A GridLayoutManager SpanSizeLookup giving ad rows the full width and normal
     * content items 1 span each.
     */
    fun spanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (isAdPosition(position)) spanCount else 1
        }

    /**
     * Resets the cache size to maxCached on every call, so the count passed to preload applies
     * only until the next call here.
     */
    private fun getManager() =
        HdtAds.native(config.placementKey, config.adUnitIds).setMaxCached(maxCached)

    private fun bindAd(holder: AdViewHolder, position: Int) {
        val container = holder.itemView.findViewById<ViewGroup>(R.id.native_container)
        if (container == null) {
            AdLogger.w("ad row layout has no R.id.native_container", TAG)
            return
        }
        val shimmer = holder.itemView.findViewById<View?>(R.id.fl_shimmer)
        val context = holder.itemView.context

        // One ad per position — cached so it never changes when scrolling back.
        val ad = ads[position]
            ?: getManager().consumeCachedAd(context)?.also { ads[position] = it }

        // With no ad the row shows shimmer and triggers a preload. It gets an ad the next time it
        // is bound.
        if (ad == null) {
            container.visibility = View.GONE
            shimmer?.visibility = View.VISIBLE
            AdLogger.d("no ad for row $position — preloading", TAG)
            getManager().preload(context)
            return
        }

        shimmer?.visibility = View.GONE
        container.visibility = View.VISIBLE
        HdtNativeAdRenderer.render(container, ad, config.resolveLayoutId(ad))
    }

    private fun isAdPosition(position: Int): Boolean = position in adPositions

    /**
     * Relies on adPositions being sorted ascending. Example: with ads at [3, 5], position 6 has
     * two ads before it and maps to inner item 4.
     */
    private fun originalPositionOf(position: Int): Int {
        var adsBefore = 0
        for (ad in adPositions) {
            if (ad < position) adsBefore++ else break
        }
        return position - adsBefore
    }

    private fun rebuild() {
        val rv = recyclerView
        // Defer only while the RecyclerView is laying out, when it refuses change notifications. A
        // scrolling list is told at once, so its count never changes unannounced.
        if (rv != null && rv.isComputingLayout) {
            rv.post { rebuild() }
            return
        }
        adPositions.clear()
        val innerCount = inner.itemCount
        if (config.canShowAds && firstAdPosition >= 0) {
            if (repeatInterval > 0) {
                // A step of 1 would keep next - adPositions.size constant, and the loop would
                // never end. A step of 2 also keeps ads from touching.
                val step = repeatInterval.coerceAtLeast(2)
                var next = firstAdPosition
                // next - adPositions.size is the count of inner items before this slot, so an ad
                // may follow the last item. Example: 5 items, first 3, step 2 gives ads at 3, 5
                // and 7, and 8 rows.
                while (next - adPositions.size <= innerCount) {
                    adPositions.add(next)
                    next += step
                }
            } else if (firstAdPosition <= innerCount) {
                adPositions.add(firstAdPosition)
            }
        }

        // Drop the pinned ad for any position that no longer holds an ad cell.
        val stale = ads.keys.filterNot { it in adPositions }
        // Positions that still hold an ad keep their pinned ad, even if the items around them
        // changed.
        stale.forEach { pos -> ads.remove(pos)?.let { getManager().destroyConsumedAd(it) } }

        AdLogger.d("rebuild: inner=$innerCount, adRows=${adPositions.size}", TAG)
        notifyDataSetChanged()
    }

    private class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private companion object {
        const val TAG = "HdtNativeAdapter"
        /**
         * Inner view types pass through unchanged, so the inner adapter must never return this
         * value.
         */
        const val VIEW_TYPE_AD = Int.MIN_VALUE
    }
}
