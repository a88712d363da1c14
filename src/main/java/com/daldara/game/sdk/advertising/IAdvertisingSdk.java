package com.daldara.game.sdk.advertising;

/**
 * 广告插件（daldara_ads_plugin_config.xml 指定的实现类）
 */
public interface IAdvertisingSdk {
}
