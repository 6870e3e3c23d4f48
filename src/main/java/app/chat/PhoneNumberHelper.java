/*
 * Checks phone numbers with libphonenumber, using the device's country calling code as the
 * default. getInstance stores the context in a static field and must run before validateNumber,
 * which reads it to reach the telephony service.
 */
package app.chat;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.dalsanix.voiceclientsdk.helpers.SentryHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberHelper {

	private static Context appContext;
	private static PhoneNumberHelper instance;

	public static PhoneNumberHelper getInstance(Context context) {
		// The context is replaced on every call, so the latest caller's context is the one used.
		appContext = context;
		if (instance == null) {
			instance = new PhoneNumberHelper();
			appContext = context;
			appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
		}
		return instance;
	}

	public static Pair validateNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.isEmpty()) {
			return new Pair<>(false, phoneNumber);
		}
		boolean isValidNumber = false;
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country is preferred, falling back to the network country when the SIM reports
		// none.
		String deviceCountryCode = telephonyManager.getSimCountryIso();
		if (deviceCountryCode == null || deviceCountryCode.isEmpty()) {
			deviceCountryCode = telephonyManager.getNetworkCountryIso();
		}
		deviceCountryCode = deviceCountryCode.toUpperCase();
		final int countryCode = phoneNumberUtil.getCountryCodeForRegion(deviceCountryCode);
		// A number without '+' gets the region's calling code prefixed; with region "US" (code 1),
		// "5550100199" becomes "+15550100199".
		if (!phoneNumber.contains("+")) {
			phoneNumber = "+" + countryCode + phoneNumber;

		}
		try {
			// A parse failure is reported and returns false; the Pair's second value is the number
			// after any prefixing.
			Phonenumber.PhoneNumber phoneNumberObj = phoneNumberUtil.parse(phoneNumber, "+" + countryCode);
			isValidNumber = phoneNumberUtil.isValidNumber(phoneNumberObj);
		}catch (NumberParseException e) {
			SentryHelper.captureException(appContext, e);
			return new Pair<>(false, phoneNumber);
		}
		return new Pair<>(isValidNumber, phoneNumber);
	}

}
