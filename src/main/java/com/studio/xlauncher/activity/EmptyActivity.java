/*
 * Activity with no layout or behaviour beyond default creation, usable wherever a placeholder
 * activity is needed.
 */
package com.studio.xlauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
