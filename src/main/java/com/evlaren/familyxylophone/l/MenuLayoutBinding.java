/*
 * Binds the menu layout by finding both vibration buttons under the given root. On success it
 * wraps them with the root, which is cast to a LinearLayout without a check. A missing button
 * raises an exception that names its resource.
 */
package com.evlaren.familyxylophone.l;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evlaren.babyxylophone.R;

/**
 * View binding for layout_menu. It is bound on the root of the include, whose id replaces
 * menuContainer, so menuContainer is the root view itself.
 */
public final class MenuLayoutBinding {
  public final LinearLayout menuContainer;

  public final Button btnVibrationOn;

  public final Button btnVibrationOff;

  private MenuLayoutBinding(LinearLayout menuContainer, Button btnVibrationOn,
      Button btnVibrationOff) {
    this.menuContainer = menuContainer;
    this.btnVibrationOn = btnVibrationOn;
    this.btnVibrationOff = btnVibrationOff;
  }

  public static MenuLayoutBinding bind(View rootView) {
    int id;
    // The labelled block holds the lookups, and each null result breaks out with id still set to
    // the view that was not found.
    missingId: {
      id = R.id.btnVibrationOn;
      Button btnVibrationOn = (Button) rootView.findViewById(id);
      if (btnVibrationOn == null) {
        break missingId;
      }

      id = R.id.btnVibrationOff;
      Button btnVibrationOff = (Button) rootView.findViewById(id);
      if (btnVibrationOff == null) {
        break missingId;
      }

      return new MenuLayoutBinding((LinearLayout) rootView, btnVibrationOn, btnVibrationOff);
    }
    // Only a break reaches this point, so id names the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
