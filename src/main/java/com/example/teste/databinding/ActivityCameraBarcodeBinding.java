/*
 * View binding for activity_camera_barcode: inflate builds the layout and passes its root to bind,
 * which finds txtCB and stores it with the root so callers use the field instead of findViewById.
 * bind throws NullPointerException naming the resource when txtCB is absent.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

/**
 * Holds the views of activity_camera_barcode. Once bind returns, every public field is non-null.
 */
public final class ActivityCameraBarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText txtCB;

  private ActivityCameraBarcodeBinding(@NonNull LinearLayout rootView, @NonNull EditText txtCB) {
    this.rootView = rootView;
    this.txtCB = txtCB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the view is added to parent below only when attachToParent is
    // true, so it is added at most once.
    View root = inflater.inflate(R.layout.activity_camera_barcode, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBarcodeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.txtCB;
      EditText txtCB = ViewBindings.findChildViewById(rootView, id);
      if (txtCB == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityCameraBarcodeBinding((LinearLayout) rootView, txtCB);
    }
    // getResourceName gives package:type/entry, e.g. com.example.teste:id/txtCB.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
