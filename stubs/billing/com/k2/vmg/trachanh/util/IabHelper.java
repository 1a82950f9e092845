package com.k2.vmg.trachanh.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play in-app billing, which can't be had here: a small
 * local store of the six packs. It answers unpaid: a purchase fails unless a
 * test's own call to setPaid(true) has set it.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	static final String[][] CATALOGUE = { { "bigcard.pc1", "22.000 VND" },
			{ "bigcard.pc2", "45.000 VND" }, { "bigcard.pc3", "109.000 VND" },
			{ "bigcard.pc4", "219.000 VND" }, { "bigcard.pc5", "449.000 VND" },
			{ "bigcard.pc6", "1.099.000 VND" } };

	static final IabResult OK = new IabResult(0, "OK");

	private static boolean paid;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	/**
	 * The context is ignored here; the real IabHelper also takes a public key and binds the
	 * billing service.
	 */
	public IabHelper(Context context) {
	}

	/** For tests alone: whether the next purchases get paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(OK);
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails,
			final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory(owned);
				for (String[] item : CATALOGUE) {
					if (moreSkus.contains(item[0])) {
						inventory.skus.put(item[0], new SkuDetails(item[1]));
					}
				}
				listener.onQueryInventoryFinished(OK, inventory);
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, new ArrayList<String>(), listener);
	}

	public void launchPurchaseFlow(Activity act, final String sku,
			int requestCode, final OnIabPurchaseFinishedListener listener,
			final String payload) {
		handler.post(new Runnable() {
			public void run() {
				// No purchase screen appears. The result comes straight from the paid flag, and
				// the token is a random UUID rather than one issued by Google Play.
				if (!paid) {
					listener.onIabPurchaseFinished(new IabResult(1,
							"Payment not made (unpaid)"), null);
					return;
				}
				Purchase purchase = new Purchase(sku, UUID.randomUUID()
						.toString(), payload);
				owned.put(sku, purchase);
				listener.onIabPurchaseFinished(OK, purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase,
			final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				boolean consumed = purchase != null
						&& owned.remove(purchase.getSku()) != null;
				listener.onConsumeFinished(purchase, consumed ? OK
						: new IabResult(8, "Item not owned"));
			}
		});
	}
}
