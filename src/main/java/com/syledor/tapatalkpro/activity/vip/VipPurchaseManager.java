/*
 * Drives VIP buying and restoring through a billing helper that is stored on the activity and
 * shared with it. A public entry point first checks that the helper is ready, then makes sure
 * setup is done, queries the three VIP products, and hands the inventory to
 * QueryInventoryListener. That listener either validates an owned purchase, asks the user before
 * buying over another account's purchase, or starts a new purchase flow. A finished purchase is
 * checked against the current user through its encrypted payload and then sent to the server for
 * validation. Each asynchronous listener holds only a weak reference to the manager and ignores
 * results once the manager is gone or the activity is finishing.
 */
package com.syledor.tapatalkpro.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.common.event.bus.StringHelper;
import com.android.vending.billing.util.BillingHelper;
import com.android.vending.billing.util.BillingResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.syledor.tapatalkpro.action.directory.PurchaseValidateAction;
import com.syledor.tapatalkpro.action.directory.PurchaseValidateAction.VipProductType;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringCipher;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VipPurchaseManager {
    /**
     * Supplies the context for dialogs and toasts, and also holds the shared billingHelper that
     * every billing call goes through.
     */
    private BaseActivity activity;

    public VipPurchaseManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Receives the result of the purchase flow for one sku, so the sku it carries decides which
     * product type is reported for validation.
     */
    private static class BillingPurchaseListener implements BillingHelper.OnPurchaseFinishedListener {
        private WeakReference<VipPurchaseManager> activityRef;
        private String sku;

        BillingPurchaseListener(VipPurchaseManager activityRef, String sku) {
            this.activityRef = new WeakReference<>(activityRef);
            this.sku = sku;
        }

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {

            // Returns silently if the manager was collected or the activity is closing, so no UI
            // is touched on a dead screen.
            if (activityRef == null ||
                    activityRef.get() == null ||
                    activityRef.get().activity == null ||
                    activityRef.get().activity.isFinishing()) {
                return;
            }

            BaseActivity activity = activityRef.get().activity;

            // A missing purchase sends the user to the VIP screen, unless they are already on it,
            // instead of showing an error.
            if (info == null) {
                if (!(activity instanceof PurchaseVipActivity)) {
                    activity.startActivity(new Intent(activity, PurchaseVipActivity.class));
                }
                return;
            }

            // The payload must decrypt to the current user's id, optionally followed by "-" and the username
            StringCipher cipher = new StringCipher();
            cipher.setKey("YOUR_CIPHER_KEY");
            String payload = info.getPayload();
            String decryptPayload = cipher.decrypt(payload);
            // Monthly is the default, so any sku that none of the branches below recognise is
            // validated as monthly.
            VipProductType type = VipProductType.Monthly;
            UserSession userSession = UserSession.current();
            boolean success = (userSession.getUserId() + "-" + userSession.getUsername()).equals(decryptPayload) ||
                    String.valueOf(userSession.getUserId()).equals(decryptPayload);

            // A payload that does not name the current user stops the flow before any tracking or
            // server validation.
            if (!success) {
                Toast.makeText(activity, "Error purchasing. Authenticity verification failed.", Toast.LENGTH_SHORT).show();
                return;
            }

            if ("vip_99cents_per_month".equals(sku)) {
                TapatalkTracker.getInstance().trackEvent("vip_month_subscription");
            } else if ("vip_5dollars_per_year".equals(sku)) {
                type = VipProductType.Yearly;
                TapatalkTracker.getInstance().trackEvent("vip_year_subscription");
            } else if ("com.syledor.tapatalk.product.vip.15dollars".equals(sku)) {
                type = VipProductType.LifeTime;
                TapatalkTracker.getInstance().trackEvent("vip_lifetime_production");
            }

            activity.showProgress(activity.getString(R.string.validating));
            // showErrors is true, so a failed validation shows a toast and releases billing
            // instead of starting the purchase again.
            PurchaseValidateAction action = new PurchaseValidateAction(activityRef.get().activity,
                    new PurchaseValidateCallback(activityRef.get(), true, sku));
            action.validatePurchase(info.getToken(), type);
        }
    }

    /**
     * Reports the server's verdict. The showErrors flag decides between telling the user about a
     * failure and starting a purchase, which is the fallback used when a validation without
     * progress fails.
     */
    private static class PurchaseValidateCallback implements PurchaseValidateAction.ValidateCallback {
        private WeakReference<VipPurchaseManager> activityRef;
        private boolean showErrors;
        private String productId;

        PurchaseValidateCallback(VipPurchaseManager activityRef, boolean showErrors, String productId) {
            this.activityRef = new WeakReference<>(activityRef);
            this.showErrors = showErrors;
            this.productId = productId;
        }

        @Override
        public void onValidated(boolean validate, String message) {
            if (activityRef == null ||
                    activityRef.get() == null ||
                    activityRef.get().activity == null ||
                    activityRef.get().activity.isFinishing()) {
                return;
            }

            BaseActivity activity = activityRef.get().activity;
            // The progress indicator is dismissed on every result, including calls where none was
            // shown.
            activity.dismissProgress();

            if (validate) {
                // The event is posted on every successful validation, whether or not a toast is
                // shown.
                StringHelper.postEvent("update_tk_home_me_screen");
                // The toast and the closing of the VIP screen happen only in the user-visible
                // flows.
                if (showErrors) {
                    StringUtils.showToast(activity, R.string.already_vip_tip);
                    if (activity instanceof PurchaseVipActivity) {
                        activity.finish();
                    }
                }
            } else {
                if (showErrors) {
                    // Uses the server's message when it has text, and the generic failure string
                    // otherwise.
                    Toast toast = StringUtils.hasText(message) ? Toast.makeText(activity, message, Toast.LENGTH_SHORT) :
                            Toast.makeText(activity, activity.getString(R.string.vip_purchase_failed), Toast.LENGTH_SHORT);
                    toast.show();

                    activity.releaseBilling();
                } else {
                    // When errors are not shown, an owned purchase that fails validation leads
                    // straight into a new purchase of the same product.
                    activityRef.get().launchPurchaseFlow(productId);
                }
            }
        }
    }

    /**
     * Always returns false after logging that the feature is unsupported.
     */
    public static boolean isVipAvailable() {
        StringUtils.logUnsupported();
        return false;
    }

    /**
     * Ignores forumStatus and always returns false.
     */
    public static boolean canPurchaseVip(final ForumStatus forumStatus) {
        StringUtils.logUnsupported();
        return false;
    }

    /**
     * Only logs that the feature is unsupported; the argument is ignored.
     */
    public void updateVipUi(boolean showTryForFree) {
        StringUtils.logUnsupported();
    }

    /**
     * Makes view open the VIP purchase screen when tapped.
     */
    public static void bindPurchaseClick(Context context, final View view) {
        if (context == null || view == null) return;
        // VIP users get no click handler, so any handler already on the view stays in place.
        if (UserSession.current().isVip()) return;
        // A context that is not an Activity leaves the view unchanged, because the screen is
        // started from the activity.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PurchaseVipActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Removes any click handler from the view; a null view is ignored.
     */
    public static void clearPurchaseClick(View view) {
        if (view == null) return;
        view.setOnClickListener(null);
    }

    /**
     * Buys sku, unless the user already owns a VIP product, which is validated instead.
     */
    public void launchPurchase(boolean showProgress, String sku) {
        // Stops early while another billing request is still running. The check also creates the
        // helper on first use.
        if (!isBillingReady()) return;
        ensureSetupThenQuery(showProgress, false, sku);
    }

    /**
     * Restores by querying the inventory with the restoring flag set and an empty sku. The empty
     * sku is never bought, because the restore branch of the listener returns before any purchase
     * flow starts.
     */
    public void restorePurchases() {
        if (!isBillingReady()) return;
        ensureSetupThenQuery(true, true, "");
    }

    private boolean isBillingReady() {
        // Creates the helper only once per activity and reuses it on every later call.
        if (this.activity.billingHelper == null) {
            StringCipher cipher = new StringCipher();
            cipher.setKey("YOUR_CIPHER_KEY");
            String base64EncodedPublicKey = cipher.decrypt("beaebab5a0bbcc08c50cf5547aaa4a5686dc2fa9cc5d4f8dde158fe9195401a6880c43fb582d64ab5ef020e1a90a6b3474a3dd4c8162e17a765de4d6dcc9bc01c2323d4d4ef9968d62bff7b927c32738979544bb215b21235408f7d79e5f60d87bdddd04f1db9f9ed2ab79d302d7cfb67dbf39ade6c829c143b84d2d1f926f68b4db2e9e0905b75eff8474493a341995a84252365820a0e45e63c1b3a09236f5dfa2feeb0e1ceba2eb7f801484f50172123c453fcc382eadff51c16c3f5a4663dffd66826cf37e3666e9de6072a9c51cf564319af87656ac9e31d7e7c6a923bf43f31735075a684f63dc63b86047931587110da812a46bfc86d01b6ec1797116431dece967b0a534f35621d9ab597d17223e77a1946419ca8ea0940d780c10cb3ce372072c80dc5c3aac27bd699fa92d64a6de223ea396fa55fc3db2a302c3b485a8a613081f155bfaf7eebd1d3d4f068200cb8b29169d607d2200ba7bdd22a5350de59c20efb134c809a34829331599f8c63fce685111dcd54d9ee2a63344c618ecec1b0efd3b8d228e5b5537c4d55f");
            this.activity.billingHelper = new BillingHelper(this.activity, base64EncodedPublicKey);
        }

        // Refuses to start while the helper reports pending asynchronous work, and tells the user
        // why.
        if (this.activity.billingHelper.isAsyncInProgress()) {
            StringUtils.showMessage(this.activity, "Waiting for Play Store response");
            return false;
        }

        return true;
    }

    /**
     * Starts the purchase flow with the encrypted user id as payload. BillingPurchaseListener
     * later checks that payload against the current user.
     */
    private void launchPurchaseFlow(String sku) {
        String userId = String.valueOf(UserSession.current().getUserId());
        StringCipher cipher = new StringCipher();
        cipher.setKey("YOUR_CIPHER_KEY");
        // The encrypted user id is sent as the developer payload
        String payload = cipher.encrypt(userId);

        // The lifetime product is bought as a one-time "inapp" item and every other sku as a
        // "subs" subscription; both use request code 1001.
        if ("com.syledor.tapatalk.product.vip.15dollars".equals(sku)) {
            this.activity.billingHelper.launchPurchaseFlow(this.activity,
                    sku, "inapp", 1001,
                    new BillingPurchaseListener(this, sku),
                    payload);
        } else {
            this.activity.billingHelper.launchPurchaseFlow(this.activity,
                    sku, "subs", 1001,
                    new BillingPurchaseListener(this, sku),
                    payload);
        }
    }

    /**
     * Sends an already owned purchase to the server for validation. The product type comes from
     * the purchase's own sku, while the sku argument is only kept for a fallback purchase.
     */
    void validatePurchase(Purchase purchase, boolean showErrors, String sku) {
        // Any sku other than the monthly and yearly ones maps to LifeTime. For example, the
        // lifetime product sku falls through both tests.
        VipProductType type = "vip_99cents_per_month".equals(purchase.getSku())
                ? VipProductType.Monthly
                : "vip_5dollars_per_year".equals(purchase.getSku()) ? VipProductType.Yearly
                : VipProductType.LifeTime;
        PurchaseValidateAction action = new PurchaseValidateAction(this.activity,
                new PurchaseValidateCallback(this, showErrors, sku));
        action.validatePurchase(purchase.getToken(), type);
    }

    /**
     * Handles the inventory result in two modes. Restoring lists owned products for validation.
     * Buying validates an owned product or falls back to purchasing sku.
     */
    static class QueryInventoryListener implements BillingHelper.QueryInventoryFinishedListener {
        private boolean showProgress;
        private String sku;
        private boolean restoring;
        /**
         * Package-private so RestoreItemClickListener can reach the manager through it.
         */
        WeakReference<VipPurchaseManager> activityRef;

        QueryInventoryListener(VipPurchaseManager activityRef, boolean showProgress, boolean restoring, String sku) {
            this.activityRef = new WeakReference<>(activityRef);
            this.showProgress = showProgress;
            this.sku = sku;
            this.restoring = restoring;
        }

        @Override
        public void onInventoryQueried(BillingResult result, Inventory inv) {
            if (activityRef == null ||
                    activityRef.get() == null ||
                    activityRef.get().activity == null ||
                    activityRef.get().activity.isFinishing()) {
                return;
            }

            DebugLog.log("VIP-Tracking", "begin to query sku list");
            final BaseActivity activity = activityRef.get().activity;

            // Every path in the restore branch returns, so restoring never reaches the purchase
            // logic below.
            if (restoring) {
                DebugLog.log("VIP-Tracking", "begin to restore");
                if (result.isSuccess() && inv != null) {
                    DebugLog.log("VIP-Tracking", "restore's query success");
                    // The two lists grow in step, so a dialog item index matches a purchase index;
                    // the order is monthly, yearly, lifetime.
                    final ArrayList<Purchase> listPurchase = new ArrayList<>();
                    final ArrayList<String> items = new ArrayList<>();
                    if (inv.getPurchase("vip_99cents_per_month") != null) {
                        listPurchase.add(inv.getPurchase("vip_99cents_per_month"));
                        items.add(activity.getString(R.string.montly_vip));
                        DebugLog.log("VIP-Tracking", "restore-monthly");
                    }
                    if (inv.getPurchase("vip_5dollars_per_year") != null) {
                        listPurchase.add(inv.getPurchase("vip_5dollars_per_year"));
                        items.add(activity.getString(R.string.yearly_vip));
                        DebugLog.log("VIP-Tracking", "restore-yearly");
                    }
                    if (inv.getPurchase("com.syledor.tapatalk.product.vip.15dollars") != null) {
                        listPurchase.add(inv.getPurchase("com.syledor.tapatalk.product.vip.15dollars"));
                        items.add(activity.getString(R.string.life_time_vip));
                        DebugLog.log("VIP-Tracking", "restore-lifetime");
                    }
                    if (!StringUtils.isEmpty(listPurchase)) {
                        AlertDialog.Builder builder;
                        // With exactly one owned product there is nothing to choose, so it is
                        // checked at once without a list dialog.
                        if (listPurchase.size() == 1) {
                            String payload = listPurchase.get(0).getPayload();
                            StringCipher cipher = new StringCipher();
                            cipher.setKey("YOUR_CIPHER_KEY");
                            String decryptPayload = cipher.decrypt(payload);
                            UserSession userSession = UserSession.current();
                            boolean success = (userSession.getUserId() + "-" + userSession.getUsername()).equals(decryptPayload) ||
                                    String.valueOf(userSession.getUserId()).equals(decryptPayload);
                            if (success) {
                                activity.showProgress(activity.getString(R.string.validating));
                                // showProgress is true when coming from restorePurchases, so a
                                // failed validation is reported to the user instead of starting a
                                // purchase.
                                activityRef.get().validatePurchase(listPurchase.get(0), showProgress, listPurchase.get(0).getSku());
                                return;
                            } else {
                                // Shows only the owner's id: "17-alice" gives "17". A payload with
                                // more than one dash is shown whole.
                                String[] info = decryptPayload.split("-");
                                String tid = decryptPayload;
                                if (info.length == 2) {
                                    tid = info[0];
                                }
                                DebugLog.log("VIP-Tracking", "restore others's purchase");
                                DebugLog.log("VIP-Tracking", "restore self's tid: " + UserSession.current().getUserId());
                                DebugLog.log("VIP-Tracking", "restore others's tid: " + tid);
                                builder = new AlertDialog.Builder(activity);
                                builder.setMessage(activity.getString(R.string.not_own_purchase_tip, tid));
                                builder.setPositiveButton(R.string.ok, new RestoreDismissListener(QueryInventoryListener.this));
                            }
                        } else {
                            // Two or three owned products are offered as a list, and
                            // RestoreItemClickListener checks whichever one the user picks.
                            builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getString(R.string.restore));
                            builder.setItems(items.toArray(new String[listPurchase.size()]), new RestoreItemClickListener(QueryInventoryListener.this, listPurchase, activity));
                        }
                        builder.create().show();
                        return;
                    }
                    DebugLog.log("VIP-Tracking", "empty purchase");
                    // No owned VIP product was found, so a message is shown instead of a dialog.
                    StringUtils.showText(activity, activity.getString(R.string.empty_purchase));
                    return;
                }
                DebugLog.log("VIP-Tracking", "restore's query failed, empty");
                // A failed query or a missing inventory shows the same message as an empty one.
                StringUtils.showText(activity, activity.getString(R.string.empty_purchase));
                return;
            }

            if (result.isSuccess()) {
                DebugLog.log("VIP-Tracking", "query failed");
                // All three checks run in turn and each overwrites the previous one, so lifetime
                // wins over yearly and yearly wins over monthly. For example, owning monthly and
                // yearly validates the yearly purchase.
                Purchase purchase = null;
                VipProductType type = null;
                if (inv.getPurchase("vip_99cents_per_month") != null) {
                    type = VipProductType.Monthly;
                    purchase = inv.getPurchase("vip_99cents_per_month");
                    DebugLog.log("VIP-Tracking", "monthly purchase");
                }
                if (inv.getPurchase("vip_5dollars_per_year") != null) {
                    type = VipProductType.Yearly;
                    purchase = inv.getPurchase("vip_5dollars_per_year");
                    DebugLog.log("VIP-Tracking", "yearly purchase");
                }
                if (inv.getPurchase("com.syledor.tapatalk.product.vip.15dollars") != null) {
                    type = VipProductType.LifeTime;
                    purchase = inv.getPurchase("com.syledor.tapatalk.product.vip.15dollars");
                    DebugLog.log("VIP-Tracking", "lifetime purchase");
                }
                if (purchase != null) {
                    String payload = purchase.getPayload();
                    StringCipher cipher = new StringCipher();
                    cipher.setKey("YOUR_CIPHER_KEY");
                    String decryptPayload = cipher.decrypt(payload);
                    UserSession userSession = UserSession.current();
                    boolean success = (userSession.getUserId() + "-" + userSession.getUsername()).equals(decryptPayload) ||
                            String.valueOf(userSession.getUserId()).equals(decryptPayload);
                    // An owned product that belongs to this user is validated instead of bought
                    // again.
                    if (success) {
                        // validate purchase
                        if (showProgress) {
                            activity.showProgress(activity.getString(R.string.validating));
                        }
                        PurchaseValidateAction action = new PurchaseValidateAction(activityRef.get().activity,
                                new PurchaseValidateCallback(activityRef.get(), showProgress, sku));
                        action.validatePurchase(purchase.getToken(), type);
                    } else {
                        // The dialog names both the other account's id and the current user's id,
                        // and buying goes ahead only if the user confirms.
                        String[] info = decryptPayload.split("-");
                        String tid = decryptPayload;
                        if (info.length == 2) {
                            tid = info[0];
                        }
                        DebugLog.log("VIP-Tracking", "others's purchase");
                        DebugLog.log("VIP-Tracking", "self's tid: " + UserSession.current().getUserId());
                        DebugLog.log("VIP-Tracking", "others's tid: " + tid);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.already_subscribed_vip_for_another_account_tip,
                                tid, String.valueOf(UserSession.current().getUserId())));
                        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activityRef.get().launchPurchaseFlow(sku);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    // Nothing is owned, so the requested sku is bought directly.
                    activityRef.get().launchPurchaseFlow(sku);
                    DebugLog.log("VIP-Tracking", "empty purchase");
                }
            } else {
                // A failed inventory query does not block buying; the purchase flow starts anyway.
                activityRef.get().launchPurchaseFlow(sku);
            }
        }
    }

    /**
     * Always asks for the same three VIP skus, whatever sku is being bought or restored.
     */
    private void querySkuDetails(boolean showProgress, boolean restoring, String sku) {
        DebugLog.log("VIP-Tracking", "begin to query sku list");

        List<String> skuList = new ArrayList<>();
        skuList.add("vip_99cents_per_month");
        skuList.add("vip_5dollars_per_year");
        skuList.add("com.syledor.tapatalk.product.vip.15dollars");

        this.activity.billingHelper.queryInventoryAsync(true, skuList,
                new QueryInventoryListener(this, showProgress, restoring, sku));
    }

    private void ensureSetupThenQuery(boolean showProgress, boolean restoring, String sku) {
        // Setup runs once per helper. Later calls query at once, and the first call waits for
        // BillingSetupListener to query.
        if (this.activity.billingHelper.isSetupDone()) {
            querySkuDetails(showProgress, restoring, sku);
        } else {
            this.activity.billingHelper.startSetup(new BillingSetupListener(this, showProgress, restoring, sku));
        }
    }

    /**
     * Continues after billing setup: it either reports the failure or starts the inventory query
     * with the original arguments.
     */
    private static class BillingSetupListener implements BillingHelper.OnSetupFinishedListener {
        /**
         * Holds the showProgress value given to ensureSetupThenQuery and passes it back as
         * showProgress for the query.
         */
        private boolean redirectToVip;
        private WeakReference<VipPurchaseManager> activityRef;
        private String sku;
        /**
         * Holds the restoring flag, which picks the restore branch of QueryInventoryListener.
         */
        private boolean restoreOnly;

        BillingSetupListener(VipPurchaseManager activityRef, boolean redirectToVip, boolean restoreOnly, String sku) {
            this.activityRef = new WeakReference<>(activityRef);
            this.redirectToVip = redirectToVip;
            this.sku = sku;
            this.restoreOnly = restoreOnly;
        }

        @Override
        public void onSetupFinished(BillingResult result) {

            if (activityRef == null ||
                    activityRef.get() == null ||
                    activityRef.get().activity == null ||
                    activityRef.get().activity.isFinishing()) {
                return;
            }

            BaseActivity activity = activityRef.get().activity;
            if (!result.isSuccess()) {
                // For user-visible calls, which include every restore, a failed setup opens the
                // VIP screen. On that screen, or for silent calls, a toast is shown instead.
                if (redirectToVip && !(activity instanceof PurchaseVipActivity)) {
                    activity.startActivity(new Intent(activity, PurchaseVipActivity.class));
                } else {
                    Toast.makeText(activity, R.string.connect_play_store_failed, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Skips the query if another asynchronous request started while setup was running,
            // since the helper runs one at a time.
            if (activity.billingHelper.isAsyncInProgress()) return;
            activityRef.get().querySkuDetails(redirectToVip, restoreOnly, sku);
        }
    }
}
