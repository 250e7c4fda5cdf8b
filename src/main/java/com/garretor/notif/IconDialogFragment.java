/*
 * Shows every icon id from Util.imageIconDatabse as a grid of ImageViews. On a tap it passes that
 * id to the static dialogFinish of the composer chosen by the "num" argument, then closes. The
 * argument is the only state, so the fragment must come from newInstance for getArguments to be
 * present.
 */
package com.garretor.notif;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * A grid of the icons in Util.imageIconDatabse. The tapped icon's drawable id goes to the composer
 * that asked, by "num": 0 the text, 2 the picture, 4 the list composer.
 */
public class IconDialogFragment extends DialogFragment {

	static IconDialogFragment newInstance(int stackLevel, int num) {
		IconDialogFragment f = new IconDialogFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final int num = getArguments().getInt("num");
		GridView grid = (GridView) inflater.inflate(R.layout.icon_dialog, container, false);
		// Layout id 0 is never inflated because getView is overridden. It builds plain ImageViews
		// itself and reuses convertView when the grid recycles one.
		grid.setAdapter(new ArrayAdapter<Integer>(getActivity(), 0, Util.imageIconDatabse) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				image.setImageResource(getItem(position));
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes the same array the adapter shows, so it maps straight
				// to the drawable id.
				int icon = Util.imageIconDatabse[position];
				// Any other num value only dismisses the dialog and sends the id nowhere.
				if (num == 0) {
					DefaultFragment.dialogFinish(icon);
				} else if (num == 2) {
					BigPictureFragment.dialogFinish(icon);
				} else if (num == 4) {
					NewListFragment.dialogFinish(icon);
				}
				dismiss();
			}
		});
		return grid;
	}
}
