// Stand-in for the host platform, written for running the plug-ins here: JSON parsing, handed on to Jackson.
package kd.bos.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
