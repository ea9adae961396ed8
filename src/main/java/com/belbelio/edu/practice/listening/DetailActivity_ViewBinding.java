/*
 * Binds the DetailActivity fields to the views of its layout and clears them again. The
 * constructor looks up each view by id under the given root and assigns it to the matching field,
 * so binding must happen after the activity's content view is set. unbind() nulls those same
 * fields, so the activity no longer holds the views. A binding can be unbound only once.
 */
package com.belbelio.edu.practice.listening;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class DetailActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind(), and that is how a second unbind() call is
   * detected.
   */
  private DetailActivity target;

  /**
   * Uses the window's decor view as the search root, so every id below must be somewhere in the
   * activity's current view tree.
   */
  public DetailActivity_ViewBinding(DetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted field name goes into that exception's message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", ObservableWebView.class);
    // The progress bar is looked up under the platform id android.R.id.empty, not an app id, so
    // the layout must give it that id.
    target.progressBar = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'progressBar'", ProgressBar.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.adsView = Utils.findRequiredViewAsType(source, R.id.adsView, "field 'adsView'", LinearLayout.class);
    target.btnFavor = Utils.findRequiredViewAsType(source, R.id.btn_player_favorite, "field 'btnFavor'", ImageButton.class);
    target.txtProgress = Utils.findRequiredViewAsType(source, R.id.txt_player_progress, "field 'txtProgress'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txt_player_duration, "field 'txtDuration'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.player_seekbar, "field 'seekBar'", SeekBar.class);
    target.btnShuffle = Utils.findRequiredViewAsType(source, R.id.btn_player_shuffle, "field 'btnShuffle'", ImageButton.class);
    target.btnPrev = Utils.findRequiredViewAsType(source, R.id.btn_player_prev, "field 'btnPrev'", ImageButton.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btn_player_play, "field 'btnPlay'", ImageButton.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_player_next, "field 'btnNext'", ImageButton.class);
    target.btnRepeat = Utils.findRequiredViewAsType(source, R.id.btn_player_repeat, "field 'btnRepeat'", ImageButton.class);
    target.btnDown = Utils.findRequiredViewAsType(source, R.id.btn_player_download, "field 'btnDown'", ImageButton.class);
    // btnSpeed is bound as a TextView, not an ImageButton, so the layout's speed control must be a
    // TextView or a subclass of it for the type check to pass.
    target.btnSpeed = Utils.findRequiredViewAsType(source, R.id.btn_player_speed, "field 'btnSpeed'", TextView.class);
    target.btnTextSize = Utils.findRequiredViewAsType(source, R.id.btn_player_textSize, "field 'btnTextSize'", ImageButton.class);
    target.btnBackward = Utils.findRequiredViewAsType(source, R.id.btn_player_backward, "field 'btnBackward'", ImageButton.class);
    target.btnForward = Utils.findRequiredViewAsType(source, R.id.btn_player_forward, "field 'btnForward'", ImageButton.class);
    target.playerGroup = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerGroup'", RelativeLayout.class);
    target.progressPlay = Utils.findRequiredViewAsType(source, R.id.player_progress, "field 'progressPlay'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DetailActivity target = this.target;
    // A second unbind() call throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so from here on this binding no longer refers to the activity.
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.fab = null;
    target.adsView = null;
    target.btnFavor = null;
    target.txtProgress = null;
    target.txtDuration = null;
    target.seekBar = null;
    target.btnShuffle = null;
    target.btnPrev = null;
    target.btnPlay = null;
    target.btnNext = null;
    target.btnRepeat = null;
    target.btnDown = null;
    target.btnSpeed = null;
    target.btnTextSize = null;
    target.btnBackward = null;
    target.btnForward = null;
    target.playerGroup = null;
    target.progressPlay = null;
  }
}
