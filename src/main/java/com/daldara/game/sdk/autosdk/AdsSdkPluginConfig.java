package com.daldara.game.sdk.autosdk;

/**
 * Holds the plugin class name read from daldara_ads_plugin_config.xml. The name stays null when the
 * element is absent.
 */
public class AdsSdkPluginConfig {
    // 插件实现类的完整类名
    private String pluginImplName;

    public String getPluginImplName() {
        return pluginImplName;
    }

    public void setPluginImplName(String pluginImplName) {
        this.pluginImplName = pluginImplName;
    }

    @Override
    public String toString() {
        return "AutoSdkPluginConfig{" +
                "pluginImplName='" + pluginImplName + '\'' +
                '}';
    }
}
