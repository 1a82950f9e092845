/*
 * Presents a tabbed top-up dialog. The tab buttons call show(), which swaps between a grid (SMS
 * syntaxes or card types), two WebViews filled with HTML from BemConfig, and a panel of six in-app
 * purchase tiles. Choosing a card type opens a second full-screen dialog for code and serial,
 * which passes them to BemContext.instance.session.napTheCao; the Bit type passes through a third,
 * informational dialog first. Purchase tiles run the chain iap, purchase listener, consumeItem,
 * inventory query, consumeAsync, then session.verify, with the SKU and token kept in
 * lastPurchasedItem and lastTokenItem between steps. Most visibility decisions read static
 * BemConfig fields once, during construction.
 */
package com.k2.vmg.trachanh.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.k2.vmg.trachanh.BemConfig;
import com.k2.vmg.trachanh.BemContext;
import com.k2.vmg.trachanh.SMSSender;
import com.k2.vmg.trachanh.Util;
import com.k2.vmg.trachanh.activity.BaseActivity;
import com.k2.vmg.trachanh.activity.itf.OnTextViewClickListener;
import com.k2.vmg.trachanh.adapter.SmsAdapter;
import com.k2.vmg.trachanh.adapter.ThecaoAdapter;
import com.k2.vmg.trachanh.data.SmsSyntax;
import com.k2.vmg.trachanh.object.TheCao;
import com.k2.vmg.trachanh.util.IabHelper;
import com.k2.vmg.trachanh.util.IabResult;
import com.k2.vmg.trachanh.util.Inventory;
import com.k2.vmg.trachanh.util.ProductInfo;
import com.k2.vmg.trachanh.util.Purchase;
import com.k2.vmg.trachanh.views.IapView;

import taltenor.online.tala.phom.R;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the tab buttons and for the sub-dialog buttons whose ids are
 * reassigned at runtime, and as the SMS adapter's text-click listener.
 */
