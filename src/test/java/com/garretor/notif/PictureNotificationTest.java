/*
 * Robolectric tests for MainActivity's picture page: taking a picture from a gallery or the
 * camera, posting a big-picture notification, and opening that notification in
 * EditBigPictureNotification to delete or cancel it. The nested Gallery provider stands in for the
 * media store. pickPicture writes a real PNG file, points Gallery at it and hands a content Uri
 * back as the picker's result. answer clicks a button, finds the activity-for-result that the
 * click started, returns RESULT_OK with the given data and then idles the main looper. create
 * reads the next notification id before it clicks Create, so it can fetch whatever gets posted
 * under that id.
 */
package com.garretor.notif;

import static com.garretor.notif.Ui.confirm;
import static com.garretor.notif.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PictureNotificationTest {

    /** Stands in for the device's gallery: answers a picked Uri's DATA column with a file. */
    public static class Gallery extends ContentProvider {
        /**
         * This field is static because Robolectric creates the provider instance itself. The test
         * can only pass it the file through the class, and must set it before
         * setupContentProvider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor ignores the Uri, projection, selection and order. Every query gets one
            // row whose single DATA column holds the current path.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ImageView picture = (ImageView) activity.findViewById(R.id.imageViewBigPicture);

    /**
     * The click must start an activity for result. Otherwise started is null and the next line
     * fails with a NullPointerException. idle lets the result handling's posted work finish before
     * the caller inspects the view.
     */
    private void answer(int button, Intent data) {
        activity.findViewById(button).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    private void pickPicture(int width, int height) throws Exception {
        // A real file is needed because the activity is expected to decode the picture from the
        // path in the DATA column. PNG ignores the quality value of 100.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The Uri only has to name the gallery authority. Gallery answers any path under it with
        // the same file.
        answer(R.id.picture_from_source, new Intent().setData(Uri.parse("content://gallery/images/1")));
    }

    private Notification create(String title, String text, int priority) {
        // The id is read before the click because posting a notification advances the stored
        // counter. It defaults to 1 on a fresh run.
        int id = context.getSharedPreferences("MyPrefsFile", 0).getInt("notifID", 1);
        ((EditText) activity.findViewById(R.id.autoCompleteBigPictureDefaultTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.editTextBigPictureDefaultContent)).setText(text);
        ((Spinner) activity.findViewById(R.id.prioritySpinnerBigPic)).setSelection(priority);
        // This lets posted work, such as the spinner's selection callback, run before Create is
        // clicked, so the notification carries the new priority.
        idle();
        activity.findViewById(R.id.newCreateBigPicNotif).performClick();
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void aPickedPictureIsScaledKeepingItsAspectRatioAndACameraPictureIsShownAsItIs() throws Exception {
        pickPicture(800, 600);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // An 800x600 picture is scaled to a width of 500 and keeps its 4:3 ratio, so the height is
        // 600 * 500 / 800 = 375.
        assertEquals(500, shown.getWidth());
        assertEquals(375, shown.getHeight());

        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        answer(R.id.picture_from_camera, new Intent().putExtra("data", photo));
        // The bitmap from the camera's "data" extra is shown as the very same instance, with no
        // scaling or copying.
        assertSame(photo, ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void createPostsABigPictureNotification() throws Exception {
        pickPicture(800, 600);
        Notification n = create("Holiday", "Beach", 2);
        assertEquals("Holiday", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Beach", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Spinner position 2 on this page maps to PRIORITY_MIN.
        assertEquals(Notification.PRIORITY_MIN, n.priority);
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void theSecondNotificationOpensWithItsOwnIdAndDeleteCancelsOnlyIt() {
        // No picture is picked here, so creating a notification must still work without one. The
        // two calls post under ids 1 and 2.
        Notification first = create("One", "1", 0);
        Notification second = create("Two", "2", 0);
        Intent open = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(EditBigPictureNotification.class.getName(), open.getComponent().getClassName());
        // The "id" extra tells the editor which notification it controls. Here it must be 2, not
        // the first id.
        assertEquals(2, open.getIntExtra("id", 0));

        EditBigPictureNotification edit = Robolectric.buildActivity(EditBigPictureNotification.class, open).setup().get();
        edit.findViewById(R.id.editDefaultDelete).performClick();
        confirm();
        // Deleting through the second notification's editor must leave the first one posted as the
        // same object.
        assertSame(first, shadowOf(manager).getNotification(1));
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void cancelClosesTheEditorAndLeavesTheNotification() {
        Notification n = create("One", "1", 0);
        EditBigPictureNotification edit = Robolectric.buildActivity(EditBigPictureNotification.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        edit.findViewById(R.id.editDefaultCancel).performClick();
        // Cancel finishes the editor without touching the posted notification.
        assertTrue(edit.isFinishing());
        assertSame(n, shadowOf(manager).getNotification(1));
    }
}
