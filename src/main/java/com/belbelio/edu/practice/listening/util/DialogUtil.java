/*
 * Builds, without showing, the app's AlertDialogs: single-choice pickers for audio speed, text
 * size, sort order, question count and quiz, plus result, meaning and confirmation dialogs. Each
 * picker pre-checks the item that matches the current StorageUtil preference. A tap either hands
 * the chosen value string to the caller's DialogListener or writes it back to preferences
 * directly. Callers get a created Dialog and must call show() on it themselves.
 */
package com.belbelio.edu.practice.listening.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.belbelio.edu.practice.listening.R;
import com.belbelio.edu.practice.listening.listener.CallbackListener;

import java.util.Arrays;

public class DialogUtil
{
    /**
     * The pre-checked row is found by appending "x" to the stored speed, so a stored "1.0" matches
     * the label "1.0x". If no label matches, indexOf returns -1 and no row is checked. The index
     * tapped in speed_entries is used to read speed_entryValues, so the two arrays must have the
     * same length and order. The speed is not saved here; saving it is left to the listener.
     */
    public static Dialog speedDialog(final Context context, final CallbackListener.DialogListener dialogListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String []entries = context.getResources().getStringArray(R.array.speed_entries);
        String speedPref = StorageUtil.loadString(context, StorageUtil.PREFS_SPEED, "1.0");

        //Construct an alert dialog
        builder.setTitle("Select Audio Speed")
                .setSingleChoiceItems(entries, Arrays.asList(entries).indexOf(speedPref + "x"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The value array is read on each tap rather than captured with the
                        // labels, so only the label array is loaded when the dialog is built.
                        String[] speedValues = context.getResources().getStringArray(R.array.speed_entryValues);
                        if (dialogListener != null) dialogListener.onCallback(speedValues[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }
    /**
     * Unlike speedDialog, it ignores PREFS_SPEED and always pre-checks the "1.0x" row. The tap
     * handling is the same.
     */
    public static Dialog speedDialogPron(final Context context, final CallbackListener.DialogListener dialogListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String []entries = context.getResources().getStringArray(R.array.speed_entries);
        //Construct an alert dialog
        builder.setTitle("Select Audio Speed")
                .setSingleChoiceItems(entries, Arrays.asList(entries).indexOf("1.0" + "x"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String[] speedValues = context.getResources().getStringArray(R.array.speed_entryValues);
                        if (dialogListener != null) dialogListener.onCallback(speedValues[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * The stored preference is matched against the value array, not the labels. A stored "NORMAL",
     * which is also the default, checks whichever label shares that value's index.
     */
    public static Dialog textSizeDialog(final Context context, final CallbackListener.DialogListener dialogListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String []entries = context.getResources().getStringArray(R.array.web_textSize_entries);
        String []values = context.getResources().getStringArray(R.array.web_textSize_entryValues);
        String pref = StorageUtil.loadString(context, StorageUtil.PREFS_WEB_TEXT_SIZE, "NORMAL");

        //Construct an alert dialog
        builder.setTitle("Select Text Size")
                .setSingleChoiceItems(entries, Arrays.asList(values).indexOf(pref), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // values is captured by the listener as an effectively final local. The
                        // tapped index is valid for it only while both text-size arrays stay
                        // aligned.
                        if (dialogListener != null) dialogListener.onCallback(values[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * The sort type is stored as an int but the values are strings, so it is converted before the
     * lookup. A stored 2 matches the entry "2", and an unset key gives 0 and matches "0".
     */
    public static Dialog sortDialog(final Context context, final CallbackListener.DialogListener dialogListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String []entries = context.getResources().getStringArray(R.array.sort_entries);
        String []values = context.getResources().getStringArray(R.array.sort_entryValues);
        int pref = StorageUtil.loadInt(context, StorageUtil.PREFS_SORT, 0);

        //Construct an alert dialog
        builder.setTitle("Select Sort Type")
                .setSingleChoiceItems(entries, Arrays.asList(values).indexOf(String.valueOf(pref)), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The listener receives the value as a string. Whoever saves it under
                        // PREFS_SORT must store it with storeInt, because the loadInt read above
                        // expects an int.
                        if (dialogListener != null) dialogListener.onCallback(values[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Unlike the other pickers, it takes no listener and saves the choice itself. The pre-checked
     * label is formatted from the stored count: the default 10 looks for "10 Questions".
     */
    public static Dialog quizNumDialog(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String []entries = context.getResources().getStringArray(R.array.quiz_entries);
        int size = StorageUtil.loadInt(context, StorageUtil.PREFS_QUIZ_NUMBER, 10);

        //Construct an alert dialog
        builder.setTitle("Select Number Questions")
                .setSingleChoiceItems(entries, Arrays.asList(entries).indexOf(size + " Questions"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Integer.valueOf throws NumberFormatException if a quiz_entryValues item
                        // is not a plain integer. That error would surface from the click handler.
                        String []values = context.getResources().getStringArray(R.array.quiz_entryValues);
                        StorageUtil.storeInt(context, StorageUtil.PREFS_QUIZ_NUMBER, Integer.valueOf(values[which]));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", (dialogInter, which) -> {
                    dialogInter.cancel();
                });

        return builder.create();
    }

    /**
     * Each tap saves the chosen quiz table at once and leaves the dialog open, so the selection
     * can change several times before a button is pressed. Because saving happens on tap, a tap
     * followed by Cancel still keeps the new table. The default is 99 when nothing is stored.
     */
    public static Dialog quizDialog(final Context context, final CallbackListener.DialogListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String []entries = context.getResources().getStringArray(R.array.quiz_table);
        String []values = context.getResources().getStringArray(R.array.quiz_table_value);
        int table = StorageUtil.loadInt(context, StorageUtil.PREFS_QUIZ_TABLE, 99);

        //Construct an alert dialog
        builder.setTitle("Select Quiz")
                .setSingleChoiceItems(entries, Arrays.asList(values).indexOf(String.valueOf(table)), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        StorageUtil.storeInt(context, StorageUtil.PREFS_QUIZ_TABLE, Integer.valueOf(values[which]));
                    }
                })
                .setPositiveButton("Quiz", (dialogInter, id) -> {
                    // No value is passed; the listener is expected to read PREFS_QUIZ_TABLE, which
                    // the taps above have already written.
                    if (listener != null) listener.onCallback(null);
                })
                .setNegativeButton("Cancel", (dialogInter, id) -> {
                });

        return builder.create();
    }

    /**
     * Both action buttons pass the framework's button constant as text. Again sends "-1"
     * (BUTTON_POSITIVE) and Compare sends "-3" (BUTTON_NEUTRAL), so one listener can tell them
     * apart. Cancel only dismisses and never calls the listener.
     */
    public static AlertDialog resultDialog(final Context context, String title, String message, final CallbackListener.DialogListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle(title);
        builder.setPositiveButton(R.string.again, (dialogInter, which) -> {
            if (listener != null) listener.onCallback(String.valueOf(which));
        });
        builder.setNeutralButton(R.string.compare, (dialogInter, which) -> {
            if (listener != null) listener.onCallback(String.valueOf(which));
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInter, which) -> {
            dialogInter.dismiss();
        });
        return builder.create();
    }
    /**
     * The message is parsed as HTML for display. Copy parses it again and passes the tag-free
     * text, not the raw markup, to MUtil.setClipboard.
     */
    public static AlertDialog meaningDialog(final Context context, String message)
    {
        return new AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(android.R.string.ok, (dialogInter, which) -> {
                    dialogInter.dismiss();
                })
                .setNegativeButton(R.string.copy, (dialogInter, which) -> {
                    MUtil.setClipboard(context, Html.fromHtml(message).toString());
                })
                .create();
    }

    /**
     * This overload shows the message as plain text with a title. It does not parse HTML and has
     * no Copy button.
     */
    public static AlertDialog meaningDialog(final Context context, String title, String message)
    {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialogInter, which) -> {
                    dialogInter.dismiss();
                })
                .create();
    }
    /**
     * Delete calls the listener with null before dismissing. Cancel never calls it, so the
     * listener runs only on confirmation.
     */
    public static AlertDialog deleteDialog(final Context context, String message, final CallbackListener.DialogListener listener)
    {
        return new AlertDialog.Builder(context)
                .setTitle("Confirm delete")
                .setMessage(message)
                .setPositiveButton(R.string.delete, (dialogInter, which) -> {
                    if (listener != null) listener.onCallback(null);
                    dialogInter.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInter, which) -> {
                    dialogInter.cancel();
                })
                .create();
    }

    /**
     * Follows the same confirm pattern as deleteDialog. Only the Sure button reaches the listener,
     * and it passes null.
     */
    public static AlertDialog moveDialog(final Context context, String message, final CallbackListener.DialogListener listener)
    {
        return new AlertDialog.Builder(context)
                .setTitle("Confirm to change")
                .setMessage(message)
                .setPositiveButton(R.string.sure, (dialogInter, which) -> {
                    if (listener != null) listener.onCallback(null);
                    dialogInter.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInter, which) -> {
                    dialogInter.cancel();
                })
                .create();
    }
}
