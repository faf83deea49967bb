/*
 * Binds the layout_native_common layout, whose RelativeLayout root holds a shimmer frame and a
 * native container, to typed fields. inflate inflates the layout detached, optionally attaches it
 * to the parent, and then calls bind. bind resolves the children by id in order and throws, naming
 * the first one missing. The root is exposed both through getRoot and through the llNativeAds
 * field.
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

public final class LayoutNativeCommonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout flShimmer;

  /**
   * This is the same object as rootView; bind assigns the cast root here rather than searching for
   * a child.
   */
  @NonNull
  public final RelativeLayout llNativeAds;

  @NonNull
  public final FrameLayout nativeContainer;

  private LayoutNativeCommonBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout flShimmer, @NonNull RelativeLayout llNativeAds,
      @NonNull FrameLayout nativeContainer) {
    this.rootView = rootView;
    this.flShimmer = flShimmer;
    this.llNativeAds = llNativeAds;
    this.nativeContainer = nativeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNativeCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNativeCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards keeps the layout's own root as the view passed to
    // bind. A true attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.layout_native_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNativeCommonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // fl_shimmer is looked up first, so if both it and native_container are absent the message
      // names fl_shimmer.
      id = R.id.fl_shimmer;
      FrameLayout flShimmer = ViewBindings.findChildViewById(rootView, id);
      if (flShimmer == null) {
        break missingId;
      }

      // This step comes between the two lookups but cannot fail on a missing id. A
      // non-RelativeLayout root throws ClassCastException here.
      RelativeLayout llNativeAds = (RelativeLayout) rootView;

      id = R.id.native_container;
      FrameLayout nativeContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeContainer == null) {
        break missingId;
      }

      return new LayoutNativeCommonBinding((RelativeLayout) rootView, flShimmer, llNativeAds,
          nativeContainer);
    }
    // The id is turned into its resource name so that the thrown message says which required child
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
