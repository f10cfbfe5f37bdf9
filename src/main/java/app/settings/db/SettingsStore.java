package app.settings.db;

import java.util.List;

/**
 * 设置项数据库数据通道
 */
public interface SettingsStore {

    /**
     * 获取指定Id的设置项
     * @param settingId 设置项的id
     * @return 返回设置项数据
     */
    SettingsData getSetting(int settingId);

    /**
     * 获取全部设置
     * @return 设置集合
     */
    List<SettingsData> getAllSettings();

    /**
     * 删除指定id的设置
     * @param settingId 设置id
     * @return 删除结果。true：成功，false：失败
     */
    boolean deleteSetting(int settingId);

    /**
     * 更新指定的设置
     * @param settingId 设置id
     * @param settingsData 设置新数据
     * @return true：成功，false：失败
     */
    boolean updateSetting(int settingId, SettingsData settingsData);

    /**
     * 批量写入设置
     * @param list 新的设置集合
     * @return true: 全部写入成功，false：失败
     */
    boolean replaceAll(List<SettingsData> list);

    /**
     * 添加设置
     * @param settingsData 设置数据
     * @return 返回设置id
     */
    int insertSetting(SettingsData settingsData);

    /**
     * 获取指定类型的设置集合
     * @param type 类型
     * @return 设置集合
     */
    List<SettingsData> getSettingsByType(int type);
}
