/*
 * Changes the token PIN by checking the new PIN and its confirmation, then sending the server the
 * serial number saved at activation. The request also carries a one-time code computed from the
 * old PIN, plus SHA-256 hashes of the new PIN, the installation id and a device identifier. The
 * old PIN is never checked on the device; only the server accepts or rejects it through that code.
 * A JSON reply with pin_change true closes the screen; otherwise an error toast is shown and the
 * fields are left as typed.
 */
package hr.galraria.mtoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePINActivity extends Activity {
	private Button changeButton;
	private EditText oldPinInput, newPinInput, confirmPinInput;
	private String oldPin, newPin, confirmPin;
	/**
	 * Static fields shared by every instance and overwritten by each PinChangeTask run.
	 */
	private static String newPinHash, deviceIdHash, uuidHash,
			manufacturer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinchange);

		newPinInput = (EditText) this.findViewById(R.id.pin1_id);
		confirmPinInput = (EditText) this.findViewById(R.id.pin2_id);
		oldPinInput = (EditText) this.findViewById(R.id.old_pin_id);

		// numeric keypad on HTC and Sony devices
		manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
		if (manufacturer.contains("HTC".toLowerCase())
				|| manufacturer.contains("SONY".toLowerCase())) {
			newPinInput.setRawInputType(Configuration.KEYBOARD_12KEY);
			confirmPinInput.setRawInputType(Configuration.KEYBOARD_12KEY);
			oldPinInput.setRawInputType(Configuration.KEYBOARD_12KEY);
		}

		newPinInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		confirmPinInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		oldPinInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		changeButton = (Button) this.findViewById(R.id.btnChangePIN);
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPin = newPinInput.getText().toString();
				confirmPin = confirmPinInput.getText().toString();
				oldPin = oldPinInput.getText().toString();

				// Only the new PIN and its confirmation must be numeric and at least 4 characters
				// long; the old PIN is passed on exactly as typed.
				if (!TokenUtils.isNumeric(newPin) || (newPin.length() < 4)
						|| !TokenUtils.isNumeric(confirmPin)
						|| (confirmPin.length() < 4)) {
					Toast.makeText(getBaseContext(),
							"Novi PIN mora imati najmanje 4 znamenke",
							Toast.LENGTH_SHORT).show();
				} else if (!newPin.equals(confirmPin)) {
					Toast.makeText(getBaseContext(),
							"Novi PINovi nisu isti", Toast.LENGTH_SHORT).show();
				} else if (!TokenUtils.isNetworkAvailable(getBaseContext())) {
					Toast.makeText(getBaseContext(),
							"Za izmjenu PIN-a morate biti spojeni na internet",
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
					// The old PIN goes first and the new PIN second, matching the param indices in
					// doInBackground.
					new PinChangeTask().execute(oldPin, newPin);
				}

			}
		});
	}

	class PinChangeTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		public PinChangeTask() {
			progressDialog = ProgressDialog.show(ChangePINActivity.this, "",
					"Promjena PIN-a...");
		}

		@Override
		protected String doInBackground(String... param) {
			String response = null;
			String oldPin = param[0], newPin = param[1];
			String uuid = null;

			// Reads the serial number that ActivateActivity wrote after a successful activation.
			String serialNumber = TokenUtils.readFile(getBaseContext(), "CFG2"); // get the serial number
			String seedValue = TokenUtils.getDeviceIdentifier(getBaseContext());
			// Here the installation id is hashed into uuidHash and the device identifier into
			// deviceIdHash, whereas ActivateActivity put the installation id hash in its
			// deviceIdHash segment.
			uuid = TokenUtils.getInstallationId(getBaseContext());

			// The old PIN is sent as a one-time code derived from it, not as a hash.
			String oldPinOtp = TokenUtils.computeOtpForPin(getBaseContext(), oldPin);
			newPinHash = TokenUtils.sha256Hex(newPin);
			deviceIdHash = TokenUtils.sha256Hex(seedValue);
			uuidHash = TokenUtils.sha256Hex(uuid);

			// The path segments always come in this order: serial, old-PIN code, new PIN hash,
			// UUID hash, device id hash.
			String link = TokenUtils.serverUrl() + "/mtoken/change_pin/"
					+ serialNumber + "/" + oldPinOtp + "/" + newPinHash + "/"
					+ uuidHash + "/" + deviceIdHash;

			HttpsURLConnection conn = null;
			try {
				URL url = new URL(link);
				conn = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
				BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream());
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

			// Defaults to false, so a null response, unparsable JSON or a non-object reply all
			// count as failure.
			Boolean pinChanged = false;

			try {
				if (jsonObj != null) {
					// let's convert raw json response into a json object
					JSONObject object = (JSONObject) new JSONTokener(jsonObj)
							.nextValue();
					pinChanged = object.getBoolean("pin_change");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (java.lang.ClassCastException e) {
				e.printStackTrace();
			}
			// The dialog is dismissed after parsing, whatever the result.
			progressDialog.dismiss();

			if (pinChanged) {
				Toast.makeText(getBaseContext(), "PIN je uspješno promijenjen!",
						Toast.LENGTH_SHORT).show();
				// The activity closes only on success; after a failure the user can correct the
				// input and try again.
				finish();
			} else {
				Toast.makeText(getBaseContext(), "Greška prilikom izmjene PIN-a!",
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
