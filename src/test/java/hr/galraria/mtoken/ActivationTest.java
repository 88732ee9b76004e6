/*
 * Runs the activation flow end to end against the OtpServer started by AppTestBase: a successful
 * activation, rejected PINs, an unknown activation code and an unreachable server, then the older
 * ActivateActivity screen. It also checks how the Retrofit API maps the server's answers and
 * paths, and the fixed outputs of the PIN hash and one-time-code functions.
 */
package hr.galraria.mtoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import actions.ChoosePinInitializer;
import com.squareup.moshi.JsonDataException;
import crypto.CryptoUtils;
import hr.galraria.mtoken.api.OTPLogin;
import java.nio.charset.StandardCharsets;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivationTest extends AppTestBase {
    @Test
    public void activatesAndReturnsHome() {
        String serial = activate("1234");
        assertNotNull(serial);
        // The default 0 means a missing MTOKEN_CFG_3 fails this check.
        assertEquals(1, store().preferences.getInt("MTOKEN_CFG_3", 0));
        // The server has recorded counter 0 for the new serial.
        assertEquals(0, server.lastCounter(serial));
        assertEquals(context.getString(R.string.activation_success), toast());
    }

    @Test
    public void refusesBadPinsAndServerRefusal() {
        start();
        go(R.id.ChoosePINFragment);
        // "12a4" has four characters but not only digits, and the screen reports it with the
        // too-short message.
        type(R.id.choose_pin_pin, "12a4");
        type(R.id.choose_pin_repeat, "12a4");
        click(R.id.choose_pin_proceed);
        assertEquals(context.getString(R.string.pin_too_short), toast());
        // Only the first field changes, so the PINs now differ: "1234" against "12a4".
        type(R.id.choose_pin_pin, "1234");
        click(R.id.choose_pin_proceed);
        assertEquals(context.getString(R.string.pins_differ), toast());
        // The loading indicator stays hidden, so validation failures never reach the server.
        assertEquals(View.INVISIBLE, view(R.id.choose_pin_loading).getVisibility());

        // an activation code the server never issued
        type(R.id.choose_pin_repeat, "1234");
        // The answer arrives on the main looper later, so the toast is awaited instead of read
        // right away.
        click(R.id.choose_pin_proceed);
        await(() -> context.getString(R.string.activation_failed).equals(toast()));
        // A refusal keeps the user on the choose-PIN screen and hides the indicator again.
        assertEquals(R.id.ChoosePINFragment, at());
        assertEquals(View.INVISIBLE, view(R.id.choose_pin_loading).getVisibility());

        // With the server stopped the same click fails before any answer, giving a different
        // message, and no serial is saved under MTOKEN_CFG_2.
        server.shutdown();
        click(R.id.choose_pin_proceed);
        await(() -> context.getString(R.string.network_error).equals(toast()));
        assertNull(store().preferences.getString("MTOKEN_CFG_2", null));
    }

    @Test
    public void oldScreenActivates() {
        // The old screen checks the length itself and answers with its own fixed text.
        ActivateActivity shortPin = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        shortPin.<EditText>findViewById(R.id.pin1_id).setText("123");
        shortPin.<EditText>findViewById(R.id.pin2_id).setText("123");
        shortPin.findViewById(R.id.btnSave).performClick();
        assertEquals("PIN mora imati najmanje 4 znamenke", toast());
        // activateOld waits for the screen to finish; the serial then sits in the file CFG2 and
        // the "activated" flag in the "prefs" preferences.
        activateOld("4321");
        assertEquals(0, server.lastCounter(TokenUtils.readFile(context, "CFG2")));
        assertEquals("true", context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("activated", null));

        ActivateActivity offline = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        offline.<EditText>findViewById(R.id.pin1_id).setText("4321");
        offline.<EditText>findViewById(R.id.pin2_id).setText("4321");
        // Removing the active network makes the old screen refuse before contacting the server.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        offline.findViewById(R.id.btnSave).performClick();
        assertEquals("Za aktivaciju ExampleNet mTokena morate biti spojeni na internet", toast());
    }

    @Test
    public void answersParseOrFail() throws Exception {
        try (MockWebServer plain = new MockWebServer()) {
            plain.enqueue(new MockResponse().setBody("{\"activated\": true, \"serial_number\": \"MT1\"}"));
            plain.enqueue(new MockResponse().setBody("{\"pin_change\": false}"));
            plain.enqueue(new MockResponse().setBody("{\"serial_number\": \"MT1\"}"));
            // The mock server's URL, with its trailing slash removed, goes into the mtoken.server
            // property before the client is built.
            System.setProperty("mtoken.server", plain.url("/").toString().replaceAll("/$", ""));
            OTPLogin api = ChoosePinInitializer.retrofit(context, new OkHttpClient()).create(OTPLogin.class);
            // Answers are served in queue order; the path check shows each argument becoming one
            // path segment.
            assertEquals("MT1", api.activate("a", "p", "i1", "i2", "m").execute().body().getSerialNumber());
            assertEquals("/mtoken/activate/a/p/i1/i2/m", plain.takeRequest().getPath());
            assertEquals(false, api.changePIN("s", "o", "n", "i1", "i2").execute().body().getChanged());
            assertEquals("/mtoken/change_pin/s/o/n/i1/i2", plain.takeRequest().getPath());
            // The third answer has no "activated" field, unlike the first, and Moshi rejects it
            // with JsonDataException.
            assertThrows(JsonDataException.class, () -> api.activate("a", "p", "i1", "i2", "m").execute());
        }
    }

    @Test
    public void hashAndOneTimeCode() {
        // CryptoUtils.hash gives 64 lowercase hex characters; this fixed value pins the hashing
        // down.
        assertEquals("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4", CryptoUtils.hash("1234"));
        // RFC 4226 appendix D, secret "12345678901234567890": counters 0 and 1, as 8 digits
        byte[] secret = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        assertEquals("84755224", CryptoUtils.generateOtp(secret, 0));
        assertEquals("94287082", CryptoUtils.generateOtp(secret, 1));
    }
}
