/*
 * Binds the integrity-failure screen layout and checks that its close button and two text views
 * exist; only the root is kept. It inflates detached and then binds. It throws
 * NullPointerException with the resource name of the first view it cannot find.
 */
package com.evlaren.familyxylophone.l;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlaren.babyxylophone.R;

public final class IntegrityFailBinding {
  private final LinearLayout rootView;

  /**
   * The close button and both text views are checked in bind but not stored; callers reach them
   * through getRoot.
   */
  private IntegrityFailBinding(LinearLayout rootView, Button integrityClose,
      TextView txtIntegrity1, TextView txtIntegrity2) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IntegrityFailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static IntegrityFailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand when asked, so getRoot returns the layout root.
    // Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.integrity_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IntegrityFailBinding bind(View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the missing view.
    missingId: {
      id = R.id.integrityClose;
      Button integrityClose = (Button) rootView.findViewById(id);
      if (integrityClose == null) {
        break missingId;
      }

      id = R.id.txtIntegrity1;
      TextView txtIntegrity1 = (TextView) rootView.findViewById(id);
      if (txtIntegrity1 == null) {
        break missingId;
      }

      id = R.id.txtIntegrity2;
      TextView txtIntegrity2 = (TextView) rootView.findViewById(id);
      if (txtIntegrity2 == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout, or the cast throws.
      return new IntegrityFailBinding((LinearLayout) rootView, integrityClose, txtIntegrity1,
          txtIntegrity2);
    }
    // Reached only through a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
