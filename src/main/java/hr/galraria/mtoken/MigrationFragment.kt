/*
 * Moves an installation to a new PIN. migratePin reads installation data from the app's files
 * directory, signs a PIN change request with a one-time password derived from oldPin, and enqueues
 * it with newPin and the stored credentials, all hashed. onCreateView builds the binding and fails
 * fast on any missing view. onViewCreated disables migration when no biometric is enrolled, wires
 * the migrate button to a shared click listener, and sets device authentication on by default when
 * hardware and a secure lock screen exist, otherwise off. Progress views are shown while the
 * request is in flight.
 */
package hr.galraria.mtoken

import ui.ApiCallback
import ui.FragmentClickListener
import ui.HelperProvider
import ui.MigrationProvider
import ui.NavigationClickListener

import databinding.MigrationBinding

import settings.AppSettings

import security.BiometricHelper
import security.CipherHelper
import security.Storage

import crypto.CryptoUtils

import listeners.BiometricSwitchListener

import android.app.KeyguardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import com.google.android.material.switchmaterial.SwitchMaterial

import hr.galraria.mtoken.api.OTPLogin

import java.io.File
import java.util.concurrent.Executor

class MigrationFragment : Fragment() {


    var executor: Executor? = null
    var binding: MigrationBinding? = null
    var biometricPrompt: BiometricPrompt? = null
    var promptInfo: BiometricPrompt.PromptInfo? = null
    var cipherHelper: CipherHelper? = null
    /**
     * migratePin hashes whatever oldPin and newPin hold at call time, so both must be filled
     * before it runs.
     */
    var oldPin = ""
    var newPin = ""
    var unusedText = ""
    /**
     * The provider built with this fragment and an index is called on the first read of settings,
     * and the lazy delegate caches the result.
     */
    val settingsLazy = lazy(MigrationProvider(this, 4)) as Lazy<AppSettings>
    val settings: AppSettings by settingsLazy

