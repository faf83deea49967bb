/*
 * Wraps Google Play Billing in one process-wide object. init stores the registered items and
 * connects. The first setup callback queries owned INAPP and SUBS purchases into two ownership
 * lists, and a successful setup then loads product details into two maps keyed by product ID.
 * purchase, subscribe and changeSubscription look up those maps, remember the current product and
 * type, and launch the store flow; results return through purchasesUpdatedListener into
 * handlePurchase, which reports revenue, updates isPurchased, notifies the listener on the main
 * thread, and then consumes or records and acknowledges. init must run before anything touches
 * billingClient, and the price getters stay empty until the details queries return.
 */
package com.pribevia.ads.iap

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.RevenuePrecision
import com.pribevia.ads.revenue.RevenueTracker
import com.pribevia.ads.util.AdLogger
import java.text.NumberFormat
import java.util.Currency
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Because this is an object, all state is shared by the whole process, and each listener is held
 * in a single field, so a later setBillingListener or purchase call replaces the earlier listener.
 */
object HdtBilling {

    private const val TAG = "HdtBilling"

    /**
     * Assigned only in init, so any purchase, consume or status call made before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * The registered products from init decide which IDs get their details queried, which owned
     * purchases are cached, whether a purchase counts as consumable, and which trial offer a
     * subscription prefers.
     */
    private val items: MutableList<PurchaseItem> = mutableListOf()

    // productId → ProductDetails
    private val inapDetails: MutableMap<String, ProductDetails> = mutableMapOf()
    /**
     * Filled by queryProductDetails only after a successful connection, so lookups made before the
     * async queries return report "not found" or an empty price.
     */
    private val subsDetails: MutableMap<String, ProductDetails> = mutableMapOf()

    /**
     * Copy-on-write because billing callbacks write these lists while callers may be iterating the
     * same instances returned by getOwnedInApp and getOwnedSubs; upsertInApp and upsertSub remove
     * before adding, giving one entry per product ID.
     */
    private val ownedInAppList = CopyOnWriteArrayList<PurchaseResult>()
    private val ownedSubsList = CopyOnWriteArrayList<PurchaseResult>()

    /**
     * When true, purchase, subscribe and changeSubscription never reach billingClient; they show a
     * confirmation dialog and grant a locally built PurchaseResult.
     */
    @JvmStatic var testMode = false
    /**
     * verifyPurchased, handlePurchase and grantTestPurchase only ever set this to true; only
     * updatePurchaseStatus recomputes it from the cached lists.
     */
    @Volatile var isPurchased = false
        private set

    // ── Internal state ────────────────────────────────────────────────────────

    private var billingListener: BillingListener? = null
    private var purchaseListener: PurchaseListener? = null
    /**
     * These are set just before a real flow is launched, and handlePurchase falls back to them
     * when a returned purchase names no registered product.
     */
    private var currentProductId = ""
    private var currentType = PurchaseType.INAPP
    /**
     * Set by the first setup callback or by the init timeout, and once true, setBillingListener
     * answers OK immediately instead of waiting.
     */
    @Volatile private var isInitFinished = false
    @Volatile private var isAvailable = false
    // Tracks whether inapp + subs verification calls have both returned.
    @Volatile private var inappVerified = false
    /**
     * Both flags are reset by verifyPurchased, and whichever query callback sees the other flag
     * already set is the one that dispatches readiness.
     */
    @Volatile private var subsVerified = false
    /**
     * One counter serves every product; consumePurchase resets it to 0 and doConsume allows one
     * retry before giving up.
     */
    @Volatile private var retryConsumeTimes = 0
    /**
     * Notifications that come from billing callbacks are posted here so listeners run on the main
     * thread, and the init timeout is scheduled here too.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so the setup callback and dispatchBillingReady can cancel a pending timeout before it
     * reports ERROR.
     */
    private var timeoutRunnable: Runnable? = null

