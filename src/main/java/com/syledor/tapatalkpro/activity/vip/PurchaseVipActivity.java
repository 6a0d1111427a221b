/*
 * Runs the VIP purchase screen. Four clickable rows behave as one single-choice group of plans,
 * and the upgrade button turns the checked plan into a product id for VipPurchaseManager, or
 * restores purchases when no paid plan is checked. Guests are stopped at the button by a dialog
 * that offers registration. The toolbar icon is built on an io thread by NavIconLoader and applied
 * on the main thread by ProgressSubscriber, bound to the activity lifecycle. A menu item with id 0
 * lazily sets up the billing helper, then queries the lifetime product and consumes it if owned,
 * reporting the outcome in a toast.
 */
package com.syledor.tapatalkpro.activity.vip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.util.StringCipher;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tools.ActivityUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Arrays;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchaseVipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its label follows the chosen row: upgrade text for the three paid plans and restore text for
     * the restore row, matching what onClick will do.
     */
    private Button upgradeButton;
    /**
     * Package-private because ProgressSubscriber writes the navigation icon into it from the main
     * thread.
     */
    Toolbar vipToolbar;
    /**
     * After any row click, selectPlan leaves only the clicked one of these four checked, and
     * onClick reads them in order month, year, forever.
     */
    private RadioButton monthRadio;
    private RadioButton yearRadio;
    private RadioButton foreverRadio;
    private RadioButton restoreRadio;

    @Override
    protected void onCreate(Bundle icicle) {
        ThemeUtil.applyTheme(this);
        super.onCreate(icicle);
        setContentView(R.layout.purchase_vip_layout);
        vipToolbar = findViewById(R.id.vip_toolbar);
        // The title, the up button and the icon load are all skipped when the layout has no
        // toolbar, so ProgressSubscriber never touches a null vipToolbar.
        if (vipToolbar != null) {
            addPaddedView(vipToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.vip_upgrade_to_vip).toUpperCase());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Load the navigation icon off the main thread
            Observable.create(new NavIconLoader(this), Emitter.BackpressureMode.BUFFER)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new ProgressSubscriber(this));

        }

        ActivityUtil.initActivity(this);
        upgradeButton = (Button)findViewById(R.id.upgradeBn);
        upgradeButton.setOnClickListener(this);
        monthRadio = (RadioButton)findViewById(R.id.rb_vip_month);
        yearRadio = (RadioButton)findViewById(R.id.rb_vip_year);
        foreverRadio = (RadioButton)findViewById(R.id.rb_vip_forever);
        restoreRadio = (RadioButton)findViewById(R.id.rb_restore_vip);
        View monthLayout = findViewById(R.id.rb_vip_month_layout);
        View yearLayout = findViewById(R.id.rb_vip_year_layout);
        View foreverLayout = findViewById(R.id.rb_vip_forever_layout);
        View restoreLayout = findViewById(R.id.rb_restore_vip_layout);
        // Clicks are taken on the whole row rather than on the radio button alone, and each row
        // sets the button label before it selects its plan.
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeButton.setText(R.string.upgrade_to_vip);
                selectPlan(monthRadio);
            }
        });
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeButton.setText(R.string.upgrade_to_vip);
                selectPlan(yearRadio);
            }
        });
        foreverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeButton.setText(R.string.upgrade_to_vip);
                selectPlan(foreverRadio);
            }
        });
        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeButton.setText(R.string.restore);
                selectPlan(restoreRadio);
            }
        });
        // These lookups are null-checked, so layouts without the banner's get button or the top
        // divider still open; when present, the button is removed and the divider hidden.
        final LinearLayout vipBanner = findViewById(R.id.vip_banner);
        final View getButton = findViewById(R.id.vip_banner_get);
        if (vipBanner != null && getButton != null)
            vipBanner.removeView(getButton);
        View dividerView = findViewById(R.id.top_divider);
        if (dividerView != null)
            dividerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes the screen.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        int itemId = item.getItemId();
        // Item id 0 drives the lifetime-product consume flow, and billingHelper is built here only
        // while it is still null, so later taps reuse the same helper.
        if (itemId == 0) {
            if (billingHelper == null) {
                // The billing public key is stored encrypted
                StringCipher encryptor = new StringCipher();
                encryptor.setKey("3x5sxzdbb1s");
                String s = encryptor.decrypt("beaebab5a0bbcc08c50cf5547aaa4a5686dc2fa9cc5d4f8dde158fe9195401a6880c43fb582d64ab5ef020e1a90a6b3474a3dd4c8162e17a765de4d6dcc9bc01c2323d4d4ef9968d62bff7b927c32738979544bb215b21235408f7d79e5f60d87bdddd04f1db9f9ed2ab79d302d7cfb67dbf39ade6c829c143b84d2d1f926f68b4db2e9e0905b75eff8474493a341995a84252365820a0e45e63c1b3a09236f5dfa2feeb0e1ceba2eb7f801484f50172123c453fcc382eadff51c16c3f5a4663dffd66826cf37e3666e9de6072a9c51cf564319af87656ac9e31d7e7c6a923bf43f31735075a684f63dc63b86047931587110da812a46bfc86d01b6ec1797116431dece967b0a534f35621d9ab597d17223e77a1946419ca8ea0940d780c10cb3ce372072c80dc5c3aac27bd699fa92d64a6de223ea396fa55fc3db2a302c3b485a8a613081f155bfaf7eebd1d3d4f068200cb8b29169d607d2200ba7bdd22a5350de59c20efb134c809a34829331599f8c63fce685111dcd54d9ee2a63344c618ecec1b0efd3b8d228e5b5537c4d55f");
                billingHelper = new IabHelper(this, s);
            }
            // While a request is running, only a wait message is shown and no new request starts.
            if (billingHelper.isAsyncInProgress()) {
                StringUtils.showMessage(this,"Waiting for Play Store response");
                return true;
            } else if (!billingHelper.isSetupDone()) {
                billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult iabResult) {
                        queryVipProduct();
                    }
                });
            } else {
                queryVipProduct();
            }
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the inventory for the lifetime product together with its SKU details. A failed query
     * shows nothing. A successful query that finds no purchase shows "Failed", and an owned
     * purchase is consumed.
     */
    private void queryVipProduct() {
        String vipSku = "com.syledor.tapatalk.product.vip.15dollars";
        billingHelper.queryInventoryAsync(
                true,
                Arrays.asList(vipSku),
                new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                        if (iabResult.isSuccess()) {
                            Purchase purchase = inventory.getPurchase("com.syledor.tapatalk.product.vip.15dollars");
                            if (billingHelper == null || purchase == null) {
                                Toast.makeText(PurchaseVipActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                            } else {
                                // Consuming the purchase removes the ownership recorded by Play
                                // billing, so the same product could be bought again; the toast
                                // reports whether consumption succeeded.
                                billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        if (result.isSuccess()) {
                                            Toast.makeText(PurchaseVipActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(PurchaseVipActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * The order of steps matters: all four buttons are cleared first and the target is checked
     * last, so it stays checked even when it was already the checked one. For example, a second
     * click on the year row leaves year checked.
     */
    public void selectPlan(RadioButton radioButton) {
        monthRadio.setChecked(false);
        yearRadio.setChecked(false);
        foreverRadio.setChecked(false);
        restoreRadio.setChecked(false);
        radioButton.setChecked(true);
    }

    /**
     * A new VipPurchaseManager is created for each purchase; this activity keeps no reference to
     * it.
     */
    public void purchaseProduct(String sku){
        new VipPurchaseManager(this).launchPurchase(true, sku);
    }

    /**
     * Only the upgrade button registers this listener, so the view passed in is always that
     * button.
     */
    @Override
    public void onClick(View view) {
        if (UserSession.getInstance().isGuest()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.vip_sign_tip));
            // Passing null as the listener means "not now" only dismisses the dialog and starts
            // nothing.
            alertDialogBuilder.setNegativeButton(getString(R.string.compose_not_now), null);
            alertDialogBuilder.setPositiveButton(getString(R.string.sso_status_action_register_for_tapatalk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ObJoinActivity.startJoin(PurchaseVipActivity.this, "data_from_purchase_activity", null);
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return;
        }

        // Month, year and forever map to their product ids, and the forever id is the same one
        // queryVipProduct looks up. Any other state, including the restore row or no row at all,
        // restores purchases instead, so the empty initial value never reaches purchaseProduct.
        String purchaseProduct = "";
        if (monthRadio.isChecked()) {
            purchaseProduct = "vip_99cents_per_month";
        } else if(yearRadio.isChecked()) {
            purchaseProduct = "vip_5dollars_per_year";
        } else if(foreverRadio.isChecked()) {
            purchaseProduct = "com.syledor.tapatalk.product.vip.15dollars";
        } else {
            new VipPurchaseManager(this).restorePurchases();
            return;
        }
        purchaseProduct(purchaseProduct);
    }

    /**
     * Adds no items of its own, so the menu is whatever the superclass builds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
