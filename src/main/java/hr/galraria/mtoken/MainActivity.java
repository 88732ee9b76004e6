package hr.galraria.mtoken;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start: hosts the navigation graph, which opens on the Home screen.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
