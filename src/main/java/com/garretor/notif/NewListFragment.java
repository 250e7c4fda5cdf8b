/*
 * Builds a list notification from items the user types: a title field with suggestions, an entry
 * field, and a scrolling list of entered items. The theme preference picks which of two inflated
 * layouts supplies the widgets and is returned. Typing enables the add button, and once the list
 * has an item, the create button too. Create calls createNoti, which packs the title, items, icon,
 * id, ongoing flag and priority into a Bundle for EditNewList. It also sets a delete broadcast for
 * NotifDeletedReceiver, builds an inbox-style notification and passes it to
 * MainActivity.sendNotification, then stores a row in comments_table. Static fields carry results
 * back from the icon and options dialogs through dialogFinish and getResult.
 */
package com.garretor.notif;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

public class NewListFragment extends ListFragment {
	/**
	 * Set in onCreate, so the host must be a MainActivity or the cast throws; used as the context
	 * for adapters, dialogs and preferences and to send the notification.
	 */
	private static MainActivity mContext;
	
	SharedPreferences mySharedPreferences;
	
	EditText item;
	
	ImageButton addItem;
	
	ImageButton create;
	
	/**
	 * Static so the static dialogFinish can change its image after an icon is picked.
	 */
	static ImageButton pickIcon;
	
	ImageButton otherOptions;
	
	DbHelper DbHelper;
	
	/**
	 * Entered items in order; the adapter wraps this same list, so clearing the adapter also
	 * empties it.
	 */
	ArrayList<String> listItems = new ArrayList<String>();
	
	ArrayAdapter<String> adapter;
	
	SharedPreferences.Editor editor;
	
	SQLiteDatabase db;
	
	int count = 0;
	
	String theme;
	
	/**
	 * Drawable resource id of the chosen icon; while null, both the stored row and the
	 * notification fall back to ic_action_list.
	 */
	static Integer iconID;
	
	AutoCompleteTextView title;
	
	ImageView arrow;
	
	/**
	 * Written by getResult; ongoing is applied if either this or prefOngoing is true.
	 */
	static boolean gotOngoing = false;
	static boolean prefOngoing;
	
	/**
	 * Only "Default", "Maximum" and "Minimum (hides icon)" are matched in createNoti; any other
	 * label is treated as default.
	 */
	static String gotPriority = "Default";
	
	/**
	 * Number of items past seven, for the summary line; 10 items gives 3.
	 */
	int extra;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		mContext = (MainActivity) getActivity();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		DbHelper = new DbHelper(getActivity());
        
        db = DbHelper.getWritableDatabase();
		
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		editor = mySharedPreferences.edit();
		
		theme = mySharedPreferences.getString("theme", "light");
		
		// Inflater wrapped in DarkTheme so darkView gets dark-styled widgets; both layouts are
		// inflated, but only the one matching the theme is used and returned.
		LayoutInflater newInflater = (LayoutInflater) new ContextThemeWrapper(
				getActivity(), R.style.DarkTheme)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = inflater.inflate(R.layout.fragment_list_new, container, false);
		
		View darkView = newInflater.inflate(R.layout.fragment_list_new, container, false);
		
		if(theme.equals("light"))
		{			
			// Widgets come from the same layout that is returned, so the listeners below attach to
			// the visible view.
			item = (EditText) v.findViewById(R.id.editTextItem);
			addItem = (ImageButton) v.findViewById(R.id.addListItem);
			addItem.setImageResource(R.drawable.ic_action_add_light);
			create = (ImageButton) v.findViewById(R.id.createListNotif);
			create.setImageResource(R.drawable.dark);
			pickIcon = (ImageButton) v.findViewById(R.id.imageButtonChooseIconList);
			pickIcon.setImageResource(R.drawable.ic_action_tiles_small_light);
			title = (AutoCompleteTextView) v.findViewById(R.id.newListTitle);
			otherOptions = (ImageButton) v.findViewById(R.id.imageButtonMoreOptions);
			arrow = (ImageView) v.findViewById(R.id.emptyViewIcon);
		}
		
