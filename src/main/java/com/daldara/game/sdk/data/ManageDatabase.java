/*
 * Opens the SDK's SQLite database at an absolute path under the app's files directory and creates
 * the login_history table on first open. At version 1 there is no older version to upgrade from.
 * Raising VERSION would drop the table and recreate it, losing the saved rows.
 */
package com.daldara.game.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldara.game.common.util.BaiYunSDKUtil;

import java.io.File;

public class ManageDatabase extends SQLiteOpenHelper {

    public static final String DB_PATH = "db"; //db路径
    public static final int VERSION = 1;

    public ManageDatabase(Context context) {
        // Passing an absolute path as the name makes SQLiteOpenHelper use that file instead of its
        // default databases folder.
        super(context, getMyDatabaseName(context), null, VERSION);
    }

    /**
     * 获取数据库路径
     * 表中有账号和密码，只存在应用内部，其他应用读不到
     */
    private static String getMyDatabaseName(Context context) {
        String databaseFilename = context.getFilesDir().getPath() + File.separator + BaiYunSDKUtil.FileDirName +
                File.separator + DB_PATH + File.separator;
        File dir = new File(databaseFilename);
        // The parent directories are created first, so opening the file does not fail on a missing
        // folder.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path already ends with a separator, so the file name is appended directly.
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
        // After the drop, the table is recreated with the current schema.
        onCreate(db);
    }
}
