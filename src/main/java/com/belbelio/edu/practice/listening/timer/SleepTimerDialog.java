package com.belbelio.edu.practice.listening.timer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belbelio.edu.practice.listening.R;

/**
 * Lets the user pick how many minutes until playback pauses.
 */
public class SleepTimerDialog extends DialogFragment {

    public static SleepTimerDialog getInstance() {
        return new SleepTimerDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext().getApplicationContext();
        // sleep_timer_minutes holds the minutes of each entry of sleep_timer_entries, in order.
        final int[] minutes = getResources().getIntArray(R.array.sleep_timer_minutes);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sleep_timer_title)
                .setItems(R.array.sleep_timer_entries, (dialog, which) -> TimerManager.get(context).setTimer(minutes[which]))
                .create();
    }
}
