package com.pribevia.ads.manager

/** Native ad load timeout. */
const val NATIVE_LOAD_TIMEOUT_MS = 15_000L
