/*
 * Wraps one Bundle so that int and string values can be chained in a single expression; build
 * returns that same Bundle instance, not a copy.
 */
package cache;

import android.os.Bundle;

public class BundleBuilder {

    public final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }


    public Bundle build() {
        return bundle;
    }


    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }


    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

}
