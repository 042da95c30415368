/*
 * Binds the view tree of activity_classificacoes to typed fields: 28 child views plus the
 * LinearLayout root, which getRoot returns. Both inflate overloads build the tree from the layout
 * resource and pass it to bind. bind can also be called on its own with a tree inflated elsewhere.
 * bind looks up every ID in a fixed order and calls the constructor only when all of them resolve,
 * so a partly filled binding never exists. Each field is set once in the private constructor, and
 * the object holds no other state.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

/**
 * Holds the views of activity_classificacoes. Once bind returns, every public field is non-null.
 */
public final class ActivityClassificacoesBinding implements ViewBinding {
  /**
   * Set from the view bind received, after the cast to LinearLayout. It is private, so callers
   * reach it only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView armazem;

  @NonNull
  public final Button btnEquivalencias;

  /**
   * A LinearLayout found under the root, separate from the root view that getRoot returns.
   */
  @NonNull
  public final LinearLayout janela;

  @NonNull
  public final TextView lblDesignacao;

  @NonNull
  public final TextView lblFalta;

  @NonNull
  public final TextView lblFamilia;

  @NonNull
  public final TextView lblGrupo;

  @NonNull
  public final TextView lblMarca;

  @NonNull
  public final TextView lblMono;

  @NonNull
  public final TextView lblPCusto;

  @NonNull
  public final TextView lblPMedio;

  @NonNull
  public final TextView lblPUltimo;

  @NonNull
  public final TextView lblPVP1;

  @NonNull
  public final TextView lblPVP2;

  @NonNull
  public final TextView lblPvp3;

  @NonNull
  public final TextView lblPvp4;

  @NonNull
  public final TextView lblPvp5;

  @NonNull
  public final TextView lblPvpComIva;

  @NonNull
  public final TextView lblRef1;

  @NonNull
  public final TextView lblRef2;

  @NonNull
  public final TextView lblRef3;

  @NonNull
  public final TextView lblRef4;

  @NonNull
  public final TextView lblReferencia;

  @NonNull
  public final TextView lblRequisicoes;

  @NonNull
  public final TextView lblSubFamilia;

  @NonNull
  public final TextView lblUnidade;

  /**
   * Only the RecyclerView reference is bound here. This class never sets an adapter or layout
   * manager on it, so the caller must attach them before any rows appear.
   */
  @NonNull
  public final RecyclerView qtArmazens;

  /**
   * Typed EditText in this layout, while another binding in this package types a view with the
   * same ID as a LinearLayout. Code shared between screens cannot assume one type for txtCB.
   */
  @NonNull
  public final EditText txtCB;

