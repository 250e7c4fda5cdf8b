/*
 * Builds a screen for composing a plain notification and, on the create button, posts it and saves
 * a row for it in comments_table. The create listener first calls getDefaultNotification, which
 * builds a big-text notification and attaches an edit intent and a delete intent. It then inserts
 * the row and passes the notification to MainActivity.sendNotification. The same layout is
 * inflated twice, once through a DarkTheme wrapper, and the widgets are bound from whichever copy
 * matches the "theme" preference. The icon picked in IconDialogFragment arrives through static
 * dialogFinish into static iconID, and the spinner's label goes into static item, so this state is
 * shared by every instance. mContext is set in onCreate and must exist before onCreateView runs.
 */
package com.garretor.notif;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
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

/**
 * Suppresses lint's API-level warnings for the whole class, which calls Notification.Builder
 * methods such as setPriority and BigTextStyle.
 */
@SuppressLint("NewApi")
public class DefaultFragment extends BaseFragment{

	/**
	 * Static so that static dialogFinish can reach it; it holds the button from the most recently
	 * created view.
	 */
	private static ImageButton chooseIcon;
	private EditText editTextDefaultContent;
	private CheckBox isOngoing;
	
	/**
	 * Opened anew in each onCreateView and closed in onDestroyView; both the click listener and
	 * getDefaultNotification use db in between.
	 */
	DbHelper mydb;
	SQLiteDatabase db;

	AutoCompleteTextView defaultTitleAutoCompleteTextView;
	Button create;
	Spinner prioritySpinner;
	ImageView icon;
	/**
	 * Value of the "theme" preference, "light" when unset; it picks the inflated copy, the
	 * empty-state image and the watcher's reset image.
	 */
	String theme;
	
	/**
	 * Text of the selected priority entry, not its position; getDefaultNotification compares it
	 * against fixed labels.
	 */
	static String item;
	
	/**
	 * Null until the icon dialog reports a choice; null means the bookmark drawable. Being static,
	 * a chosen icon carries over to later notifications and instances.
	 */
	static Integer iconID;
	private MainActivity mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("NOTIF", "onCreateView()");
		mydb = new DbHelper(getActivity());
		db = mydb.getWritableDatabase();
		
