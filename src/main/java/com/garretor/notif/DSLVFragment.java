/*
 * Hosts an editable copy of a string array in a drag-sort list. newInstance stores the array in
 * the arguments. onCreateView builds the list and its controller from the public option fields,
 * and onActivityCreated copies the array into a mutable list behind an ArrayAdapter. The drop and
 * remove listeners edit that list in place, refresh the adapter and pass the whole list to
 * EditNewList.getNewList.
 */
package com.garretor.notif;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a list's items in a DragSortListView: drag to reorder, fling to remove. After each change
 * the list goes to EditNewList.getNewList. The public fields are set before it is attached.
 */
public class DSLVFragment extends ListFragment {

	/**
	 * These options are read only in onCreateView, so a change takes effect only when the view is
	 * next built.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = true;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	/**
	 * Mutable copy of the "items" argument. Arrays.asList alone is fixed-size, so the add and
	 * remove calls in the listeners would throw on it.
	 */
	ArrayList<String> list;
	ArrayAdapter<String> adapter;

	public static DSLVFragment newInstance(String[] items) {
		DSLVFragment f = new DSLVFragment();
		Bundle args = new Bundle();
		args.putStringArray("items", items);
		f.setArguments(args);
		return f;
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Removing first and then inserting at the target moves one item and shifts the rest.
			// For example, [a, b, c] with from 2 and to 0 becomes [c, a, b].
			list.add(to, list.remove(from));
			adapter.notifyDataSetChanged();
			EditNewList.getNewList(list);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// which is an adapter position, and it equals the list index because the adapter wraps
			// this same list.
			list.remove(which);
			adapter.notifyDataSetChanged();
			EditNewList.getNewList(list);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DragSortListView dslv = (DragSortListView) inflater.inflate(R.layout.edit_new_list_dslv,
				container, false);
		// The controller both draws the floating row and reads the touches, so it is registered as
		// float view manager and as touch listener. Drags start from the R.id.drag_handle view
		// inside a row.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		dslv.setDragEnabled(dragEnabled);
		dslv.setDropListener(onDrop);
		dslv.setRemoveListener(onRemove);
		return dslv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here because the adapter needs the activity as context. If the "items" array is
		// missing, Arrays.asList gets null and throws.
		list = new ArrayList<String>(Arrays.asList(getArguments().getStringArray("items")));
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_list_item, R.id.text, list);
		setListAdapter(adapter);
	}
}