  /**
   * Private, so only bind creates instances, and only after every lookup has succeeded. It stores
   * the references as given and checks nothing itself.
   */
  private ActivityClassificacoesBinding(@NonNull LinearLayout rootView, @NonNull TextView armazem,
      @NonNull Button btnEquivalencias, @NonNull LinearLayout janela,
      @NonNull TextView lblDesignacao, @NonNull TextView lblFalta, @NonNull TextView lblFamilia,
      @NonNull TextView lblGrupo, @NonNull TextView lblMarca, @NonNull TextView lblMono,
      @NonNull TextView lblPCusto, @NonNull TextView lblPMedio, @NonNull TextView lblPUltimo,
      @NonNull TextView lblPVP1, @NonNull TextView lblPVP2, @NonNull TextView lblPvp3,
      @NonNull TextView lblPvp4, @NonNull TextView lblPvp5, @NonNull TextView lblPvpComIva,
      @NonNull TextView lblRef1, @NonNull TextView lblRef2, @NonNull TextView lblRef3,
      @NonNull TextView lblRef4, @NonNull TextView lblReferencia, @NonNull TextView lblRequisicoes,
      @NonNull TextView lblSubFamilia, @NonNull TextView lblUnidade,
      @NonNull RecyclerView qtArmazens, @NonNull EditText txtCB) {
    this.rootView = rootView;
    this.armazem = armazem;
    this.btnEquivalencias = btnEquivalencias;
    this.janela = janela;
    this.lblDesignacao = lblDesignacao;
    this.lblFalta = lblFalta;
    this.lblFamilia = lblFamilia;
    this.lblGrupo = lblGrupo;
    this.lblMarca = lblMarca;
    this.lblMono = lblMono;
    this.lblPCusto = lblPCusto;
    this.lblPMedio = lblPMedio;
    this.lblPUltimo = lblPUltimo;
    this.lblPVP1 = lblPVP1;
    this.lblPVP2 = lblPVP2;
    this.lblPvp3 = lblPvp3;
    this.lblPvp4 = lblPvp4;
    this.lblPvp5 = lblPvp5;
    this.lblPvpComIva = lblPvpComIva;
    this.lblRef1 = lblRef1;
    this.lblRef2 = lblRef2;
    this.lblRef3 = lblRef3;
    this.lblRef4 = lblRef4;
    this.lblReferencia = lblReferencia;
    this.lblRequisicoes = lblRequisicoes;
    this.lblSubFamilia = lblSubFamilia;
    this.lblUnidade = lblUnidade;
    this.qtArmazens = qtArmazens;
    this.txtCB = txtCB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container. The caller must place the returned getRoot() somewhere itself.
   */
  @NonNull
  public static ActivityClassificacoesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always passes false as attachToRoot and attaches by hand afterwards, so the inflater returns
   * the layout's own root rather than parent. A non-null parent still lets LayoutInflater build
   * layout params for the root from the layout's attributes.
   */
  @NonNull
  public static ActivityClassificacoesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_classificacoes, parent, false);
    // Parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // The root is added before bind runs. If a view turns out to be missing, the root stays
      // attached to parent when the exception propagates.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast: a tree lacking any of the 28 views is rejected with an exception rather than
   * yielding null fields. Example: if both lblFalta and lblMarca are absent, the lookups stop at
   * lblFalta, and lblMarca is never searched for.
   */
  @NonNull
  public static ActivityClassificacoesBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. After a break it is exactly the ID that failed, and
    // only the throwing path reads it.
    int id;
    // Each lookup stores its ID in id before the null check, so the code after the block
    // can name the first absent view.
    missingId: {
      id = R.id.armazem;
      // findChildViewById infers its return type from this local. If a view has this ID but an
      // unrelated type, the assignment fails with ClassCastException instead of the missing-view
      // error. A Button or EditText would still pass, since both extend TextView.
      TextView armazem = ViewBindings.findChildViewById(rootView, id);
      if (armazem == null) {
        break missingId;
      }

      id = R.id.btnEquivalencias;
      Button btnEquivalencias = ViewBindings.findChildViewById(rootView, id);
      if (btnEquivalencias == null) {
        break missingId;
      }

      id = R.id.janela;
      LinearLayout janela = ViewBindings.findChildViewById(rootView, id);
      if (janela == null) {
        break missingId;
      }

      id = R.id.lblDesignacao;
      TextView lblDesignacao = ViewBindings.findChildViewById(rootView, id);
      if (lblDesignacao == null) {
        break missingId;
      }

      id = R.id.lblFalta;
      TextView lblFalta = ViewBindings.findChildViewById(rootView, id);
      if (lblFalta == null) {
        break missingId;
      }

      id = R.id.lblFamilia;
      TextView lblFamilia = ViewBindings.findChildViewById(rootView, id);
      if (lblFamilia == null) {
        break missingId;
      }

      id = R.id.lblGrupo;
      TextView lblGrupo = ViewBindings.findChildViewById(rootView, id);
      if (lblGrupo == null) {
        break missingId;
      }

      id = R.id.lblMarca;
      TextView lblMarca = ViewBindings.findChildViewById(rootView, id);
      if (lblMarca == null) {
        break missingId;
      }

      id = R.id.lblMono;
      TextView lblMono = ViewBindings.findChildViewById(rootView, id);
      if (lblMono == null) {
        break missingId;
      }

      id = R.id.lblPCusto;
      TextView lblPCusto = ViewBindings.findChildViewById(rootView, id);
      if (lblPCusto == null) {
        break missingId;
      }

      id = R.id.lblPMedio;
      TextView lblPMedio = ViewBindings.findChildViewById(rootView, id);
      if (lblPMedio == null) {
        break missingId;
      }

      id = R.id.lblPUltimo;
      TextView lblPUltimo = ViewBindings.findChildViewById(rootView, id);
      if (lblPUltimo == null) {
        break missingId;
      }

      id = R.id.lblPVP1;
      TextView lblPVP1 = ViewBindings.findChildViewById(rootView, id);
      if (lblPVP1 == null) {
        break missingId;
      }

      id = R.id.lblPVP2;
      TextView lblPVP2 = ViewBindings.findChildViewById(rootView, id);
      if (lblPVP2 == null) {
        break missingId;
      }

      id = R.id.lblPvp3;
      TextView lblPvp3 = ViewBindings.findChildViewById(rootView, id);
      if (lblPvp3 == null) {
        break missingId;
      }

      id = R.id.lblPvp4;
      TextView lblPvp4 = ViewBindings.findChildViewById(rootView, id);
      if (lblPvp4 == null) {
        break missingId;
      }

      id = R.id.lblPvp5;
      TextView lblPvp5 = ViewBindings.findChildViewById(rootView, id);
      if (lblPvp5 == null) {
        break missingId;
      }

      id = R.id.lblPvpComIva;
      TextView lblPvpComIva = ViewBindings.findChildViewById(rootView, id);
      if (lblPvpComIva == null) {
        break missingId;
      }

      id = R.id.lblRef1;
      TextView lblRef1 = ViewBindings.findChildViewById(rootView, id);
      if (lblRef1 == null) {
        break missingId;
      }

      id = R.id.lblRef2;
      TextView lblRef2 = ViewBindings.findChildViewById(rootView, id);
      if (lblRef2 == null) {
        break missingId;
      }

      id = R.id.lblRef3;
      TextView lblRef3 = ViewBindings.findChildViewById(rootView, id);
      if (lblRef3 == null) {
        break missingId;
      }

      id = R.id.lblRef4;
      TextView lblRef4 = ViewBindings.findChildViewById(rootView, id);
      if (lblRef4 == null) {
        break missingId;
      }

      id = R.id.lblReferencia;
      TextView lblReferencia = ViewBindings.findChildViewById(rootView, id);
      if (lblReferencia == null) {
        break missingId;
      }

      id = R.id.lblRequisicoes;
      TextView lblRequisicoes = ViewBindings.findChildViewById(rootView, id);
      if (lblRequisicoes == null) {
        break missingId;
      }

      id = R.id.lblSubFamilia;
      TextView lblSubFamilia = ViewBindings.findChildViewById(rootView, id);
      if (lblSubFamilia == null) {
        break missingId;
      }

      id = R.id.lblUnidade;
      TextView lblUnidade = ViewBindings.findChildViewById(rootView, id);
      if (lblUnidade == null) {
        break missingId;
      }

      id = R.id.qtArmazens;
      // The local is a RecyclerView, so a view with this ID that is some other ViewGroup fails
      // here with a ClassCastException.
      RecyclerView qtArmazens = ViewBindings.findChildViewById(rootView, id);
      if (qtArmazens == null) {
        break missingId;
      }

      id = R.id.txtCB;
      // The last lookup. When it succeeds, all 28 locals are non-null and control reaches the
      // constructor call; otherwise control falls to the throw after the block.
      EditText txtCB = ViewBindings.findChildViewById(rootView, id);
      if (txtCB == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityClassificacoesBinding((LinearLayout) rootView, armazem, btnEquivalencias,
          janela, lblDesignacao, lblFalta, lblFamilia, lblGrupo, lblMarca, lblMono, lblPCusto,
          lblPMedio, lblPUltimo, lblPVP1, lblPVP2, lblPvp3, lblPvp4, lblPvp5, lblPvpComIva, lblRef1,
          lblRef2, lblRef3, lblRef4, lblReferencia, lblRequisicoes, lblSubFamilia, lblUnidade,
          qtArmazens, txtCB);
    }
    // getResourceName returns the full package:type/entry name, so a missing lblFalta is reported
    // as package:id/lblFalta rather than a bare integer. An ID unknown to these resources raises
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers get either a complete binding or an
    // exception naming the first missing view in field order. Later absent IDs are never reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
