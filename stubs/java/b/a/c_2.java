// Stands in for the obfuscated analytics library's event properties, kept under its name (no registry serves it).
package b.a;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private final JSONObject json = new JSONObject();

    public void F(String key, String value) throws b_2 {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new b_2(e.getMessage());
        }
    }

    public void D(String key, int value) throws b_2 {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new b_2(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
