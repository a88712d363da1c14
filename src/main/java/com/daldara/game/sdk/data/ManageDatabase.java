package com.daldara.game.sdk.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.daldara.game.common.util.BaiYunSDKUtil;

import java.io.File;

public class ManageDatabase extends SQLiteOpenHelper {

    public static final String DB_PATH = "db"; //db路径
    public static final int VERSION = 1;

    public ManageDatabase(Context context) {
        super(context, getMyDatabaseName(context), null, VERSION);
    }

    /**
     * 获取数据库路径
     * 路径可任意存储，注意读写权限
     */
    private static String getMyDatabaseName(Context context) {
        String databaseFilename;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            //如果外部存储可用
            databaseFilename = Environment.getExternalStorageDirectory().getPath() + File.separator +
                    BaiYunSDKUtil.FileDirName + File.separator + DB_PATH + File.separator;
        } else {
            //如果外部存储不可用，存储在内部
            databaseFilename = context.getFilesDir().getPath() + File.separator + BaiYunSDKUtil.FileDirName +
                    File.separator + DB_PATH + File.separator;
        }
        File dir = new File(databaseFilename);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        databaseFilename += "br_hiqugame_sdk.db";
        return databaseFilename;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建用户登录历史表
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "login_history (" +
                "id integer primary key autoincrement," +
                "uid varchar(32), " +
                "account varchar(20), " +
                "password varchar(32)," +
                "p2 varchar(32)," +
                "game_name varchar(60)," +
                "last_login_time varchar(13))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除这个表，再创建新的
        db.execSQL("DROP TABLE IF EXISTS login_history");
        onCreate(db);
    }
}
