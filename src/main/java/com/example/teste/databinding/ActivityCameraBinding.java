/*
 * View binding for activity_camera: inflate builds the layout and passes its root to bind, which
 * looks up btnGuardar, btnRepetir and image in that order and keeps them with the root. The first
 * view not found stops the lookups, and bind throws NullPointerException with that view's resource
 * name; e.g. if btnRepetir and image are both absent, only btnRepetir is named.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

/**
 * Holds the views of activity_camera. Once bind returns, every public field is non-null.
 */
public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGuardar;

  @NonNull
  public final Button btnRepetir;

  @NonNull
  public final ImageView image;

  private ActivityCameraBinding(@NonNull LinearLayout rootView, @NonNull Button btnGuardar,
      @NonNull Button btnRepetir, @NonNull ImageView image) {
    this.rootView = rootView;
    this.btnGuardar = btnGuardar;
    this.btnRepetir = btnRepetir;
    this.image = image;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the view is added to parent below only when attachToParent is
    // true, so it is added at most once.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.btnGuardar;
      Button btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.btnRepetir;
      Button btnRepetir = ViewBindings.findChildViewById(rootView, id);
      if (btnRepetir == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityCameraBinding((LinearLayout) rootView, btnGuardar, btnRepetir, image);
    }
    // getResourceName gives package:type/entry, e.g. com.example.teste:id/image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
