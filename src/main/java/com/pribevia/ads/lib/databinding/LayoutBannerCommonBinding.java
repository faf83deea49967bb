/*
 * Binds the layout_banner_common layout, whose RelativeLayout root contains a banner container and
 * a shimmer frame, to typed fields. inflate inflates the layout detached, optionally attaches it
 * to the parent, and then calls bind. bind looks up each child by id in a fixed order and throws,
 * naming the first one it cannot find. The root is exposed twice, through getRoot and through the
 * llAds field.
 */
package com.pribevia.ads.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pribevia.ads.lib.R;

public final class LayoutBannerCommonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final FrameLayout flShimmer;

  /**
   * This is the same object as rootView, because bind assigns it from the root instead of looking
   * it up by id.
   */
  @NonNull
  public final RelativeLayout llAds;

  private LayoutBannerCommonBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull FrameLayout flShimmer,
      @NonNull RelativeLayout llAds) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.flShimmer = flShimmer;
    this.llAds = llAds;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBannerCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBannerCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added afterwards, so bind receives the layout's root and
    // not the parent. attachToParent set to true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_banner_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBannerCommonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // banner_container is checked before fl_shimmer, so when both are absent the exception names
      // banner_container.
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.fl_shimmer;
      FrameLayout flShimmer = ViewBindings.findChildViewById(rootView, id);
      if (flShimmer == null) {
        break missingId;
      }

      // No lookup is done here, so this view cannot be missing. If the root is not a
      // RelativeLayout, this cast throws ClassCastException instead.
      RelativeLayout llAds = (RelativeLayout) rootView;

      return new LayoutBannerCommonBinding((RelativeLayout) rootView, bannerContainer, flShimmer,
          llAds);
    }
    // The numeric id is resolved to its resource name so that the error message identifies the
    // missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
