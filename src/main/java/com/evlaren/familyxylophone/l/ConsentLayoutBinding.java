/*
 * Wraps the consent screen layout. It inflates the layout or binds an existing view tree, checks
 * that every expected child view is present, and hands back the root and the two content sections.
 * bind looks up each child in turn and stops at the first missing one, throwing an exception that
 * carries that view's resource name. inflate creates the tree and then calls bind.
 */
package com.evlaren.familyxylophone.l;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlaren.babyxylophone.R;

public final class ConsentLayoutBinding {
  private final LinearLayout rootView;

  /**
   * The two sections of the consent screen. The buttons and text view are checked in bind but are
   * not stored.
   */
  public final LinearLayout consentParte1;

  public final LinearLayout consentParte2;

  /**
   * Receives every view that bind found, but keeps only the root and the two sections.
   */
  private ConsentLayoutBinding(LinearLayout rootView, Button consentBack,
      Button consentBtnPolicyAdmob, Button consentBtnPolicySelf,
      Button consentBuyNoAds, Button consentClose,
      Button consentOkOnClick, LinearLayout consentParte1,
      LinearLayout consentParte2, Button consentnone, TextView textView) {
    this.rootView = rootView;
    this.consentParte1 = consentParte1;
    this.consentParte2 = consentParte2;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ConsentLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ConsentLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added afterwards, so the binding's root is the
    // inflated layout itself, not the parent. Passing true with a null parent throws.
    View root = inflater.inflate(R.layout.layout_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConsentLayoutBinding bind(View rootView) {
    int id;
    // Labeled block: each step sets id before its lookup, so a break leaves id naming the view
    // that was not found, for the message below.
    missingId: {
      id = R.id.consent_back;
      Button consentBack = (Button) rootView.findViewById(id);
      if (consentBack == null) {
        break missingId;
      }

      id = R.id.consent_btn_policy_admob;
      Button consentBtnPolicyAdmob = (Button) rootView.findViewById(id);
      if (consentBtnPolicyAdmob == null) {
        break missingId;
      }

      id = R.id.consent_btn_policy_self;
      Button consentBtnPolicySelf = (Button) rootView.findViewById(id);
      if (consentBtnPolicySelf == null) {
        break missingId;
      }

      id = R.id.consent_buy_no_ads;
      Button consentBuyNoAds = (Button) rootView.findViewById(id);
      if (consentBuyNoAds == null) {
        break missingId;
      }

      id = R.id.consent_close;
      Button consentClose = (Button) rootView.findViewById(id);
      if (consentClose == null) {
        break missingId;
      }

      id = R.id.consent_ok_OnClick;
      Button consentOkOnClick = (Button) rootView.findViewById(id);
      if (consentOkOnClick == null) {
        break missingId;
      }

      id = R.id.consent_parte1;
      LinearLayout consentParte1 = (LinearLayout) rootView.findViewById(id);
      if (consentParte1 == null) {
        break missingId;
      }

      id = R.id.consent_parte2;
      LinearLayout consentParte2 = (LinearLayout) rootView.findViewById(id);
      if (consentParte2 == null) {
        break missingId;
      }

      id = R.id.consentnone;
      Button consentnone = (Button) rootView.findViewById(id);
      if (consentnone == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new ConsentLayoutBinding((LinearLayout) rootView, consentBack, consentBtnPolicyAdmob,
          consentBtnPolicySelf, consentBuyNoAds, consentClose, consentOkOnClick, consentParte1,
          consentParte2, consentnone, textView);
    }
    // Reached only through a break. It turns the numeric id into its resource name, such as the
    // entry for consent_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
