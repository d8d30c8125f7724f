/*
 * Keeps the unlock's purchase state in static fields shared by the whole process. init builds the
 * client and connects, and when setup finishes billingAvailable records whether it succeeded, then
 * checkPurchases scans the owned in-app purchases. That scan and the purchase-flow listener both
 * pass their lists to handlePurchases, which can only set unlocked to true. checkPurchases and
 * launchPurchaseFlow do nothing until setup has reported OK, so init must run first.
 */
package com.mellevia.fashionbaby;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * The one in-app product, the unlock, over Play Billing. Owning it removes the ads and the reward
 * locks; until billing is connected nothing is owned.
 */
public class BillingHelper {

    static final String UNLOCK_SKU = "unlock_all";

    private static BillingClient billingClient;
    private static boolean billingAvailable = false;
    private static boolean unlocked = false;

    private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A cancelled or failed flow, or a null list, changes nothing, so unlocked keeps its
            // earlier value.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchases(purchases);
            }
        }
    };

    /**
     * Connects to billing, then checks what is owned.
     */
    public static void init(Activity activity) {
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup or a later disconnect leaves this false, which makes
                // checkPurchases and launchPurchaseFlow return at once until init runs again.
                billingAvailable = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // The owned-purchase scan runs right after connecting; if setup failed,
                // checkPurchases returns without querying.
                checkPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingAvailable = false;
            }
        });
    }

    public static boolean isBillingAvailable() {
        return billingAvailable;
    }

    public static boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Asks for the owned purchases; does nothing before billing is connected.
     */
    public static void checkPurchases() {
        if (billingClient == null || !billingAvailable) return;
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
            // Cleared before the scan so that a list with no purchased unlock leaves it false; the
            // listener path never clears it.
            unlocked = false;
            handlePurchases(result.getPurchasesList());
        }
    }

    private static void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending purchases do not count: only the unlock SKU in PURCHASED state sets the
            // flag, and one match is enough.
            if (UNLOCK_SKU.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                unlocked = true;
            }
        }
    }

    /**
     * Starts the purchase of the unlock; its outcome reaches purchasesUpdatedListener.
     */
    public static void launchPurchaseFlow(final Activity activity) {
        if (billingClient == null || !billingAvailable) return;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(UNLOCK_SKU))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // The first result is the unlock, because only that SKU was queried.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();
                    billingClient.launchBillingFlow(activity, flowParams);
                }
            }
        });
    }
}
