package config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The brands the app is sold under, by brand id (the same ids as the brand strings in
 * res/values/strings.xml). Analytics label events with the brand's name, and the support and
 * feedback payloads carry the brand's project.
 */
public final class BrandResolver {
    /** The brand the app ships as (R.string.brand_id); unknown brands fall back to its project. */
    public static final String DEFAULT_BRAND_ID = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";

    public static final Map<String, String> brandNames;

    static {
        HashMap<String, String> names = new HashMap<>();
        names.put(DEFAULT_BRAND_ID, "AnywhereWorks");
        names.put("db5cbd43-d5fe-40b8-bd41-5778632f4ac2", "AnywhereWorks UK");
        names.put("9bde98a3-b6ab-419b-bae7-06ee85028ead", "AnywhereWorks CA");
        names.put("b97ad256-5ef6-43ff-bfe7-e1b4b40773ec", "MyGateway");
        names.put("a7c2e057-7124-4f94-aa97-c06472c28bf0", "NeverStale");
        names.put("91dfed2f-d29f-4302-89ee-341e9364b941", "WellReceived");
        brandNames = Collections.unmodifiableMap(names);
    }

    private BrandResolver() {
    }

    /** The brand's name; an id that names no known brand is returned as it is. */
    public static String resolveBrand(String brandId) {
        String name = brandId == null ? null : brandNames.get(brandId);
        return name != null ? name : brandId;
    }

    /**
     * The project a brand's users belong to on the server. Each known brand is its own project,
     * named by its brand id; an unknown or empty id belongs to the default brand's project.
     */
    public static String getProjectId(String brandId) {
        return brandId != null && brandNames.containsKey(brandId) ? brandId : DEFAULT_BRAND_ID;
    }
}
