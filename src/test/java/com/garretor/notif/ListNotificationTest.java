/*
 * Robolectric tests for the list composer and the editors behind its notifications. compose opens
 * MainActivity on the list page, types a title and adds each item with the add button. create sets
 * ongoing and priority in the more-options dialog, records the next notification id, presses
 * create and returns the notification posted under that id. The tests check the inbox lines,
 * summary and stored row, and the add button's enabling. They also check in-place item editing and
 * removal, EditNewList's reorder, remove, rename, save and delete, and the read-only
 * EditInboxNotification screen.
 */
package com.garretor.notif;

import static com.garretor.notif.Ui.confirm;
import static com.garretor.notif.Ui.dialog;
import static com.garretor.notif.Ui.idle;
import static com.garretor.notif.Ui.shows;
import static org.junit.Assert.assertArrayEquals;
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
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private MainActivity activity;
    private ListView list;

    /**
     * Page 2 is the list composer, and its android.R.id.list is looked up only after the pager
     * moves there.
     */
    private void compose(String title, String... items) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        list = (ListView) activity.findViewById(android.R.id.list);
        ((EditText) activity.findViewById(R.id.newListTitle)).setText(title);
        for (String item : items) {
            ((EditText) activity.findViewById(R.id.editTextItem)).setText(item);
            activity.findViewById(R.id.addListItem).performClick();
        }
        idle();
    }

    /**
     * priority is a position in R.array.priorities. The id is read before the click because
     * posting advances the counter.
     */
    private Notification create(boolean ongoing, int priority) {
        activity.findViewById(R.id.imageButtonMoreOptions).performClick();
        idle();
        ((CheckBox) dialog().findViewById(R.id.checkBoxNewListOngoing)).setChecked(ongoing);
        ((Spinner) dialog().findViewById(R.id.priorityNewListSpinner)).setSelection(priority);
        confirm();
        int id = context.getSharedPreferences("MyPrefsFile", 0).getInt("notifID", 1);
        activity.findViewById(R.id.createListNotif).performClick();
        return shadowOf(manager).getNotification(id);
    }

    /**
     * Asserts that the row exists, so a missing id fails here instead of returning an empty
     * cursor. The columns come back as name, title, content, ongoing.
     */
    private Cursor row(long id) {
        Cursor c = new DbHelper(context).getReadableDatabase().rawQuery(
                "SELECT name, title, content, ongoing FROM comments_table WHERE _id = ?",
                new String[] { String.valueOf(id) });
        assertTrue(c.moveToFirst());
        return c;
    }

    /**
     * Converts the inbox lines to plain strings so assertArrayEquals compares text rather than
     * CharSequence objects.
     */
    private static String[] lines(Notification n) {
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] texts = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            texts[i] = lines[i].toString();
        }
        return texts;
    }

    @Test
    public void createPostsAnInboxNotificationAndStoresAListRow() {
        compose("Groceries", "milk", "eggs", "bread");
        Notification n = create(true, 1);
        assertArrayEquals(new String[] { "milk", "eggs", "bread" }, lines(n));
        assertEquals("Groceries", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Cursor c = row(1);
        assertEquals("list", c.getString(0));
        assertEquals("Groceries", c.getString(1));
        // The items are stored joined by ", ", while the notification keeps them as separate
        // lines.
        assertEquals("milk, eggs, bread", c.getString(2));
        assertEquals("true", c.getString(3));
    }

    @Test
    public void itemsPastSevenAreSummed() {
        compose("Nine", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        // With seven lines shown, nine items leave 9 - 7 = 2 for the summary.
        assertEquals("+ 2 more", create(false, 0).extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void anEmptyItemFieldKeepsAddDisabled() {
        compose("Empty");
        EditText item = (EditText) activity.findViewById(R.id.editTextItem);
        assertFalse(activity.findViewById(R.id.addListItem).isEnabled());
        // Typing and then clearing checks that the button becomes disabled again, not only that it
        // starts disabled.
        item.setText("x");
        item.setText("");
        assertFalse(activity.findViewById(R.id.addListItem).isEnabled());
    }

    @Test
    public void tappingAnItemEditsItInPlaceAndLongPressRemovesIt() {
        compose("Groceries", "milk", "eggs", "bread");
        // Tapping position 1 opens an edit dialog for "eggs", and the dialog's content view is the
        // EditText.
        list.performItemClick(list.getChildAt(1), 1, 1);
        EditText input = (EditText) shadowOf(dialog()).getView();
        input.setText("6 eggs");
        confirm();
        assertEquals("6 eggs", ((TextView) list.getChildAt(1)).getText().toString());

        long t = SystemClock.uptimeMillis();
        float y = list.getChildAt(0).getHeight() / 2f;
        // A down and a later up on the first row, with waits between them, form a long press that
        // asks to remove "milk".
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        idle();
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        idle();
        assertEquals("Remove milk?", shadowOf(dialog()).getMessage());
        confirm();
        // After the removal, the edited "6 eggs" moves to position 0, which shows the edit was
        // kept.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("6 eggs", list.getAdapter().getItem(0));
    }

    @Test
    public void theListEditorReordersRemovesRenamesSavesAndDeletes() {
        compose("Groceries", "milk", "eggs", "bread");
        Notification n = create(true, 0);
        // A copy of the content intent opens the editor just as tapping the notification would.
        Intent open = new Intent(shadowOf(n.contentIntent).getSavedIntent());
        EditNewList edit = Robolectric.buildActivity(EditNewList.class, open).setup().get();
        DragSortListView dslv = (DragSortListView) edit.findViewById(android.R.id.list);
        // The listeners are pulled from the DragSortListView by reflection and called directly.
        // drop(2, 0) gives bread, milk, eggs, and remove(1) drops milk, leaving bread, eggs.
        assertEquals(3, dslv.getAdapter().getCount());
        ((DragSortListView.DropListener) ReflectionHelpers.getField(dslv, "mDropListener")).drop(2, 0);
        ((DragSortListView.RemoveListener) ReflectionHelpers.getField(dslv, "mRemoveListener")).remove(1);

        Crouton.cancelAllCroutons();
        // The add menu item in this editor is expected to show the list_add_free message instead
        // of adding an item.
        shadowOf(edit).clickMenuItem(R.id.menu_list_add);
        idle();
        assertTrue(shows(edit.getWindow().getDecorView(), context.getString(R.string.list_add_free)));

        shadowOf(edit).clickMenuItem(R.id.menu_list_title);
        ((EditText) shadowOf(dialog()).getView()).setText("Shop");
        confirm();
        // Android replaces the extras of the matching PendingIntent that save asks for; Robolectric
        // merges them, so the old one goes first and the reopened list holds only what save put.
        n.contentIntent.cancel();
        // Save reposts under the original notification id 1 with the edited items and the title
        // "Shop". It stores the edited list as a new row, _id 2.
        shadowOf(edit).clickMenuItem(R.id.menu_list_save);
        Notification saved = shadowOf(manager).getNotification(1);
        assertArrayEquals(new String[] { "bread", "eggs" }, lines(saved));
        assertEquals("Shop", saved.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("bread, eggs", row(2).getString(2));

        // The saved notification's intent reopens the editor on the edited list.
        EditNewList again = Robolectric.buildActivity(EditNewList.class, shadowOf(saved.contentIntent).getSavedIntent()).setup().get();
        // Back asks for confirmation with exit_message instead of closing at once.
        again.onBackPressed();
        assertEquals(context.getString(R.string.exit_message), shadowOf(dialog()).getMessage());
        shadowOf(again).clickMenuItem(R.id.menu_list_delete);
        confirm();
        assertNull(shadowOf(manager).getNotification(1));
        // Delete cancels notification 1 and marks row 1, the original list, as not ongoing.
        assertEquals("false", row(1).getString(3));
    }

    @Test
    public void theInboxEditorShowsTheLinesAndDeleteCancelsItsNotification() {
        // An empty notification posted as id 5 gives delete something to cancel; the editor gets
        // that id through the "id" extra.
        Notification posted = new Notification();
        manager.notify(5, posted);
        // Three lines, a summary and a reduced content, each expected in its own field below.
        Intent intent = new Intent(context, EditInboxNotification.class).putExtra("title", "Week")
                .putExtra("list_1", "Mon").putExtra("list_2", "Tue").putExtra("list_3", "Wed")
                .putExtra("summary", "+ 4 more").putExtra("reduced_content", "Mon, Tue").putExtra("id", 5);
        EditInboxNotification edit = Robolectric.buildActivity(EditInboxNotification.class, intent).setup().get();
        int[] ids = { R.id.edit_inbox_title, R.id.edit_list_1, R.id.edit_list_2, R.id.edit_list_3,
                R.id.edit_list_summary, R.id.edit_list_reduced_content };
        String[] texts = { "Week", "Mon", "Tue", "Wed", "+ 4 more", "Mon, Tue" };
        for (int i = 0; i < ids.length; i++) {
            EditText field = (EditText) edit.findViewById(ids[i]);
            assertEquals(texts[i], field.getText().toString());
            // Every field shows its value but is disabled, so this screen only displays and
            // deletes.
            assertFalse(field.isEnabled());
        }
        edit.findViewById(R.id.editDefaultDelete).performClick();
        confirm();
        assertNull(shadowOf(manager).getNotification(5));
    }
}
