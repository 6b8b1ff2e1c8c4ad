/*
 * Shows one message in a title-less dialog whose single button dismisses it. setContent stores the
 * message in the fragment's arguments, and onCreateView reads it back. So setContent must be
 * called on an instance from newInstance, which creates the argument bundle, and before the view
 * is built.
 */
package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.studio.xlauncher.R;

/**
 * Notice dialog with one message and an "OK" button that closes it.
 * Use: ConfirmDialogFragment2.newInstance().setContent(text).show(fragmentManager, "").
 */
public class ConfirmDialogFragment2 extends DialogFragment {

    private static final String tag = "ConfirmDialogFragment2";
    private static final String ARG_CONTENT = "content";

    public ConfirmDialogFragment2() {
    }

    public static ConfirmDialogFragment2 newInstance() {
        ConfirmDialogFragment2 fragment = new ConfirmDialogFragment2();
        // setContent writes into this bundle, so instances must come from newInstance rather than
        // the bare constructor, which leaves getArguments null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Kept in the arguments, so the text survives a re-creation of the dialog.
     */
    public ConfirmDialogFragment2 setContent(String content) {
        // The text is read only in onCreateView, so a change made after the view exists shows only
        // once the view is rebuilt.
        getArguments().putString(ARG_CONTENT, content);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView contentV = (TextView) view.findViewById(R.id.content);
        // With no content set, getString returns the supplied default, an empty string.
        contentV.setText(getArguments() == null ? "" : getArguments().getString(ARG_CONTENT, ""));
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still closes the dialog after the host has saved its
                // state, where plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