		else if(theme.equals("dark"))
		{
			item = (EditText) darkView.findViewById(R.id.editTextItem);
			addItem = (ImageButton) darkView.findViewById(R.id.addListItem);
			addItem.setImageResource(R.drawable.ic_action_add_dark);
			create = (ImageButton) darkView.findViewById(R.id.createListNotif);
			create.setImageResource(R.drawable.light);
			pickIcon = (ImageButton) darkView.findViewById(R.id.imageButtonChooseIconList);
			pickIcon.setImageResource(R.drawable.ic_action_tiles_small);
			title = (AutoCompleteTextView) darkView.findViewById(R.id.newListTitle);
			otherOptions = (ImageButton) darkView.findViewById(R.id.imageButtonMoreOptions);
			otherOptions.setImageResource(R.drawable.ic_action_gear_dark);
			arrow = (ImageView) darkView.findViewById(R.id.emptyViewIcon);
			arrow.setImageResource(R.drawable.ic_action_arrow_bottom);
		}
		
		// A LightingColorFilter multiplies by holo_light_icon and adds 0, tinting the icon; it is
		// applied only in the light theme.
		ColorFilter colorFilter = new LightingColorFilter(getResources().getColor(R.color.holo_light_icon), 0);
		
		if(theme.equals("light"))pickIcon.setColorFilter(colorFilter);
		
