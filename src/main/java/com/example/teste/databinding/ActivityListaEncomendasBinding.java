/*
 * Binds activity_lista_encomendas to four typed child views (a TextView, two Buttons and an
 * EditText) plus a LinearLayout root. The inflate overloads create the tree and pass it to bind,
 * which checks each ID in order and builds the binding only if all four are found.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

/**
 * Holds the views of activity_lista_encomendas. Once bind returns, every public field is non-null.
 */
public final class ActivityListaEncomendasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView armazem;

  @NonNull
  public final Button btnListar;

  @NonNull
  public final Button btnStock;

  @NonNull
  public final EditText txtNumero;

  /**
   * Private, so instances come only from bind, after all four views are found.
   */
  private ActivityListaEncomendasBinding(@NonNull LinearLayout rootView, @NonNull TextView armazem,
      @NonNull Button btnListar, @NonNull Button btnStock, @NonNull EditText txtNumero) {
    this.rootView = rootView;
    this.armazem = armazem;
    this.btnListar = btnListar;
    this.btnStock = btnStock;
    this.txtNumero = txtNumero;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListaEncomendasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then calls addView itself when asked. The returned binding's root
   * is always the layout's own view.
   */
  @NonNull
  public static ActivityListaEncomendasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_lista_encomendas, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // Done before bind, so a bind failure leaves the root attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListaEncomendasBinding bind(@NonNull View rootView) {
    // Set just before each lookup so the throw can identify which ID was absent.
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.armazem;
      TextView armazem = ViewBindings.findChildViewById(rootView, id);
      if (armazem == null) {
        break missingId;
      }

      id = R.id.btnListar;
      Button btnListar = ViewBindings.findChildViewById(rootView, id);
      if (btnListar == null) {
        break missingId;
      }

      id = R.id.btnStock;
      Button btnStock = ViewBindings.findChildViewById(rootView, id);
      if (btnStock == null) {
        break missingId;
      }

      // The local is EditText, so a TextView with this ID fails with ClassCastException rather
      // than the missing-view message.
      id = R.id.txtNumero;
      EditText txtNumero = ViewBindings.findChildViewById(rootView, id);
      if (txtNumero == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityListaEncomendasBinding((LinearLayout) rootView, armazem, btnListar,
          btnStock, txtNumero);
    }
    // Turns the numeric ID into a package:id/entry name, for example package:id/btnStock.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
