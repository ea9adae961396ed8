/*
 * Assigns MainActivity's list and ad container from the view tree by id, and nulls them again in
 * unbind(), which may be called only once. The list must be an ObservableListView under the
 * platform's list id.
 */
package com.belbelio.edu.practice.listening;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ObservableListView.class);
    target.adsView = Utils.findRequiredViewAsType(source, R.id.adsView, "field 'adsView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.adsView = null;
  }
}
