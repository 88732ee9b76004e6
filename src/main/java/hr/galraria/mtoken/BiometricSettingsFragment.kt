/*
 * Lets the user turn device authentication for the stored PIN on or off, on a screen whose binding
 * exists only while the view does. onCreateView resolves each child view and fails fast if one is
 * missing. onViewCreated forces the feature off when hardware or a secure lock screen is absent,
 * picks the summary and toggle texts from the current setting, and wires the toggle to a shared
 * click listener. When a PIN arrives through onPinEntered, a biometric prompt is built around a
 * hash of that PIN and run with a cipher from the helper, after any invalidated key has been
 * deleted.
 */
package hr.galraria.mtoken

import ui.BiometricAuthCallback
import ui.BiometricSettingsProvider
import ui.HelperProvider
import ui.NavigationClickListener
import ui.PinEntryListener

import databinding.BiometricSettingsBinding

import settings.AppSettings

import security.BiometricHelper
import security.CipherHelper

import crypto.CryptoUtils

import android.app.KeyguardManager
import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import ui.FragmentClickListener

class BiometricSettingsFragment : Fragment(), PinEntryListener {


    /**
     * Nullable because its views are released in onDestroyView; every use below asserts it
     * non-null, so it may only be read between onCreateView and onDestroyView.
     */
    var binding: BiometricSettingsBinding? = null
    /**
     * Both this and promptInfo are assigned only in onPinEntered, so reading either before a PIN
     * has been entered throws UninitializedPropertyAccessException.
     */
    lateinit var biometricPrompt: BiometricPrompt
    lateinit var promptInfo: BiometricPrompt.PromptInfo
    var unusedPin: String? = null
    var iv: ByteArray? = null
    /**
     * The provider built with this fragment and an index is called on the first read of settings,
     * and the lazy delegate caches its result, so later reads return the same instance.
     */
    val settingsLazy = lazy(BiometricSettingsProvider(this, 4)) as Lazy<AppSettings>
    val settings: AppSettings by settingsLazy

    val promptLazy = lazy(BiometricSettingsProvider(this, 0))
    val biometricHelperLazy = lazy(HelperProvider.forBiometricSettings)
    private val biometricHelper: BiometricHelper by biometricHelperLazy
    val keyHelperLazy = lazy(BiometricSettingsProvider(this, 3))
    val executorLazy = lazy(BiometricSettingsProvider(this, 2))
    /**
     * Holds the latest PIN passed to onPinEntered and stays empty until one arrives.
     */
    var currentPin = ""

