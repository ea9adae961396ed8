/*
 * Adds shared action-bar behavior to the ad base: an up arrow on every screen except MenuActivity,
 * closing the screen when it is pressed, and hiding or showing the bar as an observable scroll
 * view reports upward or downward scrolls.
 */
package com.belbelio.edu.practice.listening.parent;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.belbelio.edu.practice.listening.MenuActivity;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public class BASEActivity extends ADSActivity implements ObservableScrollViewCallbacks {
    //set title and home button on action bar
    public void restoreActionBar() {
        // Called from onCreateOptionsMenu, so the bar is set up each time the options menu is
        // created; getSupportActionBar must return a bar, as its result is used unchecked.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        if (!(this instanceof MenuActivity))
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!(this instanceof MenuActivity))
            {
                // Finishing returns to the previous screen; MenuActivity stays open when its home
                // item is pressed.
                this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        final ActionBar actionBar = getSupportActionBar();
        // Only UP and DOWN change the bar; any other state, such as STOP, leaves it as it is.
        if (scrollState == ScrollState.UP) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }
}
