/*
 * Declares the Retrofit calls for activation and PIN change, each a GET that carries all of its
 * inputs as URL path segments.
 */
package hr.galraria.mtoken.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import hr.galraria.mtoken.model.ActivationResponse;
import hr.galraria.mtoken.model.ChangePINResponse;

public interface OTPLogin
{
	/**
	 * encoded = true inserts values without percent-encoding, so they must already be path-safe; a
	 * standard Base64 model string containing "/" would split into extra segments.
	 */
	@GET("/mtoken/activate/{activationIDHash}/{pinHash}/{applicationIDHash}/{androidIDHash}/{phoneModelBase64}")
	Call<ActivationResponse> activate(
		@Path(value = "activationIDHash", encoded = true) String activationIDHash,
		@Path(value = "pinHash", encoded = true) String pinHash,
		@Path(value = "applicationIDHash", encoded = true) String applicationIDHash,
		@Path(value = "androidIDHash", encoded = true) String androidIDHash,
		@Path(value = "phoneModelBase64", encoded = true) String phoneModelBase64
	);

	/**
	 * Returns a Call that sends nothing until it is executed or enqueued.
	 */
	@GET("/mtoken/change_pin/{serialNumber}/{otp}/{newPINHash}/{applicationIDHash}/{androidIDHash}")
	Call<ChangePINResponse> changePIN(
		@Path(value = "serialNumber", encoded = true) String serialNumber,
		@Path(value = "otp", encoded = true) String otp,
		@Path(value = "newPINHash", encoded = true) String newPINHash,
		@Path(value = "applicationIDHash", encoded = true) String applicationIDHash,
		@Path(value = "androidIDHash", encoded = true) String androidIDHash
	);
}
