/*
 * Holds the views of the inventory screen layout: seven required children as public final fields,
 * plus the ConstraintLayout root returned by getRoot. An instance comes either from inflate, which
 * inflates R.layout.activity_inventario and hands the root to bind, or from calling bind on a tree
 * that is already inflated. bind looks each child up by id in a fixed order and throws on the
 * first one that is absent, so no field is ever left null.
 */
package com.example.teste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.teste.R;

public final class ActivityInventarioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView armazem;

  @NonNull
  public final RecyclerView listaArtigos;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TableLayout tabelaHeader;

  @NonNull
  public final TableRow tabelaR1;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final EditText txtCB;

  private ActivityInventarioBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView armazem, @NonNull RecyclerView listaArtigos, @NonNull ImageView logo,
      @NonNull TableLayout tabelaHeader, @NonNull TableRow tabelaR1, @NonNull TextView textView13,
      @NonNull EditText txtCB) {
    this.rootView = rootView;
    this.armazem = armazem;
    this.listaArtigos = listaArtigos;
    this.logo = logo;
    this.tabelaHeader = tabelaHeader;
    this.tabelaR1 = tabelaR1;
    this.textView13 = textView13;
    this.txtCB = txtCB;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInventarioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInventarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the returned view is the layout root, not the parent; a
    // non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_inventario, parent, false);
    // A true attachToParent needs a non-null parent; the one-argument inflate passes null and
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInventarioBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the id that was not found, and
    // every failure reaches the one throw below.
    missingId: {
      id = R.id.armazem;
      TextView armazem = ViewBindings.findChildViewById(rootView, id);
      if (armazem == null) {
        break missingId;
      }

      id = R.id.listaArtigos;
      RecyclerView listaArtigos = ViewBindings.findChildViewById(rootView, id);
      if (listaArtigos == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tabelaHeader;
      TableLayout tabelaHeader = ViewBindings.findChildViewById(rootView, id);
      if (tabelaHeader == null) {
        break missingId;
      }

      id = R.id.tabela_r1;
      TableRow tabelaR1 = ViewBindings.findChildViewById(rootView, id);
      if (tabelaR1 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.txtCB;
      EditText txtCB = ViewBindings.findChildViewById(rootView, id);
      if (txtCB == null) {
        break missingId;
      }

      // The root is cast only once all seven lookups succeed; a root of another type fails here
      // with ClassCastException.
      return new ActivityInventarioBinding((ConstraintLayout) rootView, armazem, listaArtigos,
          logo, tabelaHeader, tabelaR1, textView13, txtCB);
    }
    // Example: if armazem and listaArtigos are found but logo is not, id is R.id.logo and the
    // message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