		//changes theme using ContextThemeWrapper class
		final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.DarkTheme);
		// darkView takes DarkTheme styling from the wrapper, while v uses the fragment's own
		// inflater; both are inflated on every call, but only one is returned.
		LayoutInflater newInflater = (LayoutInflater) contextThemeWrapper
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View darkView = newInflater.inflate(
				R.layout.fragment_default_new, container, false);
		
		final View v = inflater.inflate(R.layout.fragment_default_new,
				container, false);
		
		// Relies on mContext, which onCreate has already set.
		final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		theme = mySharedPreferences.getString("theme", "light");

		// builds the notification, stores it in the database and sends it to the status bar
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create a notification builder
				Notification.Builder builder = new Notification.Builder(mContext);
				
				// The only case just breaks, so every click takes the same path.
				switch (v.getId()){
					case R.id.newCreateDefaultNotif:
						break;
				}
				
				// Build the notification using the notification builder
				Notification notif = getDefaultNotification(builder);
				
				// The row is inserted after getDefaultNotification has read the highest _id, so
				// the prevCid it bundled is computed before this row exists. "ongoing" and "there"
				// are fixed strings whatever the checkbox says.
				ContentValues cv = new ContentValues();
				cv.put("name", "text");
				cv.put("title", defaultTitleAutoCompleteTextView.getText().toString());
				cv.put("content", editTextDefaultContent.getText().toString());
				// This fallback also writes the bookmark id into static iconID, so later clicks
				// reuse it until the dialog picks another icon.
				if (iconID == null){
					iconID = R.drawable.ic_action_bookmark;
				}
				cv.put("icon", iconID);
				cv.put("ongoing", "true");
				cv.put("there", "on");
				db.insert("comments_table", null, cv);
				
				// Set on the built notification, so the checkbox affects only what is posted, not
				// the stored row.
				if (isOngoing.isChecked()){
					notif.flags = Notification.FLAG_ONGOING_EVENT;
				}
				
				mContext.sendNotification(notif);
				
				// With "close_app_pref" true the activity finishes after posting; the remaining
				// steps of this click still run.
				boolean closeOrNot = mySharedPreferences.getBoolean(
						"close_app_pref", false);
				if (closeOrNot) {
					mContext.finish();
				}
				
				//hide soft keyboard
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextDefaultContent.getWindowToken(), 0);

				// Clearing the fields fires the watcher with empty text, which disables create and
				// restores the theme's empty-state image.
				defaultTitleAutoCompleteTextView.setText("");
				editTextDefaultContent.setText("");
				isOngoing.setChecked(false);
			}
		};

		if (theme.equals("light")) {
			// get the contentText view to be used
			chooseIcon = (ImageButton) v.findViewById(R.id.imageButtonChooseIcon);
			editTextDefaultContent = (EditText) v
					.findViewById(R.id.editTextDefaultContent);
			defaultTitleAutoCompleteTextView = (AutoCompleteTextView) v
					.findViewById(R.id.autoCompleteDefaultTitle);
			isOngoing = (CheckBox) v.findViewById(R.id.checkBoxOngoing);
			create = (Button) v.findViewById(R.id.newCreateDefaultNotif);
			prioritySpinner = (Spinner) v.findViewById(R.id.prioritySpinner);
			icon = (ImageView) v.findViewById(R.id.imageViewTextIcon);
			// The light theme shows the "dark" image while empty, matching the watcher's reset
			// branch; the dark theme does the opposite.
			icon.setImageResource(R.drawable.dark);

		} else if (theme.equals("dark")) {
			// get the contentText view to be used
			chooseIcon = (ImageButton) darkView.findViewById(R.id.imageButtonChooseIcon);
			editTextDefaultContent = (EditText) darkView
					.findViewById(R.id.editTextDefaultContent);
			defaultTitleAutoCompleteTextView = (AutoCompleteTextView) darkView
					.findViewById(R.id.autoCompleteDefaultTitle);
			isOngoing = (CheckBox) darkView.findViewById(R.id.checkBoxOngoing);
			create = (Button) darkView.findViewById(R.id.newCreateDefaultNotif);
			prioritySpinner = (Spinner) darkView.findViewById(R.id.prioritySpinner);
			icon = (ImageView) darkView.findViewById(R.id.imageViewTextIcon);
			icon.setImageResource(R.drawable.light);
		}

		// LightingColorFilter multiplies each RGB channel by holo_light_icon and adds 0, tinting
		// the choose-icon button; this applies only in the light theme.
		ColorFilter colorFilter = new LightingColorFilter(getResources().getColor(
				R.color.holo_light_icon), 0);
		if (theme.equals("light")) {
			chooseIcon.setColorFilter(colorFilter);
		}
		// Both fields share one watcher, which sees only the field that just changed: clearing the
		// content disables create even while the title has text.
		defaultTitleAutoCompleteTextView.addTextChangedListener(watcher);
		editTextDefaultContent.addTextChangedListener(watcher);
		
		// "pref_always_checked" pre-checks the ongoing box each time the view is created.
		boolean ongoing = mySharedPreferences.getBoolean("pref_always_checked", false); 
		if (ongoing){
			isOngoing.setChecked(true);
		}
		
		//spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
				R.array.priorities, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(adapter);
		prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// getDefaultNotification matches this text against "Normal", "Maximum" and
				// "Minimum (hides icon)", so entries of R.array.priorities must equal those labels
				// to map to a priority.
				item = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});

		// R.array.default_titles supplies the suggestions offered while typing a title.
		String[] autoCompleteTitles = getResources().getStringArray(R.array.default_titles);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, autoCompleteTitles);
		defaultTitleAutoCompleteTextView.setAdapter(adapter1);

		create.setOnClickListener(listener);
		
		chooseIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes 0 as mNum; the dialog reports its choice back through dialogFinish.
				showDialog(0);
			}
		});
		
		// Any theme value other than "light" returns darkView and swaps the choose-icon image.
		if (!theme.equals("light")) {
			chooseIcon.setImageResource(R.drawable.ic_action_tiles_small);
			return darkView;
		} else
			return v;
	}
	
	/**
	 * mStackLevel is always 1. Any existing "dialog" fragment is removed first so only one is
	 * shown, and back dismisses it.
	 */
	void showDialog(int mNum) {
		int mStackLevel = 0;
		mStackLevel++;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		IconDialogFragment.newInstance(mStackLevel, mNum).show(ft, "dialog");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// set this global Context object for the approprite use
		mContext = (MainActivity) getActivity();
		// loadPref only fetches the default preferences and keeps nothing.
		loadPref();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the database opened in onCreateView; a recreated view opens a new one.
		db.close();
	}
	
	/**
	 * Stores the picked resource id for the next click and shows it on the static button. That
	 * button must already be bound by onCreateView.
	 */
	public static void dialogFinish(int ID){
		iconID = ID;
		chooseIcon.setImageResource(iconID);
	}
	
	 // Method to setup a default notification
    private Notification getDefaultNotification(Notification.Builder builder){
		// Decodes the large icon from the same resource used for the small icon, falling back to
		// the bookmark drawable when iconID is null.
		Bitmap large = null;
    	if (iconID != null){
			large = BitmapFactory.decodeResource(getResources(), iconID);
		} else if (iconID == null){
			large = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_bookmark);
		}
		builder.setWhen(System.currentTimeMillis()).setContentTitle(
				defaultTitleAutoCompleteTextView.getText().toString()).setContentText(
						editTextDefaultContent.getText().toString());
		
		if (iconID != null){
			builder.setSmallIcon(iconID);
		} else if (iconID == null){
			builder.setSmallIcon(R.drawable.ic_action_bookmark);
		}
		
		builder.setLargeIcon(large);
		
		// Ticker precedence is title, then content, then a default string: with an empty title and
		// content "Milk", the ticker is ticker_text followed by "Milk".
		if (defaultTitleAutoCompleteTextView.getText().toString().length() > 0) {
			builder.setTicker(getResources().getString(R.string.ticker_text) + defaultTitleAutoCompleteTextView.getText().toString());
		} else if (editTextDefaultContent.getText().toString().length() > 0 ){
			builder.setTicker(getResources().getString(R.string.ticker_text) + editTextDefaultContent.getText().toString());
		} else {
			builder.setTicker(getResources().getString(R.string.ticker_text_default));
		}
		
		// Intent to pass the text content into the message view from notification
		Bundle bundle = new Bundle();
		// Add the text to the bundle
		bundle.putString("title", defaultTitleAutoCompleteTextView.getText().toString());
		bundle.putString("content", editTextDefaultContent.getText().toString());
		
		// get the current notification ID from the saved settings
		SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// notifID is read from "MyPrefsFile" with default 1 and is never written here. The same
		// value is the "id" extra and the request code of both PendingIntents.
		int historyID = settings.getInt("notifID", 1);

		bundle.putInt("id", settings.getInt("notifID", 1));
		
		// hook up the priority spinner value
		Log.i("Notif", "Bundling ID of " + settings.getInt("notifID", 1));
		// The "default", "max" and "min" strings go into the bundle for the edit screen. An
		// unmatched label gets default priority and no "priority" extra.
		if (item.equals("Normal")) {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			bundle.putString("priority", "default");
		} else if (item.equals("Maximum")) {
			builder.setPriority(Notification.PRIORITY_MAX);
			bundle.putString("priority", "max");
		} else if (item.equals("Minimum (hides icon)")) {
			builder.setPriority(Notification.PRIORITY_MIN);
			bundle.putString("priority", "min");
		} else {
			builder.setPriority(Notification.PRIORITY_DEFAULT);
		}
		
		// Orders by _id descending and keeps one row, yielding the highest _id in column 0.
		String query = "SELECT _id from comments_table order by _id DESC limit 1";
		Cursor c = db.rawQuery(query, null);
		long lastId = 1;
		if (c != null && c.moveToFirst()) {
			// prevCid is the highest existing _id plus one: with a highest _id of 7 it is 8. It
			// is 1, the first row's _id, when the table is empty.
			lastId = c.getLong(0);// The 0 is the column index, we only have 1
									// column, so the index is 0
			// then you have your highest id
			lastId += 1;
		}
		c.close();
		// The long is narrowed to int for the int extra.
		int prevCid = (int) lastId;
		bundle.putInt("prevCid", prevCid);
		
		// Opens EditNotification with the bundle's title, content, id, priority and prevCid
		// extras.
		Intent notificationIntent = new Intent(mContext, EditNotification.class);
		notificationIntent.putExtras(bundle);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so reusing a notifID overwrites the earlier edit intent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, settings.getInt("notifID", 1), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// setting intent
		builder.setContentIntent(contentIntent);
		
		// Intent to be sent when the notification is deleted
		Intent contentDeleteIntent = new Intent(getActivity(),
				NotifDeletedReceiver.class);
		// The delete broadcast carries prevCid as "deleteID", and historyID (the same notifID
		// value) is its request code.
		contentDeleteIntent.putExtra("deleteID", prevCid);
		Log.i("Notif", "Delete intent id: " + prevCid);
		PendingIntent cancel = PendingIntent.getBroadcast(getActivity(),
				historyID, contentDeleteIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setDeleteIntent(cancel);

		// Create a big text style notification from the builder
		Notification notification = new Notification.BigTextStyle(builder)
				.bigText(editTextDefaultContent.getText().toString()).setBigContentTitle(
						defaultTitleAutoCompleteTextView.getText().toString()).build();
		// return the big text style notification
		return notification;
    }
    

	/**
	 * Shared by the title and content fields; it controls the create button and the preview image.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Enable creating only while the text box has content, and update the icon accordingly
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// s is only the text of the field that changed, not both fields together.
			if (s.length() > 0) {
				icon.setImageResource(R.drawable.color);
				create.setEnabled(true);
			} else {
				if (theme.equals("light")) {
					icon.setImageResource(R.drawable.dark);
				} else if (theme.equals("dark")) {
					icon.setImageResource(R.drawable.light);
				}
				// With empty text create is disabled, so the listener cannot run from an empty
				// field's last edit.
				create.setEnabled(false);
			}
		}

	};
	
	// Do the following inorder to retrieve the saved preferences
	private void loadPref() {
		// The fetched preferences are a local and are discarded when the method returns.
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
	}
}
