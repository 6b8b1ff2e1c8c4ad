/*
 * Text entry for the display name of a launcher entry. The field is prefilled from the
 * "displayName" extra. Confirming returns the text under "displayName" with result code
 * requestLinkNameCode and closes the screen. Empty text shows a toast and keeps the screen open.
 */
package com.studio.xlauncher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseActivity;

public class LinkNameActivity extends BaseActivity {

    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkname);

        initView();

        setView();
    }

    private void initView() {

        nameInput = (EditText) findViewById(R.id.name_input);
    }

    private void setView() {

        String displayName = getIntent().getStringExtra("displayName");
        nameInput.setText(displayName);

    }

    public void onConfirm(View view) {

        String name = nameInput.getText().toString();
        // Only empty text is rejected. The text is not trimmed, so a name made of spaces is
        // accepted.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), getText(R.string.name_can_not_null), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("displayName", name);
            setResult(AppSettingActivity.requestLinkNameCode, intent);
            finish();
        }
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and null data and keeps
     * the old name.
     */
    public void onReturn(View view) {
        finish();
    }


}
