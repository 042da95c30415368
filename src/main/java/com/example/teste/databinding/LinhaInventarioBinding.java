/*
 * Holds the views of one inventory line layout: a LinearLayout root and five required text views
 * as public final fields. inflate inflates R.layout.linha_inventario, optionally under a parent,
 * and passes the root to bind; bind finds each text view by id and throws on the first missing
 * one, so no field is left null.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

public final class LinhaInventarioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull
  public final LinearLayout linhaInventario;

  @NonNull
  public final TextView txtDes;

  @NonNull
  public final TextView txtMarca;

  @NonNull
  public final TextView txtQt;

  @NonNull
  public final TextView txtRef;

  @NonNull
  public final TextView txtStockReal;

  private LinhaInventarioBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linhaInventario, @NonNull TextView txtDes, @NonNull TextView txtMarca,
      @NonNull TextView txtQt, @NonNull TextView txtRef, @NonNull TextView txtStockReal) {
    this.rootView = rootView;
    this.linhaInventario = linhaInventario;
    this.txtDes = txtDes;
    this.txtMarca = txtMarca;
    this.txtQt = txtQt;
    this.txtRef = txtRef;
    this.txtStockReal = txtStockReal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinhaInventarioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinhaInventarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the row root is returned instead of the parent, while a non-null parent
    // still supplies its layout parameters; attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.linha_inventario, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinhaInventarioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as linhaInventario; casting it first means a root that is not a
      // LinearLayout fails with ClassCastException before any lookup.
      LinearLayout linhaInventario = (LinearLayout) rootView;
      id = R.id.txtDes;
      TextView txtDes = ViewBindings.findChildViewById(rootView, id);
      if (txtDes == null) {
        break missingId;
      }

      id = R.id.txtMarca;
      TextView txtMarca = ViewBindings.findChildViewById(rootView, id);
      if (txtMarca == null) {
        break missingId;
      }

      id = R.id.txtQt;
      TextView txtQt = ViewBindings.findChildViewById(rootView, id);
      if (txtQt == null) {
        break missingId;
      }

      id = R.id.txtRef;
      TextView txtRef = ViewBindings.findChildViewById(rootView, id);
      if (txtRef == null) {
        break missingId;
      }

      id = R.id.txtStockReal;
      TextView txtStockReal = ViewBindings.findChildViewById(rootView, id);
      if (txtStockReal == null) {
        break missingId;
      }

      return new LinhaInventarioBinding((LinearLayout) rootView, linhaInventario, txtDes, txtMarca,
          txtQt, txtRef, txtStockReal);
    }
    // id still holds the last id tried; for example, if txtDes and txtMarca are found but txtQt is
    // not, the message ends with the full resource name of R.id.txtQt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
