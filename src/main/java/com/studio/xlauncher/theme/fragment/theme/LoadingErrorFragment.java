/*
 * Retry screen shown when theme loading fails; its only job is to forward a tap on the retry
 * button to the host activity. The host must implement OnBtnResetClickListener, otherwise onAttach
 * throws. The listener reference is held only between onAttach and onDetach.
 */
package com.studio.xlauncher.theme.fragment.theme;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.studio.xlauncher.R;

/**
 * 主题载入失败（重试）
 */

public class LoadingErrorFragment extends Fragment {

	private OnBtnResetClickListener mListener;
	private Button btn_reset_loading_error;

	public LoadingErrorFragment() {
	}

	public static LoadingErrorFragment newInstance() {
		return new LoadingErrorFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loading_error, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btn_reset_loading_error = (Button) view.findViewById(R.id.btn_retry);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click handler is attached once the activity is created. Taps arriving after onDetach
		// are ignored, because mListener is null by then.
		btn_reset_loading_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onBtnResetClicked();
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnBtnResetClickListener) {
			mListener = (OnBtnResetClickListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnBtnResetClickListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnBtnResetClickListener {
		void onBtnResetClicked();
	}

}
