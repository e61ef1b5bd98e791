package com.poly.book.util;

import android.content.Context;
import android.os.Build;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.SkuDetails;
import com.lzy.okgo.a_2;
import com.lzy.okgo.c.d;
import com.lzy.okgo.i.e;
import com.poly.book.app.AppHolder;
import com.poly.book.app.StringCrypto;
import com.poly.book.bean.DataIndex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request declares cipher "2" and sends the string returned by StringCrypto.encrypt as a
 * text/plain body. If building the JSON throws, the request still goes out with an empty body.
 */
public class ServerApi {

    public static void updateApp(d callback) {
        Context context = AppHolder.getInstance().getContext();
        String userId = AppHolder.getInstance().getUserId();
        DataIndex dataIndex = AppHolder.getInstance().getDataIndex();

        // Without a data index nothing is sent and the callback is never invoked.
        if (dataIndex == null) {
            return;
        }

        // The query asks for changes since the stored index Timestamp, for this user id.
        a_2.a("https://api.colorbook.example/update?from=" + dataIndex.Timestamp + "&uuid=" + userId)
                .headers("X-Cipher", "2")
                .headers("Content-Type", "text/plain")
                .headers("X-Bundle-Id", context.getPackageName())
                .headers("X-App-Version", ClickUtil.getVersionName(context))
                .execute(callback);
    }

    public static void createUser() {
        Context context = AppHolder.getInstance().getContext();
        String userId = AppHolder.getInstance().getUserId();
        String postBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // The bundle id and version appear twice in the body, once under header-style keys and
            // once under snake_case keys.
            jsonObject.put("X-Bundle-Id", context.getPackageName());
            jsonObject.put("X-App-Version", ClickUtil.getVersionName(context));
            jsonObject.put("bundle_id", context.getPackageName());
            jsonObject.put("user_uuid", userId);
            jsonObject.put("app_version", ClickUtil.getVersionName(context));
            jsonObject.put("platform", "1");
            postBody = StringCrypto.encrypt(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        a_2.b("https://api.colorbook.example/create/user")
                .headers("X-Cipher", "2")
                .headers("Content-Type", "text/plain")
                .upJson(postBody)
                .execute(new d() {
                    @Override
                    public void c(e<String> response) {
                        // Responses are decrypted only to be logged, and Logger discards every
                        // message.
                        Logger.log("HttpUtils", "createUser onSuccess: " + StringCrypto.decrypt(response.c()));
                    }

                    @Override
                    public void b(e<String> response) {
                        // super.b runs first so the base callback's error handling is kept.
                        super.b(response);
                        Logger.log("HttpUtils", "createUser onError: " + StringCrypto.decrypt(response.c()));
                    }
                });
        Logger.log("HttpUtils", userId);
    }

    public static void verifySubscription(PurchaseData purchaseData, SkuDetails skuDetails, d callback) {
        Context context = AppHolder.getInstance().getContext();
        String userId = AppHolder.getInstance().getUserId();
        String postBody = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("bundle_id", context.getPackageName());
            jsonObject.put("app_version", ClickUtil.getVersionName(context));
            if (purchaseData != null) {
                jsonObject.put("product_id", purchaseData.c);
                jsonObject.put("package_name", purchaseData.b);
                jsonObject.put("order_id", purchaseData.a);
                jsonObject.put("purchase_token", purchaseData.g);
                jsonObject.put("purchase_time", purchaseData.d_3.getTime());
                jsonObject.put("purchase_state",
                        purchaseData.e == com.anjlab.android.iab.v3.d.PurchasedSuccessfully ? 0 : -1);
                jsonObject.put("developer_payload", purchaseData.f);
                // Defaults to false. When skuDetails is present it overwrites this with whether
                // its f field is 0.
                jsonObject.put("trial_order", false);
            }
            if (skuDetails != null) {
                jsonObject.put("price", skuDetails.o);
                jsonObject.put("trial_order", skuDetails.f == 0);
            }
            postBody = StringCrypto.encrypt(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        a_2.b("https://api.colorbook.example/sub/verify")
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
            // The user id serves both as device_udid and as the only entry in push_user_names.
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
            jsonObject.put("device_system_version", Build.VERSION.RELEASE);
            jsonObject.put("is_development", false);
            jsonObject.put("device_model", Build.MODEL);
            postBody = StringCrypto.encrypt(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        a_2.b("https://api.colorbook.example/push/device")
                .headers("X-Cipher", "2")
                .headers("Content-Type", "text/plain")
                .upJson(postBody)
                .execute(new d() {
                    @Override
                    public void c(e<String> response) {
                        Logger.log("HttpUtils", "sendMessageToken: " + StringCrypto.decrypt(response.c()));
                    }

                    @Override
                    public void b(e<String> response) {
                        super.b(response);
                        Logger.log("HttpUtils", "sendMessageToken onError ");
                    }
                });
    }
}
