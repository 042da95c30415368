/*
 * Binds activity_encomendas_armazem to 14 typed child views and a LinearLayout root. Several of
 * these are EditText fields, one is an AutoCompleteTextView, and two are nested LinearLayouts.
 * Either inflate overload inflates the layout and passes the result to bind. bind resolves the IDs
 * in field order and builds the binding only when every one is found; otherwise it throws, naming
 * the first missing ID.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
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
 * Holds the views of activity_encomendas_armazem. Once bind returns, every public field is non-null.
 */
public final class ActivityEncomendasArmazemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView armazem;

  @NonNull
  public final Button btnTerminar;

  @NonNull
  public final Button btnTrocar;

  /**
   * A nested LinearLayout, distinct from the root that getRoot returns.
   */
  @NonNull
  public final LinearLayout linhaPesquisa;

  /**
   * Typed LinearLayout here despite the txt prefix, while other bindings in this package type a
   * view with the ID txtCB as EditText. Code handling txtCB cannot assume one type across screens.
   */
  @NonNull
  public final LinearLayout txtCB;

  @NonNull
  public final EditText txtCodigoBarras;

  @NonNull
  public final TextView txtDescricao;

  /**
   * An AutoCompleteTextView, so it accepts typed text and can show suggestions. This class sets no
   * adapter on it; any suggestion list must be supplied by the caller.
   */
  @NonNull
  public final AutoCompleteTextView txtFamilia;

  @NonNull
  public final TextView txtMarca;

  @NonNull
  public final EditText txtPesquisa;

  @NonNull
  public final EditText txtPesquisaDes;

  @NonNull
  public final EditText txtPesquisaMarca;

  @NonNull
  public final EditText txtPesquisaRef;

  @NonNull
  public final TextView txtReferencia;

  /**
   * Private, so only bind constructs it, after all 14 lookups have succeeded. The references are
   * stored unchanged.
   */
  private ActivityEncomendasArmazemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView armazem, @NonNull Button btnTerminar, @NonNull Button btnTrocar,
      @NonNull LinearLayout linhaPesquisa, @NonNull LinearLayout txtCB,
      @NonNull EditText txtCodigoBarras, @NonNull TextView txtDescricao,
      @NonNull AutoCompleteTextView txtFamilia, @NonNull TextView txtMarca,
      @NonNull EditText txtPesquisa, @NonNull EditText txtPesquisaDes,
      @NonNull EditText txtPesquisaMarca, @NonNull EditText txtPesquisaRef,
      @NonNull TextView txtReferencia) {
    this.rootView = rootView;
    this.armazem = armazem;
    this.btnTerminar = btnTerminar;
    this.btnTrocar = btnTrocar;
    this.linhaPesquisa = linhaPesquisa;
    this.txtCB = txtCB;
    this.txtCodigoBarras = txtCodigoBarras;
    this.txtDescricao = txtDescricao;
    this.txtFamilia = txtFamilia;
    this.txtMarca = txtMarca;
    this.txtPesquisa = txtPesquisa;
    this.txtPesquisaDes = txtPesquisaDes;
    this.txtPesquisaMarca = txtPesquisaMarca;
    this.txtPesquisaRef = txtPesquisaRef;
    this.txtReferencia = txtReferencia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEncomendasArmazemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater regardless of attachToParent, then attaches manually. The
   * returned root is always the layout's own, and parent contributes only layout params.
   */
  @NonNull
  public static ActivityEncomendasArmazemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_encomendas_armazem, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // Attachment precedes bind, so if a view is missing, the root is left inside parent when the
      // exception propagates.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEncomendasArmazemBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup. After a break it identifies the missing view for the
    // message.
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.armazem;
      TextView armazem = ViewBindings.findChildViewById(rootView, id);
      if (armazem == null) {
        break missingId;
      }

      id = R.id.btnTerminar;
      Button btnTerminar = ViewBindings.findChildViewById(rootView, id);
      if (btnTerminar == null) {
        break missingId;
      }

      id = R.id.btnTrocar;
      Button btnTrocar = ViewBindings.findChildViewById(rootView, id);
      if (btnTrocar == null) {
        break missingId;
      }

      id = R.id.linhaPesquisa;
      LinearLayout linhaPesquisa = ViewBindings.findChildViewById(rootView, id);
      if (linhaPesquisa == null) {
        break missingId;
      }

      id = R.id.txtCB;
      // The local is LinearLayout, so a view with this ID of another type fails with
      // ClassCastException instead of the missing-view error.
      LinearLayout txtCB = ViewBindings.findChildViewById(rootView, id);
      if (txtCB == null) {
        break missingId;
      }

      id = R.id.txtCodigoBarras;
      EditText txtCodigoBarras = ViewBindings.findChildViewById(rootView, id);
      if (txtCodigoBarras == null) {
        break missingId;
      }

      id = R.id.txtDescricao;
      TextView txtDescricao = ViewBindings.findChildViewById(rootView, id);
      if (txtDescricao == null) {
        break missingId;
      }

      id = R.id.txtFamilia;
      // An AutoCompleteTextView is required. A plain EditText with this ID would fail the implicit
      // cast, though an AutoCompleteTextView would still satisfy an EditText-typed lookup.
      AutoCompleteTextView txtFamilia = ViewBindings.findChildViewById(rootView, id);
      if (txtFamilia == null) {
        break missingId;
      }

      id = R.id.txtMarca;
      TextView txtMarca = ViewBindings.findChildViewById(rootView, id);
      if (txtMarca == null) {
        break missingId;
      }

      id = R.id.txtPesquisa;
      EditText txtPesquisa = ViewBindings.findChildViewById(rootView, id);
      if (txtPesquisa == null) {
        break missingId;
      }

      id = R.id.txtPesquisaDes;
      EditText txtPesquisaDes = ViewBindings.findChildViewById(rootView, id);
      if (txtPesquisaDes == null) {
        break missingId;
      }

      id = R.id.txtPesquisaMarca;
      EditText txtPesquisaMarca = ViewBindings.findChildViewById(rootView, id);
      if (txtPesquisaMarca == null) {
        break missingId;
      }

      id = R.id.txtPesquisaRef;
      EditText txtPesquisaRef = ViewBindings.findChildViewById(rootView, id);
      if (txtPesquisaRef == null) {
        break missingId;
      }

      id = R.id.txtReferencia;
      TextView txtReferencia = ViewBindings.findChildViewById(rootView, id);
      if (txtReferencia == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityEncomendasArmazemBinding((LinearLayout) rootView, armazem, btnTerminar,
          btnTrocar, linhaPesquisa, txtCB, txtCodigoBarras, txtDescricao, txtFamilia, txtMarca,
          txtPesquisa, txtPesquisaDes, txtPesquisaMarca, txtPesquisaRef, txtReferencia);
    }
    // The name comes back as package:id/entry, for instance package:id/txtFamilia. An ID absent
    // from these resources would raise Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Ends bind with an exception, so callers never receive a binding with a null field. Later
    // missing IDs go unreported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