    /**
     * Receives the result of every store flow. On OK, each returned purchase goes to
     * handlePurchase; a cancel or any other code logs an analytics event and notifies
     * purchaseListener on the main thread.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        AdLogger.d("$TAG: onPurchasesUpdated code=${result.responseCode}", TAG)
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // If the list is null on OK, nothing is handled and the listener gets no callback.
                purchases?.forEach { handlePurchase(it) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                RevenueTracker.logEvent(EVENT_PURCHASE_CANCELLED, Bundle())
                mainHandler.post { purchaseListener?.onUserCancelled() }
            }
            else -> {
                // The readable message is both logged in the failure event's "error" extra and
                // passed to onError.
                val msg = billingErrorMessage(result.responseCode)
                AdLogger.e("$TAG: purchase error $msg", tag = TAG)
                RevenueTracker.logEvent(EVENT_PURCHASE_FAILED, Bundle().apply {
                    putInt("response_code", result.responseCode); putString("error", msg)
                })
                mainHandler.post { purchaseListener?.onError(msg) }
            }
        }
    }

    private val billingStateListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            // This only marks billing unavailable; because isInitFinished stays true,
            // setBillingListener still answers OK afterwards.
            isAvailable = false
            AdLogger.w("$TAG: service disconnected", TAG)
        }

        override fun onBillingSetupFinished(result: BillingResult) {
            AdLogger.d("$TAG: setup finished code=${result.responseCode}", TAG)
            // Cancels the init timeout as soon as the service answers, whatever the response code.
            timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
            // Only the first setup callback queries ownership, and it does so regardless of the
            // setup code; if the timeout already set isInitFinished, this is skipped and the
            // listener never receives a later readiness call.
            if (!isInitFinished) {
                // Defer onInitBillingFinished until both inapp + subs verifications return.
                verifyPurchased(isCallback = true)
            }
            // Set even when setup failed, so a listener registered later is told OK.
            isInitFinished = true
            // Only a successful connection marks billing available and loads product details;
            // otherwise both details maps stay empty.
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                isAvailable = true
                queryProductDetails()
            }
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** JVM static accessor for projects that reference HdtBilling from Java. */
    @JvmStatic fun getInstance() = this

    /**
     * Connects to Google Play Billing.
     * Registered products are queried for pricing once the connection is established.
     */
    fun init(app: Application, items: List<PurchaseItem>) {
        // Replaces the registered items rather than merging, and a second init also builds a new
        // client and starts a new connection.
        this.items.clear()
        this.items.addAll(items)
        // Pending one-time purchases are allowed, so handlePurchase can receive PENDING purchases;
        // it ignores them until they reach PURCHASED, which updatePurchaseStatus can pick up
        // later.
        billingClient = BillingClient.newBuilder(app)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // Connection is asynchronous; readiness is reported through billingStateListener and then
        // dispatchBillingReady.
        billingClient.startConnection(billingStateListener)
    }

    /**
     * Register a listener for init result.
     *
     * @param timeoutMs If Billing hasn't finished init within this many ms, calls
     *   [onInitBillingFinished] with [BillingClient.BillingResponseCode.ERROR].
     *   Pass 0 for no timeout.
     */
    fun setBillingListener(listener: BillingListener, timeoutMs: Long = 0L) {
        // Stored before the checks so a later dispatchBillingReady reaches this listener.
        billingListener = listener
        // If setup has already run, answers OK at once on the caller's thread, even when setup
        // failed or the timeout fired.
        if (isAvailable || isInitFinished) {
            listener.onInitBillingFinished(BillingClient.BillingResponseCode.OK)
            return
        }
        // A non-zero timeout replaces any earlier one; it fires only if setup has not answered
        // first, because setup cancels it.
        if (timeoutMs > 0) {
            timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
            timeoutRunnable = Runnable {
                AdLogger.w("$TAG: init timed out after ${timeoutMs}ms", TAG)
                isInitFinished = true
                listener.onInitBillingFinished(BillingClient.BillingResponseCode.ERROR)
            }.also { mainHandler.postDelayed(it, timeoutMs) }
        }
    }

    /**
     * Launch the purchase flow for a consumable or non-consumable product.
     */
    fun purchase(activity: Activity, productId: String, listener: PurchaseListener? = null) {
        // The listener is replaced before the test-mode and lookup branches, so a null listener
        // also drops the previous one.
        purchaseListener = listener
        if (testMode) { showTestPurchaseDialog(activity, productId, listener); return }

        // Only products with loaded details can be bought, so an ID not registered as INAPP, or
        // one requested before its details arrive, reports not found.
        val details = inapDetails[productId]
        if (details == null) {
            AdLogger.e("$TAG: product '$productId' not found in store", tag = TAG)
            listener?.onError("Product not found: $productId")
            return
        }
        currentProductId = productId
        currentType = PurchaseType.INAPP
        // One-time products take no offer token, so null is passed.
        launchBillingFlow(activity, details, null)
    }

