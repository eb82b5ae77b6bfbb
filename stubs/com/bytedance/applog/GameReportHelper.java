/*
 * Stand-in for AppLog's game event helper: each call becomes an AppLog record.
 */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventLogin(String method, boolean success) {
        AppLog.record("login " + method + " " + success);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("register " + method + " " + success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean success, int currencyAmount) {
        AppLog.record("purchase " + contentType + " " + contentName + " " + contentId + " x" + contentNumber + " "
                + paymentChannel + " " + currency + " " + currencyAmount + " " + success);
    }
}
