/*
 * Seeds the font preferences on the very first launch, starts the floating dictionary service and
 * finishes at once, so the activity shows no screen of its own.
 */
package bm.mm.magicdictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class MainActivity extends Activity {

	private SharedPreferences sharedPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPref = this.getSharedPreferences("bm.mm.magicdictionary",Context.MODE_PRIVATE);
		// "isFirst" defaults to true, so these seeds run only once; each font key maps to an asset
		// file that the service loads.
		if(sharedPref.getBoolean("isFirst", true))
		{
			sharedPref.edit().putBoolean("isFirst", false).commit();
			sharedPref.edit().putString("default", "font 1").commit();
			sharedPref.edit().putString("font 1", "samsung.ttf").commit();
			sharedPref.edit().putString("font 2", "MM.ttf").commit();
			sharedPref.edit().putString("font 3", "smartzg.ttf").commit();
			sharedPref.edit().putString("font 4", "zaw_gyi_custom.ttf").commit();
		}
		Intent intent = new Intent(this, FloatBitchService.class);
		startService(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
