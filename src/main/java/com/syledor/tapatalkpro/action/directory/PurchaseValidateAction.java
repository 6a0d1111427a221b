/*
 * Sends a purchase token and product type to a purchase-validate endpoint and turns the reply into
 * a success flag and a message for a ValidateCallback. When the reply is validated and carries a
 * positive vip_status, that status is saved in UserSession and a purchase_vip_sucess event is
 * posted. When it is not validated, the failure is recorded in preferences. The application
 * context is used for URL building, string resources and preferences.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.DebugLog;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * to validate purchase of vip.can't ensure validate success.
 */
public class PurchaseValidateAction {

    private Context context;
    private ValidateCallback callback;


    public interface ValidateCallback {
        void onValidated(boolean isSuccess, String msg);
    }

    /**
     * purchaseToken and the product value are appended without URL encoding.
     */
    public void validatePurchase(String purchaseToken, VipProductType type) {
        DebugLog.log("VIP-Tracking","begin to validate");
        String url2 = BaseUrls.buildUrlWithDefaults(
                context,
                "https"
                        + "://" + "sso.service.example" + "/api/vip/purchase/validate/" + "google");
        StringBuilder stringHelper = new StringBuilder();
        stringHelper.append(url2);
        stringHelper.append("&purchase_token=");
        stringHelper.append(purchaseToken);
        stringHelper.append("&products=");
        stringHelper.append(type.getValue());
        NetworkClient networkClient = new NetworkClient(context);
        networkClient.request(stringHelper.toString(), new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The message defaults to vip_server_hangs_on, and a non-OK status switches it to
                // upgrade_vip_status_failed; isSuccess still comes only from validate_success in
                // the data.
                String msg = context.getString(R.string.vip_server_hangs_on);
                boolean isSuccess = false;
                DebugLog.log("VIP-Tracking","validate finished");
                ApiResponse response = ApiResponse.parse(result);
                // A null result, as passed from onFailure, skips parsing and leaves isSuccess
                // false with the default message.
                if (result != null && response != null) {
                    if (!response.isStatusOk()) {
                        msg = context.getString(R.string.upgrade_vip_status_failed);
                    }

                    JSONObject dataObject = response.getDataObject();
                    JsonConfigReader jsonConfigReader = new JsonConfigReader(dataObject);
                    isSuccess = jsonConfigReader.getBoolean("validate_success", JsonConfigReader.defaultBoolean);
                    int status = jsonConfigReader.getInt("vip_status", JsonConfigReader.defaultInt);
                    // Both conditions are needed: for example, vip_status 2 with validate_success
                    // true is stored and posted, while vip_status 0 is not.
                    if (status > 0 && isSuccess) {
                        UserSession.getInstance().putInt("vip_status", status);
                        EventMessage eventMessage = new EventMessage("purchase_vip_sucess");
                        ForumUtils.postEvent(eventMessage );
                    }
                    DebugLog.log("VIP-Tracking","validate finished-description:" + dataObject.optString("description", ""));
                }

                DebugLog.log("VIP-Tracking","validate finished:-" + isSuccess);

                if (!isSuccess) {
                    DebugLog.log("VIP-Tracking","validate finished purchase type:-" + type.getValue());
                    DebugLog.log("VIP-Tracking","validate finished purchase token:-<redacted>");
                }

                // A failed validation is written to preferences and marked through
                // markVipPurchaseFailed before the callback is told.
                if (!isSuccess) {
                    PreferenceUtil.getPreferences(context).edit().putString("vip_purchase_failed_token", purchaseToken).apply();
                    PreferenceUtil.getPreferences(context).edit().putString("vip_purchase_failed_token", type.getValue()).apply();
                    PreferenceUtil.markVipPurchaseFailed(context);
                }

                if (callback != null) {
                    callback.onValidated(isSuccess, msg);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Passing null to onSuccess takes its null-result path, so isSuccess stays false
                // there before the exception is logged.
                onSuccess(null);
                DebugLog.log("VIP-Tracking","action error back");
                if (e != null) {
                    DebugLog.log("VIP-Tracking","Exception:\n" + e.toString());
                }

                DebugLog.log("VIP-Tracking","validate finished purchase type:-" + type.getValue());
                DebugLog.log("VIP-Tracking","validate finished purchase token:-<redacted>");

                if (callback != null) {
                    callback.onValidated(false, context.getString(R.string.vip_server_hangs_on));
                    PreferenceUtil.getPreferences(context).edit().putString("vip_purchase_failed_token", purchaseToken).apply();
                    PreferenceUtil.getPreferences(context).edit().putString("vip_purchase_failed_token", type.getValue()).apply();
                    PreferenceUtil.markVipPurchaseFailed(context);
                }
            }
        });
    }


    public PurchaseValidateAction(Context context, ValidateCallback callback) {
        // Only the application context is kept, so the action holds no Activity across the
        // asynchronous request.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public enum VipProductType {
        /**
         * Each constant's value is the string sent as the products parameter.
         */
        Monthly("monthly"),Yearly("yearly"),LifeTime("lifetime");

        private String value;
        VipProductType(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setType(String value) {
            this.value = value;
        }
    }
}
