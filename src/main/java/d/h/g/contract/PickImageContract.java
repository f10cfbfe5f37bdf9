/*
 * Opens a picker for any image type and returns the chosen item's Uri, or null if the user cancels
 * or no reply intent comes back.
 */
package d.h.g.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * 选择图片
 */
public class PickImageContract extends ActivityResultContract<Void, Uri> {

    @Override
    public Intent createIntent(Context context, Void aVoid) {

        return new Intent(Intent.ACTION_PICK)
                .setType("image/*");
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {

        if (intent != null && resultCode == Activity.RESULT_OK) {

            return intent.getData();
        }
        return null;
    }
}
