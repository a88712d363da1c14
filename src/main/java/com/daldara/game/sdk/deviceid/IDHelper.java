/*
 * Collects device identifiers into one shared IdInfo and hands them to a registered
 * OnDeviceIdListener on the main thread. Callers use getInstance, then setActivity (the only path
 * that fills the application) and setListener, then request. request checks the main process and
 * the phone-state permission, and refresh starts a thread on the singleton whose onWorker loads
 * three provider classes by name, Official then CNOaid then Device, each started from the previous
 * one's callback, then sleeps for the timeout. Whichever of the chain's end or the post-sleep call
 * reaches runOnUIThread first delivers to the listener.
 */
package com.daldara.game.sdk.deviceid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.daldara.game.sdk.deviceid.callback.OnDeviceIdListener;
import com.daldara.game.sdk.deviceid.utils.Utils;
import com.daldara.game.sdk.deviceid.utils.Worker;

@SuppressWarnings("JavaReflectionInvocation")
public class IDHelper extends Worker {

    private static final String cnoaidClass = "com.daldara.game.sdk.deviceid.plan.CNOaid";
    private static final String officialClass = "com.daldara.game.sdk.deviceid.plan.Official";
    private static final String deviceClass = "com.daldara.game.sdk.deviceid.plan.Device";

    public final static String TAG = IDHelper.class.getSimpleName();
    private static IDHelper instance = null;

    /**
     * Double-checked locking: the inner check stops two threads that both passed the outer one
     * from creating two instances. The static methods read this singleton, so getInstance must run
     * before them.
     */
    public static IDHelper getInstance() {
        if (Utils.isEmpty(instance)) {
            synchronized (IDHelper.class) {
                if (Utils.isEmpty(instance)) {
                    instance = new IDHelper();
                }
            }
        }
        return instance;
    }

    private final Builder builder;
    private final IdInfo idInfo;
    private final Handler handler;
    public IDHelper() {
        builder = new Builder();
        idInfo = new IdInfo();
        handler = new Handler(Looper.getMainLooper());
    }

    public void request() {
        if (!Utils.isMainProcess(builder.application)) {
            return;
        }
        // requestPermission starts false, so by default no prompt is shown and hasPermissions
        // returns true, letting refresh run whether or not the permission is held.
        if (hasPermissions(builder.requestPermission)) {
            refresh();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1912 matches the code used by hasPermissions; passing false means no second prompt, and
        // hasPermissions then returns true even after a denial, so refresh runs after any answer.
        if (requestCode == 1912 && instance.hasPermissions(false)) {
            refresh();
        }
    }

    /**
     * Returns false only on API 23+ when the permission is missing, prompting is enabled and an
     * activity is set; that is the one case where onRequestPermissionsResult has to continue the
     * flow.
     */
    private boolean hasPermissions(boolean request) {
        if (Utils.isAndroidM_23()) {
            if (builder.application.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }else if (request && !Utils.isEmpty(builder.activity)) {
                requestPermissions(builder.activity, 1912);
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    public static long getTimeout() {
        return instance.builder.timeoutMillis;
    }

    public static IdInfo getIdInfo() {
        return instance.idInfo;
    }

    public static Handler getMainHandler() {
        return instance.handler;
    }

    public IDHelper setActivity(Activity activity) {
        builder.setActivity(activity);
        return instance;
    }

    public IDHelper setListener(OnDeviceIdListener listener) {
        instance.builder.setListener(listener);
        return this;
    }

    public IDHelper setTimeout(long timeout) {
        builder.setTimeout(timeout);
        return this;
    }

    /**
     * isRequesting blocks a second thread while one runs. If ids were already collected, the
     * cached IdInfo goes straight to runOnUIThread on the caller's thread with no new worker.
     */
    public static void refresh() {
        if (instance.builder.isRequesting) {
            return;
        }
        if (getIdInfo().isRequested()) {
            instance.runOnUIThread(true);
            return;
        }
        instance.builder.isRequesting = true;
        new Thread(instance).start();
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        if (Utils.isAndroidM_23()) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    requestCode);
        }
    }

    @Override
    protected void onWorker() throws Throwable {
        if (!idInfo.isRequested()) {
            onRequestOfficial();
            Utils.sleep(builder.timeoutMillis);
        }
        runOnUIThread(idInfo.isRequested());
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
        // Marks the result not requested, so a later refresh runs the whole chain again, and
        // clears isRequesting.
        runOnUIThread(false);
    }

    /**
     * Both callbacks lead on to the next step, so one provider's failure does not stop the others.
     */
    private void onRequestOfficial() {
        reflectIdClass(officialClass, new IDResultListener() {
            @Override
            public void onSuccess() {
                onRequestCnOaid();
            }

            @Override
            public void onFailure() {
                onRequestCnOaid();
            }
        });
    }

    private void onRequestCnOaid() {
        reflectIdClass(cnoaidClass, new IDResultListener() {
            @Override
            public void onSuccess() {
                onRequestDevice();
            }

            @Override
            public void onFailure() {
                onRequestDevice();
            }
        });
    }

    private void onRequestDevice() {
        reflectIdClass(deviceClass, new IDResultListener() {
            @Override
            public void onSuccess() {
                runOnUIThread(true);
            }

            @Override
            public void onFailure() {
                runOnUIThread(true);
            }
        });
    }

    /**
     * The provider needs a public constructor taking Application and IDResultListener. Any throw
     * while loading or constructing it, such as the class not being found, goes straight to
     * listener.onFailure.
     */
    private void reflectIdClass(String className, IDResultListener listener) {
        try {
            Class<?> clazz = Class.forName(className);
            clazz.getConstructor(Application.class, IDResultListener.class)
                    .newInstance(builder.application, new IDResultListener() {
                        @Override
                        public void onSuccess() {
                            listener.onSuccess();
                        }

                        @Override
                        public void onFailure() {
                            listener.onSuccess();
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onFailure();
        }
    }

    /**
     * Synchronized so the chain's end and the post-sleep call cannot both take the listener. The
     * listener is copied and cleared before posting, so each setListener yields at most one
     * onIdUpdated on the main looper.
     */
    private synchronized void runOnUIThread(boolean requested) {
        getIdInfo().setRequested(requested);
        builder.isRequesting = false;
        if (Utils.isEmpty(builder.listener)) {
            return;
        }
        Log.e(TAG, getIdInfo().toString());
        OnDeviceIdListener listener = builder.listener;
        builder.setListener(null);
        handler.post(new Worker() {
            @Override
            protected void onWorker() throws Throwable {
                listener.onIdUpdated(getIdInfo());
            }
        });
    }

    public static class Builder {

        private Activity activity;
        private Application application;
        private OnDeviceIdListener listener;
        private long timeoutMillis;

        private boolean requestPermission;
        private boolean isRequesting;

        public Builder() {
            // Default wait in onWorker after the chain starts; getTimeout exposes it.
            timeoutMillis = 3000L;
            requestPermission = false;
            isRequesting = false;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            // Also fills application, which request and the providers use; a null activity throws
            // here.
            return this.setApplication(activity.getApplication());
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setListener(OnDeviceIdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeoutMillis = timeout;
            return this;
        }

        public Builder requestPermissions(boolean enable) {
            this.requestPermission = enable;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
