/*
 * Helpers that act like a person on the screen. idle runs the main looper's queued work. dialog
 * returns the most recently shown alert dialog, and confirm clicks that dialog's positive button
 * and then idles. shows searches a view tree depth first for a TextView with exactly the given
 * text.
 */
package com.garretor.notif;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a person does on the screens: let posted work run, confirm the open dialog, look for a text. */
final class Ui {

    private Ui() {
    }

    static void idle() {
        // idleFor also moves the clock ahead by 500 ms, so tasks posted with a delay up to that
        // long run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A TextView that matches but is hidden gives false only for itself. The search goes on
     * through its siblings, and only a shown match returns true.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
