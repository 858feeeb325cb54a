/*
 * Static entry points to the tracking library. The permission methods create a PermissionProxy and
 * hand it the dialog type, the activity and an optional BrowserInterceptor, either to set up or to
 * repair it. The tracking methods first set up Logger with the context, then read the permission
 * Status and do nothing unless it allows sending. When sending is allowed, each one sends its data
 * through a new Rest instance on a fresh background thread, so the caller is not blocked and
 * failures are only logged. track also opens a browser through TrackVirgin on the calling thread
 * before its send starts.
 */
package jp.melviria.tracking.android;

import android.app.Activity;
import android.content.Context;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.permission.DialogType;
import jp.melviria.tracking.android.permission.PermissionProxy;
import jp.melviria.tracking.android.permission.Status;
import jp.melviria.tracking.android.utils.Logger;

/**
 * トラッキング
 *
 */
public final class AdStoreConnector {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private AdStoreConnector() { }

    /**
     * 端末認証画面
     * @param dialogType 端末認証画面
     * @param activity
     */
    public static void setupPermission(final DialogType dialogType, final Activity activity) {
        // Passes a null interceptor, which the three-argument form forwards unchanged to the
        // proxy.
        AdStoreConnector.setupPermission(dialogType, activity, null);
    }

    /**
     * 端末認証画面
     * @param dialogType 端末認証画面
     * @param activity
     * @param browserInterceptor インターセプター
     */
    public static void setupPermission(final DialogType dialogType,
                                       final Activity activity,
                                       final BrowserInterceptor browserInterceptor) {
        // A new proxy is created on each call, so nothing is kept between calls.
        final PermissionProxy permission = new PermissionProxy();
        permission.setup(dialogType, activity, browserInterceptor);
    }

    public static void repairPermission(final DialogType dialogType, final Activity activity) {
        // Same as the three-argument repairPermission, with no interceptor.
        AdStoreConnector.repairPermission(dialogType, activity, null);
    }

    public static void repairPermission(final DialogType dialogType,
                                        final Activity activity,
                                        final BrowserInterceptor browserInterceptor) {
        final PermissionProxy permission = new PermissionProxy();
        permission.repair(dialogType, activity, browserInterceptor);
    }

    /**
     * ブラウザ起動型の計測
     * @param applicationContext アプリケーションコンテキスト
     */
    public static void track(final Context applicationContext) {
        AdStoreConnector.track(applicationContext, null);
    }

    /**
     * ブラウザ起動型の計測
     * @param applicationContext アプリケーションコンテキスト
     */
    public static void track(final Context applicationContext,
                             final BrowserInterceptor browserInterceptor) {
        // Logger is set up on every public tracking call before anything is logged.
        Logger.setup(applicationContext);
        final Status status = PermissionProxy.getStatus(applicationContext);

        // Without send permission the method returns having done nothing, neither opening the
        // browser nor sending data.
        if (status.isSend()) {
            // A failure to open the browser is logged and does not stop the data send that
            // follows.
            try {
                final TrackVirgin at = new TrackVirgin();
                at.openBrowser(applicationContext, browserInterceptor);
            } catch (Exception e) {
                Logger.error(Service.name.getText() + " Track",
                        "アプリ起動に失敗しました", e);
            }

            // The send runs on its own thread, so track returns before it finishes; its exceptions
            // are caught and logged in that thread and never reach the caller.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Rest at = new Rest(applicationContext);
                        at.track();
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Track",
                                "trackのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * イベント計測
     * @param applicationContext アプリケーションコンテキスト
     * @param eventCode イベントコード(必須)
     */
    public static void event(final Context applicationContext, final String eventCode) {
        // Sends the event with a null member id.
        AdStoreConnector.event(applicationContext, eventCode, null);
    }

    /**
     * イベント計測
     * @param applicationContext アプリケーションコンテキスト
     * @param eventCode イベントコード(必須)
     * @param memberId 会員ID
     */
    public static void event(final Context applicationContext,
                             final String eventCode, final String memberId) {
        Logger.setup(applicationContext);
        final Status status = PermissionProxy.getStatus(applicationContext);

        // As in track, nothing is sent unless the stored status allows it; there is no browser
        // step here.
        if (status.isSend()) {
            // eventCode and memberId are captured by the runnable and passed to Rest.event
            // unchanged.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Rest at = new Rest(applicationContext);
                        at.event(eventCode, memberId);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event",
                                "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * コース登録
     * @param applicationContext アプリケーションコンテキスト
     * @param courseCode
     * @param memberId
     */
    public static void addCourse(final Context applicationContext,
                                 final String courseCode, final String memberId) {
        Logger.setup(applicationContext);
        final Status status = PermissionProxy.getStatus(applicationContext);
        // Same pattern as event: a status check, then Rest.addCourse on a new thread, with
        // failures logged under the Event tag.
        if (status.isSend()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Rest at = new Rest(applicationContext);
                        at.addCourse(courseCode, memberId);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event",
                                "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * コース変更
     * @param applicationContext アプリケーションコンテキスト
     * @param courseCode
     * @param memberId
     */
    public static void changeCourse(final Context applicationContext,
                                    final String courseCode, final String memberId) {
        Logger.setup(applicationContext);
        final Status status = PermissionProxy.getStatus(applicationContext);
        // Same pattern, calling Rest.changeCourse on a new thread.
        if (status.isSend()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Rest at = new Rest(applicationContext);
                        at.changeCourse(courseCode, memberId);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event",
                                "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

    /**
     * コースの取り消し
     * @param applicationContext アプリケーションコンテキスト
     * @param courseCode
     * @param memberId
     */
    public static void removeCourse(final Context applicationContext,
                                    final String courseCode, final String memberId) {
        Logger.setup(applicationContext);
        final Status status = PermissionProxy.getStatus(applicationContext);
        // Same pattern, calling Rest.removeCourse; a failed send is only logged and not retried.
        if (status.isSend()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Rest at = new Rest(applicationContext);
                        at.removeCourse(courseCode, memberId);
                    } catch (Exception e) {
                        Logger.error(Service.name.getText() + " Event",
                                "eventのデータ送信が失敗しました", e);
                    }
                }
            }).start();
        }
    }

}
