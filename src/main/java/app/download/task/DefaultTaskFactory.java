/*
 * Picks the Task implementation from the task's URL and takes collaborators from the shared
 * AppContext: HTTP or HTTPS URLs get a DownloadTask, data URLs get a DataUriTask, and any other
 * URL gets an EmptyTask, whose call reports completion without doing anything.
 */
package app.download.task;

import app.download.core.context.AppContext;
import app.download.core.context.ComponentHolder;
import app.web.url.UrlUtils;

public class DefaultTaskFactory implements TaskFactory {

    /**
     * Create a new `Task` instance for `TaskInfo`
     *
     * @param info the task info
     * @return the task instance
     */
    @Override
    public Task createTask(download.model.DownloadTask info) {
        ComponentHolder ctx = AppContext.getInstance();

        if (UrlUtils.isHttpOrHttps(info.getUrl())) {
            return new DownloadTask(ctx.getExecutorHolder(),
                    info,
                    ctx.getChunkDao(),
                    ctx.getTargetFactory(), ctx.getNetworkState(),
                    ctx.getListener());
        } else if (UrlUtils.isDataUrl(info.getUrl())) {
            return new DataUriTask(info, ctx.getTargetFactory(), ctx.getListener());
        }

        return new EmptyTask();
    }
}
