/*
 * Binds the rating layout by finding the rating bar and the later button under the root. It wraps
 * them with the root, which must itself be a LinearLayout because the cast is unchecked.
 */
package com.evlaren.familyxylophone.l;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.evlaren.babyxylophone.R;

/**
 * View binding for layout_rating. It is bound on the root of the include, whose id replaces
 * ratingPanel, so ratingPanel is the root view itself.
 */
public final class RatingLayoutBinding {
  public final LinearLayout ratingPanel;

  public final RatingBar ratingBar;

  public final Button laterButton;

  private RatingLayoutBinding(LinearLayout ratingPanel, RatingBar ratingBar, Button laterButton) {
    this.ratingPanel = ratingPanel;
    this.ratingBar = ratingBar;
    this.laterButton = laterButton;
  }

  public static RatingLayoutBinding bind(View rootView) {
    int id;
    // Lookups run in order, rating bar first, and a null breaks out of the block with id naming
    // that view.
    missingId: {
      id = R.id.ratingBar;
      RatingBar ratingBar = (RatingBar) rootView.findViewById(id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.laterButton;
      Button laterButton = (Button) rootView.findViewById(id);
      if (laterButton == null) {
        break missingId;
      }

      return new RatingLayoutBinding((LinearLayout) rootView, ratingBar, laterButton);
    }
    // Only a break reaches here, and getResourceName turns the id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
