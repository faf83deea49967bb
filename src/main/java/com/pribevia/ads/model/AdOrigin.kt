package com.pribevia.ads.model

import com.pribevia.ads.AdNetwork

/** Which waterfall leg and network a loaded ad came from. */
data class AdOrigin(val adUnitId: String, val network: AdNetwork)