    /**
     * Launch the purchase flow for a subscription.
     */
    fun subscribe(activity: Activity, productId: String, listener: PurchaseListener? = null) {
        purchaseListener = listener
        if (testMode) { showTestPurchaseDialog(activity, productId, listener); return }

        val details = subsDetails[productId]
        if (details == null) {
            AdLogger.e("$TAG: subscription '$productId' not found in store", tag = TAG)
            listener?.onError("Subscription not found: $productId")
            return
        }
        val offers = details.subscriptionOfferDetails
        if (offers.isNullOrEmpty()) {
            listener?.onError("No offer details for: $productId")
            return
        }
        // Prefer the item's trial offer, fall back to the last offer
        val trialId = items.firstOrNull { it.id == productId }?.trialId
        // Example: with trialId "t1" and offers [base, t1], t1 is chosen. With no trialId, an
        // offer whose offerId is null matches first, and only when nothing matches is the last
        // offer used.
        val offerToken = (offers.firstOrNull { it.offerId == trialId } ?: offers.last()).offerToken
        currentProductId = productId
        currentType = PurchaseType.SUBS
        AdLogger.d("$TAG: subscribe '$productId' offerToken=$offerToken", TAG)
        launchBillingFlow(activity, details, offerToken)
    }

    /**
     * Upgrade / downgrade an active subscription using [ProrationMode].
     *
     * @param oldProductId The currently subscribed product ID.
     * @param newProductId The target product ID.
     */
    fun changeSubscription(
        activity: Activity,
        newProductId: String,
        oldProductId: String,
        prorationMode: ProrationMode = ProrationMode.WITH_TIME_PRORATION,
        listener: PurchaseListener? = null,
    ) {
        purchaseListener = listener
        if (testMode) { showTestPurchaseDialog(activity, newProductId, listener, oldProductId); return }

        val details = subsDetails[newProductId]
        if (details == null) {
            AdLogger.e("$TAG: subscription '$newProductId' not found in store", tag = TAG)
            listener?.onError("Subscription not found: $newProductId")
            return
        }
        // The old token comes from the cache, so the old subscription must already have been
        // recorded by verifyPurchased, updatePurchaseStatus or handlePurchase.
        val oldToken = ownedSubsList.find { it.productId == oldProductId }?.purchaseToken
        if (oldToken == null) {
            AdLogger.e("$TAG: no active subscription to replace: '$oldProductId'", tag = TAG)
            listener?.onError("No active subscription to replace: $oldProductId")
            return
        }
        val offers = details.subscriptionOfferDetails
        if (offers.isNullOrEmpty()) {
            listener?.onError("No offer details for: $newProductId")
            return
        }
        val trialId = items.firstOrNull { it.id == newProductId }?.trialId
        // Offer choice follows the same rule as subscribe.
        val offerToken = (offers.firstOrNull { it.offerId == trialId } ?: offers.last()).offerToken
        currentProductId = newProductId
        currentType = PurchaseType.SUBS

        // The old token tells the store which subscription this flow replaces, and
        // prorationMode.value is passed through unchanged as the replacement mode.
        val updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(oldToken)
            .setSubscriptionReplacementMode(prorationMode.value)
            .build()
        AdLogger.d("$TAG: change sub '$oldProductId' → '$newProductId' mode=$prorationMode", TAG)
        launchBillingFlow(activity, details, offerToken, updateParams)
    }

    /**
     * Consume an unconsumed one-time purchase by [productId].
     *
     * Required before buying the same consumable product again.
     * If the first attempt fails, retries exactly once; after that silently stops.
     */
    fun consumePurchase(productId: String) {
        // Each public call starts with a fresh budget of one retry.
        retryConsumeTimes = 0
        queryAndConsume(productId)
    }

