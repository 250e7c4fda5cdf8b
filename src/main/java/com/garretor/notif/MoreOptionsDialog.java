/*
 * Builds an alert dialog from other_options_dialog with an ongoing check box and a priority
 * spinner filled from R.array.priorities. Only the OK button reports anything: it passes the check
 * state and the selected label's text to the static NewListFragment.getResult. Cancel sends
 * nothing.
 */
package com.garretor.notif;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

/**
 * The list composer's options: ongoing and priority, handed to NewListFragment.getResult on OK.
 */
public class MoreOptionsDialog extends DialogFragment {

	static MoreOptionsDialog newInstance() {
		return new MoreOptionsDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		View v = getActivity().getLayoutInflater().inflate(R.layout.other_options_dialog, null);
		final CheckBox ongoing = (CheckBox) v.findViewById(R.id.checkBoxNewListOngoing);
		final Spinner priority = (Spinner) v.findViewById(R.id.priorityNewListSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.priorities, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priority.setAdapter(adapter);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.more_options_title)
				.setView(v)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The priority goes over as the spinner's displayed text rather than its
						// position.
						NewListFragment.getResult(ongoing.isChecked(),
								priority.getSelectedItem().toString());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
