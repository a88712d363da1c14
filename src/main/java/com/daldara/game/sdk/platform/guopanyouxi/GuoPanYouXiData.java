/*
 * Loads appId and appKey from the asset guopanyouxi.ini into static fields, read line by line and
 * skipping blank lines and lines starting with ';'.
 */
package com.daldara.game.sdk.platform.guopanyouxi;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GuoPanYouXiData {

    public static String appId;
    public static String appKey;

    public static void initData(Context context){

        BufferedReader ins = null;
        InputStream open = null;
        try {
            AssetManager assets = context.getAssets();
            open = assets.open("guopanyouxi.ini");
            ins = new BufferedReader(new InputStreamReader(open));
            String line;
            while((line = ins.readLine()) != null){

                if(TextUtils.isEmpty(line) || line.startsWith(";"))
                    continue;

                // appId is tested first, so a line containing both names sets only appId; the
                // value is everything after the first '=', untrimmed, or the whole line if there
                // is no '='.
                if(line.contains("appId")){
                    appId = line.substring(line.indexOf("=") +1);
                }else if(line.contains("appKey")){
                    appKey = line.substring(line.indexOf("=") +1);
                }

            }

        } catch (Throwable e) {

            // Any read error is printed and swallowed, leaving the fields at their earlier values.
            e.printStackTrace();

        }finally {
            closable(ins,open);
        }

    }

    /**
     * Each close is attempted independently; a null entry, as when the asset failed to open,
     * throws inside the try and is ignored.
     */
    private static void closable(Closeable... closeables){
        for (Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }

}
