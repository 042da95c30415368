/*
 * Wraps the three required views of the activity_settings layout in typed fields. Both inflate
 * overloads end in bind. An already inflated tree can also be passed to bind directly. bind looks
 * up each child by ID and builds the instance through the private constructor. A layout lacking
 * any of the three makes bind throw instead of returning a partial binding.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

/**
 * Holds the views of activity_settings. Once bind returns, every public field is non-null.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGuardar;

  @NonNull
  public final Spinner positionSpinner;

  @NonNull
  public final Spinner spinnerImpressora;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull Button btnGuardar,
      @NonNull Spinner positionSpinner, @NonNull Spinner spinnerImpressora) {
    this.rootView = rootView;
    this.btnGuardar = btnGuardar;
    this.positionSpinner = positionSpinner;
    this.spinnerImpressora = spinnerImpressora;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and the root stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that addView below attaches the view only once. root
    // then still refers to the layout root; an inflate that attaches would return the parent
    // instead.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.btnGuardar;
      Button btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.positionSpinner;
      Spinner positionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (positionSpinner == null) {
        break missingId;
      }

      id = R.id.spinnerImpressora;
      Spinner spinnerImpressora = ViewBindings.findChildViewById(rootView, id);
      if (spinnerImpressora == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnGuardar, positionSpinner,
          spinnerImpressora);
    }
    // getResourceName turns the stored numeric ID into its package:type/entry name, so the message
    // shows which of the three views the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
