/*
 * Shows SettingsFragment as the whole screen by placing it in the platform content container, with
 * no layout of its own.
 */
package com.belbelio.edu.practice.listening;

import android.os.Bundle;

import com.belbelio.edu.practice.listening.fragment.SettingsFragment;
import com.belbelio.edu.practice.listening.parent.BASEActivity;

public class SettingsActivity extends BASEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
