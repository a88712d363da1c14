/*
 * Keeps one process-wide instance, registered as the application's activity lifecycle callbacks,
 * that records the activity most recently created or resumed and passes each change to a single
 * replaceable listener. Static accessors read that record, and getTopContent picks a FrameLayout
 * inside that activity for attaching views. register must run before any activity is tracked, and
 * until the first create or resume event getTopActivity returns null.
 */
package com.daldara.game.sdk.liefycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycle instance = new ActivityLifecycle();

    /**
     * Starts as a no-op so onTopActivityChanged can call it without a null check.
     */
    private OnTopActivityListener listener = new OnTopActivityListener() {
        @Override
        public void onTopActivityChanged(Activity activity) {

        }
    };

    private Activity topActivity;

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static ActivityLifecycle getInstance() {
        return instance;
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(instance);
    }

    public static void setTopActivityListener(OnTopActivityListener listener) {
        // A null argument is swapped for a fresh no-op listener, so the field is never left null.
        getInstance().listener = listener == null ? new OnTopActivityListener() {
            @Override
            public void onTopActivityChanged(Activity activity) {

            }
        } : listener;
    }

    public static Activity getTopActivity() {
        return getInstance().topActivity;
    }

    public static FrameLayout getTopContent() {
        FrameLayout content = getTopActivity().findViewById(android.R.id.content);
        // Returns the content frame itself when it has no parent, which also keeps the grandparent
        // lookup below from dereferencing null.
        if (content.getParent() == null) {
            return content;
        }
        // content 的祖父节点是 FrameLayout 时返回祖父节点
        if (content.getParent().getParent() instanceof FrameLayout) {
            return (FrameLayout) content.getParent().getParent();
        }
        return content;
    }

    public void onTopActivityChanged(Activity activity) {
        this.topActivity = activity;
        listener.onTopActivityChanged(getTopActivity());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onTopActivityChanged(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume updates the record as well as create, so returning to an existing activity makes
        // it the top again; pause, stop and destroy events leave the field unchanged.
        onTopActivityChanged(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface OnTopActivityListener {
        void onTopActivityChanged(Activity activity);
    }
}
