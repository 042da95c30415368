/*
 * Binds activity_cria_encomenda to six typed child fields plus a LinearLayout root exposed by
 * getRoot. The inflate overloads create the tree and delegate to bind. bind resolves all six IDs
 * in order and constructs the instance only if none is missing.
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
 * Holds the views of activity_cria_encomenda. Once bind returns, every public field is non-null.
 */
public final class ActivityCriaEncomendaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView armazem;

  @NonNull
  public final Button btnEliminar;

  @NonNull
  public final Button btnTerminar;

  @NonNull
  public final TextView txtArtigos;

  @NonNull
  public final TextView txtCodBarras;

  /**
   * An EditText with its own ID, separate from the TextView txtCodBarras above. Each is looked up
   * and checked separately.
   */
  @NonNull
  public final EditText txtCodigoBarras;

  /**
   * Private, so only bind can call it, once all six lookups have returned non-null views.
   */
  private ActivityCriaEncomendaBinding(@NonNull LinearLayout rootView, @NonNull TextView armazem,
      @NonNull Button btnEliminar, @NonNull Button btnTerminar, @NonNull TextView txtArtigos,
      @NonNull TextView txtCodBarras, @NonNull EditText txtCodigoBarras) {
    this.rootView = rootView;
    this.armazem = armazem;
    this.btnEliminar = btnEliminar;
    this.btnTerminar = btnTerminar;
    this.txtArtigos = txtArtigos;
    this.txtCodBarras = txtCodBarras;
    this.txtCodigoBarras = txtCodigoBarras;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCriaEncomendaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false when calling the inflater. Attachment is done afterwards with
   * addView, so the returned root is the layout's own.
   */
  @NonNull
  public static ActivityCriaEncomendaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cria_encomenda, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // Runs before bind, so a failed bind leaves the root attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCriaEncomendaBinding bind(@NonNull View rootView) {
    // Remembers the ID being searched; the throw below reads it only after a break.
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.armazem;
      TextView armazem = ViewBindings.findChildViewById(rootView, id);
      if (armazem == null) {
        break missingId;
      }

      id = R.id.btnEliminar;
      Button btnEliminar = ViewBindings.findChildViewById(rootView, id);
      if (btnEliminar == null) {
        break missingId;
      }

      id = R.id.btnTerminar;
      Button btnTerminar = ViewBindings.findChildViewById(rootView, id);
      if (btnTerminar == null) {
        break missingId;
      }

      id = R.id.txtArtigos;
      TextView txtArtigos = ViewBindings.findChildViewById(rootView, id);
      if (txtArtigos == null) {
        break missingId;
      }

      id = R.id.txtCodBarras;
      TextView txtCodBarras = ViewBindings.findChildViewById(rootView, id);
      if (txtCodBarras == null) {
        break missingId;
      }

      // Last lookup. The local is EditText, so a view with this ID that is not an EditText fails
      // with ClassCastException.
      id = R.id.txtCodigoBarras;
      EditText txtCodigoBarras = ViewBindings.findChildViewById(rootView, id);
      if (txtCodigoBarras == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityCriaEncomendaBinding((LinearLayout) rootView, armazem, btnEliminar,
          btnTerminar, txtArtigos, txtCodBarras, txtCodigoBarras);
    }
    // Converts the failing ID to its package:id/entry name, for example package:id/btnEliminar,
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
