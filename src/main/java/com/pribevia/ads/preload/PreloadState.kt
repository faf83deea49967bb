/*
 * Lists the phases a preload attempt can be in.
 */
package com.pribevia.ads.preload

enum class PreloadState { IDLE, LOADING, READY, FAILED }
