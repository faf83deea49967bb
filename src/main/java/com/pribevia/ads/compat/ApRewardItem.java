/*
 * Immutable pair of a reward type and an amount, read through public final fields and shown by
 * toString.
 */
package com.pribevia.ads.compat;

/**
 * Reward item DTO with public final fields.
 */
public class ApRewardItem {

    public final String type;
    public final int amount;

    public ApRewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        // A null type prints as the text null.
        return "ApRewardItem{" +
                "type=" + type +
                ", amount=" + amount +
                '}';
    }
}
