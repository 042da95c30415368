/*
 * Holds the views of the menu layout: fifteen required children found by id as public final
 * fields, plus the ConstraintLayout root, exposed both through getRoot and as actMenu. inflate
 * inflates R.layout.activity_menu and passes the root to bind, and bind can also be called on a
 * tree inflated elsewhere. bind casts the root first, then looks up each button, image and text
 * view by id in declaration order, and throws on the first one missing, so a returned instance
 * never has a null field.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

public final class ActivityMenuBinding implements ViewBinding {
  /**
   * Same object as actMenu; bind passes the root in for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actMenu;

  @NonNull
  public final ImageButton btnArrumos;

  @NonNull
  public final ImageButton btnArtigos;

  @NonNull
  public final ImageButton btnArtigosClassificacoes;

  @NonNull
  public final ImageButton btnConferirMA;

  @NonNull
  public final ImageButton btnCriaEncomenda;

  @NonNull
  public final ImageButton btnDefinicoes;

  @NonNull
  public final ImageButton btnEncomendasArmazem;

  @NonNull
  public final ImageButton btnEtiquetas;

  @NonNull
  public final ImageButton btnInventario;

  @NonNull
  public final ImageButton btnListaEnc;

  @NonNull
  public final ImageButton btnListaEncForn;

  @NonNull
  public final ImageButton btnListaFatura;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView operador;

  @NonNull
  public final TextView textView12;

  /**
   * Private, so instances come only from bind, after each argument has been checked for null.
   */
  private ActivityMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actMenu, @NonNull ImageButton btnArrumos,
      @NonNull ImageButton btnArtigos, @NonNull ImageButton btnArtigosClassificacoes,
      @NonNull ImageButton btnConferirMA, @NonNull ImageButton btnCriaEncomenda,
      @NonNull ImageButton btnDefinicoes, @NonNull ImageButton btnEncomendasArmazem,
      @NonNull ImageButton btnEtiquetas, @NonNull ImageButton btnInventario,
      @NonNull ImageButton btnListaEnc, @NonNull ImageButton btnListaEncForn,
      @NonNull ImageButton btnListaFatura, @NonNull ImageView logo, @NonNull TextView operador,
      @NonNull TextView textView12) {
    this.rootView = rootView;
    this.actMenu = actMenu;
    this.btnArrumos = btnArrumos;
    this.btnArtigos = btnArtigos;
    this.btnArtigosClassificacoes = btnArtigosClassificacoes;
    this.btnConferirMA = btnConferirMA;
    this.btnCriaEncomenda = btnCriaEncomenda;
    this.btnDefinicoes = btnDefinicoes;
    this.btnEncomendasArmazem = btnEncomendasArmazem;
    this.btnEtiquetas = btnEtiquetas;
    this.btnInventario = btnInventario;
    this.btnListaEnc = btnListaEnc;
    this.btnListaEncForn = btnListaEncForn;
    this.btnListaFatura = btnListaFatura;
    this.logo = logo;
    this.operador = operador;
    this.textView12 = textView12;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout root, not the parent, is returned; the parent, if any, still
    // decides which layout parameters the root gets.
    View root = inflater.inflate(R.layout.activity_menu, parent, false);
    // Needs a non-null parent when true; the one-argument inflate passes null and false, leaving
    // the root detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block to the shared throw below; id is
    // reassigned before each lookup so it names the view that was missing.
    missingId: {
      // actMenu is the root itself, taken by a cast rather than an id lookup, since the lookups
      // search the views under the root; a root that is not a ConstraintLayout fails here with
      // ClassCastException before any child is checked.
      ConstraintLayout actMenu = (ConstraintLayout) rootView;
      id = R.id.btnArrumos;
      ImageButton btnArrumos = ViewBindings.findChildViewById(rootView, id);
      if (btnArrumos == null) {
        break missingId;
      }

      id = R.id.btnArtigos;
      ImageButton btnArtigos = ViewBindings.findChildViewById(rootView, id);
      if (btnArtigos == null) {
        break missingId;
      }

      id = R.id.btnArtigosClassificacoes;
      ImageButton btnArtigosClassificacoes = ViewBindings.findChildViewById(rootView, id);
      if (btnArtigosClassificacoes == null) {
        break missingId;
      }

      id = R.id.btnConferirMA;
      ImageButton btnConferirMA = ViewBindings.findChildViewById(rootView, id);
      if (btnConferirMA == null) {
        break missingId;
      }

      id = R.id.btnCriaEncomenda;
      ImageButton btnCriaEncomenda = ViewBindings.findChildViewById(rootView, id);
      if (btnCriaEncomenda == null) {
        break missingId;
      }

      id = R.id.btnDefinicoes;
      ImageButton btnDefinicoes = ViewBindings.findChildViewById(rootView, id);
      if (btnDefinicoes == null) {
        break missingId;
      }

      id = R.id.btnEncomendasArmazem;
      ImageButton btnEncomendasArmazem = ViewBindings.findChildViewById(rootView, id);
      if (btnEncomendasArmazem == null) {
        break missingId;
      }

      id = R.id.btnEtiquetas;
      ImageButton btnEtiquetas = ViewBindings.findChildViewById(rootView, id);
      if (btnEtiquetas == null) {
        break missingId;
      }

      id = R.id.btnInventario;
      ImageButton btnInventario = ViewBindings.findChildViewById(rootView, id);
      if (btnInventario == null) {
        break missingId;
      }

      id = R.id.btnListaEnc;
      ImageButton btnListaEnc = ViewBindings.findChildViewById(rootView, id);
      if (btnListaEnc == null) {
        break missingId;
      }

      id = R.id.btnListaEncForn;
      ImageButton btnListaEncForn = ViewBindings.findChildViewById(rootView, id);
      if (btnListaEncForn == null) {
        break missingId;
      }

      id = R.id.btnListaFatura;
      ImageButton btnListaFatura = ViewBindings.findChildViewById(rootView, id);
      if (btnListaFatura == null) {
        break missingId;
      }

      // logo and the two text views are checked after all twelve buttons, so a layout missing both
      // a button and logo reports the button.
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.operador;
      TextView operador = ViewBindings.findChildViewById(rootView, id);
      if (operador == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      // This cast repeats the one done for actMenu and cannot fail once that one has succeeded.
      return new ActivityMenuBinding((ConstraintLayout) rootView, actMenu, btnArrumos, btnArtigos,
          btnArtigosClassificacoes, btnConferirMA, btnCriaEncomenda, btnDefinicoes,
          btnEncomendasArmazem, btnEtiquetas, btnInventario, btnListaEnc, btnListaEncForn,
          btnListaFatura, logo, operador, textView12);
    }
    // Example: if btnArrumos and btnArtigos are found but btnArtigosClassificacoes is not, id is
    // R.id.btnArtigosClassificacoes and the exception message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