    val promptLazy = lazy(MigrationProvider(this, 0))
    val biometricHelperLazy = lazy(HelperProvider.forMigration)
    private val biometricHelper: BiometricHelper by biometricHelperLazy
    val keyHelperLazy = lazy(MigrationProvider(this, 3))
    val otpLoginLazy = lazy(MigrationProvider(this, 2)) as Lazy<OTPLogin>
    private val OTPLogin: OTPLogin by otpLoginLazy
    val storageLazy = lazy(MigrationProvider(this, 1)) as Lazy<Storage>
    val storage: Storage by storageLazy

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        val view = inflater.inflate(R.layout.migration_layout, container, false)
        fun missingView(id: Int) =
                NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val button = ViewBindings.findChildViewById<Button>(view, 2131362151)
                ?: throw missingView(2131362151)
        val imageButton = ViewBindings.findChildViewById<ImageButton>(view, 2131362152)
                ?: throw missingView(2131362152)
        val firstEdit = ViewBindings.findChildViewById<EditText>(view, 2131362153)
                ?: throw missingView(2131362153)
        val firstText = ViewBindings.findChildViewById<TextView>(view, 2131362154)
                ?: throw missingView(2131362154)
        val secondEdit = ViewBindings.findChildViewById<EditText>(view, 2131362155)
                ?: throw missingView(2131362155)
        // The results of this lookup and the one after the root cast are dropped, yet both views
        // must still exist or creation fails.
        ViewBindings.findChildViewById<TextView>(view, 2131362156)
                ?: throw missingView(2131362156)
        val layout = view as ConstraintLayout
        val thirdEdit = ViewBindings.findChildViewById<EditText>(view, 2131362159)
                ?: throw missingView(2131362159)
        ViewBindings.findChildViewById<TextView>(view, 2131362160)
                ?: throw missingView(2131362160)
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, 2131362161)
                ?: throw missingView(2131362161)
        val secondText = ViewBindings.findChildViewById<TextView>(view, 2131362162)
                ?: throw missingView(2131362162)
        val thirdText = ViewBindings.findChildViewById<TextView>(view, 2131362163)
                ?: throw missingView(2131362163)
        val biometricSwitch = ViewBindings.findChildViewById<SwitchMaterial>(view, 2131362164)
                ?: throw missingView(2131362164)
        // Holds the views only until onDestroyView clears it.
        binding = MigrationBinding(layout, button, imageButton, firstEdit, firstText, secondEdit, thirdEdit,
                progressBar, secondText, thirdText, biometricSwitch)
        return layout
    }

    /**
     * Created once per fragment and attached to the migrate button on each view creation.
     */
    val clickListener = FragmentClickListener(7, this)
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // Without an enrolled biometric the migrate button is disabled and a toast explains why,
        // while the back button below is still wired so the user can leave.
        if (!biometricHelper.hasEnrolledBiometrics(requireContext())) {

            binding!!.migrateButton.isEnabled = false
            Toast.makeText(

                            context,
                            resources.getString(R.string.migration_not_enrolled),
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }

        binding!!.migrateButton.setOnClickListener(clickListener)

        binding!!.backButton.setOnClickListener(NavigationClickListener(view, 3))
        // The switch is checked and the setting stored before its listener is attached, so setting
        // isChecked here does not trigger that listener.
        if (biometricHelper.hasBiometricHardware(requireContext()) &&
                        (requireContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                                .isDeviceSecure
        ) {
            binding!!.biometricLabel.visibility = View.VISIBLE
            binding!!.biometricSwitch.visibility = View.VISIBLE

            binding!!.biometricSwitch.isChecked = true
            settings.setBiometricEnabled(true)
            binding!!.biometricSwitch.setOnCheckedChangeListener(BiometricSwitchListener(2, this))
        } else {
            // With hardware or a secure lock screen missing, the feature is turned off and any
            // encrypted PIN is dropped, while the switch and its label keep their visibility from
            // the layout.
            settings.setBiometricEnabled(false)
            settings.clearEncryptedPin()
        }

    }

    /**
     * Nothing happens, with no request, no progress and no message, unless CFG2, INSTALLATION,
     * UUID and a stored counter are all present.
     */
    fun migratePin() {

        val cfgFile = File(storage.context.filesDir, "CFG2")
        // readText returns the whole file as UTF-8, including any trailing newline, which then
        // becomes part of the hashed or sent value.
        val cfg = if (cfgFile.exists()) cfgFile.readText() else null
        val installationFile = File(storage.context.filesDir, "INSTALLATION")
        val installation = if (installationFile.exists()) installationFile.readText() else null
        val uuidFile = File(storage.context.filesDir, "UUID")
        val uuid = if (uuidFile.exists()) uuidFile.readText() else null
        val counter = storage.loadCounter()

        if (cfg != null &&
                        installation != null &&
                        uuid != null &&
                        counter != null
        ) {
            // One-time password keyed by the old PIN and the installation identifiers
            val activateSig =
                    CryptoUtils.hash(
                                    CryptoUtils.hash(oldPin).plus(CryptoUtils.hash(installation)).plus(CryptoUtils.hash(uuid))
                            )
                            .toByteArray(Charsets.UTF_8)
            // The OTP is generated for counter + 1, so a stored 41 gives an OTP for 42. The stored
            // counter is not advanced here, and newPin, the stored id and the stored secret are
            // all sent hashed.
            val callChangePIN =
                    OTPLogin.changePIN(
                            cfg,
                            CryptoUtils.generateOtp(activateSig, (counter + 1)),
                            CryptoUtils.hash(newPin),
                            CryptoUtils.hash(settings.loadStoredId()),
                            CryptoUtils.hash(
                                    settings.loadStoredSecret()
                            )
                    )
            // Progress becomes visible before the request is enqueued, so it is on screen before
            // the callback built with index 3 can run.
            setProgressVisible(true)
            callChangePIN.enqueue(ApiCallback(3, this))
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift when
     * progress toggles. It asserts binding non-null, so it must not be called after onDestroyView.
     */
    fun setProgressVisible(showProgress: Boolean) {
        if (showProgress) {
            binding!!.progressBar.visibility = View.VISIBLE
            binding!!.progressText.visibility = View.VISIBLE
        } else {
            binding!!.progressBar.visibility = View.INVISIBLE
            binding!!.progressText.visibility = View.INVISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, setProgressVisible throws NullPointerException from its non-null assertion,
        // so a response that arrives late must not reach it.
        binding = null
    }

    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }
}
