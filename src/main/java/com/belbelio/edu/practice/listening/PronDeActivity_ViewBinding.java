/*
 * Looks up each view that PronDeActivity reads by id and stores it in the matching field, throwing
 * at once if a view is missing or has the wrong type. unbind later sets those fields back to null.
 * The one-argument constructor searches the activity's whole window, so the content view must
 * already be set.
 */
package com.belbelio.edu.practice.listening;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class PronDeActivity_ViewBinding implements Unbinder {
  private PronDeActivity target;

  public PronDeActivity_ViewBinding(PronDeActivity target) {
    // The window's decor view is the search root, so any view in the set content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public PronDeActivity_ViewBinding(PronDeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class, and
    // the string names the field in that error.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ObservableListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'progressBar'", ProgressBar.class);
    target.adsView = Utils.findRequiredViewAsType(source, R.id.adsView, "field 'adsView'", LinearLayout.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_player_play, "field 'btnPlay'", ImageButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.progressPlay = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressPlay'", ProgressBar.class);
    target.playerGroup = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerGroup'", RelativeLayout.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PronDeActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.progressBar = null;
    target.adsView = null;
    target.btnPlay = null;
    target.seekBar = null;
    target.progressPlay = null;
    target.playerGroup = null;
    target.swiperefresh = null;
  }
}
