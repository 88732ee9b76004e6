/*
 * Shared Robolectric setup for the app's tests: before each test the AndroidKeyStoreStub is
 * installed and an OtpServer is started and trusted, and after each test the server is shut down.
 * Helpers drive MainActivity through its navigation graph, type into fields, click, and run the
 * main looper so posted work and server answers take effect, then read toasts and the store.
 * activate and activateOld chain these into full activations on the new and old screens.
 */
package hr.galraria.mtoken;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import config.ConfigStore;
import devicekeystore.AndroidKeyStoreStub;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import otpserver.OtpServer;

/** The phone (Robolectric with the AndroidKeyStore stand-in), the OTP server stand-in, and the user's moves. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected OtpServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startDeviceAndServer() {
        // Installed before the server and any activity, so code under test finds the keystore from
        // the start.
        AndroidKeyStoreStub.install();
        server = OtpServer.start();
        server.trust();
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    protected void start() {
        // setup takes the activity through create, start and resume, so its first screen is shown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    protected int at() {
        return nav().getCurrentDestination().getId();
    }

    protected void go(int destination) {
        nav().navigate(destination);
        // Idling lets the navigation finish and the new screen's views exist before the next step.
        idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        // Click handlers may post work to the main looper; idle runs it before the test looks.
        idle();
    }

    protected static void idle() {
        // Runs the tasks already due on the paused main looper; tasks posted later by other
        // threads need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the server arrive on it). */
    protected static void await(BooleanSupplier condition) {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 seconds, let server answers reach
        // the main looper; the final assert turns a timeout into a failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static String toast() {
        // Only the newest toast is read, so each check must follow the action that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the PIN into the shown PIN dialog and confirms it. */
    protected static void enterPin(String pin) {
        // The latest alert dialog's custom view is expected to be an EditText, as
        // PinDialogFragment builds it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected ConfigStore store() {
        // Each call builds a new ConfigStore over the test context.
        return new ConfigStore(context);
    }

    /** Activates a token through Home, the activation data and the choose-PIN screens; returns its serial. */
    protected String activate(String pin) {
        start();
        // In this flow the Home logout button leads to the activation data screen.
        click(R.id.home_logout);
        type(R.id.activation_ident, "user");
        // A freshly issued code, so the server accepts the activation.
        type(R.id.activation_code, server.issueActivationCode());
        click(R.id.activation_continue);
        type(R.id.choose_pin_pin, pin);
        type(R.id.choose_pin_repeat, pin);
        click(R.id.choose_pin_proceed);
        // The answer arrives asynchronously; success is detected as the return to Home.
        await(() -> at() == R.id.HomeFragment);
        // Null if activation saved no serial under MTOKEN_CFG_2.
        return store().preferences.getString("MTOKEN_CFG_2", null);
    }

    /** Activates a token on the old version's activation screen. */
    protected void activateOld(String pin) {
        ActivateActivity old = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        old.<EditText>findViewById(R.id.activation_id).setText(server.issueActivationCode());
        old.<EditText>findViewById(R.id.pin1_id).setText(pin);
        old.<EditText>findViewById(R.id.pin2_id).setText(pin);
        shadowOf(old).setCurrentFocus(old.findViewById(R.id.pin2_id));
        old.findViewById(R.id.btnSave).performClick();
        // The old screen finishes once activation completes, so waiting on isFinishing covers the
        // server round trip.
        await(old::isFinishing);
    }
}
