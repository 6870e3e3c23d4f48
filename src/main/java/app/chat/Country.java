package app.chat;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalsanix.anywhereworks.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A country of the dial-code pickers: its ISO 3166 alpha-2 code, its name in the default locale
 * and its dial code with a leading "+", e.g. "GB", "United Kingdom", "+44". The table is built
 * once from the regions libphonenumber knows, sorted by name.
 *
 * Two countries are equal when their dial codes are equal, so indexOf(new Country("+1")) finds
 * the first country (by name) that uses +1.
 */
public final class Country {

    private static List<Country> allCountries;

    private final String dialCode;
    private String name = "";
    private String iso = "";

    public Country(String dialCode) {
        this.dialCode = dialCode;
    }

    private Country(String iso, String dialCode, String name) {
        this(dialCode);
        this.iso = iso;
        this.name = name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    /** There is one generic flag image; every country shows it. */
    public int getFlagResource() {
        return R.drawable.ic_flag;
    }

    /** A copy of the whole table, so a caller may filter or reorder its list. */
    public static ArrayList<Country> getAllCountries(Context context) {
        return new ArrayList<>(table());
    }

    /** The country of the given ISO alpha-2 code (any case), or null for an unknown code. */
    public static Country getCountryByIso(String iso) {
        if (TextUtils.isEmpty(iso)) return null;
        for (Country country : table()) {
            if (country.iso.equalsIgnoreCase(iso)) return country;
        }
        return null;
    }

    /**
     * The device's country: the SIM's, else the network's, else the locale's. When none of them
     * is a known country, the United States.
     */
    public static Country getDefaultCountry(Context context) {
        String iso = null;
        TelephonyManager telephonyManager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            iso = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) iso = telephonyManager.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) iso = Locale.getDefault().getCountry();
        Country country = getCountryByIso(iso);
        return country != null ? country : getCountryByIso("US");
    }

    private static synchronized List<Country> table() {
        if (allCountries == null) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            List<Country> countries = new ArrayList<>();
            for (String region : phoneNumberUtil.getSupportedRegions()) {
                String name = new Locale("", region).getDisplayCountry();
                countries.add(new Country(region, "+" + phoneNumberUtil.getCountryCodeForRegion(region), name));
            }
            Collator collator = Collator.getInstance();
            Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));
            allCountries = Collections.unmodifiableList(countries);
        }
        return allCountries;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Country && dialCode != null && dialCode.equals(((Country) other).dialCode);
    }

    @Override
    public int hashCode() {
        return dialCode == null ? 0 : dialCode.hashCode();
    }
}
