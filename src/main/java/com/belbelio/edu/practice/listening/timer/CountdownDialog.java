/*
 * Builds a dialog that reads the sleep timer's due time from TimerManager once, shows the
 * remaining time, and cancels that timer when the positive button is pressed; the shown figure is
 * worked out only in onCreateDialog, so it does not tick down while the dialog stays open.
 */
package com.belbelio.edu.practice.listening.timer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.util.UIUtil;

import java.util.Date;

/**
 * Shows the time left on the sleep timer, as it was when opened, and offers to cancel it.
 */
public class CountdownDialog extends DialogFragment {

    public static CountdownDialog getInstance() {
        return new CountdownDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cancel lambda captures the application context, not the fragment's, so the click
        // handler keeps no reference to the activity.
        final Context context = requireContext().getApplicationContext();
        Date scheduledTime = TimerManager.get(context).getScheduledTime();
        // The value is clamped at zero, so a due time already passed, or no timer at all, shows as
        // zero rather than a negative span; a timer due 90000 ms from now gives 90000.
        long left = scheduledTime == null ? 0 : Math.max(0, scheduledTime.getTime() - System.currentTimeMillis());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.countdown_title)
                .setMessage(String.format(getString(R.string.countdown_message), UIUtil.toTimeAudio(left)))
                .setPositiveButton(R.string.cancel_timer, (dialog, which) -> TimerManager.get(context).cancelTimer())
                .setNegativeButton(android.R.string.ok, null)
                .create();
    }
}