		String[] autoCompleteTitles = getResources().getStringArray(R.array.default_titles);
		
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, autoCompleteTitles);
		title.setAdapter(listAdapter);
		
		
		
		
		item.addTextChangedListener(watcher);
		// Both buttons start disabled; the watcher enables them.
		addItem.setEnabled(false);
		addItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				addItem(v);
			}
		});
		
		create.setEnabled(false);
		create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// createNoti runs before the insert below because it reads the current highest _id
				// to predict the id this row will get, which the delete intent carries.
				createNoti();
				
				ContentValues cv = new ContentValues();
		        cv.put("name", "list");
		        cv.put("title", title.getText().toString());
		        
		        String[] itemArray = new String[listItems.size()];
		        
		        // Items are stored comma-joined, e.g. Milk and Eggs become "Milk, Eggs".
		        cv.put("content", NewListFragment.convertArrayToString(listItems.toArray(itemArray)));
		        
		        if(iconID == null)iconID = R.drawable.ic_action_list;
		        
		        cv.put("icon", iconID);
		        // Stored as ongoing; NotifDeletedReceiver sets it to "false" when the notification
		        // is dismissed.
		        cv.put("ongoing", "true");
		        cv.put("there", "on");
		        
		        db.insert("comments_table", null, cv);
		        
		        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
		        
		        title.setText("");
		        
		        // Clearing the adapter also empties listItems, since the adapter holds that list,
		        // so the next list starts empty.
		        adapter.clear();
				
			}
		});
		
		pickIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the icon picker; the chosen id comes back through dialogFinish.
				showDialog(4);
								
			}
		});
		
		otherOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the options dialog; its choices reach createNoti through the static fields
				// set by getResult.
				showDialog();
				
			}
		});
		
		
		// Changes to listItems show only after notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, listItems);
		setListAdapter(adapter);
		
		if(theme.equals("light"))
		{
			return v;
		}
		else
		{
			return darkView;
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the database opened in onCreateView; a new one is opened when the view is
		// recreated.
		db.close();
	}
	
	/**
	 * On each text change: add is enabled only for non-empty text, and create is enabled and
	 * recoloured once the list has an item. Create is never disabled here.
	 */
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if(s.length() > 0 ){
				addItem.setEnabled(true);
			}else{
				addItem.setEnabled(false);
			}
			
			if(listItems.size() > 0)
			{
				create.setEnabled(true);
				create.setImageResource(R.drawable.color);
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			
		}
		
		@Override
		public void afterTextChanged(Editable s) {

			
		}
	};
	
	/**
	 * The add button is enabled only for non-empty text, so blank items are not added this way.
	 * The click listeners are attached again on each add, replacing the earlier ones.
	 */
	public void addItem(View v)
	{						
		listItems.add(item.getText().toString());	
		
	        
		item.setText("");
		count++;
		adapter.notifyDataSetChanged();
		scrollToBottom();
		
		// A tap opens a dialog prefilled with the item's text; saving replaces the item at the
		// same position.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				
				final int posRemove = position;
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);	
				dialogBuilder.setTitle(R.string.edit_title)
									.setMessage(getString(R.string.save_message) + parent.getItemAtPosition(position));
				
				final EditText input = new EditText(mContext);
				input.setText("" + parent.getItemAtPosition(position));
				input.setInputType(EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE);
				
				dialogBuilder.setView(input);
							
				dialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newItem = input.getText().toString();
						// Removing and then inserting at the same index keeps the other items in
						// their order.
						listItems.remove(posRemove);
						listItems.add(posRemove, newItem);
						adapter.notifyDataSetChanged();
					}
				});
				
				dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
				
				AlertDialog dialog = dialogBuilder.create();
				// Shows the keyboard as soon as the edit dialog opens.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
				
			}
		});
		
		// A long press asks for confirmation and then removes the item; returning true consumes
		// the press so no tap also fires.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				final int posRemove = position;
				AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(mContext);
				confirmBuilder.setTitle(R.string.remove_confirm_title)
									.setMessage(getString(R.string.remove_confirm) + parent.getItemAtPosition(posRemove) + "?")
									.setNegativeButton(R.string.cancel, null)
									.setPositiveButton(getString(R.string.confirm_remove), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											listItems.remove(posRemove);
											adapter.notifyDataSetChanged();
										}
									});
				
				confirmBuilder.show();
				
				return true;
			}
		});
		
	}
	
	/**
	 * Posting waits until the list has laid out the new row; count minus one is the index of the
	 * newest item.
	 */
	private void scrollToBottom() {
	    getListView().post(new Runnable() {
	        @Override
	        public void run() {
	            getListView().setSelection(adapter.getCount() - 1);
	        }
	    });
	}
	
	/**
	 * Joins with ", " and adds no trailing separator: {"a","b","c"} gives "a, b, c", and an empty
	 * array gives "".
	 */
	public static String convertArrayToString(String[] array){
	    String str = "";
	    for (int i = 0;i<array.length; i++) {
	        str = str+array[i];
	        // Do not append comma at the end of last element
	        if(i<array.length-1){
	            str = str+", ";
	        }
	    }
	    return str;
	}
	
	void showDialog()
	{
		MoreOptionsDialog myDialog = MoreOptionsDialog.newInstance();
		// Shown through the activity's framework fragment manager, not the support one.
		myDialog.show(mContext.getFragmentManager(), "myDialogFragment");
	}
	
	/**
	 * Stores the options dialog results statically for the next createNoti call.
	 */
	static void getResult(boolean ongoing, String priority)
	{
		gotOngoing = ongoing;
		gotPriority = priority;
	}

    public void createNoti()
    {
    	
    	
    	if(listItems.size() > 7)extra = listItems.size() - 7;
    	
    	
    	if(iconID == null)iconID = R.drawable.ic_action_list;
    	
    	// When the pref_always_checked preference is true, the notification is ongoing whatever
    	// the dialog chose.
    	prefOngoing = mySharedPreferences.getBoolean("pref_always_checked", false);
    	
    	Notification.Builder builder = new Notification.Builder(mContext);
    	    	    	
    	// notifID (default 1) is both the bundle id and the request code of both PendingIntents;
    	// with FLAG_UPDATE_CURRENT, a matching code replaces the earlier extras.
    	SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    	
    	String [] items = listItems.toArray(new String[listItems.size()]);   	
    	  	
    	Bundle bundle = new Bundle();
    	bundle.putString("title", title.getText().toString());
    	bundle.putStringArray("listItems", items);
    	bundle.putInt("iconID", iconID);
    	bundle.putInt("id", settings.getInt("notifID", 1));
    	
    	/* Ongoing notification */
    	if(prefOngoing)
    	{
    	       bundle.putBoolean("ongoing", prefOngoing);
    	}
        else if(!prefOngoing){
        	bundle.putBoolean("ongoing", gotOngoing);
        }	        
        else
        {
           	bundle.putBoolean("ongoing", false);
        }      
    	
    	/* End ongoing notification */
    	
    	/* Id the new row will get, used for the delete intent */
    	String query = "SELECT _id from comments_table order by _id DESC limit 1";
 	 
    	// The highest _id plus one, for example 12 gives 13. With no rows, lastId stays 1, the
    	// first row's _id.
    	Cursor cursor = db.rawQuery(query, null);
    	
    	long lastId = 1;
    	
    	if (cursor != null)
    	{
            if (cursor.moveToFirst())
            {
                lastId = cursor.getLong(0) + 1;
            }
            cursor.close();
    	}
    	   
    	bundle.putInt("prevCid", (int) lastId);
    	
    	/* Priority */
    	if(gotPriority.equals("Default"))
    	{
    		// Labels map to bundle strings: "Default" to "default", "Maximum" to "max", "Minimum
    		// (hides icon)" to "min".
    		bundle.putString("priority", "default");
    	}
    	else if(gotPriority.equals("Maximum"))
    	{
    		bundle.putString("priority", "max");
    	}
    	else if(gotPriority.equals("Minimum (hides icon)"))
    	{
    		bundle.putString("priority", "min");
    	}    	
    	else
    	{
           	bundle.putString("priority", "default");
    	}  
        /* End priority */
    	
        /* Deleted notification intent */
		Intent deleteIntent = new Intent(getActivity(), NotifDeletedReceiver.class);
	   	// The receiver uses this id to find the stored row and mark it no longer ongoing.
	   	deleteIntent.putExtra("deleteID", (int) lastId);
	   	
	   	Log.i("Notif", "Delete intent id: " + lastId);
	   	
   		builder.setDeleteIntent(PendingIntent.getBroadcast(getActivity(), settings.getInt("notifID", 1), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
   		
   		Log.i("Notif", "Created list with id of " + settings.getInt("notifID", 1));
   		
   		bundle.putInt("prevCid", (int) lastId);
   		
        /* end deleted notification intent */
    	
    	
    	Intent intent = new Intent(mContext, EditNewList.class);
    	
    	intent.putExtras(bundle);
    	
    	PendingIntent contentIntent = PendingIntent.getActivity(mContext, settings.getInt("notifID", 1), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	// ArrayList.toString gives "[a, b]", and stripping the brackets leaves "a, b"; an empty
    	// list gives "".
    	String reduced = listItems.toString().substring(1, listItems.toString().length() - 1);
    	
    	builder.setContentIntent(contentIntent)
		.setContentTitle(title.getText().toString())
		.setContentText(reduced);
    	
    	// The ticker includes the title when there is one, otherwise the default ticker text is
    	// used.
    	if(title.getText().toString().length() > 0)
		{
			builder.setTicker(mContext.getResources().getString(R.string.ticker_text) + title.getText().toString());
		}
		else
		{
			builder.setTicker(mContext.getResources().getString(R.string.ticker_text_default));
		}
    	
    	// The same resource is the small icon and, decoded to a bitmap, the large icon.
    	builder.setSmallIcon(iconID)
		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), iconID));
    	
    	if(gotPriority.equals("Default"))
    	{
    		builder.setPriority(Notification.PRIORITY_DEFAULT);
    	}
    	else if(gotPriority.equals("Maximum"))
    	{
    		// "Maximum" becomes PRIORITY_HIGH on the notification.
    		builder.setPriority(Notification.PRIORITY_HIGH);
    	}
    	else if(gotPriority.equals("Minimum (hides icon)"))
    	{
    		builder.setPriority(Notification.PRIORITY_MIN);
    	}    	
    	else
    	{
           	builder.setPriority(Notification.PRIORITY_DEFAULT);
    	}
    	
    	// Set the InboxStyle template on the builder
    	Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder);
    	
    	// Set the title and content of the expanded view
    	inboxStyle.setBigContentTitle(title.getText().toString());
    	
    	// Every item becomes one inbox line.
    	for(int i = 0; i < listItems.size(); i++)inboxStyle.addLine(listItems.get(i));
    	
    	// Summary line for the items beyond the first seven
    	if(listItems.size() > 7)
    	{
    		    // With 10 items, extra is 3 and the summary reads "+ 3 more".
    		    inboxStyle.setSummaryText("+ " + extra + " more");  
    	}
    	 // Build the notification from the InboxStyle template
        Notification notification = inboxStyle.build();
        
        if(prefOngoing || gotOngoing)
        {
           // Assigning replaces the flags with FLAG_ONGOING_EVENT, which keeps the notification
           // from being swiped away.
           notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
    	    	    	
    	// Send the notification
    	mContext.sendNotification(notification);
    }
    
    void showDialog(int mNum) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        int mStackLevel = 0;
        
        // mStackLevel starts at 0 on every call, so the level passed is always 1.
        IconDialogFragment.newInstance(++mStackLevel, mNum).show(ft, "dialog");
    }
    
    /**
     * Records the picked icon for the next create and shows it on pickIcon, which must already be
     * bound by onCreateView.
     */
    static void dialogFinish(int ID)
    {
    	iconID = ID;
    	pickIcon.setImageResource(iconID);
    }

}
