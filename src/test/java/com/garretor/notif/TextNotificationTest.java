/*
 * Robolectric tests for MainActivity's text page and the EditNotification screen. createBuyMilk
 * builds a fresh activity and chooses an icon from the dialog grid. It then fills in the title and
 * content, sets a priority, ticks ongoing, clicks Create and returns the notification posted under
 * id 1. row reads one stored row back from the comments_table in DbHelper's database. Together the
 * tests check the posted notification, the stored row, the cleared form, when Create is enabled,
 * deleting through the editor, and what a dismissal records.
 */
package com.garretor.notif;

import static com.garretor.notif.Ui.confirm;
import static com.garretor.notif.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * This field is set by createBuyMilk, or by the test itself, so that tests can inspect the
     * form afterwards.
     */
    private MainActivity activity;

    private Notification createBuyMilk() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.imageButtonChooseIcon).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        GridView grid = (GridView) dialog.getDialog().findViewById(R.id.gridview);
        // This clicks grid position 1 with id 1 and no view. The test expects that choice to give
        // ic_action_anchor.
        grid.performItemClick(null, 1, 1);
        idle();
        ((EditText) activity.findViewById(R.id.autoCompleteDefaultTitle)).setText("Buy milk");
        ((EditText) activity.findViewById(R.id.editTextDefaultContent)).setText("2 litres");
        ((Spinner) activity.findViewById(R.id.prioritySpinner)).setSelection(1);
        // A single click must leave the box checked, because the ongoing flag and the stored
        // "true" are asserted later.
        activity.findViewById(R.id.checkBoxOngoing).performClick();
        idle();
        activity.findViewById(R.id.newCreateDefaultNotif).performClick();
        // The id is 1 because no notifID is stored yet, so the activity uses the default.
        return shadowOf(manager).getNotification(1);
    }

    private Cursor row(long id) {
        Cursor c = new DbHelper(context).getReadableDatabase().rawQuery(
                "SELECT name, title, content, icon, ongoing FROM comments_table WHERE _id = ?",
                new String[] { String.valueOf(id) });
        // moveToFirst returns false when no row has that _id, and the test fails here rather than
        // with a later cursor error.
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void createPostsTheNotificationStoresTheRowAndClearsTheFields() {
        Notification n = createBuyMilk();

        assertEquals("Buy milk", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 litres", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_action_anchor, n.getSmallIcon().getResId());
        // Spinner position 1 on this page maps to PRIORITY_MAX.
        assertEquals(Notification.PRIORITY_MAX, n.priority);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // One post moves the stored next id from the default 1 to 2.
        assertEquals(2, context.getSharedPreferences("MyPrefsFile", 0).getInt("notifID", 1));

        Cursor c = row(1);
        assertEquals("text", c.getString(0));
        assertEquals("Buy milk", c.getString(1));
        assertEquals("2 litres", c.getString(2));
        // The icon is stored as the decimal text of its resource id, and ongoing as the text
        // "true" or "false".
        assertEquals(String.valueOf(R.drawable.ic_action_anchor), c.getString(3));
        assertEquals("true", c.getString(4));

        assertEquals("", ((EditText) activity.findViewById(R.id.autoCompleteDefaultTitle)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextDefaultContent)).getText().toString());
        // Once the fields are cleared, Create is disabled again, just as for an empty form.
        assertFalse(activity.findViewById(R.id.newCreateDefaultNotif).isEnabled());
    }

    @Test
    public void emptyFieldsKeepCreateDisabled() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button create = (Button) activity.findViewById(R.id.newCreateDefaultNotif);
        EditText title = (EditText) activity.findViewById(R.id.autoCompleteDefaultTitle);
        assertFalse(create.isEnabled());
        // No idle runs between setText and the checks, so the button's state must follow the
        // title's text right away, not in posted work.
        title.setText("x");
        assertTrue(create.isEnabled());
        title.setText("");
        assertFalse(create.isEnabled());
    }

    @Test
    public void openingTheFirstNotificationShowsItAndDeleteCancelsItAndMarksItsRow() throws Exception {
        Notification n = createBuyMilk();
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EditNotification.class.getName(), open.getComponent().getClassName());

        EditNotification edit = Robolectric.buildActivity(EditNotification.class, open).setup().get();
        EditText title = (EditText) edit.findViewById(R.id.edit_notif_title);
        EditText content = (EditText) edit.findViewById(R.id.edit_notif_content);
        assertEquals("Buy milk", title.getText().toString());
        assertEquals("2 litres", content.getText().toString());
        // The editor shows the stored title and content read-only.
        assertFalse(title.isEnabled() || content.isEnabled());

        edit.findViewById(R.id.editDefaultDelete).performClick();
        confirm();

        assertNull(shadowOf(manager).getNotification(1));
        // Delete keeps the row and changes its ongoing column to "false".
        assertEquals("false", row(1).getString(4));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void dismissingTheNotificationMarksItsRowNotOngoing() throws Exception {
        Notification n = createBuyMilk();
        // Sending the deleteIntent acts as if the user dismissed the notification.
        // PendingIntent.send can throw a CanceledException, and idle lets the resulting work run.
        n.deleteIntent.send();
        idle();
        assertEquals("false", row(1).getString(4));
    }
}
