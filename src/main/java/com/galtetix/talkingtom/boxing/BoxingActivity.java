/*
 * Activity whose onCreate only runs the base setup and sets no content view.
 */
package com.galtetix.talkingtom.boxing;

import android.app.Activity;
import android.os.Bundle;

public class BoxingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
