package app.download.storage;

/**
 * 网络状态.
 */
public interface NetworkState {
    /**
     * 判断网络是否可用.
     *
     * @return true or false
     */
    boolean isNetworkAvailable();
}
