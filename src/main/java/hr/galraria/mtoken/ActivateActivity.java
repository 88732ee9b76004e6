/*
 * Activates the token by taking a PIN (entered twice) and an activation code, checking them, and
 * then sending SHA-256 hashes of the code, the PIN, the installation id and a locally stored UUID
 * to the server in an HTTPS GET path. A Base64 device name is sent in the same path. A JSON reply
 * with activated true and a serial_number stores the serial in file CFG2, sets the "activated"
 * preference and closes the screen. Any other outcome clears every field so the user can start
 * again. The back key is swallowed, so it cannot dismiss this screen.
 */
package hr.galraria.mtoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActivateActivity extends Activity {
	private EditText pin1Input, pin2Input, activationInput;
	private String pin, confirmedPin;
	/**
	 * Static hashes shared by every instance; the background task overwrites them on each
	 * activation attempt.
	 */
	private static String uuidHash, deviceIdHash, activationCodeHash,
			pinHash, manufacturer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation);

		pin1Input = (EditText) this.findViewById(R.id.pin1_id);
		pin2Input = (EditText) this.findViewById(R.id.pin2_id);
		activationInput = (EditText) this.findViewById(R.id.activation_id);

		// numeric keypad on HTC and Sony devices
		manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
		// Both sides are lowercased, so the match ignores case; for example "Sony Mobile" becomes
		// "sony mobile", which contains "sony".
		if (manufacturer.contains("HTC".toLowerCase())
				|| manufacturer.contains("SONY".toLowerCase())) {
			pin1Input.setRawInputType(Configuration.KEYBOARD_12KEY);
			pin2Input.setRawInputType(Configuration.KEYBOARD_12KEY);
			activationInput.setRawInputType(Configuration.KEYBOARD_12KEY);
		}

		pin1Input.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		pin2Input.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		Button saveBtn = (Button) this.findViewById(R.id.btnSave);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pin = pin1Input.getText().toString();
				confirmedPin = pin2Input.getText().toString();

				// The length and digit checks come before the equality check, so "123" typed twice
				// reports the length rule rather than a mismatch.
				if (!TokenUtils.isNumeric(pin) || (pin.length() < 4)
						|| !TokenUtils.isNumeric(confirmedPin)
						|| (confirmedPin.length() < 4)) {
					Toast.makeText(getBaseContext(),
							"PIN mora imati najmanje 4 znamenke",
							Toast.LENGTH_SHORT).show();
				} else if (!pin.equals(confirmedPin)) {
					Toast.makeText(getBaseContext(), "PINovi nisu isti",
							Toast.LENGTH_SHORT).show();
				} else if (!TokenUtils.isNetworkAvailable(getBaseContext())) {
					Toast.makeText(getBaseContext(),
							"Za aktivaciju ExampleNet mTokena morate biti spojeni na internet",
							Toast.LENGTH_SHORT).show();
				} else {
					InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
						      Activity.
						          INPUT_METHOD_SERVICE
						      );
						      if ( inputMethodManager != null ) {
						        inputMethodManager.hideSoftInputFromWindow(
						          getCurrentFocus().
						          getWindowToken(), 0
						        );
						      }
					// The activation code goes first and the PIN second, and doInBackground reads
					// them by that position.
					new ActivationTask().execute(
							activationInput.getText().toString(), pin);
				}
			}

		});

	}

	@Override
	public void onBackPressed() {
		// ignore back button
	}

	class ActivationTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		public ActivationTask() {
			// The dialog is shown from the constructor on the UI thread and dismissed in
			// onPostExecute.
			progressDialog = ProgressDialog.show(ActivateActivity.this, "",
					"Aktivacija u tijeku...");
		}

		@Override
		protected String doInBackground(String... param) {
			String response = null;
			String activationCode = param[0];
			String pin = param[1];
			String uuid;

			File file = new File(getBaseContext().getFilesDir(), "UUID");
			// An existing UUID file is reused, so repeated activations on one install send the
			// same uuidHash; the first attempt creates and stores a random one.
			if (file.exists()) {
				uuid = TokenUtils.readFile(getBaseContext(), "UUID");
			} else {
				uuid = UUID.randomUUID().toString();
				TokenUtils.writeFile(getBaseContext(), "UUID", uuid);
			}

			String deviceId = TokenUtils.getInstallationId(getBaseContext());
			pinHash = TokenUtils.sha256Hex(pin);
			activationCodeHash = TokenUtils.sha256Hex(activationCode);
			uuidHash = TokenUtils.sha256Hex(uuid);
			deviceIdHash = TokenUtils.sha256Hex(deviceId);

			StringBuilder sb = new StringBuilder();
			sb.append(Build.MANUFACTURER);
			sb.append(" - ");// separator
			sb.append(Build.MODEL);

			String deviceNameBase64 = null;
			byte[] data;
			try {
				data = sb.toString().getBytes("UTF-8");
				// URL_SAFE uses '-' and '_' instead of '+' and '/', so the name can sit inside a
				// path segment.
				deviceNameBase64 = Base64.encodeToString(data,
						Base64.URL_SAFE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return null;
			}

			// The path segments always come in this order: code hash, PIN hash, installation id
			// hash, UUID hash, device name.
			String link = TokenUtils.serverUrl() + "/mtoken/activate/"
					+ activationCodeHash + "/" + pinHash + "/" + deviceIdHash
					+ "/" + uuidHash + "/" + deviceNameBase64;

			HttpsURLConnection conn = null;
			try {
				URL url = new URL(link);
				// Proxy.NO_PROXY makes the connection bypass any system proxy.
				conn = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
				BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream());
				// If the request fails, response stays null, and onPostExecute treats that as a
				// failed activation.
				response = TokenUtils.readStream(bis);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				conn.disconnect();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String jsonObj) {
			Boolean activated = null;
			String serialNumber = null;
			progressDialog.dismiss();

			try {
				// A null response yields a null object and activated false; a reply that is not a
				// JSON object raises ClassCastException, which is caught below.
				JSONObject object = jsonObj == null ? null
						: (JSONObject) new JSONTokener(jsonObj).nextValue();
				activated = object != null && object.getBoolean("activated");
				if (activated) {
					serialNumber = object.getString("serial_number");
					if (serialNumber != null) {
						Toast.makeText(getBaseContext(),
								"Token je uspješno aktiviran",
								Toast.LENGTH_SHORT).show();
						// The serial stored in CFG2 is what ChangePINActivity later reads and
						// sends to the server.
						TokenUtils.writeFile(getBaseContext(), "CFG2",
								serialNumber);

						// mark the token as activated
						SharedPreferences pref = getSharedPreferences("prefs",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("activated", "true");
						// commit writes the preference synchronously before finish closes the
						// activity.
						editor.commit();

						finish();
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (java.lang.ClassCastException e) {
				e.printStackTrace();
			}

			// Reached on every failure path: no response, unparsable JSON, activated false, or a
			// missing serial number.
			Toast.makeText(getBaseContext(), "Aktivacija nije uspjela",
					Toast.LENGTH_SHORT).show();
			pin1Input.setText("");
			pin2Input.setText("");
			activationInput.setText("");
			activationInput.requestFocus();
		}

	}

}
