/*
 * Tracks one gesture at a time on a ListView. ACTION_DOWN finds the row under the finger and
 * starts a VelocityTracker. ACTION_MOVE latches a swipe once the sideways travel passes the touch
 * slop, then drags and fades the row. ACTION_UP decides between dismissing and snapping back; a
 * dismiss slides the row off, resets it and only then reports its position. mPaused, set through
 * setEnabled or the scroll listener, blocks new gestures while the list is scrolled by touch.
 */
package com.garretor.notif;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list's rows be swiped away sideways. A row dragged past half its width, or flung sideways
 * fast enough, slides out and its adapter position goes to the callback; a shorter drag springs
 * back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * Takes the dismissed positions in descending order; this listener always passes a single
	 * position.
	 */
	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	/**
	 * Duration used for both the slide-out and the snap-back animations.
	 */
	private final long mAnimationTime;

	private final ListView mListView;
	private final OnDismissCallback mCallback;

	/**
	 * Per-gesture state, set on ACTION_DOWN and cleared on ACTION_UP. A null mVelocityTracker
	 * means no row is being tracked.
	 */
	private float mDownX;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	private int mDownPosition;
	private View mDownView;
	private boolean mPaused;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// The fling threshold is 16 times the system minimum, so only a much faster than usual
		// sideways release counts as a fling.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallback = callback;
	}

	public void setEnabled(boolean enabled) {
		mPaused = !enabled;
	}

	/** Stops swipes while the list scrolls. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only a finger-driven scroll disables swiping; the fling and idle states enable
				// it again.
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (mPaused) {
				// Returning false on every down leaves the list free to handle taps and long
				// presses until a move shows the gesture is a swipe.
				return false;
			}
			// The event coordinates are relative to the list, matching the children's hit rects.
			// mDownX uses raw screen X, so later deltas are not skewed by the row moving under the
			// finger.
			mDownView = findChild((int) motionEvent.getX(), (int) motionEvent.getY());
			if (mDownView != null) {
				mDownX = motionEvent.getRawX();
				mDownPosition = mListView.getPositionForView(mDownView);
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(motionEvent);
			}
			return false;
		}

		case MotionEvent.ACTION_UP: {
			// No row was hit on down, or the gesture began while paused, so there is nothing to
			// finish.
			if (mVelocityTracker == null) {
				break;
			}
			float deltaX = motionEvent.getRawX() - mDownX;
			mVelocityTracker.addMovement(motionEvent);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			float velocityY = mVelocityTracker.getYVelocity();
			int width = mListView.getWidth();
			boolean dismiss = false;
			boolean dismissRight = false;
			// Distance wins over speed: with a 480 px list, a release 250 px from the start is
			// past 240 and dismisses toward that side even at zero velocity. A shorter swipe
			// dismisses only as a fling. That fling must be between the minimum and maximum speeds
			// and more horizontal than vertical.
			if (Math.abs(deltaX) > width / 2) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (mSwiping && mMinFlingVelocity <= Math.abs(velocityX)
					&& Math.abs(velocityX) <= mMaxFlingVelocity
					&& Math.abs(velocityY) < Math.abs(velocityX)) {
				dismiss = true;
				dismissRight = velocityX > 0;
			}
			if (dismiss) {
				// Copied into finals because the fields are cleared below, before the animation
				// ends.
				final View downView = mDownView;
				final int downPosition = mDownPosition;
				downView.animate().translationX(dismissRight ? width : -width).alpha(0)
						.setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// Translation and alpha are restored before reporting, so the view
								// looks normal if the list reuses it for another item.
								downView.animate().setListener(null);
								downView.setTranslationX(0);
								downView.setAlpha(1);
								mCallback.onDismiss(mListView, new int[] { downPosition });
							}
						});
			} else {
				// The row animates back to rest and full opacity. setListener(null) removes any
				// end listener left on this view by an earlier dismiss.
				mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime)
						.setListener(null);
			}
			// The tracker goes back to the system pool and is nulled, so later moves are ignored
			// until the next down.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDownView = null;
			mSwiping = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mVelocityTracker == null || mPaused) {
				break;
			}
			mVelocityTracker.addMovement(motionEvent);
			float deltaX = motionEvent.getRawX() - mDownX;
			// Once past the slop, the swipe stays latched for the rest of the gesture. The parent
			// is told not to intercept, and a cancel event makes the list drop its own press or
			// scroll handling.
			if (Math.abs(deltaX) > mSlop) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				// Alpha falls linearly to 0 at half the list width: at a quarter width it is 1 - 2
				// * 0.25 = 0.5. It is clamped to the range 0 to 1 beyond that.
				mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth())));
				// Consuming the move keeps the list from scrolling while the row is being dragged.
				return true;
			}
			break;
		}
		}
		return false;
	}

	/** The visible row under the point, in the list's coordinates. */
	private View findChild(int x, int y) {
		Rect rect = new Rect();
		// Only visible children are tested and the first match wins. The result is null when the
		// point lies between or past the rows.
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}
}