    /** Looks up the owned purchase for [productId] and consumes it, keeping the retry count. */
    private fun queryAndConsume(productId: String) {
        // The token is fetched from the store's current INAPP purchases rather than from the
        // cache; a failed query or a missing product ends silently and leaves the retry count
        // unchanged.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { result, list ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync
            val purchase = list.find { productId in it.products } ?: return@queryPurchasesAsync
            doConsume(purchase, productId)
        }
    }

    /**
     * Whether the user currently owns [productId] (INAPP or SUBS, including active subscription).
     */
    fun isPurchased(productId: String): Boolean =
        ownedInAppList.any { it.productId == productId } ||
        ownedSubsList.any { it.productId == productId }

    /**
     * Re-queries Google Play for all current purchases and refreshes the in-memory cache.
     * Call this when the user returns to the app after a pending purchase resolves.
     *
     * @param onFinished Called on the main thread when both INAPP and SUBS queries complete,
     *   after [isPurchased] has been updated. Pass null for fire-and-forget.
     */
    fun updatePurchaseStatus(onFinished: (() -> Unit)? = null) {
        // Both callbacks capture these local flags, and checkDone does its work only once the
        // second query has finished.
        var inappDone = false
        var subsDone = false
        fun checkDone() {
            if (inappDone && subsDone) {
                // Example: with A consumable and B non-consumable, a cache holding only A gives
                // false and one holding B gives true; any cached subscription gives true. The
                // lists are not cleared first, so entries from earlier calls also count.
                isPurchased = ownedSubsList.isNotEmpty() || ownedInAppList.any { r -> items.any { it.id == r.productId && !it.consumable } }
                mainHandler.post { onFinished?.invoke() }
            }
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Only PURCHASED purchases of registered INAPP IDs are cached; pending purchases
                // and unregistered products are skipped.
                list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
                    purchase.products.forEach { id ->
                        if (items.any { it.id == id && it.type == PurchaseType.INAPP })
                            upsertInApp(PurchaseResult.from(purchase, id))
                    }
                }
            }
            // Marked done even when the query failed, so onFinished still runs.
            inappDone = true; checkDone()
        }
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // The same filter applies to subscriptions: only PURCHASED purchases of registered
                // SUBS IDs are cached.
                list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
                    purchase.products.forEach { id ->
                        if (items.any { it.id == id && it.type == PurchaseType.SUBS })
                            upsertSub(PurchaseResult.from(purchase, id))
                    }
                }
            }
            // Marked done even on error so checkDone can complete.
            subsDone = true; checkDone()
        }
    }

    // ── Price / metadata (formatted) ─────────────────────────────────────────

    /** Formatted price string for an INAPP product (e.g. "$1.99"), or "" if unknown. */
    fun getPrice(productId: String): String =
        inapDetails[productId]?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""

    /** Formatted price string for a SUBS product's last pricing phase (e.g. "$9.99"), or "". */
    fun getPriceSub(productId: String): String =
        lastPricingPhase(productId)?.formattedPrice ?: ""

    // ── Price / metadata (raw) ───────────────────────────────────────────────

    fun getPriceMicros(productId: String, type: PurchaseType): Long =
        if (type == PurchaseType.INAPP)
            /**
             * Returns 0 when details are not loaded; getPriceFormatted and handlePurchase treat 0
             * as an unknown price.
             */
            inapDetails[productId]?.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
        else
            lastPricingPhase(productId)?.priceAmountMicros ?: 0L

    /**
     * An empty string means the details are not loaded yet.
     */
    fun getCurrency(productId: String, type: PurchaseType): String =
        if (type == PurchaseType.INAPP)
            inapDetails[productId]?.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
        else
            lastPricingPhase(productId)?.priceCurrencyCode ?: ""

    /**
     * Formatted local-currency price string.
     *
     * @param sale Divisor applied to the store price before formatting
     *   (e.g. 0.5 shows twice the store price).
     */
    fun getPriceFormatted(productId: String, type: PurchaseType, sale: Double = 1.0): String {
        // Example: 1,990,000 micros with sale 1.0 formats 1.99, and with sale 0.5 formats 3.98.
        val micros = getPriceMicros(productId, type)
        val currency = getCurrency(productId, type)
        // Returns "" rather than formatting a zero price when details are missing.
        if (micros == 0L || currency.isEmpty()) return ""
        return formatCurrency(micros / 1_000_000.0 / sale, currency)
    }

    /** ISO-8601 billing period of the last SUBS pricing phase (e.g. "P1M", "P1Y"). */
    fun getPeriod(productId: String): String =
        lastPricingPhase(productId)?.billingPeriod ?: ""

    /** ISO-8601 billing period of the free-trial phase, or "" if no trial exists. */
    fun getTrialPeriod(productId: String): String =
        subsDetails[productId]?.subscriptionOfferDetails
            ?.firstNotNullOfOrNull { offer ->
                offer.pricingPhases.pricingPhaseList.firstOrNull {
                    // A trial is taken to be a free phase lasting one billing cycle, and the first
                    // offer containing one wins, searching every offer and not only the last.
                    it.priceAmountMicros == 0L && it.billingCycleCount == 1
                }?.billingPeriod
            } ?: ""

    /**
     * Returns "" until details for that type are loaded.
     */
    fun getName(productId: String, type: PurchaseType): String =
        if (type == PurchaseType.INAPP) inapDetails[productId]?.name ?: ""
        else subsDetails[productId]?.name ?: ""

    /** All pricing phases of the last SUBS offer for [productId]. */
    fun getPricingPhases(productId: String): List<ProductDetails.PricingPhase> =
        lastOfferDetails(productId)
            ?.pricingPhases?.pricingPhaseList ?: emptyList()

    // ── Queries ───────────────────────────────────────────────────────────────

    private fun queryProductDetails() {
        // Builds one product request per registered INAPP item; a type with no registered items
        // skips its query entirely.
        val inappIds = items.filter { it.type == PurchaseType.INAPP }.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.id).setProductType(BillingClient.ProductType.INAPP).build()
        }
        if (inappIds.isNotEmpty()) {
            // The response code is not checked; whatever list comes back is stored, overwriting
            // earlier entries with the same product ID.
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(inappIds).build()
            ) { _, result ->
                result.productDetailsList.also { AdLogger.d("$TAG: loaded ${it.size} INAPP products", TAG) }
                    .forEach { inapDetails[it.productId] = it }
            }
        }

        // Subscriptions are queried in a separate request with the SUBS product type.
        val subsIds = items.filter { it.type == PurchaseType.SUBS }.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.id).setProductType(BillingClient.ProductType.SUBS).build()
        }
        if (subsIds.isNotEmpty()) {
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(subsIds).build()
            ) { _, result ->
                result.productDetailsList.also { AdLogger.d("$TAG: loaded ${it.size} SUBS products", TAG) }
                    .forEach { subsDetails[it.productId] = it }
            }
        }
    }

    /**
     * Queries owned INAPP and SUBS purchases to populate the in-memory cache.
     * Both calls must complete before we conclude the user is not purchased.
     *
     * @param isCallback  When true (first init), [dispatchBillingReady] is called after both
     *   queries return so callers know the cache is ready.
     */
    private fun verifyPurchased(isCallback: Boolean) {
        // Resetting both flags before starting makes readiness wait for this round's two
        // callbacks.
        inappVerified = false
        subsVerified = false

        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
                    purchase.products.forEach { id ->
                        items.find { it.id == id && it.type == PurchaseType.INAPP }?.let { item ->
                            upsertInApp(PurchaseResult.from(purchase, id))
                            // Consumable INAPP purchases are cached but do not set isPurchased;
                            // any registered active subscription does.
                            if (!item.consumable) isPurchased = true
                        }
                    }
                }
            }
            inappVerified = true
            // Readiness carries the code of whichever query finished second. Example: INAPP fails
            // and then SUBS returns OK, so the listener gets OK.
            if (subsVerified && isCallback) dispatchBillingReady(result.responseCode)
        }

        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
                    purchase.products.forEach { id ->
                        if (items.any { it.id == id && it.type == PurchaseType.SUBS }) {
                            upsertSub(PurchaseResult.from(purchase, id))
                            isPurchased = true
                        }
                    }
                }
            }
            subsVerified = true
            if (inappVerified && isCallback) dispatchBillingReady(result.responseCode)
        }
    }

    /**
     * Cancels the timeout so it cannot report ERROR after readiness, then posts the code to the
     * main thread.
     */
    private fun dispatchBillingReady(responseCode: Int) {
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        mainHandler.post { billingListener?.onInitBillingFinished(responseCode) }
    }

    // ── Purchase handling ─────────────────────────────────────────────────────

    private fun handlePurchase(purchase: Purchase) {
        // PENDING and other states return early without any listener callback.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            AdLogger.d("$TAG: purchase not completed state=${purchase.purchaseState}", TAG)
            return
        }
        // Uses the first product ID in the purchase that is registered, otherwise
        // currentProductId; an unregistered product takes currentType and is treated as
        // non-consumable.
        val productId = purchase.products.firstOrNull { id -> items.any { it.id == id } } ?: currentProductId
        val item = items.find { it.id == productId }
        val type = item?.type ?: currentType
        val isConsumable = item?.consumable ?: false

        // Report revenue
        val priceMicros = getPriceMicros(productId, type)
        val currency = getCurrency(productId, type)
        // Revenue is reported only when the price details are known; without them the purchase
        // still goes through unreported.
        if (priceMicros > 0) {
            RevenueTracker.report(AdRevenueData(
                network = AdNetwork.GOOGLE_PLAY,
                adUnitId = productId,
                adType = if (type == PurchaseType.INAPP) AdType.PURCHASE else AdType.SUBSCRIPTION,
                placementKey = productId,
                revenueMicros = priceMicros,
                currency = currency,
                precision = RevenuePrecision.PRECISE,
            ))
        }

        // Only non-consumable purchases mark the user as purchased.
        if (!isConsumable) {
            isPurchased = true
        }

        // The listener is told before consumption or acknowledgement has finished.
        mainHandler.post {
            purchaseListener?.onProductPurchased(purchase.orderId, purchase.purchaseToken)
        }

        // Consumables are consumed at once so they can be bought again; success triggers a status
        // refresh, while failure is only logged.
        if (isConsumable) {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumeAsync(params) { result, _ ->
                AdLogger.d("$TAG: consumed '$productId' code=${result.responseCode}", TAG)
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    updatePurchaseStatus()
                }
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Non-consumables are cached under the resolved product ID and type.
            recordOwnership(purchase, productId, type)
            // Acknowledges only when not already acknowledged, and the result is only logged.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) { result ->
                    AdLogger.d("$TAG: acknowledged '$productId' code=${result.responseCode}", TAG)
                }
            }
        }
    }

    /**
     * Anything that is not INAPP goes into the subscription list.
     */
    private fun recordOwnership(purchase: Purchase, productId: String, type: PurchaseType) {
        val result = PurchaseResult.from(purchase, productId)
        if (type == PurchaseType.INAPP) upsertInApp(result) else upsertSub(result)
    }

    /** Replaces any existing [PurchaseResult] for the same product, then adds the new one. */
    private fun upsertInApp(result: PurchaseResult) {
        // Removing before adding keeps one entry per product and moves the new entry to the end.
        ownedInAppList.removeIf { it.productId == result.productId }
        ownedInAppList.add(result)
    }

    private fun upsertSub(result: PurchaseResult) {
        ownedSubsList.removeIf { it.productId == result.productId }
        ownedSubsList.add(result)
    }

    /**
     * Example: the first failure sets the count to 1 and re-queries, and a second failure resets
     * the count to 0 and stops.
     */
    private fun doConsume(purchase: Purchase, productId: String) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.consumeAsync(params) { result, _ ->
            when {
                result.responseCode == BillingClient.BillingResponseCode.OK -> {
                    // Success resets the count and refreshes the cached status.
                    retryConsumeTimes = 0
                    updatePurchaseStatus()
                }
                retryConsumeTimes < 1 -> {
                    retryConsumeTimes++
                    queryAndConsume(productId)
                }
                else -> {
                    // Retry limit reached — give up to avoid an infinite retry loop.
                    // Do NOT set isPurchased: the purchase has not been successfully consumed.
                    retryConsumeTimes = 0
                }
            }
        }
    }

    // ── Billing flow ──────────────────────────────────────────────────────────

    private fun launchBillingFlow(
        activity: Activity,
        details: ProductDetails,
        offerToken: String?,
        updateParams: BillingFlowParams.SubscriptionUpdateParams? = null,
    ) {
        // Analytics: signal that checkout started
        RevenueTracker.logEvent(EVENT_BEGIN_CHECKOUT, Bundle().apply { putString("item_id", details.productId) })
        // An offer token is set only for subscriptions, and update params only for a subscription
        // change.
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .also { b -> offerToken?.let { b.setOfferToken(it) } }
            .build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .also { b -> updateParams?.let { b.setSubscriptionUpdateParams(it) } }
            .build()
        // The returned result is ignored here; the outcome arrives through
        // purchasesUpdatedListener.
        billingClient.launchBillingFlow(activity, flowParams)
    }

    // ── Registered items query ────────────────────────────────────────────────

    /** All registered PurchaseItems as a read-only snapshot (safe to iterate). */
    fun getRegisteredItems(): List<PurchaseItem> = items.toList()

    /** Live copy-on-write list of all currently owned INAPP purchases. Safe to iterate. */
    fun getOwnedInApp(): List<PurchaseResult> = ownedInAppList

    /** Live copy-on-write list of all currently active SUBS purchases. Safe to iterate. */
    fun getOwnedSubs(): List<PurchaseResult> = ownedSubsList

    // ── TEST mode dialog ──────────────────────────────────────────────────────

    private fun showTestPurchaseDialog(
        activity: Activity,
        productId: String,
        listener: PurchaseListener?,
        replaces: String? = null,
    ) {
        // A finishing or destroyed activity gets no dialog, and the listener gets no callback.
        if (activity.isFinishing || activity.isDestroyed) return
        val item = items.find { it.id == productId }
        if (item == null) {
            AdLogger.w("$TAG: TEST '$productId' is not a registered item", TAG)
        }
        // An unregistered ID is treated as INAPP and non-consumable.
        val type = item?.type ?: PurchaseType.INAPP
        AlertDialog.Builder(activity)
            .setTitle("TEST purchase — no real charge")
            .setMessage("$productId  [${type.name}]${if (replaces != null) "\nreplaces: $replaces" else ""}")
            .setPositiveButton("Pay") { _, _ -> grantTestPurchase(productId, type, item?.consumable ?: false, replaces, listener) }
            .setNegativeButton("Cancel") { _, _ -> listener?.onUserCancelled() }
            .setOnCancelListener { listener?.onUserCancelled() }
            .show()
    }

    private fun grantTestPurchase(
        productId: String,
        type: PurchaseType,
        consumable: Boolean,
        replaces: String?,
        listener: PurchaseListener?,
    ) {
        // The timestamp makes each fake order ID and token distinct between grants.
        val now = System.currentTimeMillis()
        val result = PurchaseResult(
            productId = productId,
            orderId = "TEST-$productId-$now",
            purchaseToken = "test-token-$productId-$now",
            purchaseTime = now,
            isAcknowledged = true,
        )
        // A consumable test grant only notifies the listener; it is neither cached nor allowed to
        // set isPurchased.
        if (!consumable) {
            if (type == PurchaseType.INAPP) upsertInApp(result) else upsertSub(result)
            // Drop the replaced subscription.
            if (replaces != null) ownedSubsList.removeIf { it.productId == replaces }
            isPurchased = true
        }
        AdLogger.d("$TAG: TEST purchase granted '$productId' [${type.name}]", TAG)
        // Posted to the main thread, as real purchase notifications are.
        mainHandler.post { listener?.onProductPurchased(result.orderId, result.purchaseToken) }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun lastOfferDetails(productId: String) =
        subsDetails[productId]?.subscriptionOfferDetails?.lastOrNull()

    /**
     * Uses the last phase of the last offer. Example: phases [free P1W, 9.99 P1M] make getPriceSub
     * return 9.99 and getPeriod return P1M.
     */
    private fun lastPricingPhase(productId: String) =
        lastOfferDetails(productId)?.pricingPhases?.pricingPhaseList?.lastOrNull()

    /**
     * Formats in the device's default locale, rounded to at most two decimals; an unknown currency
     * code makes Currency.getInstance throw, which falls back to the raw amount followed by the
     * code.
     */
    private fun formatCurrency(price: Double, currency: String): String = try {
        NumberFormat.getCurrencyInstance().apply {
            maximumFractionDigits = 2
            this.currency = Currency.getInstance(currency)
        }.format(price)
    } catch (e: Exception) {
        "$price $currency"
    }

    /**
     * Gives the readable message used in logs, the failure event and onError, and unlisted codes
     * keep their number in the text.
     */
    private fun billingErrorMessage(code: Int) = when (code) {
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Billing unavailable"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Developer error"
        BillingClient.BillingResponseCode.ERROR -> "Billing error"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Already owned"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Not owned"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Item unavailable"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Feature not supported"
        -3 -> "Service timeout"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Service disconnected"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Service unavailable"
        else -> "Unknown error ($code)"
    }
    // ── Purchase event names ──────────────────────────────────────────────────
    const val EVENT_BEGIN_CHECKOUT    = "begin_checkout"
    /**
     * purchasesUpdatedListener logs this event with response_code and error extras.
     */
    const val EVENT_PURCHASE_FAILED   = "purchase_failed"
    const val EVENT_PURCHASE_CANCELLED = "purchase_cancelled"
}
