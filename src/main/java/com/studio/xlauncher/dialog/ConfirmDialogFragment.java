/*
 * Builds a dialog for one local theme carried as JSON in its arguments, shows the theme's name,
 * and routes the apply and delete buttons to a listener found at click time. newInstance must be
 * used, so that onCreate can restore the theme from the "theme" argument before onCreateView reads
 * it. Each button first requests dismissal and then calls its listener, and cancel only dismisses.
 */
package com.studio.xlauncher.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.LocalTheme;

/**
 * Asks what to do with a local theme: apply it, delete its plugin file, or cancel. The answer
 * goes to the target fragment (setTargetFragment), else to the parent fragment, else to the
 * activity, whichever implements the listener. The built-in theme (no plugin path) cannot be
 * deleted, so its delete button is hidden.
 */
public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String tag = "ConfirmDialogFragment";
    private static final String ARG_THEME = "theme";

    private LocalTheme localTheme;

    public ConfirmDialogFragment() {
    }

    /**
     * The theme travels as JSON in the arguments, so it survives a re-creation of the dialog.
     */
    public static ConfirmDialogFragment newInstance(LocalTheme localTheme) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        // Gson writes the theme's fields out. onCreate parses them into a new LocalTheme, so the
        // dialog works on its own instance rather than the caller's.
        args.putString(ARG_THEME, new Gson().toJson(localTheme));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing argument makes getString return null, and fromJson then yields null. The
            // view then falls back to an empty title and hides delete.
            localTheme = new Gson().fromJson(getArguments().getString(ARG_THEME), LocalTheme.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // requestWindowFeature has to run before the dialog's content is set, which the
            // fragment does after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_confirm_local_theme, container, false);
        TextView titleV = (TextView) view.findViewById(R.id.theme_title);
        titleV.setText(localTheme == null ? "" : localTheme.getTheme_name());
        view.findViewById(R.id.btn_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        View deleteV = view.findViewById(R.id.btn_delete);
        deleteV.setOnClickListener(this);
        // Delete acts on a plugin file path. With no theme, or no path (the built-in theme), the
        // button is removed from the layout with GONE.
        if (localTheme == null || TextUtils.isEmpty(localTheme.getPlugin_path())) {
            deleteV.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_apply) {
            // The listener is looked up on every click, so a target, parent or activity set after
            // creation is still found.
            OnConfirmLocalThemeListener listener = findListener(OnConfirmLocalThemeListener.class);
            dismissAllowingStateLoss();
            // If nothing implements the interface or the theme failed to parse, the click only
            // dismisses.
            if (listener != null && localTheme != null) {
                listener.onConfirmBtnClicked(localTheme);
            }
        } else if (id == R.id.btn_delete) {
            OnConfirmDeleteListner listener = findListener(OnConfirmDeleteListner.class);
            dismissAllowingStateLoss();
            if (listener != null && localTheme != null) {
                listener.onDeleteClicked(localTheme.getPlugin_path());
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Checks the target fragment, then the parent fragment, then the activity, and returns the
     * first that is an instance of type, or null. isInstance is false for null, so an unset target
     * or parent is skipped. Example: with no target set and an activity implementing
     * OnConfirmDeleteListner, the activity is returned.
     */
    private <T> T findListener(Class<T> type) {
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        Fragment parent = getParentFragment();
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    public interface OnConfirmLocalThemeListener {
        void onConfirmBtnClicked(LocalTheme localTheme);
    }

    /**
     * Receives the theme's plugin path, not the theme itself, when delete is chosen.
     */
    public interface OnConfirmDeleteListner {
        void onDeleteClicked(String path);
    }
}
