package com.daldara.game.x5webview;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * 游戏页面需缓存的文件扩展名，由 BRGameApplication 逐个加入
 */
public class BRCacheExtensionConfig extends CacheExtensionConfig {
}
