/*
 * Wraps an undo bar view. showUndoBar stores a token and a message, shows the bar and schedules
 * mHideRunnable; hideUndoBar cancels that schedule, hides the bar and clears both values. The save
 * and restore methods carry the message and token across recreation, so the owner must forward its
 * own lifecycle calls to them.
 */
package com.garretor.notif;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the undo bar with a message; its button hides the bar and hands the token to the listener.
 * The bar hides itself after R.integer.undobar_hide_delay milliseconds.
 */
public class UndoBarController {

	public interface UndoListener {
		void onUndo(Parcelable token);
	}

	private final View mBarView;
	private final TextView mMessageView;
	private final UndoListener mUndoListener;
	/**
	 * Created without a looper argument, so it uses the looper of the thread that builds the
	 * controller, and the auto-hide runs there.
	 */
	private final Handler mHideHandler = new Handler();

	private Parcelable mUndoToken;
	private CharSequence mUndoMessage;

	public UndoBarController(View undoBarView, UndoListener undoListener) {
		mBarView = undoBarView;
		mUndoListener = undoListener;
		mMessageView = (TextView) mBarView.findViewById(R.id.undobar_message);
		mBarView.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The token is read before hideUndoBar clears it; otherwise the listener would
				// receive null.
				Parcelable token = mUndoToken;
				hideUndoBar();
				mUndoListener.onUndo(token);
			}
		});
		// The bar starts hidden and appears only after showUndoBar or after a restore that finds
		// saved content.
		hideUndoBar();
	}

	public void showUndoBar(boolean immediate, CharSequence message, Parcelable undoToken) {
		mUndoToken = undoToken;
		mUndoMessage = message;
		mMessageView.setText(mUndoMessage);

		// Removing the pending hide restarts the timer, so a second message gets the full delay
		// rather than what was left of the first.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable,
				mBarView.getResources().getInteger(R.integer.undobar_hide_delay));

		mBarView.setVisibility(View.VISIBLE);
		// immediate skips the fade-in, as the restore path does.
		if (!immediate) {
			mBarView.setAlpha(0);
			mBarView.animate().alpha(1);
		}
	}

	public void hideUndoBar() {
		mHideHandler.removeCallbacks(mHideRunnable);
		mBarView.setVisibility(View.GONE);
		mUndoMessage = null;
		mUndoToken = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		// Once the bar has hidden, both values are null, and restore treats that as nothing to
		// show.
		outState.putCharSequence("undo_message", mUndoMessage);
		outState.putParcelable("undo_token", mUndoToken);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mUndoToken = savedInstanceState.getParcelable("undo_token");
			mUndoMessage = savedInstanceState.getCharSequence("undo_message");
			// Restored with immediate set to true, so the bar reappears without fading and its
			// hide timer starts over.
			if (mUndoToken != null || mUndoMessage != null) {
				showUndoBar(true, mUndoMessage, mUndoToken);
			}
		}
	}

	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideUndoBar();
		}
	};
}
