/*
 * Displays a fixed terms text from a layout in a title-less dialog that closes from its close
 * button or a touch outside.
 */
package com.studio.xlauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.studio.xlauncher.R;

/**
 * Shows the service terms (R.string.service_terms_content) in a scrolling dialog with a close
 * button.
 */
public class ServiceTermsDialog extends Dialog {

    private static final String tag = "ServiceTermsDialog";

    public ServiceTermsDialog(Activity activity) {
        super(activity);
        // Records the activity as owner, so getOwnerActivity returns it.
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_service_terms);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.service_terms_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
