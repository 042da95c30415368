/*
 * Binds activity_localizacoes to eleven typed child views and a LinearLayout root. The child views
 * are three Buttons, several EditTexts, an AutoCompleteTextView and a nested LinearLayout. Both
 * inflate overloads inflate the layout and hand the tree to bind. bind resolves every ID in field
 * order and constructs the binding only when all are present; otherwise it throws, naming the
 * first missing ID.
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
 * Holds the views of activity_localizacoes. Once bind returns, every public field is non-null.
 */
public final class ActivityLocalizacoesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView armazem;

  @NonNull
  public final Button btnLimpar;

  @NonNull
  public final Button btnTerminar;

  @NonNull
  public final Button btnTrocar;

  /**
   * A nested LinearLayout, separate from the root that getRoot returns.
   */
  @NonNull
  public final LinearLayout linhaPesquisa;

  /**
   * Typed EditText here, while another binding in this package types a view with the ID txtCB as
   * LinearLayout. Shared code cannot treat txtCB the same on every screen.
   */
  @NonNull
  public final EditText txtCB;

  /**
   * An AutoCompleteTextView. No adapter is attached here, so suggestions appear only if the caller
   * sets one.
   */
  @NonNull
  public final AutoCompleteTextView txtLocalizacoes;

  @NonNull
  public final EditText txtPesquisa;

  @NonNull
  public final EditText txtPesquisaDes;

  @NonNull
  public final EditText txtPesquisaMarca;

  @NonNull
  public final EditText txtPesquisaRef;

  /**
   * Private, so only bind creates it, once all eleven lookups have returned non-null views.
   */
  private ActivityLocalizacoesBinding(@NonNull LinearLayout rootView, @NonNull TextView armazem,
      @NonNull Button btnLimpar, @NonNull Button btnTerminar, @NonNull Button btnTrocar,
      @NonNull LinearLayout linhaPesquisa, @NonNull EditText txtCB,
      @NonNull AutoCompleteTextView txtLocalizacoes, @NonNull EditText txtPesquisa,
      @NonNull EditText txtPesquisaDes, @NonNull EditText txtPesquisaMarca,
      @NonNull EditText txtPesquisaRef) {
    this.rootView = rootView;
    this.armazem = armazem;
    this.btnLimpar = btnLimpar;
    this.btnTerminar = btnTerminar;
    this.btnTrocar = btnTrocar;
    this.linhaPesquisa = linhaPesquisa;
    this.txtCB = txtCB;
    this.txtLocalizacoes = txtLocalizacoes;
    this.txtPesquisa = txtPesquisa;
    this.txtPesquisaDes = txtPesquisaDes;
    this.txtPesquisaMarca = txtPesquisaMarca;
    this.txtPesquisaRef = txtPesquisaRef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalizacoesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches afterwards, so the returned root is the
   * layout's own. parent only supplies layout params.
   */
  @NonNull
  public static ActivityLocalizacoesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_localizacoes, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // Attachment precedes bind, so a missing view leaves the root inside parent when bind
      // throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalizacoesBinding bind(@NonNull View rootView) {
    // Records the ID of each lookup so that, after a break, it names the view that was not found.
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.armazem;
      TextView armazem = ViewBindings.findChildViewById(rootView, id);
      if (armazem == null) {
        break missingId;
      }

      id = R.id.btnLimpar;
      Button btnLimpar = ViewBindings.findChildViewById(rootView, id);
      if (btnLimpar == null) {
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
      // The local is EditText, so if this ID belonged to a LinearLayout, the lookup here would
      // fail with ClassCastException.
      EditText txtCB = ViewBindings.findChildViewById(rootView, id);
      if (txtCB == null) {
        break missingId;
      }

      id = R.id.txtLocalizacoes;
      AutoCompleteTextView txtLocalizacoes = ViewBindings.findChildViewById(rootView, id);
      if (txtLocalizacoes == null) {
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

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityLocalizacoesBinding((LinearLayout) rootView, armazem, btnLimpar,
          btnTerminar, btnTrocar, linhaPesquisa, txtCB, txtLocalizacoes, txtPesquisa,
          txtPesquisaDes, txtPesquisaMarca, txtPesquisaRef);
    }
    // Resolves the failing ID to its package:id/entry name, for example package:id/btnLimpar when
    // that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers receive either a complete binding or an error
    // naming the first missing ID in field order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
