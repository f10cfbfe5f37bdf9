package app.addons.db;

import app.model.AddonItem;
import app.model.ScriptMeta;

import java.util.List;

/**
 * 数据库数据通道
 */
public interface AddonDataSource {

    /**
     * 获取全部附加功能
     *
     * @return 返回附加功能集合
     */
    List<AddonItem> getAllAddons();

    /**
     * 获取所有可运行的脚本
     *
     * @return 返回可运行脚本集合
     */
    List<ScriptMeta> getActiveAddons();

    /**
     * 删除所有数据
     */
    void deleteAll();
}
