package com.solletia.ss.util;

/**
 * A minimal JSON reader that uses string manipulation to fetch a value given its key.
 */
public class JsonObject {

    private final String jsonText;

    public JsonObject(String jsonText) {
        // Null text is treated as empty so every lookup just returns null.
        this.jsonText = jsonText == null ? "" : jsonText;
    }

    /**
     * Returns the value field of the key given.
     * Currently this class only supports the JSON string (the value of the field that starts with " and ends with "),
     * an array (the content between [ and ]) and an object (the content between { and the first }).
     *
     * @param key the key to search for
     * @return the value of the field, or null if it could not be found
     */
    public String get(String key) {

        // We search for the value of this key, and if the value could be found, we return it.
        // We will try the following:
        // try 1: {"key":"string-value",
        // try 2: {"key": "string-value",
        // try 3: {"key":[...],...
        // try 4: {"key":{...},...

        String value = getWithDelimiter(key, "\"", "\"");
        // Order matters: a quoted value is preferred over array or object forms for the same key.
        if (value != null) {
            return value;
        }

        value = getWithDelimiter(key, " \"", "\"");
        if (value != null) {
            return value;
        }

        value = getWithDelimiter(key, "[", "]");
        if (value != null) {
            return value;
        }

        value = getWithDelimiter(key, "{", "}");
        if (value != null) {
            return value;
        }

        return null;
    }

    private String getWithDelimiter(String key, String beginChar, String endChar) {

        // The label includes the trailing colon, so the key must be followed directly by ":" with
        // no space before it.
        final String labelAndQuote = labelFor(key) + beginChar;
        final int labelBeginIndex = jsonText.indexOf(labelAndQuote);
        if (labelBeginIndex == -1) {
            return null;
        }

        final int beginIndex = labelBeginIndex + labelAndQuote.length();
        if (beginIndex == -1) {
            return null;
        }

        // Ends at the first end character, so nested arrays or objects, or escaped quotes in
        // strings, are cut short.
        final int endIndex = this.jsonText.indexOf(endChar, beginIndex);
        if (endIndex == -1) {
            return null;
        }

        return jsonText.substring(beginIndex, endIndex);
    }

    /**
     * Returns true if the key is found in the JSON object.
     *
     * @param key key to search
     * @return is key in the object
     */
    public boolean containsKey(String key) {
        // Only checks the quoted label with a colon, so a value text looking like "key": also
        // matches.
        return jsonText.contains(labelFor(key));
    }

    private String labelFor(String key) {
        return "\"" + key + "\":";
    }

}
