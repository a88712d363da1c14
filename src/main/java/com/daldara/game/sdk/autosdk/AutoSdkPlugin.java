/*
 * Loads an optional platform SDK plugin: init reads a class name from the asset
 * daldara_sdk_plugin_config.xml, and getAutoPlatformSdk turns that name into an IPlatformSdk by
 * reflection. A missing or unreadable file leaves the config null, so a later init call tries
 * again and getAutoPlatformSdk returns null. init must run before getAutoPlatformSdk, or the
 * config is still null.
 */
package com.daldara.game.sdk.autosdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.platform.IPlatformSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// 第三方插件 sdk 统一入口
public class AutoSdkPlugin {

    private static AutoSdkPlugin mInstance;

    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AutoSdkPlugin getInstance() {
        if (mInstance == null) {
            synchronized (AutoSdkPlugin.class) {
                if (mInstance == null) {
                    mInstance = new AutoSdkPlugin();
                }
            }
        }
        return mInstance;
    }

    private AutoSdkPluginConfig mAutoSdkPluginConfig;

    public void init(Context context) {
        // 如果没有解析xml文件，则进行解析
        if (mAutoSdkPluginConfig == null) {
            // 在assets文件夹下，读取daldara_sdk_plugin_config.xml文件
            mAutoSdkPluginConfig = readConfig2Obj(context);
        }
    }

    /**
     * Builds a new plugin object on every call, and returns null when there is no config, no class
     * name, or loading fails.
     */
    public IPlatformSdk getAutoPlatformSdk() {
        IPlatformSdk platformSdkImpl = null;
        if (mAutoSdkPluginConfig == null) {
            Log.i(SdkManager.DaldaRaSdkTag, "不存在第三方");
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "存在第三方");
            String pluginImplName = mAutoSdkPluginConfig.getPluginImplName();
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > pluginImplName = " + pluginImplName);
            if (!TextUtils.isEmpty(pluginImplName)) {

                try {
                    // 获取到第三方插入的类
                    Class platformSdkClass = Class.forName(pluginImplName);
                    Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > platformSdkImpl(Class) = " + platformSdkClass);
                    if (platformSdkClass != null) {
                        // newInstance needs an accessible no-argument constructor;
                        // IllegalAccessException and exceptions thrown by the constructor reach
                        // the outer handler.
                        try {
                            // 反射得到该类的实例
                            platformSdkImpl = (IPlatformSdk) platformSdkClass.newInstance();
                        } catch (InstantiationException e) {
                            Log.i(SdkManager.DaldaRaSdkTag, "crash e = " + e.toString());
                        }
                    }
                } catch (Exception e) {
                    // Only Exception is caught, so a missing class or a failed cast leaves the
                    // result null, but an Error such as a linkage failure reaches the caller.
                    Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > e = " + e.toString());
                }
            }
        }
        return platformSdkImpl;
    }

    /**
     * 解析xml
     */
    private AutoSdkPluginConfig readConfig2Obj(Context context) {
        InputStream istream = null;
        AutoSdkPluginConfig config = null;
        try {
            // 在assets文件夹下，读取daldara_sdk_plugin_config.xml文件
            istream = context.getAssets().open("daldara_sdk_plugin_config.xml");
            try {
                config = new AutoSdkPluginConfig();
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                Document doc = builderFactory.newDocumentBuilder().parse(istream);
                Element root = doc.getDocumentElement();
                NodeList nodeList = root.getChildNodes();
                // Only direct children of the root are checked and the first pluginImplName wins;
                // without one the config exists but its name stays null.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if ("pluginImplName".equals(node.getNodeName())) {
                        // An empty element has no first child, so this throws and the inner catch
                        // turns the whole config into null.
                        String pluginImplName = node.getFirstChild().getNodeValue();
                        config.setPluginImplName(pluginImplName);
                        break;
                    }
                }
                Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > readConfig2Obj() > AutoSdkPluginConfig = " + config);
            } catch (Exception e) {
                config = null;
                Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > readConfig2Obj() e = " + e.toString());
            }
        } catch (Exception e) {
            config = null;
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > readConfig2Obj() e = " + e.toString());
        } finally {
            // The stream is closed whether or not parsing succeeded; a close failure is only
            // printed and leaves the returned config unchanged.
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

}
