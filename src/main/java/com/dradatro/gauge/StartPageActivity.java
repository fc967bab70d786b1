/*
 * A launch screen shows the activity_vue layout, starts VueActivity and finishes at once, so Back
 * never returns to it.
 */
package com.dradatro.gauge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_vue);
	    startActivity(new Intent(getApplicationContext(), VueActivity.class));
	    finish();
	}
}
