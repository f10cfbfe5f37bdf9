/*
 * Asks the user to pick a document tree and returns the chosen tree Uri, or null when the user
 * cancels or no reply intent arrives. The input Uri is only a hint for where the picker starts.
 */
package d.h.g.contract;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * 树形结果
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OpenDocumentTreeContract extends ActivityResultContract<Uri, Uri> {

    @Override
    public Intent createIntent(Context context, Uri input) {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Asks for access that can be made persistable, so the caller can keep using the tree
        // through the content resolver after this result.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // support for Android 8 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && input != null) {

            // On systems below Android 8, or with a null input, the picker opens at its default
            // location.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, input);
        }
        return intent;
    }

    @Override
    public final ActivityResultContract.SynchronousResult<Uri> getSynchronousResult(Context context, Uri input) {

        return null;
    }

    @Override
    public final Uri parseResult(int resultCode, Intent intent) {

        // 未取消
        if (intent != null && resultCode == Activity.RESULT_OK) {

            return intent.getData();
        }
        return null;
    }
}