public class DialogNapTien extends Dialog implements View.OnClickListener,
		OnTextViewClickListener {

	private GridView gridview;
	private WebView tv_tygia;
	/**
	 * Card-entry dialog, built once in initDialogNap and reused for every card type; its title is
	 * rewritten before each show.
	 */
	private Dialog mDialogNapThe;
	private Dialog mDialogTyGia;

	/**
	 * Dialog showing BemConfig.htmlTheBit; its confirm button leads on to mDialogNapThe.
	 */
	private Dialog mDialogNapBitCoin;
	private WebView tv_log_nap;

	private LinearLayout layout_iap;

	Button btn_tygia;
	Button btn_thecao;
	Button btn_sms;
	Button btn_iap;
	Button btn_log_nap;
	ProgressBar loading;

	/**
	 * Card type code chosen in the grid ("VINA", "MOBI", "VTT" or "BIT"), read by the submit case;
	 * it is empty until a card is tapped and otherwise keeps its last value.
	 */
	String currentCard = "";

	/**
	 * Tab codes for show() and currentTab; the grid click handler branches on currentTab, and only
	 * SHOW_SMS and SHOW_CARD react to taps.
	 */
	final int SHOW_SMS = 1;
	final int SHOW_CARD = 2;
	final int SHOW_IAP = 4;
	final int SHOW_TYGIA = 3;
	final int SHOW_LOGNAP = 5;

	int currentTab = SHOW_CARD;

	/**
	 * Card type ids stored in each TheCao and matched in the grid click handler; they are not grid
	 * positions.
	 */
	final int THE_VINA = 1;
	final int THE_MOBI = 2;
	final int THE_VIETTEL = 3;
	final int THE_BIT = 4;

	/**
	 * Six purchase tiles; initIap fills them only when exactly six products and six rates are
	 * present.
	 */
	IapView iap1, iap2, iap3, iap4, iap5, iap6;
	Context mContext;
	Activity mActivity;
	/**
	 * Filled once by initSms and shared by reference with each new SmsAdapter.
	 */
	ArrayList<SmsSyntax> lstSms = new ArrayList<SmsSyntax>();
	ThecaoAdapter theAdapter;
	SmsAdapter smsAdapter;
	/**
	 * Filled once by initCard and shared by reference with each new ThecaoAdapter.
	 */
	ArrayList<TheCao> lstThecao = new ArrayList<TheCao>();

	/**
	 * mHelper is assigned before init because init may start billing setup with it; a null mHelper
	 * skips that setup. init must follow setContentView because it looks up views in
	 * dialog_nap_tien3.
	 */
	public DialogNapTien(Context context, Activity act, int theme,
			IabHelper iaHelper) {
		super(context, theme);
		mContext = context;
		mActivity = act;
		mHelper = iaHelper;
		setContentView(R.layout.dialog_nap_tien3);

		init();
	}

	@Override
	public void onClick(View v) {

		// Tab buttons re-render only when switching to a different tab. The remaining cases use
		// ids assigned with setId in initDialogNap and initDialogNapBitCoin, because both close
		// buttons share one layout id.
		switch (v.getId()) {
		case R.id.btn_sms: {
			if (currentTab != SHOW_SMS) {
				show(SHOW_SMS);
			}
		}
			break;
		case R.id.btn_card: {
			if (currentTab != SHOW_CARD) {
				show(SHOW_CARD);
			}
		}
			break;
		case R.id.btn_tygia: {
			if (currentTab != SHOW_TYGIA) {
				show(SHOW_TYGIA);
			}
		}
			break;
		case R.id.btn_iap: {
			if (currentTab != SHOW_IAP) {
				show(SHOW_IAP);
			}
		}
			break;
		case R.id.btn_lognap: {
			if (currentTab != SHOW_LOGNAP) {
				show(SHOW_LOGNAP);
			}
		}
			break;

		case DIALOG_NAP_THE_BTN_CLOSE_ID: // dialog nap the
			mDialogNapThe.dismiss();
			break;
		case DIALOG_NAP_THE_BTN_SUBMIT_ID: {
			EditText etMaThe = (EditText) mDialogNapThe
					.findViewById(R.id.dialog_nap_the_number);
			EditText etMaSeri = (EditText) mDialogNapThe
					.findViewById(R.id.dialog_nap_the_seri);
			String maThe = etMaThe.getText().toString();
			String maSeri = etMaSeri.getText().toString();
			// Both fields must be non-empty; otherwise a toast is shown and the dialog stays open.
			// The card type sent is whatever currentCard holds from the last grid tap.
			if (!maThe.equals("") && !maSeri.equals("")) {
				BemContext.instance.session.napTheCao(currentCard, maThe,
						maSeri);
				mDialogNapThe.dismiss();
			} else {
				Toast.makeText(mContext,
						"Số thẻ và số seri không được trống!",
						Toast.LENGTH_LONG).show();
			}
		}
			break;

		case DIALOG_NAP_THE_BTN_CLOSE_ID_BITCOIN: // dialog nap bit coin
			mDialogNapBitCoin.dismiss();
			break;
		// Closes the Bit info dialog and reuses the card-entry dialog with a Bit title;
		// currentCard is still "BIT" from the grid tap, so submit sends that as the card type.
		case DIALOG_NAP_BITCOIN_ID_BITCOIN: {
			mDialogNapBitCoin.dismiss();

			final TextView tvTitle = (TextView) mDialogNapThe
					.findViewById(R.id.dialog_nap_the_title);
			tvTitle.setText("Thẻ Bit");
			mDialogNapThe.show();

		}
			break;

		}
	}

	/**
	 * Order matters here: views are looked up first, sub-dialogs and lists are built before the
	 * first show call, and billing setup starts last so that its query callback finds the IAP
	 * tiles already bound.
	 */
	protected void init() {

		gridview = (GridView) findViewById(R.id.gridview);
		tv_tygia = (WebView) findViewById(R.id.tv_tygia);
		tv_tygia.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11, hence the version check; the WebView starts
		// hidden, and show() reveals it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			tv_tygia.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		tv_tygia.setVisibility(View.GONE);

		tv_log_nap = (WebView) findViewById(R.id.tv_lognap);
		tv_log_nap.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			tv_log_nap.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		tv_log_nap.setVisibility(View.GONE);

		btn_sms = (Button) findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(this);

		btn_thecao = (Button) findViewById(R.id.btn_card);
		btn_thecao.setOnClickListener(this);

		btn_tygia = (Button) findViewById(R.id.btn_tygia);
		btn_tygia.setOnClickListener(this);

		btn_iap = (Button) findViewById(R.id.btn_iap);
		btn_iap.setOnClickListener(this);

		btn_log_nap = (Button) findViewById(R.id.btn_lognap);
		btn_log_nap.setOnClickListener(this);
		// The log button starts hidden and is revealed only when disableGames contains "lognap";
		// that match also sets BemConfig.isLogNap, which initLogNap reads.
		btn_log_nap.setVisibility(View.GONE);

		for (int i = 0; i < BemContext.instance.disableGames.size(); i++) {

			if (BemContext.instance.disableGames.get(i).equals("lognap")) {

				btn_log_nap.setVisibility(View.VISIBLE);

				BemConfig.isLogNap = true;

			}

		}

		// When all three km values are -1, or checkIAP is false, the card, tygia and log buttons
		// are hidden. This can hide the log button again after the loop showed it, while isLogNap
		// stays set.
		if (BemConfig.kmViettel == -1 && BemConfig.kmMobi == -1
				&& BemConfig.kmVina == -1) {
			btn_log_nap.setVisibility(View.GONE);
			btn_thecao.setVisibility(View.GONE);
			btn_tygia.setVisibility(View.GONE);
		}

		if (!BemConfig.checkIAP) {
			btn_log_nap.setVisibility(View.GONE);
			btn_thecao.setVisibility(View.GONE);
			btn_tygia.setVisibility(View.GONE);
		}

		layout_iap = (LinearLayout) findViewById(R.id.layout_iap);
		iap1 = (IapView) findViewById(R.id.iap1);
		// Every tile gets the shared iapOnClickListener, which tells them apart by view id.
		iap1.setOnClickListener(iapOnClickListener);
		iap1.setType(0);
		iap2 = (IapView) findViewById(R.id.iap2);
		iap2.setOnClickListener(iapOnClickListener);
		iap2.setType(1);
		iap3 = (IapView) findViewById(R.id.iap3);
		iap3.setOnClickListener(iapOnClickListener);
		iap3.setType(2);
		iap4 = (IapView) findViewById(R.id.iap4);
		iap4.setOnClickListener(iapOnClickListener);
		iap4.setType(3);
		iap5 = (IapView) findViewById(R.id.iap5);
		iap5.setOnClickListener(iapOnClickListener);
		iap5.setType(4);
		iap6 = (IapView) findViewById(R.id.iap6);
		iap6.setOnClickListener(iapOnClickListener);
		iap6.setType(4);
		loading = (ProgressBar) findViewById(R.id.loading);

		// initSms and initCard must fill lstSms and lstThecao before show() binds them to
		// adapters.
		initDialogNap();
		initSms();
		initCard();
		initDialogNapBitCoin();
		initLogNap();

		// Card tab is the default; the checks below switch to the IAP tab in the same cases that
		// hid the card button above, so a hidden tab is not left selected.
		show(SHOW_CARD);

		if (BemConfig.kmViettel == -1 && BemConfig.kmMobi == -1
				&& BemConfig.kmVina == -1) {
			show(SHOW_IAP);
		}

		if (!BemConfig.checkIAP) {
			show(SHOW_IAP);
		}

		// IAP
		if (mHelper != null) {
			// The setup callback queries inventory even when setup failed; a failed query then
			// returns early in mQueryFinishedListener.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.d("ERROR", "Problem setting up In-app Billing: "
								+ result);
					}
					System.out.println("success " + result.isSuccess());
					// Six SKUs are requested for details; the order here does not matter, because
					// each one is later looked up by name.
					ArrayList<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add("bigcard.pc1");
					additionalSkuList.add("bigcard.pc2");
					additionalSkuList.add("bigcard.pc3");
					additionalSkuList.add("bigcard.pc6");
					additionalSkuList.add("bigcard.pc4");
					additionalSkuList.add("bigcard.pc5");
					if (mQueryFinishedListener != null) {
						mHelper.queryInventoryAsync(true, additionalSkuList,
								mQueryFinishedListener);
					}

				}
			});
		}
	}

	/**
	 * Rebuilds BemConfig.products from the queried SKU details, then fills the tiles. As an
	 * instance field it is already set when the constructor calls init. Each SKU is added only
	 * when its details and title are non-null, so one missing SKU leaves fewer than six products,
	 * and initIap then hides all tiles.
	 */
	public IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Any NullPointerException from a missing inventory or SKU detail is caught and
			// printed; the tiles then stay as they were.
			try {
				System.out.println("-------------- load products="
						+ result.isSuccess() + "|" + "bigcard.pc1"
						+ "|"
						+ inventory.getSkuDetails("bigcard.pc1"));
				if (result.isFailure()) {
					return;
				} else {
					// A fresh list replaces the old one on every query, so repeated queries do not
					// accumulate duplicates.
					BemConfig.products = new ArrayList<ProductInfo>();
					if (inventory.getSkuDetails("bigcard.pc1") != null) {
						System.out.println("--------------SKU 1");
						String title = inventory.getSkuDetails(
								"bigcard.pc1").getTitle();
						if (title != null) {
							BemConfig.products.add(new ProductInfo(
									"bigcard.pc1", "", title));
						}
					}
					System.out.println("-------------- load products="
							+ result.isSuccess() + "|"
							+ "bigcard.pc2" + "|"
							+ inventory.getSkuDetails("bigcard.pc2"));
					if (inventory.getSkuDetails("bigcard.pc2") != null) {
						String title = inventory.getSkuDetails(
								"bigcard.pc2").getTitle();
						if (title != null) {
							BemConfig.products.add(new ProductInfo(
									"bigcard.pc2", "", title));
						}
					}
					if (inventory.getSkuDetails("bigcard.pc3") != null) {
						String title = inventory.getSkuDetails(
								"bigcard.pc3").getTitle();
						if (title != null) {
							BemConfig.products.add(new ProductInfo(
									"bigcard.pc3", "", title));
						}
					}

					if (inventory.getSkuDetails("bigcard.pc4") != null) {
						String title = inventory.getSkuDetails(
								"bigcard.pc4").getTitle();
						if (title != null) {
							BemConfig.products.add(new ProductInfo(
									"bigcard.pc4", "", title));
						}
					}
					if (inventory.getSkuDetails("bigcard.pc5") != null) {
						String title = inventory.getSkuDetails(
								"bigcard.pc5").getTitle();
						if (title != null) {
							BemConfig.products.add(new ProductInfo(
									"bigcard.pc5", "", title));
						}
					}
					if (inventory.getSkuDetails("bigcard.pc6") != null) {
						String title = inventory.getSkuDetails(
								"bigcard.pc6").getTitle();
						if (title != null) {
							BemConfig.products.add(new ProductInfo(
									"bigcard.pc6", "", title));
						}
					}

					for (int i = 0; i < BemConfig.products.size(); i++) {
						System.out.println("-------" + BemConfig.products.get(i).id + "-" + BemConfig.products.get(i).price);
					}

					// Tiles are filled only after a successful query.
					initIap();

				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Linear search of BemConfig.products by id, returning the price field of the first match, or
	 * null when nothing matches; a null result leaves the tile's tv_vnd empty.
	 */
	private String getText(String sku) {
		for (int i = 0; i < BemConfig.products.size(); i++) {
			if (BemConfig.products.get(i).id.equals(sku)) {
				return BemConfig.products.get(i).price;
			}
		}
		return null;
	}

	/**
	 * Has three outcomes: no rates at all hides the IAP tab button; six products plus six rates
	 * show and fill every tile; anything else hides the tiles. Tiles map to SKUs as 1 to pc1, 2 to
	 * pc2, 3 to pc3, 4 to pc6, 5 to pc4 and 6 to pc5, matching iapOnClickListener, while the rate
	 * lists are read by tile index 0 to 5.
	 */
	private void initIap() {

		if (BemConfig.tygiaIap.size() > 0) {

			if (BemConfig.products != null && BemConfig.products.size() == 6
					&& BemConfig.tygiaIap.size() == 6) {

				// Hides the spinner that show(SHOW_IAP) turned on while products were still empty.
				loading.setVisibility(View.GONE);
				iap1.setVisibility(View.VISIBLE);
				iap2.setVisibility(View.VISIBLE);
				iap3.setVisibility(View.VISIBLE);
				iap4.setVisibility(View.VISIBLE);
				iap5.setVisibility(View.VISIBLE);
				iap6.setVisibility(View.VISIBLE);

				iap1.tv_vnd.setText(getText("bigcard.pc1"));
				iap2.tv_vnd.setText(getText("bigcard.pc2"));
				iap3.tv_vnd.setText(getText("bigcard.pc3"));
				iap4.tv_vnd.setText(getText("bigcard.pc6"));
				iap5.tv_vnd.setText(getText("bigcard.pc4"));
				iap6.tv_vnd.setText(getText("bigcard.pc5"));
				// With kmIap == 1, tv_xu shows the tygiaIapKm value and tv_old_xu the tygiaIap
				// value, both without the " Koin" suffix; if tygiaIapKm is null or not six long,
				// tv_xu is left unset. Any other kmIap shows tygiaIap with the suffix. For
				// example, tile 4 shows index 3 of each list, while its price comes from pc6.
				if (BemConfig.kmIap == 1) {

					if (BemConfig.tygiaIapKm != null && BemConfig.tygiaIapKm.size() == 6) {
						iap1.tv_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIapKm.get(0)));
						iap2.tv_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIapKm.get(1)));
						iap3.tv_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIapKm.get(2)));
						iap4.tv_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIapKm.get(3)));
						iap5.tv_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIapKm.get(4)));
						iap6.tv_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIapKm.get(5)));

						iap1.tv_old_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIap.get(0)));
						iap2.tv_old_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIap.get(1)));
						iap3.tv_old_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIap.get(2)));
						iap4.tv_old_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIap.get(3)));
						iap5.tv_old_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIap.get(4)));
						iap6.tv_old_xu.setText(Util
								.formatCurrencyIap(BemConfig.tygiaIap.get(5)));
					}
				} else {
					iap1.tv_xu.setText(Util
							.formatCurrencyIap(BemConfig.tygiaIap.get(0))
							+ " Koin");
					iap2.tv_xu.setText(Util
							.formatCurrencyIap(BemConfig.tygiaIap.get(1))
							+ " Koin");
					iap3.tv_xu.setText(Util
							.formatCurrencyIap(BemConfig.tygiaIap.get(2))
							+ " Koin");
					iap4.tv_xu.setText(Util
							.formatCurrencyIap(BemConfig.tygiaIap.get(3))
							+ " Koin");
					iap5.tv_xu.setText(Util
							.formatCurrencyIap(BemConfig.tygiaIap.get(4))
							+ " Koin");
					iap6.tv_xu.setText(Util
							.formatCurrencyIap(BemConfig.tygiaIap.get(5))
							+ " Koin");
				}

			} else {
				iap1.setVisibility(View.GONE);
				iap2.setVisibility(View.GONE);
				iap3.setVisibility(View.GONE);
				iap4.setVisibility(View.GONE);
				iap5.setVisibility(View.GONE);
				iap6.setVisibility(View.GONE);
			}
		} else {
			btn_iap.setVisibility(View.GONE);
		}

	}

	/**
	 * View ids given with setId to sub-dialog buttons so that the shared onClick can switch on
	 * them; they must stay distinct from each other and from the tab button ids.
	 */
	final static int DIALOG_NAP_THE_BTN_CLOSE_ID = 1000;
	final static int DIALOG_NAP_THE_BTN_SUBMIT_ID = 1001;
	final static int DIALOG_NAP_THE_BTN_CLOSE_ID_BITCOIN = 1006;
	final static int DIALOG_NAP_BITCOIN_ID_BITCOIN = 1005;

	private void initDialogNap() {

		// Full-screen translucent dialog; the animation style is set on the window attributes
		// before the content view.
		mDialogNapThe = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LayoutParams lp = mDialogNapThe.getWindow().getAttributes();
		lp.windowAnimations = R.style.Animations_SmileWindow;
		mDialogNapThe.setContentView(R.layout.dialog_nap_the);

		ImageButton btnClose = (ImageButton) mDialogNapThe
				.findViewById(R.id.dialog_nap_the_btn_close);
		// After this, onClick sees the new constant instead of R.id.dialog_nap_the_btn_close.
		btnClose.setId(DIALOG_NAP_THE_BTN_CLOSE_ID);
		btnClose.setOnClickListener(this);

		Button btnSubmit = (Button) mDialogNapThe
				.findViewById(R.id.dialog_nap_the_btn_nap);
		btnSubmit.setId(DIALOG_NAP_THE_BTN_SUBMIT_ID);
		btnSubmit.setOnClickListener(this);

	}

	private void initDialogNapBitCoin() {
		mDialogNapBitCoin = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LayoutParams lp = mDialogNapBitCoin.getWindow().getAttributes();
		lp.windowAnimations = R.style.Animations_SmileWindow;
		mDialogNapBitCoin.setContentView(R.layout.dialog_nap_bitcoin);
		ImageButton btnClose = (ImageButton) mDialogNapBitCoin
				.findViewById(R.id.dialog_nap_the_btn_close);
		// Same layout id as the card dialog's close button but a different runtime id, so onClick
		// dismisses the right dialog.
		btnClose.setId(DIALOG_NAP_THE_BTN_CLOSE_ID_BITCOIN);
		btnClose.setOnClickListener(this);

		WebView web = (WebView) mDialogNapBitCoin.findViewById(R.id.wv_bitcoin);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		web.getSettings().setDefaultTextEncodingName("utf-8");

		// URLEncoder turns spaces into '+', which loadData would show literally, so they are
		// turned back into spaces; a literal '+' in the HTML is encoded as %2B and survives. For
		// example, "a b+c" becomes "a+b%2Bc", then "a b%2Bc". The HTML is read only once, when the
		// dialog is built.
		web.loadData(URLEncoder.encode(BemConfig.htmlTheBit).replaceAll("\\+",
				" "), "text/html; charset=UTF-8", null);

		Button nap_Bitcoin = (Button) mDialogNapBitCoin
				.findViewById(R.id.napBitcoin);
		nap_Bitcoin.setId(DIALOG_NAP_BITCOIN_ID_BITCOIN);
		nap_Bitcoin.setOnClickListener(this);
	}

	/**
	 * Installs a new item-click listener on every show() call, replacing the previous one; the
	 * listener reads currentTab at tap time, so it follows whichever tab is on screen.
	 */
	private void initActionGrid() {

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				switch (currentTab) {
				case SHOW_SMS: {

					// Without telephony, a toast is shown and the dialog stays open; with it, the
					// SMS for the tapped row is sent and this dialog is dismissed.
					boolean simSupport = mContext.getPackageManager()
							.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
					if (simSupport) {
						if (smsAdapter != null) {
							SMSSender.sendSMS(smsAdapter.getMyArray()
									.get(position).serviceNumber, smsAdapter
									.getMyArray().get(position).serviceCode,
									mContext);
						}
						dismiss();
					} else {
						Toast.makeText(
								mContext,
								"Thiết bị của bạn không hỗ trợ gửi tin nhắn SMS, vui lòng sử dụng cú pháp để nạp tiền!",
								Toast.LENGTH_LONG).show();
					}
				}
					break;
				case SHOW_CARD: {

					// Switches on the TheCao id, not the position: lstThecao is ordered
					// THE_VIETTEL, THE_VINA, THE_MOBI, then THE_BIT when present, so position 0
					// maps to THE_VIETTEL.
					switch (theAdapter.getMyArray().get(position).id) {
					case THE_VINA: {

						// currentCard is set before the maintenance check, so it changes even when
						// only the toast is shown.
						currentCard = "VINA";
						// A km value of -1 marks the channel as unavailable: a toast is shown and
						// this dialog stays open. Otherwise the entry dialog is titled and shown,
						// and this one is dismissed.
						if (BemConfig.kmVina == -1) {
							Toast.makeText(
									mContext,
									"Kênh thanh toán Vinaphone đang bảo trì",
									3000).show();
						} else {
							final TextView tvTitle = (TextView) mDialogNapThe
									.findViewById(R.id.dialog_nap_the_title);
							tvTitle.setText("Thẻ Vinaphone");
							mDialogNapThe.show();
							dismiss();
						}
					}
						break;
					case THE_MOBI: {

						currentCard = "MOBI";
						if (BemConfig.kmMobi == -1) {
							Toast.makeText(
									mContext,
									"Kênh thanh toán Mobiphone đang bảo trì",
									3000).show();
						} else {
							final TextView tvTitle = (TextView) mDialogNapThe
									.findViewById(R.id.dialog_nap_the_title);
							tvTitle.setText("Thẻ Mobifone");
							mDialogNapThe.show();
							dismiss();

						}
					}
						break;
					case THE_VIETTEL: {

						currentCard = "VTT";
						if (BemConfig.kmViettel == -1) {
							Toast.makeText(
									mContext,
									"Kênh thanh toán Viettel đang bảo trì",
									3000).show();
						} else {
							final TextView tvTitle = (TextView) mDialogNapThe
									.findViewById(R.id.dialog_nap_the_title);
							tvTitle.setText("Thẻ Viettel");
							mDialogNapThe.show();
							dismiss();
						}
					}
						break;

					// The Bit type opens the Bit info dialog rather than the entry dialog; the
					// entry dialog is reached from its confirm button.
					case THE_BIT: {

						currentCard = "BIT";

						if (BemConfig.kmBit == -1) {
							Toast.makeText(mContext,
									"Kênh thanh toán Bit đang bảo trì", 3000)
									.show();
						} else {
							mDialogNapBitCoin.show();
							dismiss();

						}
					}
						break;

					}

				}
					break;
				}
			}
		});

	}

	/**
	 * Resets every tab button to its unselected background, records the tab, reveals only the
	 * matching content view, and finally rebinds the grid click handler. The SMS and card tabs
	 * build a fresh adapter over the shared list on each visit.
	 */
	protected void show(int type) {

		
		loading.setVisibility(View.GONE);
		btn_sms.setBackgroundResource(R.drawable.btn_mid1);
		btn_iap.setBackgroundResource(R.drawable.btn_mid1);
		btn_thecao.setBackgroundResource(R.drawable.btn_l1);
		btn_tygia.setBackgroundResource(R.drawable.btn_mid1);
		btn_log_nap.setBackgroundResource(R.drawable.btn_r1);

		// Set before the switch so that any tap afterwards is handled for this tab.
		currentTab = type;

		switch (type) {
		case SHOW_SMS: {

			btn_sms.setBackgroundResource(R.drawable.btn_mid2);
			btn_sms.setTextColor(Color.WHITE);

			gridview.setVisibility(View.VISIBLE);
			tv_tygia.setVisibility(View.GONE);
			layout_iap.setVisibility(View.GONE);
			tv_log_nap.setVisibility(View.GONE);

			smsAdapter = new SmsAdapter(mContext);
			// Registering this dialog lets the adapter call onTextViewClickListener, which reads
			// smsAdapter.
			smsAdapter.setListener(this);
			smsAdapter.setMyArray(lstSms);
			gridview.setAdapter(smsAdapter);
			smsAdapter.notifyDataSetChanged();
		}
			break;
		case SHOW_CARD: {
			btn_thecao.setBackgroundResource(R.drawable.btn_l2);
			btn_thecao.setTextColor(Color.WHITE);
			gridview.setVisibility(View.VISIBLE);
			tv_tygia.setVisibility(View.GONE);
			tv_log_nap.setVisibility(View.GONE);

			layout_iap.setVisibility(View.GONE);

			theAdapter = new ThecaoAdapter(mContext);
			theAdapter.setMyArray(lstThecao);
			gridview.setAdapter(theAdapter);
			theAdapter.notifyDataSetChanged();

		}
			break;
		case SHOW_TYGIA: {
			btn_tygia.setBackgroundResource(R.drawable.btn_mid2);
			btn_tygia.setTextColor(Color.WHITE);
			gridview.setVisibility(View.GONE);
			tv_tygia.setVisibility(View.VISIBLE);
			tv_log_nap.setVisibility(View.GONE);

			layout_iap.setVisibility(View.GONE);

			// The HTML is reloaded from BemConfig.htmlTygia on every visit, encoded the same way
			// as in initDialogNapBitCoin.
			tv_tygia.getSettings().setDefaultTextEncodingName("utf-8");
			tv_tygia.loadData(
					URLEncoder.encode(BemConfig.htmlTygia).replaceAll("\\+",
							" "), "text/html; charset=UTF-8", null);

		}
			break;
		case SHOW_IAP: {
			btn_iap.setBackgroundResource(R.drawable.btn_mid2);
			btn_iap.setTextColor(Color.WHITE);
			gridview.setVisibility(View.GONE);
			tv_tygia.setVisibility(View.GONE);
			tv_log_nap.setVisibility(View.GONE);
			layout_iap.setVisibility(View.VISIBLE);
			// The spinner shows while no products have loaded; initIap hides it once all six are
			// present.
			if(BemConfig.products == null || BemConfig.products.size() == 0)
				loading.setVisibility(View.VISIBLE);
		}
			break;

		case SHOW_LOGNAP: {

			btn_log_nap.setBackgroundResource(R.drawable.btn_r2);

			btn_log_nap.setTextColor(Color.WHITE);

			gridview.setVisibility(View.GONE);
			tv_tygia.setVisibility(View.GONE);

			tv_log_nap.setVisibility(View.VISIBLE);
			layout_iap.setVisibility(View.GONE);

			tv_log_nap.getSettings().setDefaultTextEncodingName("utf-8");
			// The HTML is reloaded from BemConfig.htmlLognap on every visit, with the same '+' to
			// space handling.
			tv_log_nap.loadData(
					URLEncoder.encode(BemConfig.htmlLognap).replaceAll("\\+",
							" "), "text/html; charset=UTF-8", null);

		}
			break;
		}

		initActionGrid();

	}

	/**
	 * Copies BemConfig.lstHighSms into lstSms; an empty source hides the SMS button, so the SMS
	 * tab cannot be opened.
	 */
	private void initSms() {

		if (BemConfig.lstHighSms.size() > 0) {
			for (int i = 0; i < BemConfig.lstHighSms.size(); i++) {
				lstSms.add(BemConfig.lstHighSms.get(i));
			}

		} else {
			btn_sms.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the log request only when init found "lognap" in disableGames; it runs whether or not
	 * the log button ended up visible.
	 */
	private void initLogNap() {

		if (BemConfig.isLogNap) {
			BemContext.instance.session.sendLogNap();
		}

	}

	/**
	 * Adds THE_VIETTEL, THE_VINA and THE_MOBI unconditionally with their km values, and THE_BIT
	 * only when kmBit >= 0. With kmBit = -1 the Bit entry is absent, whereas -1 on the others
	 * keeps the entry, and tapping it shows the maintenance toast.
	 */
	private void initCard() {

		lstThecao.add(new TheCao(THE_VIETTEL, R.drawable.nap_viettel,
				BemConfig.kmViettel));

		lstThecao.add(new TheCao(THE_VINA, R.drawable.nap_vina,
				BemConfig.kmVina));
		lstThecao.add(new TheCao(THE_MOBI, R.drawable.nap_mobi,
				BemConfig.kmMobi));

		if (BemConfig.kmBit >= 0) {
			lstThecao.add(new TheCao(THE_BIT, R.drawable.nap_bit,
					BemConfig.kmBit));
		}

	}

	/**
	 * Content is already set in the constructor, so nothing more happens here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called by the SMS adapter with a row position; builds an HTML snippet from that row's code
	 * and number and shows it through the host. mContext must be a BaseActivity, or the cast
	 * throws ClassCastException.
	 */
	@Override
	public void onTextViewClickListener(int position) {

		SmsSyntax sms = smsAdapter.getMyArray().get(position);

		String html = "<div style=\"margin: 0px auto;\"><span style=\"font-color: red\">"
				+ sms.serviceCode + " </span><br>gửi " + sms.serviceNumber + "</div>";

		((BaseActivity) mContext).showPopupMessage("Cú pháp", html, true);
	}

	/**
	 * Each tile shows a maintenance toast when kmIap is -1 and otherwise launches the purchase for
	 * its SKU; this dialog is dismissed in both cases.
	 */
	View.OnClickListener iapOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iap1:
				if (BemConfig.kmIap == -1) {
					Toast.makeText(mContext,
							"Kênh thanh toán Thẻ tín dụng đang bảo trì",
							3000).show();
				} else {
					iap("bigcard.pc1");
				}

				dismiss();

				break;
			case R.id.iap2:
				if (BemConfig.kmIap == -1) {
					Toast.makeText(mContext,
							"Kênh thanh toán Thẻ tín dụng đang bảo trì",
							3000).show();
				} else {
					iap("bigcard.pc2");
				}
				dismiss();
				break;
			case R.id.iap3:
				if (BemConfig.kmIap == -1) {
					Toast.makeText(mContext,
							"Kênh thanh toán Thẻ tín dụng đang bảo trì",
							3000).show();
				} else {
					iap("bigcard.pc3");
				}
				dismiss();
				break;
			case R.id.iap4:
				if (BemConfig.kmIap == -1) {
					Toast.makeText(mContext,
							"Kênh thanh toán Thẻ tín dụng đang bảo trì",
							3000).show();
				} else {
					iap("bigcard.pc6");
				}

				dismiss();
				break;
			case R.id.iap5:
				if (BemConfig.kmIap == -1) {
					Toast.makeText(mContext,
							"Kênh thanh toán Thẻ tín dụng đang bảo trì",
							3000).show();
				} else {
					iap("bigcard.pc4");
				}
				dismiss();
				break;
			case R.id.iap6:
				if (BemConfig.kmIap == -1) {
					Toast.makeText(mContext,
							"Kênh thanh toán Thẻ tín dụng đang bảo trì",
							3000).show();
				} else {
					iap("bigcard.pc5");
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the purchase flow for one SKU through mHelper, with RC_REQUEST and
	 * mPurchaseFinishedListener receiving the outcome; mHelper must be non-null here, although the
	 * constructor accepts null.
	 */
	private void iap(String iap) {
		System.out.println("--------- iap" + iap + "|");
		String payload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

		mHelper.launchPurchaseFlow(mActivity, iap, RC_REQUEST,
				mPurchaseFinishedListener, payload);

	}

	/* --------------------IAP---------------- */

	protected IabHelper mHelper;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	static final int RC_REQUEST = 10001;
	/**
	 * Failure paths end in buyfailed, which only prints; the success path hands the SKU and token
	 * to consumeItem, which starts the consume chain.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("IAP", "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// A null mHelper is checked first because the later steps call it.
			if (mHelper == null) {
				buyfailed();
			} else if (result.isFailure()) {
				complain("Error purchasing: " + result);
				buyfailed();
			} else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				buyfailed();
			} else {
				Log.d(TAG, "Purchase successful.");
				System.out.println("-------TOKEN = " + purchase.getToken());

				consumeItem(purchase.getSku(), purchase.getToken());
				Log.d(TAG, "Purchase is gas. Starting gas consumption.");
			}
		}
	};

	/** Reads the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Stores the SKU and token for the later listeners, then queries inventory so the owned
	 * Purchase object can be found; a new purchase before the chain ends overwrites both fields.
	 */
	public void consumeItem(String sku, String token) {
		lastPurchasedItem = sku;
		lastTokenItem = token;
		mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// On success, consumes the Purchase owned for lastPurchasedItem; on failure the chain
		// stops here and verify is never called.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				return;
			}

			mHelper.consumeAsync(inventory.getPurchase(lastPurchasedItem),
					mConsumeFinishedListener);

		}
	};

	protected void buyfailed() {
		System.out.println("buy failed");
	}

	public String lastPurchasedItem = "", lastTokenItem = "";

	/**
	 * Reports the package name together with the SKU and token saved by consumeItem, not values
	 * read from the purchase argument.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			System.out.println("----------consumed");
			BemContext.instance.session.verify(mActivity.getPackageName(),
					lastPurchasedItem, lastTokenItem);
		}
	};

	String TAG = "Test";

	/**
	 * Logs the message at error level and also shows it in a modal alert.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * The OK button has no listener, so tapping it only closes the alert.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
}
