/*
 * Provides a form for composing a big-picture notification with a title, content text, priority,
 * an ongoing flag, a small icon, and a picture taken by the camera or picked from the gallery. On
 * every onCreateView the layout is inflated twice, once plain and once through a DarkTheme
 * wrapper, and the "theme" preference decides which copy is wired and returned. The create button
 * turns the form into a Notification.BigPictureStyle, passes it to MainActivity.sendNotification,
 * and clears the form. The static fields item, iconID and chooseIcon are shared with the spinner
 * listener and with the static dialogFinish hook. onCreate must run before onCreateView because
 * the views need mContext.
 */
package com.garretor.notif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

@SuppressLint("NewApi")
public class BigPictureFragment extends BaseFragment {

	/**
	 * Set in onCreate by casting the host activity, so hosting this fragment in anything other
	 * than MainActivity throws ClassCastException.
	 */
	private MainActivity mContext;
	private EditText editTextBigPictureDefaultContent;
	/**
	 * This request code and TAKE_PHOTO are passed to startActivityForResult and matched in
	 * onActivityResult; they only need to differ from each other.
	 */
	private static final int SELECT_PICTURE = 69;
	private static final String CAPTURE_TITLE = "Notif.jpg";
	private static final int TAKE_PHOTO = 7;
	/**
	 * It is static so the static dialogFinish can update it, and it points at the button from the
	 * most recent onCreateView.
	 */
	private static ImageButton chooseIcon;
	private ImageButton buttonTakePhoto, buttonChoosePhoto;
	private ImageView imageView;
	private Uri selectedImageUri;
	private String selectedImagePath;
	ImageView icon;
	Spinner prioritySpinner;
	private CheckBox isOngoing;
	/**
	 * Holds the label of the selected priority row; the spinner listener writes it and
	 * getBigPictureStyle reads it, and as a static it is shared across instances.
	 */
	static String item;
	/**
	 * Holds the drawable id of the chosen small icon; while it is null, getBigPictureStyle falls
	 * back to ic_action_picture.
	 */
	static Integer iconID;
	AutoCompleteTextView autoCompleteBigPictureDefaultTitle;
	Button create;
	String theme;
	public static final String EXTRA_IMAGE_PATH = "extraImagePath";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_picture, container, false);		
		final SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		theme = mySharedPreferences.getString("theme", "light");
		// The second inflation goes through a DarkTheme wrapper so its widgets take dark styling;
		// both copies are built every time, but only the one that matches the theme gets
		// listeners.
		ContextThemeWrapper newContext = new ContextThemeWrapper(
				getActivity(), R.style.DarkTheme);
		LayoutInflater newInflater = (LayoutInflater) newContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View darkView = newInflater.inflate(
				R.layout.fragment_picture, container, false);

		// Click handler for the create button: it builds and sends the notification, then resets
		// the form.
		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				Notification notif = null;
				Notification.Builder builder = new Notification.Builder(
						mContext);

				switch (v.getId()) {

				case R.id.newCreateBigPicNotif:
					notif = getBigPictureStyle(builder);
					break;

				}

				if (isOngoing.isChecked()) {
					// Marks the notification as ongoing, which keeps it from being swiped away.
					notif.flags = Notification.FLAG_ONGOING_EVENT;
				}

				mContext.sendNotification(notif);

				// When close_app_pref is on, the whole activity finishes after sending; the form
				// reset below still runs.
				boolean closeOrNot = mySharedPreferences.getBoolean(
						"close_app_pref", false);
				if (closeOrNot)
					mContext.finish();

				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the content field's window token; any view in the same
				// window would work the same way.
				imm.hideSoftInputFromWindow(
						editTextBigPictureDefaultContent.getWindowToken(), 0);
				// Setting the text to empty fires the watcher, which disables create and puts back
				// the placeholder icon.
				autoCompleteBigPictureDefaultTitle.setText("");
				editTextBigPictureDefaultContent.setText("");
				isOngoing.setChecked(false);

			}

		};

		// In the light branch, light icons are also set on the photo buttons; the dark branch
		// keeps the images defined in the layout.
		if (theme.equals("light")) {
			prioritySpinner = (Spinner) v
					.findViewById(R.id.prioritySpinnerBigPic);
			isOngoing = (CheckBox) v.findViewById(R.id.checkBoxOngoing3);
			autoCompleteBigPictureDefaultTitle = (AutoCompleteTextView) v
					.findViewById(R.id.autoCompleteBigPictureDefaultTitle);
			editTextBigPictureDefaultContent = (EditText) v
					.findViewById(R.id.editTextBigPictureDefaultContent);
			create = (Button) v.findViewById(R.id.newCreateBigPicNotif);
			buttonTakePhoto = (ImageButton) v
					.findViewById(R.id.picture_from_camera);
			buttonTakePhoto.setImageResource(R.drawable.ic_action_camera_light);
			buttonChoosePhoto = (ImageButton) v
					.findViewById(R.id.picture_from_source);
			buttonChoosePhoto.setImageResource(R.drawable.ic_action_picture_light);
			chooseIcon = (ImageButton) v
					.findViewById(R.id.imageButtonChooseIconBigPicture);
			imageView = (ImageView) v.findViewById(R.id.imageViewBigPicture);
			icon = (ImageView) v
					.findViewById(R.id.imageViewPictureIcon);
			// This placeholder is swapped for R.drawable.color by the watcher once a field has
			// text.
			icon.setImageResource(R.drawable.dark);
		} else if (theme.equals("dark")) {
			prioritySpinner = (Spinner) darkView
					.findViewById(R.id.prioritySpinnerBigPic);
			isOngoing = (CheckBox) darkView.findViewById(R.id.checkBoxOngoing3);
			editTextBigPictureDefaultContent = (EditText) darkView
					.findViewById(R.id.editTextBigPictureDefaultContent);
			autoCompleteBigPictureDefaultTitle = (AutoCompleteTextView) darkView
					.findViewById(R.id.autoCompleteBigPictureDefaultTitle);
			create = (Button) darkView
					.findViewById(R.id.newCreateBigPicNotif);
			buttonTakePhoto = (ImageButton) darkView
					.findViewById(R.id.picture_from_camera);
			buttonChoosePhoto = (ImageButton) darkView
					.findViewById(R.id.picture_from_source);
			chooseIcon = (ImageButton) darkView
					.findViewById(R.id.imageButtonChooseIconBigPicture);
			imageView = (ImageView) darkView
					.findViewById(R.id.imageViewBigPicture);
			icon = (ImageView) darkView
					.findViewById(R.id.imageViewPictureIcon);
			icon.setImageResource(R.drawable.light);

		}

		// One watcher serves both fields and checks only the field that just changed: typing "Hi"
		// as the title and then clearing the content field disables create.
		autoCompleteBigPictureDefaultTitle.addTextChangedListener(watcher);
		editTextBigPictureDefaultContent.addTextChangedListener(watcher);
        // LightingColorFilter with an add value of 0 multiplies each channel by the resource
        // color, tinting the button; the tint is applied only in the light theme.
        ColorFilter colorFilter = new LightingColorFilter(getResources().getColor(R.color.holo_light_icon), 0);
        if (theme.equals("light")) {
        	chooseIcon.setColorFilter(colorFilter);
        }

		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(mContext, R.array.priorities,
						android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(spinnerAdapter);
		prioritySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Stores the label text rather than the position, so getBigPictureStyle
						// compares strings.
						item = parent.getItemAtPosition(pos).toString();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		// Ticks the ongoing box each time the view is created; the create handler unticks it again
		// after every send.
		if (mySharedPreferences.getBoolean("pref_always_checked", false)) {
			isOngoing.setChecked(true);
		}

		String[] autoCompleteTitles = getResources().getStringArray(
				R.array.default_titles);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, autoCompleteTitles);
		// Suggestions come from the default_titles array resource.
		autoCompleteBigPictureDefaultTitle.setAdapter(adapter);
		
		//Increase touch area
		final View choosePhotoParent = (View) buttonChoosePhoto.getParent();
	    final View takePhotoParent = (View) buttonTakePhoto.getParent();
	    choosePhotoParent.post( new Runnable() {
	        // Post in the parent's message queue to make sure the parent
	        // lays out its children before we call getHitRect()
	        public void run() {
	            final Rect r = new Rect();
	            final Rect s = new Rect();
	            buttonChoosePhoto.getHitRect(r);
	            buttonTakePhoto.getHitRect(s);
	            // Widens each button's hit rectangle 480 pixels to the right. A view holds only
	            // one TouchDelegate, so this relies on the two buttons having different parents.
	            r.right += 480;
	            s.right += 480;
	            choosePhotoParent.setTouchDelegate( new TouchDelegate( r, buttonChoosePhoto ) );
	            takePhotoParent.setTouchDelegate( new TouchDelegate( s, buttonTakePhoto ) );
	        }
	    });

		buttonTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without EXTRA_OUTPUT, the camera returns only a small thumbnail Bitmap in the
				// "data" extra, which onActivityResult reads.
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(camera, TAKE_PHOTO);

			}

		});

		buttonChoosePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker returns a content Uri, which onActivityResult turns into a file path
				// through getPath.
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_PICTURE);

			}

		});

		create.setOnClickListener(listener);

		chooseIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showDialog(2);

			}
		});
		
		// In the dark theme the icon button gets a different image; in the light theme it keeps
		// the layout's image with the tint applied above.
		if (!theme.equals("light"))
		chooseIcon.setImageResource(R.drawable.ic_action_tiles_small);
	
		return (theme.equals("light") ? v : darkView);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// For example, typing one character makes the length 1, which shows the colored icon
			// and enables create; deleting it makes the length 0, which reverses both.
			if (s.length() > 0) {
				icon.setImageResource(R.drawable.color);
				create.setEnabled(true);
			}

			else {

				// Shows the theme's placeholder icon again, the same one onCreateView set.
				if (theme.equals("light"))
					icon.setImageResource(R.drawable.dark);
				else if (theme.equals("dark"))
					icon.setImageResource(R.drawable.light);

				create.setEnabled(false);

			}

		}

	};

	void showDialog(int mNum) {
		// mStackLevel is a local that starts at 0 on every call, so newInstance always receives 1
		// as its first argument.
		int mStackLevel = 0;
		mStackLevel++;

		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Any fragment tagged "dialog" is removed in the same transaction that shows the new one,
		// so only one dialog is open at a time.
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// The back-stack entry lets Back pop this transaction.
		ft.addToBackStack(null);

		// Create and show the dialog.
		IconDialogFragment.newInstance(mStackLevel, mNum).show(ft, "dialog");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before onCreateView, so mContext is ready for the preference and adapter calls
		// there.
		mContext = ((MainActivity) getActivity());

	}

	/**
	 * Records the chosen drawable id and shows it on the current chooseIcon; the next notification
	 * uses it as both the small icon and the expanded large icon.
	 */
	public static void dialogFinish(int ID) {
		iconID = ID;
		chooseIcon.setImageResource(iconID);

	}

	private Notification getBigPictureStyle(Notification.Builder builder) {

		// The picture is read from the ImageView's drawing cache, so whatever the view currently
		// shows becomes both the large icon and the expanded picture.
		imageView.buildDrawingCache();
		// set scale type
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		Bitmap picture = imageView.getDrawingCache();
		Bitmap notSoLarge = null;

		// notSoLarge is used only as the large icon in the expanded view; it comes from the chosen
		// icon or the default picture icon.
		if (iconID != null) {
			notSoLarge = BitmapFactory
					.decodeResource(getResources(), iconID);
		} else if (iconID == null) {
			notSoLarge = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_action_picture);
		}

		builder.setContentTitle(autoCompleteBigPictureDefaultTitle.getText()
				.toString())
				.setContentText(
						editTextBigPictureDefaultContent.getText().toString());

		if (iconID != null) {
			builder.setSmallIcon(iconID);
		} else if (iconID == null) {
			builder.setSmallIcon(R.drawable.ic_action_picture);
		}

		builder.setLargeIcon(picture);

		// The ticker uses the title if one is set, otherwise the content, otherwise a default
		// string: title "Hi" gives ticker_text followed by "Hi".
		if (autoCompleteBigPictureDefaultTitle.getText().toString().length() > 0) {
			builder.setTicker(getResources().getString(R.string.ticker_text)
					+ autoCompleteBigPictureDefaultTitle.getText().toString());
		} else if (editTextBigPictureDefaultContent.getText().toString()
				.length() > 0) {
			builder.setTicker(getResources().getString(R.string.ticker_text)
					+ editTextBigPictureDefaultContent.getText().toString());
		} else {
			builder.setTicker(getResources()
					.getString(R.string.ticker_text_default));
		}

		// notifID is read from MyPrefsFile with a default of 1 and is not changed here; the same
		// value goes into the "id" extra and the request code.
		SharedPreferences settings = mContext.getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		Bundle bundle = new Bundle();
		bundle.putInt("id", settings.getInt("notifID", 1));

		Intent notificationIntent = new Intent(mContext,
				EditBigPictureNotification.class);
		notificationIntent.putExtras(bundle);
		// CLEAR_TOP makes tapping the notification reuse an existing edit activity in the task and
		// drop any activities above it, instead of stacking a new copy on top.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is notifID, so each notification gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of a matching one.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				settings.getInt("notifID", 1), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(contentIntent);

		// Labels must equal the entries of R.array.priorities; anything else gets default priority.
		if (item.equals("Normal")) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
		} else if (item.equals("Maximum")) {
			builder.setPriority(Notification.PRIORITY_MAX);
		} else if (item.equals("Minimum (hides icon)")) {
			builder.setPriority(Notification.PRIORITY_MIN);
		} else
			builder.setPriority(Notification.PRIORITY_DEFAULT);

		// The style is built through the builder, so every setting above is kept; the expanded
		// view adds the picture, the icon, and the title and content as the big title and summary.
		return new Notification.BigPictureStyle(builder)
				.bigPicture(picture)
				.bigLargeIcon(notSoLarge)
				.setBigContentTitle(
						autoCompleteBigPictureDefaultTitle.getText().toString())
				.setSummaryText(
						editTextBigPictureDefaultContent.getText().toString())
				.build();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.i("BIGPIC", "onActivityResult");

		// Results other than RESULT_OK, such as a cancel, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO: {
				// The camera's thumbnail is shown directly, with no scaling.
				Bitmap photoTaken = (Bitmap) data.getExtras().get("data");
				imageView.setImageBitmap(photoTaken);
				break;
			}

			case SELECT_PICTURE:

				// Get image path from the URI
				selectedImageUri = data.getData();
				// getPath turns the content Uri into a file path so that BitmapFactory.decodeFile
				// can read it.
				selectedImagePath = getPath(selectedImageUri);

				System.out.println("Image path: " + selectedImagePath);

				// Scale the image to fit within a 500dp box
				Bitmap selectedBitmap = BitmapFactory.decodeFile(selectedImagePath);
				int width = selectedBitmap.getWidth();
				int height = selectedBitmap.getHeight();
				// At density 2.0 the box is 1000 px, so a 2000×1000 image gives xScale 0.5 and
				// yScale 1.0, and is scaled by 0.5 to 1000×500.
				int bounding = dpToPx(500);

				float xScale = ((float) bounding) / width;
				float yScale = ((float) bounding) / height;
				// Using the smaller factor keeps the aspect ratio and fits both sides inside the
				// box; images smaller than the box are scaled up.
				float scale = (xScale <= yScale) ? xScale : yScale;
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);

				Bitmap scaledBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0,
						width, height, matrix, true);
				width = scaledBitmap.getWidth();
				height = scaledBitmap.getHeight();
				BitmapDrawable result = new BitmapDrawable(mContext
						.getResources(), scaledBitmap);

				// Set the ImageView
				imageView.setImageDrawable(result);
				break;
			}

		}

	}

	private int dpToPx(final int dp) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// The result is rounded to the nearest pixel, so 500 dp at density 1.5 gives 750.
		return Math.round(dp * density);
	}

	/**
	 * Queries the MediaStore DATA column for the Uri and returns the path from the first row,
	 * closing the cursor before returning.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

}
