/*
 * Names the lifecycle steps an ad event can report.
 */
package com.pribevia.ads.model

enum class AdEventType {
    REQUEST,
    LOADED,
    FAILED_TO_LOAD,
    SHOWED,
    FAILED_TO_SHOW,
    IMPRESSION,
    CLICKED,
    DISMISSED,
    REWARD_EARNED,
    PAID,
}
