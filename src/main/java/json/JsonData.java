package json;

import org.json.JSONException;
import org.json.JSONObject;

// A JSONObject with typed puts
public class JsonData extends JSONObject {

    public JsonData() {
    }

    public JsonData(String json) throws JSONException {
        super(json);
    }

    public JsonData putInt(String name, int value) throws JSONException {
        put(name, value);
        return this;
    }

    public JsonData putLong(String name, long value) throws JSONException {
        put(name, value);
        return this;
    }

    public JsonData putBoolean(String name, boolean value) throws JSONException {
        put(name, value);
        return this;
    }
}
