/*
 * Binds activity_confirma_linhas_ma to typed fields: nine child views, three of them Buttons and
 * one an EditText, plus the LinearLayout root returned by getRoot. Both inflate overloads inflate
 * the layout and hand the tree to bind. bind searches the IDs in field order and builds the object
 * only when all nine are present; otherwise it throws, and nothing is returned.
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
 * Holds the views of activity_confirma_linhas_ma. Once bind returns, every public field is non-null.
 */
public final class ActivityConfirmaLinhasMaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView armazem;

  @NonNull
  public final Button btnLinhas;

  @NonNull
  public final Button btnObservacoes;

  @NonNull
  public final Button btnTerminar;

  @NonNull
  public final TextView cliente;

  @NonNull
  public final EditText txtCodigoBarras;

  @NonNull
  public final TextView txtDescricaoSeparaEnc;

  @NonNull
  public final TextView txtMarca;

  @NonNull
  public final TextView txtReferencia;

  /**
   * Private, so an instance exists only after bind has found every view. It assigns the references
   * as given and performs no checks.
   */
  private ActivityConfirmaLinhasMaBinding(@NonNull LinearLayout rootView, @NonNull TextView armazem,
      @NonNull Button btnLinhas, @NonNull Button btnObservacoes, @NonNull Button btnTerminar,
      @NonNull TextView cliente, @NonNull EditText txtCodigoBarras,
      @NonNull TextView txtDescricaoSeparaEnc, @NonNull TextView txtMarca,
      @NonNull TextView txtReferencia) {
    this.rootView = rootView;
    this.armazem = armazem;
    this.btnLinhas = btnLinhas;
    this.btnObservacoes = btnObservacoes;
    this.btnTerminar = btnTerminar;
    this.cliente = cliente;
    this.txtCodigoBarras = txtCodigoBarras;
    this.txtDescricaoSeparaEnc = txtDescricaoSeparaEnc;
    this.txtMarca = txtMarca;
    this.txtReferencia = txtReferencia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmaLinhasMaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true, then adds the root by hand.
   * The method therefore always returns the layout's own root, and parent only supplies layout
   * params.
   */
  @NonNull
  public static ActivityConfirmaLinhasMaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_confirma_linhas_ma, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // Attachment happens before bind. If bind then throws, the root is already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmaLinhasMaBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's ID so that, after a break, the throw can name the view that was
    // not found.
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.armazem;
      TextView armazem = ViewBindings.findChildViewById(rootView, id);
      if (armazem == null) {
        break missingId;
      }

      id = R.id.btnLinhas;
      Button btnLinhas = ViewBindings.findChildViewById(rootView, id);
      if (btnLinhas == null) {
        break missingId;
      }

      id = R.id.btnObservacoes;
      Button btnObservacoes = ViewBindings.findChildViewById(rootView, id);
      if (btnObservacoes == null) {
        break missingId;
      }

      id = R.id.btnTerminar;
      Button btnTerminar = ViewBindings.findChildViewById(rootView, id);
      if (btnTerminar == null) {
        break missingId;
      }

      id = R.id.cliente;
      TextView cliente = ViewBindings.findChildViewById(rootView, id);
      if (cliente == null) {
        break missingId;
      }

      id = R.id.txtCodigoBarras;
      // The local is EditText, so a plain TextView carrying this ID fails with ClassCastException
      // rather than with the missing-view message.
      EditText txtCodigoBarras = ViewBindings.findChildViewById(rootView, id);
      if (txtCodigoBarras == null) {
        break missingId;
      }

      id = R.id.txtDescricaoSeparaEnc;
      TextView txtDescricaoSeparaEnc = ViewBindings.findChildViewById(rootView, id);
      if (txtDescricaoSeparaEnc == null) {
        break missingId;
      }

      id = R.id.txtMarca;
      TextView txtMarca = ViewBindings.findChildViewById(rootView, id);
      if (txtMarca == null) {
        break missingId;
      }

      id = R.id.txtReferencia;
      TextView txtReferencia = ViewBindings.findChildViewById(rootView, id);
      if (txtReferencia == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityConfirmaLinhasMaBinding((LinearLayout) rootView, armazem, btnLinhas,
          btnObservacoes, btnTerminar, cliente, txtCodigoBarras, txtDescricaoSeparaEnc, txtMarca,
          txtReferencia);
    }
    // The ID becomes its package:id/entry resource name, for example package:id/btnLinhas when
    // that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in field order is reported, because the lookups stop at the first
    // break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
