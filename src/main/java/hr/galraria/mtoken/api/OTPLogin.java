package hr.galraria.mtoken.api;

import G1.h_2;

import I1.f_2;
import I1.s_2;

import d.a_2;

import hr.galraria.mtoken.model.ActivationResponse;
import hr.galraria.mtoken.model.ChangePINResponse;

/**
 * Each call maps to a request whose values are all path segments.
 */
@a_2
public interface OTPLogin
{
	/**
	 * Values are inserted with encoded = true, so callers must pass them already URL-safe; a stray
	 * slash or reserved character would change the path.
	 */
	@f_2("/mtoken/activate/{activationIDHash}/{pinHash}/{applicationIDHash}/{androidIDHash}/{phoneModelBase64}")
	h_2<ActivationResponse> activate(
		@s_2(value = "activationIDHash", encoded = true) String activationIDHash,
		@s_2(value = "pinHash", encoded = true) String pinHash,
		@s_2(value = "applicationIDHash", encoded = true) String applicationIDHash,
		@s_2(value = "androidIDHash", encoded = true) String androidIDHash,
		@s_2(value = "phoneModelBase64", encoded = true) String phoneModelBase64
	);

	/**
	 * Same encoding rule as activate; the serial number and OTP go into the path as given.
	 */
	@f_2("/mtoken/change_pin/{serialNumber}/{otp}/{newPINHash}/{applicationIDHash}/{androidIDHash}")
	h_2<ChangePINResponse> changePIN(
		@s_2(value = "serialNumber", encoded = true) String serialNumber,
		@s_2(value = "otp", encoded = true) String otp,
		@s_2(value = "newPINHash", encoded = true) String newPINHash,
		@s_2(value = "applicationIDHash", encoded = true) String applicationIDHash,
		@s_2(value = "androidIDHash", encoded = true) String androidIDHash
	);
}
