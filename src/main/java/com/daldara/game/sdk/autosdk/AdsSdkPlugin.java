/*
 * Loads an optional advertising plugin: init reads a class name from the asset
 * daldara_ads_plugin_config.xml, and getAdsPlatformSdk turns that name into an IAdvertisingSdk by
 * reflection. A missing or unreadable file leaves the config null, so a later init call tries
 * again and getAdsPlatformSdk returns null. init must run before getAdsPlatformSdk, or the config
 * is still null.
 */
package com.daldara.game.sdk.autosdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.advertising.IAdvertisingSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// 第三方插件 sdk 统一入口
public class AdsSdkPlugin {

    private static AdsSdkPlugin mInstance;

    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AdsSdkPlugin getInstance() {
        if (mInstance == null) {
            synchronized (AdsSdkPlugin.class) {
                if (mInstance == null) {
                    mInstance = new AdsSdkPlugin();
                }
            }
        }
        return mInstance;
    }

    private AdsSdkPluginConfig mAdsSdkPluginConfig;

    public void init(Context context) {
        // 如果没有解析xml文件，则进行解析
        if(mAdsSdkPluginConfig == null){
            // 在assets文件夹下，读取daldara_ads_plugin_config.xml文件
            mAdsSdkPluginConfig = readConfig2Obj(context);
        }
    }

    /**
     * Builds a new plugin object on every call, and returns null when there is no config, no class
     * name, or loading fails.
     */
    public IAdvertisingSdk getAdsPlatformSdk() {
        IAdvertisingSdk platformSdkImpl = null;
        if (mAdsSdkPluginConfig == null) {
            Log.i(SdkManager.DaldaRaSdkTag, "不存在第三方ads渠道");
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "存在第三方ads渠道");
            String pluginImplName = mAdsSdkPluginConfig.getPluginImplName();
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > pluginImplName = " + pluginImplName);
            if (!TextUtils.isEmpty(pluginImplName)) {

                try {
                    // The name must be a fully qualified class reachable by this class loader with
                    // a no-argument constructor that newInstance can call.
                    Class platformSdkClass = Class.forName(pluginImplName);
                    Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > getAdsPlatformSdk() > platformSdkImpl(Class) = " + platformSdkClass);
                    if (platformSdkClass != null) {
                        try {
                            platformSdkImpl = (IAdvertisingSdk) platformSdkClass.newInstance();
                        } catch (InstantiationException e) {
                            Log.i(SdkManager.DaldaRaSdkTag, "crash e = " + e.toString());
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable also covers a missing class, a class that does not
                    // implement IAdvertisingSdk, and linkage errors; each leaves the result null.
                    Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > getAdsPlatformSdk() > e = " + e.toString());
                }
            }
        }
        return platformSdkImpl;
    }

    /**
     * 解析xml
     */
    private AdsSdkPluginConfig readConfig2Obj(Context context) {
        InputStream istream = null;
        AdsSdkPluginConfig config = null;
        try {
            // A missing asset makes open throw, and the outer catch turns that into a null config.
            istream = context.getAssets().open("daldara_ads_plugin_config.xml");
            try {
                config = new AdsSdkPluginConfig();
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
                Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > readConfig2Obj() > AdsSdkPluginConfig = " + config);
            } catch (Exception e) {
                config = null;
                Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > readConfig2Obj() e = " + e.toString());
            }
        } catch (Exception e) {
            config = null;
            Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > readConfig2Obj() e = " + e.toString());
        } finally {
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
