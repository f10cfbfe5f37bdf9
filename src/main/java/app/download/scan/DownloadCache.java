package app.download.scan;

import app.model.OfflinePage;

import java.util.List;

/**
 * In-memory view of offline pages that keeps itself in step with deletions.
 */
public interface DownloadCache {
    /**
     * 删除离线资源，并同步更新缓存
     *
     * @return 删除是否成功
     */
    boolean delete(final OfflinePage e);

    /**
     * 加载离线资源
     *
     * @param cached 临时表是否已经被填充，是否使用缓存
     */
    List<OfflinePage> load(final boolean cached);

    /**
     * @param key 查找关键字
     * @return 查找到的离线资源列表
     */
    List<OfflinePage> find(final String key);
}
