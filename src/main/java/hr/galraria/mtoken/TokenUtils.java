package hr.galraria.mtoken;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import crypto.CryptoUtils;
import security.Storage;

/**
 * Helpers of the old activation and change-PIN screens; their token lives in files of filesDir.
 */
public final class TokenUtils {
	private TokenUtils() {
	}

	/** Address of the OTP server; the system property "mtoken.server" points it elsewhere. */
	public static String serverUrl() {
		// The property is read on each call. Setting it before Retrofit is built is enough.
		return System.getProperty("mtoken.server", "https://otp.example");
	}

	public static boolean isNumeric(String text) {
		// Null and empty text are not numeric. Only ASCII digits count, with no sign or spaces.
		return text != null && text.matches("[0-9]+");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both read as offline.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** The file's text, null when there is no such file. */
	public static String readFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		try {
			// A missing file gives null; a file that cannot be read throws.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void writeFile(Context context, String name, String text) {
		try {
			// Each write replaces the whole file and creates it when absent.
			Files.write(new File(context.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getInstallationId(Context context) {
		return storedId(context, "INSTALLATION");
	}

	public static String getDeviceIdentifier(Context context) {
		return storedId(context, "UUID");
	}

	/** A random identifier, made once and kept in the named file. */
	private static String storedId(Context context, String name) {
		String id = readFile(context, name);
		// The first call makes the id. If the file is deleted, a new id is made, which changes any
		// key derived from it.
		if (id == null) {
			id = UUID.randomUUID().toString();
			writeFile(context, name, id);
		}
		return id;
	}

	public static String sha256Hex(String text) {
		return CryptoUtils.hash(text);
	}

	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 only at the end of the stream. A read can fill less than the buffer, so
		// only n bytes are copied.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		// The bytes are decoded as UTF-8 only at the end, so characters split across reads stay
		// whole.
		return out.toString("UTF-8");
	}

	/**
	 * One-time code of the old version: key hash(hash(pin) + hash(installation id) + hash(UUID id)),
	 * at the counter after the last one used (file CFG3), which it advances.
	 */
	public static String computeOtpForPin(Context context, String pin) {
		Integer last = new Storage(context).loadCounter();
		// A missing CFG3 counts as 0, so the first code uses counter 1.
		int counter = (last == null ? 0 : last) + 1;
		// Each inner hash is 64 hex characters, so the outer hash reads 192 characters. The key is
		// the 64 ASCII bytes of its hex result.
		String key = sha256Hex(sha256Hex(pin) + sha256Hex(getInstallationId(context)) + sha256Hex(getDeviceIdentifier(context)));
		// The counter is written before the code is made, so no counter is used twice even if
		// generation throws.
		writeFile(context, "CFG3", String.valueOf(counter));
		return CryptoUtils.generateOtp(key.getBytes(StandardCharsets.UTF_8), counter);
	}
}
