/*
 * Converts between JSON text and string lists, maps and sets using org.json. The parsers swallow
 * malformed input. The writers drop empty entries and return null when nothing is left.
 */
package app.userscript.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    public static List<String> parseJsonArray(String arrayJson) {
        if (arrayJson == null || arrayJson.isEmpty()) {
            // Null or empty text, a parse failure before any element is read, and "[]" all yield
            // null, never an empty list.
            return null;
        }
        List<String> arrayList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(arrayJson);
            int len = array.length();
            for (int index = 0; index < len; index++) {
                // optString turns non-string elements such as numbers into their text form.
                arrayList.add(array.optString(index));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return arrayList.isEmpty() ? null : arrayList;
    }

    public static HashMap<String, String> parseJsonMap(String mapJson) {
        if (mapJson == null || mapJson.isEmpty()) {
            return null;
        }
        // Unlike parseJsonArray, a parse failure or "{}" gives back an empty map, not null.
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(mapJson);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and numbers are stored as their string form.
                String value = obj.optString(key);
                hashMap.put(key, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hashMap;
    }

    public static String toJsonObject(Map<String, String> hashMap) {
        if (hashMap == null || hashMap.isEmpty()) {
            return null;
        }
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            // Entries with an empty key or value are skipped, and if all are skipped the result is
            // null.
            if (!entry.getKey().isEmpty() && !entry.getValue().isEmpty()) {
                try {
                    obj.put(entry.getKey(), entry.getValue());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return obj.length() == 0 ? null : obj.toString();
    }

    public static String toJsonArray(Set<String> hashSet) {
        if (hashSet == null || hashSet.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String item : hashSet) {
            // Null and empty items are dropped, and element order follows the set's iteration
            // order.
            if (item != null && !item.isEmpty()) {
                array.put(item);
            }
        }
        return array.length() == 0 ? null : array.toString();
    }
}
