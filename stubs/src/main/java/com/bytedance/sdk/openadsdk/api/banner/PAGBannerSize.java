// Stand-in for the Pangle SDK: answers loads locally, no network.
package com.bytedance.sdk.openadsdk.api.banner;

/** Banner size in dp. */
public class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize(320, 50);

    final int width;
    final int height;

    private PAGBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
