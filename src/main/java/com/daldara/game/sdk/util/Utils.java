/*
 * A single process-wide helper object for a game SDK, reached through getInstance. It covers login
 * and registration input checks that toast a Chinese message and return false at the first rule
 * that fails, network presence and type queries, one shared waiting dialog, and cached device and
 * app facts. It also parses ID-card numbers into birthday, age and sex, and writes tester logs.
 * Device identifiers arrive through chained setters or setInformation and are only read back,
 * while the static lastShowTime throttles the no-network toast for every caller. showTesterLog
 * uses bean2json for non-string values and goes silent once setPlatformSdk(true) is called.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daldara.game.common.util.CommonUtils;
import com.daldara.game.sdk.DaldaRaApplication;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.util.emulator.EasyProtectorLib;
import com.daldara.game.sdk.util.emulator.EmulatorCheckCallback;
import com.daldara.game.sdk.widget.WaitingDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {
    private static volatile Utils sdkUtils;
    /**
     * Time in milliseconds of the last no-network toast, shared by all callers; it starts at 0, so
     * the first failure always passes the 3000 ms gap check.
     */
    private static long lastShowTime;
    /**
     * The identifier fields stay null until the setters or setInformation fill them, so their
     * getters return null before that.
     */
    private String deviceIMEI;
    private String deviceADID;
    private String currentMAC;
    private String deviceOAID;
    private String userAgent;
    /**
     * Holds only the dialog made by the latest showProgress call; dissmissProgress closes this one
     * and no other.
     */
    private WaitingDialog waitingDialog;
    private String testerLogTag = "BoRanBaseGame";
    /**
     * When true, showTesterLog returns at once and writes nothing.
     */
    private boolean isPlatformSdk; //是否是平台代码（平台代码不写日志）
    /**
     * "0" means both "not read yet" and "lookup failed", so a failed lookup is tried again on the
     * next call.
     */
    private String versionCode = "0";
    private String versionName = "0";
    private String phoneModel;

    /**
     * Private, so getInstance is the only way to get an object and all instance state is shared.
     */
    private Utils(){}

    public static Utils getInstance(){
        // Double-checked creation on a volatile field, so concurrent first calls share one fully
        // built instance. The lock is taken only while the field is null.
        if(sdkUtils == null){
            synchronized (Utils.class){
                if(sdkUtils == null){
                    sdkUtils = new Utils();
                }
            }
        }
        return sdkUtils;
    }

    /**
     * 将对象输出为JSON字符串
     */
    public static String bean2json(Object obj) {
        // Only fields declared by the object's own class are read, not inherited ones. A null
        // field becomes the text "null" through String.valueOf, because fmtNull replaces only
        // empty text. Key order in the output is not fixed, since it comes from a HashMap. A null
        // obj throws inside the try and yields "".
        try {
            Map<String,String> params = new HashMap<>();
            Field[] allFields = obj.getClass().getDeclaredFields();
            for(Field field : allFields){
                boolean accessible = field.isAccessible();
                try{
                    // Each field has its own try, so a field that cannot be read is left out while
                    // the rest are still written; its accessible flag is put back afterwards.
                    field.setAccessible(true);
                    String value = String.valueOf(field.get(obj));
                    params.put(field.getName(), fmtNull(value,""));
                }catch (Throwable e){}
                field.setAccessible(accessible);
            }
            return new JSONObject(params).toString();
        }catch(Throwable t){
            return "";
        }
    }

    /**
     * 字符串为空或null时返回默认值
     */
    public static String fmtNull(String oldStr, String newStr){
        // TextUtils.isEmpty is true only for null or length 0, so a string of spaces is returned
        // unchanged.
        if(TextUtils.isEmpty(oldStr)){
            return newStr;
        }else{
            return oldStr;
        }
    }

    //检查初始化接入规范
    public void checkApplication(Application application){
        // Only an Application that is not a DaldaRaApplication logs the two tester lines; a null
        // one also logs them but gets no toast, because toast needs a Context.
        if(application instanceof DaldaRaApplication){
        }else{
            showTesterLog("init","初始化接入不规范");
            showTesterLog("init","应用Application应继承自SboRanApplication");
            if(application!=null){
                toast(application,"初始化接入不规范");
            }
        }
    }

    /**
     * 显示Toast提示
     * @param ctx 上下文
     * @param msg 提示信息
     */
    public void toast(Context ctx,String msg){
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    // 判断变量的值是否为空 true为空
    public boolean isEntity(String value) {
        // True only for null or ""; a single space counts as a value.
        if (value == null || "".equals(value))
            return true;
        else
            return false;
    }

    // 验证手机号
    public static boolean isPhone(String str) {
        boolean isMatched = false;
        if (!TextUtils.isEmpty(str)) {
            // matches() must cover the whole string, so this accepts any all-digit string of at
            // least 11 characters that starts with 1. For example, "13812345678" splits as "1",
            // "3", then nine digits.
            Pattern pattern = Pattern.compile("1+[0-9]+[0-9]{9}");
            Matcher matcher = pattern.matcher(str);
            isMatched = matcher.matches();
        }
        return isMatched;
    }

    // 验证用户名
    public boolean formatUser(Context mContext, String user) {
        if (TextUtils.isEmpty(user)) {
            toast(mContext, "请输入用户名");
            return false;
        }
        // Only the plain space character is rejected; tabs and other whitespace pass.
        if (user.contains(" ")) {
            toast(mContext, "用户名不能有空格");
            return false;
        }
        return true;
    }

    // 验证手机号
    public boolean formatPhone(Context mContext, String phone) {
        if (TextUtils.isEmpty(phone)) {
            toast(mContext, "请输入手机号");
            return false;
        }
        // Same whole-string rule as isPhone, so an all-digit string starting with 1 and at least
        // 11 long passes.
        if (!phone.matches("1+[0-9]+[0-9]{9}")) {
            toast(mContext, "请输入正确手机号");
            return false;
        }

        return true;
    }

    // 验证sdk验证码
    public boolean formatPhoneCode(Context mContext, String phoneCode) {
        if (TextUtils.isEmpty(phoneCode)) {
            toast(mContext, "请输入验证码");
            return false;
        }
        // Exactly four characters of any kind are accepted; the content is not checked.
        if (phoneCode.length() != 4) {
            toast(mContext, "请输入正确的验证码");
            return false;
        }
        return true;
    }

    // 验证是否为空
    public boolean formatPhonePassword(Context mContext, String password) {
        if (TextUtils.isEmpty(password)) {
            toast(mContext, "请输入密码");
            return false;
        }
        // Both bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        if(password.length() < 6 || password.length() > 20){
            toast(mContext, "密码长度应为(6-20位)");
            return false;
        }
        return true;
    }

    // 验证两次密码是否一致
    public boolean formatRePassword(Context mContext, String password,
                                    String rePassword) {
        if (TextUtils.isEmpty(rePassword)) {
            toast(mContext, "请再次输入密码");
            return false;
        }
        // rePassword is checked for empty first, but password must be non-null here because equals
        // is called on it.
        if (!password.equals(rePassword)) {
            toast(mContext, "密码不一致请重新输入");
            return false;
        }
        return true;
    }

    // 验证用户名
    public boolean formatUserName(Context mContext, String userName) {
        if (TextUtils.isEmpty(userName)) {
            toast(mContext, "请输入账号");
            return false;
        }
        // Inclusive range: 6 to 15 characters.
        if(userName.length() < 6 || userName.length() > 15){
            toast(mContext, "账号长度应为(6-15位)");
            return false;
        }
        return true;
    }

    // 验证真实姓名
    public boolean formatRealName(Context mContext, String realName) {
        if (TextUtils.isEmpty(realName)) {
            toast(mContext, "请输入真实姓名");
            return false;
        }
        return true;
    }

    // 验证身份证号码
    public boolean formatIdentify(Context mContext, String identify) {
        if (TextUtils.isEmpty(identify)) {
            toast(mContext, "请输入身份证号码");
            return false;
        }
        return true;
    }

    /**
     * 检查网络是否可用
     * @param context 上下文
     */
    public boolean checkNet(final Context context) {
        // The toast is limited to once per 3000 ms across all callers. With failures at T, T+2000
        // and T+3500, toasts appear at T and T+3500 only.
        if(hasConnectedNetwork(context)){
            return true;
        }else{
            long currentTimeMs = System.currentTimeMillis();
            if(currentTimeMs - lastShowTime > 3000){
                toast(context, "网络连接失败，请检查您的网络");
                lastShowTime = System.currentTimeMillis();
            }
            return false;
        }
    }

    /**
     * 是否有网络连接
     * @param context 上下文
     */
    public boolean hasConnectedNetwork(Context context){
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                // Any non-null active network counts, without an isConnected check;
                // getNetworkState also requires isConnected.
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取设备唯一标识
     */
    public String getDeviceId(Context context) {
        // The stored ID wins. Only when it is empty is a new one computed and saved, so later
        // calls return the same stored value.
        String id = UtilSharedPreferences.getInstance(context).getDeviceId();
        if(TextUtils.isEmpty(id)){
            id = CommonUtils.getInstance().getDeviceId(context);
            UtilSharedPreferences.getInstance(context).savaDeviceId(context,id);
        }
        return id;
    }

    /**
     * 创建网络菊花
     * @param mContext 上下文
     * @param text 显示文字
     */
    public WaitingDialog getWaitingDialog(Context mContext, String text){
        // This dialog is not kept in waitingDialog, so dissmissProgress cannot close it; the
        // caller owns it.
        WaitingDialog dialog = new WaitingDialog(mContext);
        dialog.setText(text);
        return dialog;
    }

    /**
     * 显示网络菊花
     * @param mContext 上下文
     * @param text 显示文字
     */
    public void showProgress(Context mContext, String text) {
        // The field holds only the newest dialog, so one still showing is closed before it is replaced.
        dissmissProgress();
        waitingDialog = new WaitingDialog(mContext);
        waitingDialog.setText(text);
        if(!waitingDialog.isShowing()){
            waitingDialog.show();
        }
    }

    /**
     * 消失网络菊花
     */
    public void dissmissProgress(){
        // The field keeps its reference after dismiss, and a second call finds isShowing false and
        // does nothing.
        if(waitingDialog!=null && waitingDialog.isShowing()){
            waitingDialog.dismiss();
        }
    }

    /**
     * 验证密码是否规范
     */
    public boolean formatPass(Context mContext,String pas){
        // Checks run in order (empty, space, length 6–20, all one character), and the first
        // failure sets the toast text.
        if (TextUtils.isEmpty(pas)) {
            toast(mContext,"请输入密码");
            return false;
        }
        if (pas.contains(" ")) {
            toast(mContext,"密码不能有空格");
            return false;
        }
        if(pas.length() < 6 || pas.length() > 20){
            toast(mContext,"密码要求6-20位之间");
            return false;
        }
        // For example, "aaaaaa" is rejected as too simple, while "aaaaab" passes.
        if(equalStr(pas)){
            toast(mContext, "密码太简单，请重新设置");
            return false;
        }else{
            return true;
        }
    }

    public boolean equalStr(String str) {
        boolean isRegular = false;
        // charAt(0) throws on an empty string, so callers must pass at least one character;
        // formatPass ensures six.
        char ch = str.charAt(0);
        for (int i = 0; i < str.length(); i++) {
            if (ch != str.charAt(i)) {
                isRegular = false;
                break;
            }else{
                isRegular = true;
            }
        }
        return isRegular;
    }

    /**
     * 验证密码是否规范
     */
    public boolean formatPassAgain(Context mContext,String pas,String rePas){
        // Same rules as formatPass except the repeated-character rule; rePas must be non-null
        // because equals is called on it.
        if (TextUtils.isEmpty(pas)) {
            toast(mContext, "请输入密码");
            return false;
        }
        if (pas.contains(" ")) {
            toast(mContext,"密码不能有空格");
            return false;
        }
        if(pas.length() < 6 || pas.length() > 20){
            toast(mContext,"密码要求6-20位之间");
            return false;
        }

        if (!rePas.equals(pas)) {
            toast(mContext,"两次输入不一致");
            return false;
        }else{
            return true;
        }
    }

    /**
     * 获取屏幕方向
     * @param activity 上下文
     */
    public int getScreenOrientation(Activity activity){
        // Any orientation other than landscape or portrait is reported as ORIENTATION_UNDEFINED.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_PORTRAIT;
        }else{
            return Configuration.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * 获取当前的网络状态：WIFI、2G、3G、4G，未连接时为UNKNOWN
     * @param context 上下文
     */
    public String getNetworkState(Context context){
        //结果返回值
        String netWorkType = "UNKNOWN";
        // Unlike hasConnectedNetwork, this needs a non-null context and connectivity service, or
        // it throws.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
        //判断网络是否正常连接
        if(activeNetInfo != null && activeNetInfo.isConnected()){
            //获取网络类型
            int type = activeNetInfo.getType();
            if(ConnectivityManager.TYPE_WIFI == type){
                netWorkType = "WIFI";
            }else if(ConnectivityManager.TYPE_MOBILE == type){
                int subType = activeNetInfo.getSubtype();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 电信的2g
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 移动和联通的2g
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 移动和联通的2g
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信的2g 当前使用RTT网络
                    case TelephonyManager.NETWORK_TYPE_IDEN: // 当前使用2g网络
                        netWorkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 移动和联通的3g
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信的3g UMTS
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信的3g
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA 3.5G
                    case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA 3G
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA 3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+ 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netWorkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // LTE network type (4G)
                        netWorkType = "4G";
                        break;
                    default:
                        // Subtypes not listed above fall through to their name. The three names
                        // checked are reported as 3G, and any other name is returned as it is, so
                        // the result can be a value other than the four labels.
                        String subTypeName = activeNetInfo.getSubtypeName();
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            //中国移动 联通 电信 三种3G制式
                            netWorkType = "3G";
                        }else{
                            netWorkType = subTypeName;
                        }
                        break;
                }
            }
        }
        return netWorkType;
    }

    /**
     * 获取手机型号
     */
    public String getPhoneModel(){
        // Read once from Build and cached for the life of the instance.
        if(TextUtils.isEmpty(phoneModel)){
            phoneModel = Build.BRAND + " " + Build.MODEL;
        }
        return phoneModel;
    }

    /**
     * 根据身份证号获取生日、年龄和性别
     */
    public static Map<String,String> getBirAgeSex(String certificateNo){
        // Defaults used when the number has a length other than 15 or 18, or when its last
        // character is not a digit.
        String birthday = "";
        String age = "0";
        String sexCode = "";

        int year = Calendar.getInstance().get(Calendar.YEAR);
        char[] number = certificateNo.toCharArray();
        boolean flag = true;
        // A 15-digit number must be all digits, while an 18-digit one has its first 17 checked, so
        // a letter check character in the last place is allowed. flag is tested at the start of
        // the next pass. A bad character earlier in the number returns an empty map, but one in
        // the last checked place leaves flag false and gives the default-valued map.
        if (number.length == 15) {
            for (int x = 0; x < number.length; x++) {
                if (!flag) return new HashMap<>();
                flag = Character.isDigit(number[x]);
            }
        } else if (number.length == 18) {
            for (int x = 0; x < number.length - 1; x++) {
                if (!flag) return new HashMap<>();
                flag = Character.isDigit(number[x]);
            }
        }
        if (flag && certificateNo.length() == 15) {
            // For 15 digits the year is "19" plus characters 6–7, then month 8–9 and day 10–11.
            // Sex is F when the last three digits are even and M when they are odd.
            birthday = "19" + certificateNo.substring(6, 8) + "-"
                    + certificateNo.substring(8, 10) + "-"
                    + certificateNo.substring(10, 12);
            sexCode = Integer.parseInt(certificateNo.substring(certificateNo
                    .length() - 3, certificateNo.length())) % 2 == 0 ? "F"
                    : "M";
            int intAge = Integer.parseInt("19" + certificateNo.substring(6, 8));
            // Age is current year minus birth year, ignoring month and day, so it is one too high
            // before the birthday in that year.
            age = String.valueOf(year - intAge);
        } else if (flag && certificateNo.length() == 18) {
            // For 18 characters, characters 6–13 in YYYYMMDD order become YYYY-MM-DD. Sex comes
            // from characters 14–16: even is F, odd is M.
            birthday = certificateNo.substring(6, 10) + "-"
                    + certificateNo.substring(10, 12) + "-"
                    + certificateNo.substring(12, 14);
            sexCode = Integer.parseInt(certificateNo.substring(certificateNo
                    .length() - 4, certificateNo.length() - 1)) % 2 == 0 ? "F"
                    : "M";
            int intAge = Integer.parseInt(certificateNo.substring(6, 10));
            age = String.valueOf(year - intAge);
        }

        Map<String,String> map = new HashMap<>();
        map.put("birthday", birthday);
        map.put("age", age);
        map.put("sexCode", sexCode);

        return map;
    }

    public static String formatAgeMsg(int age) {
        String reason;
        // A negative age also falls into "0".
        if (age < 1) { // 0岁
            reason = "0";
        }else if (age < 8) { // 1 ~ 7岁
            reason = "1";
        }else if (age < 16) { // 8~15岁
            reason = "2";
        }else if (age < 18) { // 16 ~ 17岁
            reason = "3";
        } else { // 18岁及以上成年人
            reason = "4";
        }
        return reason;
    }
    public boolean isRunningInEmulator(Context context){
        // Any exception from the check library is swallowed and gives false; the callback only
        // logs the name it finds.
        boolean result = false;
        try{
            //使用高级框架作为判断的一个条件
            result = EasyProtectorLib.checkIsRunningInEmulator(context, new EmulatorCheckCallback(){
                @Override
                public void findEmulator(String emulatorName){
                    Log.d("Emulator", "findEmulator：" + emulatorName);

                }
            });
            Log.d("Emulator", "框架判断是否为模拟器：" + result);
        }catch(Exception e){}
        return result;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }

    public Utils setDeviceIMEI(String deviceIMEI) {
        this.deviceIMEI = deviceIMEI;
        return this;
    }

    public String getDeviceADID() {
        return deviceADID;
    }

    public Utils setDeviceADID(String deviceADID) {
        this.deviceADID = deviceADID;
        return this;
    }

    public String getCurrentMAC() {
        return currentMAC;
    }

    public Utils setCurrentMAC(String currentMAC) {
        this.currentMAC = currentMAC;
        return this;
    }

    public String getDeviceOAID() {
        return deviceOAID;
    }

    public Utils setDeviceOAID(String deviceOAID) {
        this.deviceOAID = deviceOAID;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Utils setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public void setInformation(IdInfo idInfo){
        // A null idInfo keeps earlier values. Otherwise all five fields are overwritten, including
        // with nulls from idInfo.
        if(idInfo != null){
            Utils.getInstance().setCurrentMAC(idInfo.getMACID())
                    .setDeviceADID(idInfo.getADID())
                    .setDeviceIMEI(idInfo.getIMEI())
                    .setDeviceOAID(idInfo.getOAID())
                    .setUserAgent(idInfo.getUAID());
        }
    }

    /**
     * Unlike the two-argument form, empty or null becomes "0", which lets fmtInt treat it as 0.
     */
    public static String fmtNull(String value){
        if(TextUtils.isEmpty(value)){
            return "0";
        }else{
            return value;
        }
    }

    public static int fmtInt(String value){
        String str = fmtNull(value);
        // Only unsigned digit strings are parsed. "42" gives 42, while "-5" and "" give 0. A digit
        // string beyond int range, such as "99999999999", passes the regex and parseInt throws
        // NumberFormatException.
        if(str.matches("\\d+")){
            return Integer.parseInt(str);
        }else{
            return 0;
        }
    }

    public String getVersionCode(Context context) {
        if (!TextUtils.equals(versionCode,"0")){
            return versionCode;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "0";
        }
        return versionCode;
    }

    public String getVersionName(Context context) {

        if (!TextUtils.equals(versionName,"0")){
            return versionName;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the package declares no versionName, null is cached. null differs from "0", so
            // later calls return null without reading again.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }

    private SharedPreferences getSP(Context context){
        // All keys of this class share this one private preferences file.
        return context.getSharedPreferences("daldara_sdk_config", Context.MODE_PRIVATE);
    }

    public boolean showBindPhone(Context context){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        SharedPreferences sp = getSP(context);
        // A missing key reads as 0, which formats to a day other than today, so the first call
        // ever returns true.
        String formatDate = format.format(sp.getLong("bind_phone_tips",0));
        // The current time is saved before comparing, so each call counts as a showing. The result
        // is true only on the first call of each calendar day in the device's default time zone.
        sp.edit().putLong("bind_phone_tips", System.currentTimeMillis()).apply();
        String todayDate = format.format(System.currentTimeMillis());
        return !TextUtils.equals(todayDate, formatDate);
    }

    public void traceFunction(String tip){
        StringBuilder info = new StringBuilder();
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for(int i=0;i<stackTraceElements.length;i++){
            // The first three stack entries are skipped, so the chain starts at the caller.
            // Entries run innermost first, each followed by " < ", including after the last.
            if(i >= 3){
                info.append(stackTraceElements[i].getClassName())
                        .append(".")
                        .append(stackTraceElements[i].getMethodName())
                        .append("():")
                        .append(stackTraceElements[i].getLineNumber())
                        .append(" < ");
            }
        }
        Log.d(SdkManager.DaldaRaSdkTag, tip + ": " + info.toString());
    }

    public void setPlatformSdk(boolean platformSdk) {
        isPlatformSdk = platformSdk;
    }

    /**
     * A null value logs the tag alone, a String is appended after a colon, and any other object is
     * turned into text through bean2json.
     */
    public void showTesterLog(String tag, Object value){
        if(isPlatformSdk){
            return;
        }
        if(value == null){
            Log.v(testerLogTag, tag);
        }else if(value instanceof String){
            Log.v(testerLogTag, tag + ":" + value);
        }else{
            Log.v(testerLogTag, tag + ":" + bean2json(value));
        }
    }
}