    val cipherHelperLazy = lazy(BiometricSettingsProvider(this, 1)) as Lazy<CipherHelper>
    private val cipherHelper: CipherHelper by cipherHelperLazy

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_settings_biometric, container, false)
        // Builds the exception for a missing view, naming the resource so the failure points at
        // the layout entry rather than at a bare number.
        fun missingView(id: Int) =
                NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        // Each lookup searches the inflated tree and throws at once if the view is absent, so an
        // incomplete layout fails here rather than at a later binding access.
        val imageButton = ViewBindings.findChildViewById<ImageButton>(view, 2131361906)
                ?: throw missingView(2131361906)
        val firstText = ViewBindings.findChildViewById<TextView>(view, 2131361907)
                ?: throw missingView(2131361907)
        val secondText = ViewBindings.findChildViewById<TextView>(view, 2131361908)
                ?: throw missingView(2131361908)
        val thirdText = ViewBindings.findChildViewById<TextView>(view, 2131361910)
                ?: throw missingView(2131361910)
        // The root is cast rather than looked up, so a layout whose root is not a ConstraintLayout
        // throws ClassCastException here.
        val layout = view as ConstraintLayout
        val fourthText = ViewBindings.findChildViewById<TextView>(view, 2131361912)
                ?: throw missingView(2131361912)
        val button = ViewBindings.findChildViewById<Button>(view, 2131361913)
                ?: throw missingView(2131361913)
        val fifthText = ViewBindings.findChildViewById<TextView>(view, 2131361916)
                ?: throw missingView(2131361916)
        // Binding lives only between view creation and view destruction and is cleared again in
        // onDestroyView().
        binding = BiometricSettingsBinding(layout, imageButton, firstText, secondText, thirdText, fourthText, button, fifthText)
        return layout
    }

    /**
     * Created once per fragment instance and reattached to the toggle on each onViewCreated.
     */
    val clickListener = FragmentClickListener(4, this)

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // Without biometric hardware or a secure lock screen the feature cannot run, so the
        // setting and any encrypted PIN are cleared and the toggle is hidden in favour of the
        // unavailable text.
        if (!biometricHelper.hasBiometricHardware(requireContext())
                || !(requireContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure) {
            settings.setBiometricEnabled(false)
            settings.clearEncryptedPin()
            with(binding!!.toggleButton as Button) {
                isEnabled = false
                visibility = View.GONE
            }
            binding!!.unavailableText.visibility = View.VISIBLE
        }

        // The toggle always offers the opposite of the current state: disable texts when enabled,
        // enable texts otherwise.
        if (settings.isBiometricEnabled()) {
            binding!!.summaryText.text = getString(R.string.disable_biometric_summary)
            (binding!!.toggleButton as Button).text = getString(R.string.disable_device_authentication)
        } else {
            binding!!.summaryText.text = getString(R.string.enable_biometric_summary)
            (binding!!.toggleButton as Button).text = getString(R.string.enable_device_authentication)
            // Only enabling needs an enrolled biometric, so only this branch disables the toggle
            // and tells the user why; disabling stays possible without enrolment.
            if (!biometricHelper.hasEnrolledBiometrics(requireContext())) {
                (binding!!.toggleButton as Button).isEnabled = false
                Toast.makeText(
                                context,
                                resources.getString(R.string.not_enrolled),
                                Toast.LENGTH_SHORT
                        )
                        .show()
            }
        }

        (binding!!.toggleButton as Button).setOnClickListener(clickListener)
        binding!!.backButton.setOnClickListener(NavigationClickListener(view, 1))
    }

    /**
     * Starts an authentication instead of storing the PIN directly, and hands the PIN's hash to
     * the callback that handles the result.
     */
    override fun onPinEntered(pin: String) {
        currentPin = pin
        val md = CryptoUtils.hash(currentPin)
        val dialog = this

        // A new prompt is built on every call, tied to this fragment and delivering its callbacks
        // on the main thread.
        biometricPrompt =
                BiometricPrompt(
                        dialog,
                        ContextCompat
                                .getMainExecutor(requireContext()),
                        BiometricAuthCallback(0, dialog, md)
                )
        with(BiometricPrompt.PromptInfo.Builder()) {
            setTitle(dialog.getString(R.string.biometric_settings_change_manage_auth))
            setSubtitle(dialog.getString(R.string.biometric_promt_description))
            setNegativeButtonText(dialog.getString(R.string.cancel))
            setAllowedAuthenticators(15)
            promptInfo = this.build()
        }
        // A decrypt-mode cipher cannot be set up once the key has been invalidated
        try {
            // The returned cipher is discarded; the call is there to raise the exception for an
            // invalidated key. Only KeyPermanentlyInvalidatedException is caught, so any other
            // failure propagates out of onPinEntered.
            cipherHelper.getCipher(2)
        } catch (invalidated: KeyPermanentlyInvalidatedException) {
            CipherHelper.deleteKey()
        }
        // Binding the prompt to a cipher through CryptoObject means the callback gets that cipher
        // back once the user has authenticated.
        biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipherHelper.getCipher(1)))
    }

    /**
     * Cancelling PIN entry leaves the setting and the screen unchanged.
     */
    override fun onCancel() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the views be collected while the fragment itself stays alive,
        // for example on the back stack.
        binding = null
    }

    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }
}
