package hr.galraria.mtoken;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import config.ConfigStore;
import ui.ViewClickListener;

/**
 * The start: applies the stored theme and hosts the navigation graph, which opens on the Home screen.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, so the first layout already uses the stored
		// theme without recreating the activity.
		AppCompatDelegate.setDefaultNightMode(ViewClickListener.nightMode(new ConfigStore(this).preferences.getString("MTOKEN_CFG_8", null)));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
