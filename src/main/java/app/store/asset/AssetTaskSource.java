/*
 * Supplies filter rules bundled in the app's assets, reading simple.txt as UTF-8 one line at a
 * time and keeping each line that CacheUtils.parseItem turns into an Item.
 */
package app.store.asset;

import android.content.Context;

import app.filter.rule.Item;
import app.filter.engine.RuleProvider;
import app.log.CacheUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetTaskSource implements RuleProvider {
    public final Context context;

    public AssetTaskSource(Context context){
        this.context = context;
    }
    @Override
    public List<Item> getRules() {
        List<Item> userRules = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("simple.txt"), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines that parse to null are dropped rather than ending the read.
                Item item = CacheUtils.parseItem(line);
                if (item != null) {
                    userRules.add(item);
                }
            }
        } catch (IOException e) {
            // A read failure is printed, and the items read before it are still returned.
            e.printStackTrace();
        } finally {
            CacheUtils.closeQuietly(br);
        }
        return userRules;
    }

}
