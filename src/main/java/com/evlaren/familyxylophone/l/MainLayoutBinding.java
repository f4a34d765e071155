/*
 * Binds the main activity's layout. This covers the banner AdView, a fragment container, the
 * custom GameView, and two nested sections bound through MenuLayoutBinding and
 * RatingLayoutBinding. bind checks each required view in order and throws NullPointerException
 * naming the first one missing; inflate creates the tree and then binds it.
 */
package com.evlaren.familyxylophone.l;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlaren.babyxylophone.R;
import com.evlaren.familyxylophone.GameView;
import com.google.android.gms.ads.AdView;

public final class MainLayoutBinding {
  private final RelativeLayout rootView;

  public final AdView adView;

  public final FrameLayout fragmentContainer;

  public final GameView gameView;

  public final MenuLayoutBinding menu;

  public final RatingLayoutBinding ratingLayout;

  /**
   * The root arrives twice, as rootView and rootLayout. The sobrepuesto layout is checked but not
   * kept.
   */
  private MainLayoutBinding(RelativeLayout rootView, AdView adView,
      FrameLayout fragmentContainer, GameView gameView,
      RelativeLayout rootLayout, MenuLayoutBinding menu,
      RatingLayoutBinding ratingLayout, LinearLayout sobrepuesto) {
    this.rootView = rootView;
    this.adView = adView;
    this.fragmentContainer = fragmentContainer;
    this.gameView = gameView;
    this.menu = menu;
    this.ratingLayout = ratingLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static MainLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand, so the binding's root stays the layout root.
    // Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainLayoutBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found.
    missingId: {
      id = R.id.adView;
      AdView adView = (AdView) rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.gameview_container;
      GameView gameView = (GameView) rootView.findViewById(id);
      if (gameView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Any other type throws ClassCastException here, before
      // the remaining checks run.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.mymenu;
      View menu = rootView.findViewById(id);
      if (menu == null) {
        break missingId;
      }
      // Only the menu's outer view is checked here; its contents are left to MenuLayoutBinding.
      MenuLayoutBinding binding_menu = MenuLayoutBinding.bind(menu);

      id = R.id.ratinglayoutINCLUDE;
      View ratingLayout = rootView.findViewById(id);
      if (ratingLayout == null) {
        break missingId;
      }
      // Same as the menu: only the outer view is checked here before it is passed to
      // RatingLayoutBinding.
      RatingLayoutBinding binding_ratingLayout = RatingLayoutBinding.bind(ratingLayout);

      id = R.id.sobrepuesto;
      LinearLayout sobrepuesto = (LinearLayout) rootView.findViewById(id);
      if (sobrepuesto == null) {
        break missingId;
      }

      return new MainLayoutBinding(rootLayout, adView, fragmentContainer, gameView,
          rootLayout, binding_menu, binding_ratingLayout, sobrepuesto);
    }
    // Reached only through a break. The exception message carries the resource name of the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
