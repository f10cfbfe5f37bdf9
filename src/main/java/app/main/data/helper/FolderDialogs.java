/*
 * Shows two dialogs for a bookmark folder: one renames it and one confirms its deletion. The
 * confirmed change runs off the main thread through AsyncTasks, and the caller's callback is
 * posted back to the main looper afterwards.
 */
package app.main.data.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.di.AppAccessors;
import app.util.AsyncTasks;
import app.ui.util.ToastUtils;

import d.h.g.list.DialogBuilder;

/**
 * Rename and delete dialogs for a bookmark folder; the change is saved and then reported.
 */
public class FolderDialogs {
    /**
     * Main-thread handler that carries each callback back after the background write.
     */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void editFolder(Context context, String folder, Runnable onDone) {
        DialogBuilder.with(context)
                .setTitle(mark.viaa.gp.R.string.y)
                .addEditText(folder, context.getString(mark.viaa.gp.R.string.i8), 1)
                .setPositiveButton(android.R.string.ok, (view, callback) -> {
                    String name = callback.inputs[0].trim();
                    // A name that is blank after trimming is rejected with a toast, and nothing is
                    // written.
                    if (name.isEmpty()) {
                        ToastUtils.showToast(context, mark.viaa.gp.R.string.folder_name_empty);
                        return;
                    }
                    AsyncTasks.execute(() -> {
                        AppAccessors.getRepositoryAccess().replaceKeyword(folder, name);
                        // This is posted only after replaceKeyword returns, so onDone runs on the
                        // main thread after the rename call.
                        MAIN.post(onDone);
                    });
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void deleteFolder(Context context, String folder, Runnable onDeleted) {
        DialogBuilder.with(context)
                .setTitle(context.getString(mark.viaa.gp.R.string.ej, folder))
                .setPositiveButton(mark.viaa.gp.R.string.t, (view, callback) -> AsyncTasks.execute(() -> {
                    AppAccessors.getRepositoryAccess().deleteFolder(folder);
                    // The same pattern as the rename: the delete runs in the background, then
                    // onDeleted is posted to the main thread.
                    MAIN.post(onDeleted);
                }))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
