/*
 * Sends the app's backend requests through OkGo, identified by the user id and package name read
 * from AppHolder at call time. POST bodies are JSON encrypted with StringCrypto and sent as text
 * with the same cipher header. Requests that take a StringCallback hand the raw response to the
 * caller. The others only log a decrypted body, and Logger discards those lines.
 */
package com.poly.book.util;

import android.content.Context;
import android.os.Build;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.SkuDetails;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.poly.book.app.AppHolder;
import com.poly.book.app.StringCrypto;
import com.poly.book.bean.DataIndex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    /** The server's address: system property poly.server, else the address the app names. */
    public static String baseUrl = System.getProperty("poly.server", "https://api.colorbook.example");

    public static void updateApp(StringCallback callback) {
        Context context = AppHolder.getInstance().getContext();
        String userId = AppHolder.getInstance().getUserId();
        DataIndex dataIndex = AppHolder.getInstance().getDataIndex();

        // With no data index yet, no request is sent and the callback is never called.
        if (dataIndex == null) {
            return;
        }

        // The timestamp and user id are concatenated into the query without URL encoding.
        OkGo.<String>get(baseUrl + "/update?from=" + dataIndex.Timestamp + "&uuid=" + userId)
                .headers("X-Cipher", "2")
                .headers("Content-Type", "text/plain")
                .headers("X-Bundle-Id", context.getPackageName())
                .headers("X-App-Version", ClickUtil.getVersionName(context))
                .execute(callback);
    }

    public static void createUser() {
        Context context = AppHolder.getInstance().getContext();
        String userId = AppHolder.getInstance().getUserId();
        // If building the JSON fails, this empty body is still posted.
        String postBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("X-Bundle-Id", context.getPackageName());
            jsonObject.put("X-App-Version", ClickUtil.getVersionName(context));
            jsonObject.put("bundle_id", context.getPackageName());
            jsonObject.put("user_uuid", userId);
            jsonObject.put("app_version", ClickUtil.getVersionName(context));
            // The body repeats the package name and version under both header-style keys and
            // snake_case keys.
            jsonObject.put("platform", "1");
            postBody = StringCrypto.encrypt(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post(baseUrl + "/create/user")
                .headers("X-Cipher", "2")
                .headers("Content-Type", "text/plain")
                .upJson(postBody)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The decrypt still runs before the message reaches Logger, which ignores
                        // it.
                        Logger.log("HttpUtils", "createUser onSuccess: " + StringCrypto.decrypt(response.body()));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // super.onError runs first so the base callback's error handling is kept.
                        super.onError(response);
                        Logger.log("HttpUtils", "createUser onError: " + StringCrypto.decrypt(response.body()));
                    }
                });
        // execute is asynchronous, so this runs before either callback.
        Logger.log("HttpUtils", userId);
    }

    public static void verifySubscription(PurchaseData purchaseData, SkuDetails skuDetails, StringCallback callback) {
        Context context = AppHolder.getInstance().getContext();
        String userId = AppHolder.getInstance().getUserId();
        String postBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("bundle_id", context.getPackageName());
            jsonObject.put("app_version", ClickUtil.getVersionName(context));
            // Without purchaseData the purchase fields are left out, but price and trial_order can
            // still come from skuDetails.
            if (purchaseData != null) {
                jsonObject.put("product_id", purchaseData.productId);
                jsonObject.put("package_name", purchaseData.packageName);
                jsonObject.put("order_id", purchaseData.orderId);
                jsonObject.put("purchase_token", purchaseData.purchaseToken);
                // Sent as epoch milliseconds from the purchase Date.
                jsonObject.put("purchase_time", purchaseData.purchaseTime.getTime());
                jsonObject.put("purchase_state",
                        purchaseData.purchaseState == com.anjlab.android.iab.v3.PurchaseState.PurchasedSuccessfully ? 0 : -1);
                jsonObject.put("developer_payload", purchaseData.developerPayload);
                // Defaults to false. When skuDetails is present it overwrites this with whether
                // its priceValue is 0.
                jsonObject.put("trial_order", false);
            }
            if (skuDetails != null) {
                jsonObject.put("price", skuDetails.priceText);
                // A priceValue of 0 sends true and 4.99 sends false; a body built from skuDetails
                // alone still gets this key.
                jsonObject.put("trial_order", skuDetails.priceValue == 0);
            }
            postBody = StringCrypto.encrypt(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller's callback gets the response body undecrypted.
        OkGo.<String>post(baseUrl + "/sub/verify")
                .headers("X-Cipher", "2")
                .headers("Content-Type", "text/plain")
                .upJson(postBody)
                .execute(callback);
    }

    public static void registerPush(String registrationToken) {
        Context context = AppHolder.getInstance().getContext();
        String userId = AppHolder.getInstance().getUserId();
        String postBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The user id serves both as the device id and as the only push user name.
            jsonArray.put(userId);
            jsonObject.put("app_id", context.getPackageName());
            jsonObject.put("push_badge", true);
            jsonObject.put("app_version", ClickUtil.getVersionName(context));
            jsonObject.put("device_udid", userId);
            jsonObject.put("push_sound", true);
            jsonObject.put("app_language", ClickUtil.getLanguage());
            jsonObject.put("push_user_names", jsonArray);
            jsonObject.put("device_token", registrationToken);
            jsonObject.put("push_alert", true);
            // The device details come from Build: the OS release string and the model name.
            jsonObject.put("device_system_version", Build.VERSION.RELEASE);
            jsonObject.put("is_development", false);
            jsonObject.put("device_model", Build.MODEL);
            postBody = StringCrypto.encrypt(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post(baseUrl + "/push/device")
                .headers("X-Cipher", "2")
                .headers("Content-Type", "text/plain")
                .upJson(postBody)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.log("HttpUtils", "sendMessageToken: " + StringCrypto.decrypt(response.body()));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Unlike createUser, this error line carries no response body.
                        super.onError(response);
                        Logger.log("HttpUtils", "sendMessageToken onError ");
                    }
                });
    }
}
