/*
 * Robolectric tests for the History screen and the rows behind it. The history helper creates rows
 * through the real composers and marks every row not ongoing directly in comments_table. It then
 * cancels all notifications and opens History, keeping the controller so a test can recreate it.
 * The tests check row order and content, re-posting on a tap, and swipe deletion with undo
 * surviving recreation. They also check that ongoing rows are posted again after boot and that
 * onUpgrade keeps the table.
 */
package com.garretor.notif;

import static com.garretor.notif.Ui.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Uses the same DbHelper as the app, so direct reads and writes see the rows the screens
     * store.
     */
    private final SQLiteDatabase db = new DbHelper(context).getWritableDatabase();

    /**
     * Fills the text composer and presses create, which posts one notification and stores one text
     * row.
     */
    private void composeText(MainActivity main, String title, String content) {
        ((EditText) main.findViewById(R.id.autoCompleteDefaultTitle)).setText(title);
        ((EditText) main.findViewById(R.id.editTextDefaultContent)).setText(content);
        main.findViewById(R.id.newCreateDefaultNotif).performClick();
    }

    /** Rows 1 and 3 are text rows, row 2 a list, all stored through the composers. */
    private ActivityController<History> history;

    /**
     * The rows are created oldest first: "Call mum", then the two-item "Groceries" list, then
     * "Dentist". With ongoing reset and nothing posted, any notification a test finds afterwards
     * came from its own tap or boot.
     */
    private ListView history() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        composeText(main, "Call mum", "Sunday");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        ((EditText) main.findViewById(R.id.newListTitle)).setText("Groceries");
        for (String item : new String[] { "milk", "eggs" }) {
            ((EditText) main.findViewById(R.id.editTextItem)).setText(item);
            main.findViewById(R.id.addListItem).performClick();
        }
        main.findViewById(R.id.createListNotif).performClick();
        composeText(main, "Dentist", "9 o'clock");
        ContentValues notOngoing = new ContentValues();
        notOngoing.put("ongoing", "false");
        // A null where clause updates every row, so all three end up with ongoing set to "false".
        db.update("comments_table", notOngoing, null, null);
        manager.cancelAll();
        // setup runs create through resume. The controller is kept so the undo test can recreate
        // the activity.
        history = Robolectric.buildActivity(History.class).setup();
        idle();
        return history.get().getListView();
    }

    /**
     * The position is a child index, which equals the adapter position only while the list is
     * scrolled to the top.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private String ongoing(int id) {
        Cursor c = db.rawQuery("SELECT ongoing FROM comments_table WHERE _id = ?", new String[] { String.valueOf(id) });
        // Returns "no row" when the id is gone, which the swipe test uses to detect a deletion.
        return c.moveToFirst() ? c.getString(0) : "no row";
    }

    /**
     * Sends a down 10 px into the first row, four evenly spaced moves and an up at distance. With
     * distance 60, each move adds 15 px.
     */
    private static void drag(ListView list, float distance) {
        long t = SystemClock.uptimeMillis();
        // y is the middle of the first visible row, so the gesture always targets position 0, the
        // newest row.
        float y = list.getChildAt(0).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 10 + distance * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10 + distance, y, 0));
        idle();
    }

    @Test
    public void historyListsTheRowsNewestFirstWithTitleContentAndIcon() {
        ListView list = history();
        // Newest first: "Dentist", stored last, is at position 0 and "Call mum" is at position 2.
        // The list row's content is its items joined by ", ".
        assertEquals(3, list.getCount());
        assertEquals("Dentist", text(list, 0, R.id.new_list_row_title));
        assertEquals("9 o'clock", text(list, 0, R.id.new_list_row_content));
        assertEquals("Groceries", text(list, 1, R.id.new_list_row_title));
        assertEquals("milk, eggs", text(list, 1, R.id.new_list_row_content));
        assertEquals("Call mum", text(list, 2, R.id.new_list_row_title));
        ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.new_list_row_icon);
        // getCreatedFromResId confirms that the list row shows the list icon resource.
        assertEquals(R.drawable.ic_action_list, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingARowPostsItAgainAndMarksItOngoing() {
        ListView list = history();
        // The next id the app will post under, read from the preferences file that holds the
        // posting counter.
        int next = context.getSharedPreferences("MyPrefsFile", 0).getInt("notifID", 1);
        // Position 2 is the oldest row, the text "Call mum" with _id 1.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Notification text = shadowOf(manager).getNotification(next);
        assertEquals("Call mum", text.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sunday", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // ongoing is stored as the string "true", not as a number.
        assertEquals("true", ongoing(1));

        // The list row comes back as an inbox notification whose lines match the stored items.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        CharSequence[] lines = shadowOf(manager).getNotification(next + 1).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertArrayEquals(new CharSequence[] { "milk", "eggs" }, lines);
        assertEquals("true", ongoing(2));
    }

    @Test
    public void aSwipePastHalfARowDeletesItAndUndoPutsItBack() {
        ListView list = history();
        View undoBar = list.getRootView().findViewById(R.id.undobar);
        // A 60 px drag passes the touch slop but stays under half the row width and is too slow
        // for a fling. The row snaps back and stays stored.
        drag(list, 60);
        assertEquals(3, list.getCount());
        assertEquals("false", ongoing(3));

        // 60 percent of the width is past the half-width threshold, so the newest row, _id 3, is
        // deleted from the table.
        drag(list, list.getWidth() * 0.6f);
        assertEquals(2, list.getCount());
        assertEquals("no row", ongoing(3));
        assertTrue(undoBar.isShown());
        assertEquals(context.getString(R.string.undo_message),
                ((TextView) undoBar.findViewById(R.id.undobar_message)).getText().toString());

        // recreate goes through state saving and restoring, so the bar's message must survive it.
        // The list and the bar are fetched again from the new activity.
        history.recreate();
        list = history.get().getListView();
        undoBar = history.get().findViewById(R.id.undobar);
        assertEquals(context.getString(R.string.undo_message),
                ((TextView) undoBar.findViewById(R.id.undobar_message)).getText().toString());
        // Undo puts the row back under the same _id, and it returns at the top.
        undoBar.findViewById(R.id.undobar_button).performClick();
        idle();
        assertEquals(3, list.getCount());
        assertEquals(3, list.getItemIdAtPosition(0));
        assertEquals(View.GONE, undoBar.getVisibility());
    }

    /**
     * Inserts a row directly, with the same columns the composers write, without going through the
     * UI.
     */
    private void store(String type, String title, String content, String ongoing) {
        ContentValues cv = new ContentValues();
        cv.put("name", type);
        cv.put("title", title);
        cv.put("content", content);
        cv.put("icon", String.valueOf(R.drawable.ic_action_pin));
        cv.put("ongoing", ongoing);
        db.insert("comments_table", null, cv);
    }

    @Test
    public void afterBootTheOngoingRowsArePostedAgain() {
        store("text", "Call mum", "Sunday", "true");
        store("list", "Groceries", "milk, eggs", "true");
        store("text", "Done", "already", "false");
        // Only the two rows whose ongoing is "true" are posted again; the "false" row stays
        // unposted.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        List<String> titles = new ArrayList<>();
        for (Notification n : posted) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.contains("Call mum") && titles.contains("Groceries"));

        // The test expects each re-posted row under its own _id, so 1 for the text row and 2 for
        // the list row.
        Notification text = shadowOf(manager).getNotification(1);
        Notification list = shadowOf(manager).getNotification(2);
        Intent openText = shadowOf(text.contentIntent).getSavedIntent();
        Intent openList = shadowOf(list.contentIntent).getSavedIntent();
        assertEquals(EditNotification.class.getName(), openText.getComponent().getClassName());
        // prevCid carries the row id to the editors, and the two setup calls check that each
        // editor opens from its intent.
        assertEquals(1, openText.getIntExtra("prevCid", 0));
        assertEquals(EditNewList.class.getName(), openList.getComponent().getClassName());
        assertEquals(2, openList.getIntExtra("prevCid", 0));
        Robolectric.buildActivity(EditNotification.class, openText).setup();
        Robolectric.buildActivity(EditNewList.class, openList).setup();
    }

    @Test
    public void anUpgradeLeavesTheTableInPlace() {
        // After an upgrade from 1 to 2, comments_table must still accept inserts, and the first
        // row still lands as _id 1.
        new DbHelper(context).onUpgrade(db, 1, 2);
        store("text", "Call mum", "Sunday", "true");
        assertEquals("true", ongoing(1));
    }
}
