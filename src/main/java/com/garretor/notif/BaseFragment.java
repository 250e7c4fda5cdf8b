package com.garretor.notif;

import android.support.v4.app.Fragment;

/**
 * The support Fragment that the text and picture composers share.
 */
public class BaseFragment extends Fragment {
}
