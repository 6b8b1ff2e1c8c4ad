/*
 * Placeholder fragment that only inflates the empty-content layout, with no state or listeners.
 */
package com.studio.xlauncher.theme.fragment.theme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.studio.xlauncher.R;

public class NoContentFragment extends Fragment {



	public NoContentFragment() {
	}
	/**
	 * The factory takes no arguments and sets none, so it is equivalent to the public constructor.
	 */
	public static NoContentFragment newInstance() {
		return new NoContentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_no_content, container, false);
	}



}
