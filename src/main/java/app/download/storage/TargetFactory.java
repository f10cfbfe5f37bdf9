package app.download.storage;

import java.io.IOException;

/**
 * 下载文件目标接口工厂类(用于根据uri创建OutputTarget).
 */
public interface TargetFactory {
    /**
     * 创建输出目标接口.
     *
     * @param fileUri 创建输出目标的Uri
     * @return 目标接口实例
     */
    OutputTarget create(String fileUri) throws IOException;
}
