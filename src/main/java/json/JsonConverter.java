package json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Reads JSON text back into an object of the given class with Jackson, the library that wrote it
 * (VoiceClientImpl serialises the call invite with an ObjectMapper). Properties the class does not
 * declare are skipped.
 */
public class JsonConverter {

    private final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Null text, or text that cannot be read as the class, gives null.
     */
    public <T> T fromJson(Class<T> type, String json) {
        if (json == null) {
            return null;
        }
        try {
            return mObjectMapper.readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
