/*
 * Builds the system create-document request for one fixed MIME type and turns the picker's reply
 * into the new document's Uri. The caller launches it with a suggested file name, which is sent as
 * the title, and the type given to the constructor is used by every launch of this instance.
 */
package d.h.g.contract;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * 创建文件协议
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class CreateDocumentContract extends ActivityResultContract<String, Uri> {

    // 基于类型
    public CreateDocumentContract(String mimeType) {

        this.mimeType = mimeType;
    }

    @Override
    public Intent createIntent(Context context, String input) {

        // 意图
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_TITLE, input);
    }

    @Override
    public final ActivityResultContract.SynchronousResult<Uri> getSynchronousResult(Context context, String input) {

        // Returning null means there is no immediate result, so every launch opens the picker.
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

    // 创建文件类型
    public final String mimeType;
}
