/*
 * Robolectric tests that start a local GameServer on the app's configured port, launch
 * MainActivity, and wait until its config callback has shown DialogNapTien. Each test then taps
 * through the dialog and checks the toasts, dialogs and started intents, and the lines the server
 * recorded. Server replies and billing answers arrive through posted messages, so waitFor polls
 * while draining the main looper. BemConfig km values a test changes are overwritten by the next
 * test's fresh config.
 */
package com.k2.vmg.trachanh.dialog;

import static com.k2.vmg.trachanh.dialog.DialogNapTien.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.k2.vmg.trachanh.BemConfig;
import com.k2.vmg.trachanh.activity.MainActivity;
import com.k2.vmg.trachanh.util.IabHelper;
import com.k2.vmg.trachanh.views.IapView;

import gameserver.GameServer;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taltenor.online.tala.phom.R;

/** The top-up screen as MainActivity opens it, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	GameServer server;
	Activity activity;
	DialogNapTien dialog;

	@Before
	public void start() throws Exception {
		// Bound before the activity connects, so the first connect succeeds. GameServer reads its
		// config.json from a path relative to the working directory, so the tests must run from
		// the project root.
		server = new GameServer(RuntimeEnvironment.getApplication()
				.getResources().getInteger(R.integer.server_port));
		dialog = open();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// paid is static in IabHelper. Without this reset, a test that paid would make purchases
		// succeed in the next one.
		IabHelper.setPaid(false);
	}

	DialogNapTien open() throws Exception {
		// Remembers the dialog shown before, so the wait ends only on a dialog opened by this
		// launch, not on one left over from earlier.
		final Dialog before = ShadowDialog.getLatestDialog();
		// setup runs create, start and resume. connect only queues work, so the dialog appears
		// some time later.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		// The cast assumes the newest dialog is the top-up dialog.
		return (DialogNapTien) ShadowDialog.getLatestDialog();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 250 times with a 20 ms sleep each, about five seconds, idling the main
		// looper each round so posted server lines and billing answers run. The final assert fails
		// the test on timeout.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * performItemClick with a null view drives the grid's item click listener directly. The method
	 * returns the newest dialog, which is the main dialog itself when the tap opened nothing.
	 */
	Dialog tapCard(int position) {
		((GridView) dialog.findViewById(R.id.gridview)).performItemClick(null,
				position, position);
		return ShadowDialog.getLatestDialog();
	}

	static void submit(Dialog card, String number, String serial) {
		((EditText) card.findViewById(R.id.dialog_nap_the_number)).setText(number);
		((EditText) card.findViewById(R.id.dialog_nap_the_seri)).setText(serial);
		// The submit button is found by an id constant from DialogNapTien rather than from R.
		card.findViewById(DIALOG_NAP_THE_BTN_SUBMIT_ID).performClick();
	}

	static String title(Dialog card) {
		return ((TextView) card.findViewById(R.id.dialog_nap_the_title))
				.getText().toString();
	}

	/**
	 * Percent-decodes what was last given to the WebView, so assertions can match plain HTML
	 * substrings. A "+" in the data comes out as a space, and a stray "%" makes URLDecoder throw
	 * IllegalArgumentException.
	 */
	static String shown(View web) throws Exception {
		String data = shadowOf((WebView) web).getLastLoadData().data;
		return URLDecoder.decode(data.replace(' ', '+'), "UTF-8");
	}

	/**
	 * Checks the state right after open: the card grid holds four tiles and all five tab buttons
	 * are visible.
	 */
	@Test
	public void startOpensCardTabWithConfigTabs() {
		assertTrue(dialog.isShowing());
		assertEquals(4, ((GridView) dialog.findViewById(R.id.gridview))
				.getAdapter().getCount());
		for (int tab : new int[] { R.id.btn_card, R.id.btn_sms, R.id.btn_iap,
				R.id.btn_tygia, R.id.btn_lognap }) {
			assertEquals(View.VISIBLE, dialog.findViewById(tab).getVisibility());
		}
	}

	/**
	 * Tile 0 is Viettel. A valid submit closes the card dialog at once, while the request reaches
	 * the server later, hence the wait.
	 */
	@Test
	public void cardTopUpReachesServer() throws Exception {
		Dialog card = tapCard(0);
		assertEquals("Thẻ Viettel", title(card));
		submit(card, "123456789", "987654321");
		assertFalse(card.isShowing());
		waitFor(() -> server.received.contains("napTheCao|VTT|123456789|987654321"));
	}

	/**
	 * Tile 2 starts under maintenance after the config, so tapping it gives a toast and opens
	 * nothing. Setting kmMobi to 0 without a new config then lets it open, so the dialog reads
	 * BemConfig at tap time.
	 */
	@Test
	public void cardChannelsCodesAndErrors() throws Exception {
		tapCard(2);
		assertEquals("Kênh thanh toán Mobiphone đang bảo trì",
				ShadowToast.getTextOfLatestToast());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		BemConfig.kmMobi = 0;
		Dialog card = tapCard(2);
		assertEquals("Thẻ Mobifone", title(card));
		// An empty card number gets a toast and sends nothing; the same card dialog is then reused
		// for the next submit.
		submit(card, "", "111");
		assertEquals("Số thẻ và số seri không được trống!",
				ShadowToast.getTextOfLatestToast());
		submit(card, "222", "333");
		card = tapCard(1);
		assertEquals("Thẻ Vinaphone", title(card));
		submit(card, "444", "555");
		// Exactly two lines arrive, confirming that the rejected submit sent nothing and that
		// sends keep their call order.
		waitFor(() -> server.received.size() == 2);
		assertEquals(Arrays.asList("napTheCao|MOBI|222|333",
				"napTheCao|VINA|444|555"), server.received);
	}

	/**
	 * Tile 3 first opens an info dialog whose WebView shows the Bit card text. Its close button
	 * dismisses it, while its other button leads on to a "Thẻ Bit" card form.
	 */
	@Test
	public void bitCardTopUp() throws Exception {
		Dialog bit = tapCard(3);
		assertTrue(shown(bit.findViewById(R.id.wv_bitcoin)).contains("thẻ Bit"));
		bit.findViewById(DIALOG_NAP_THE_BTN_CLOSE_ID_BITCOIN).performClick();
		assertFalse(bit.isShowing());
		// Each tap on tile 3 opens a new info dialog.
		tapCard(3).findViewById(DIALOG_NAP_BITCOIN_ID_BITCOIN).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("Thẻ Bit", title(card));
		card.findViewById(DIALOG_NAP_THE_BTN_CLOSE_ID).performClick();
		assertFalse(card.isShowing());
		tapCard(3).findViewById(DIALOG_NAP_BITCOIN_ID_BITCOIN).performClick();
		submit(card, "777", "888");
		waitFor(() -> server.received.contains("napTheCao|BIT|777|888"));
	}

	/**
	 * The rates tab loads htmlTygia from the config into tv_tygia; the expected cell comes from
	 * the server's config.json.
	 */
	@Test
	public void ratesTabShowsConfigRates() throws Exception {
		dialog.findViewById(R.id.btn_tygia).performClick();
		View rates = dialog.findViewById(R.id.tv_tygia);
		assertEquals(View.VISIBLE, rates.getVisibility());
		assertTrue(shown(rates).contains("<td>110.000 Koin</td>"));
	}

	/**
	 * The server records one top-up. A second launch, with a new activity and Session, must then
	 * get logNap HTML listing it. Neither the test nor MainActivity calls sendLogNap, so the
	 * request comes from the opened dialog.
	 */
	@Test
	public void logTabShowsEarlierTopUp() throws Exception {
		submit(tapCard(0), "31415", "92653");
		waitFor(() -> server.received.size() == 1);
		final DialogNapTien again = open();
		// htmlLognap is static, so this waits for an answer that contains this test's card number,
		// not for any value.
		waitFor(() -> BemConfig.htmlLognap.contains("31415"));
		again.findViewById(R.id.btn_lognap).performClick();
		assertTrue(shown(again.findViewById(R.id.tv_lognap)).contains(
				"<td>VTT</td><td>31415</td><td>92653</td>"));
	}

	/**
	 * With telephony reported present, tapping syntax 1 starts an ACTION_SENDTO intent carrying
	 * the config's number and code, and closes the dialog.
	 */
	@Test
	public void smsTopUpOpensSmsApp() {
		shadowOf(activity.getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_TELEPHONY, true);
		dialog.findViewById(R.id.btn_sms).performClick();
		GridView grid = dialog.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		// Robolectric records started activities instead of launching them, so the intent can be
		// read back here.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:8998", sms.getDataString());
		assertEquals("NAP 50000", sms.getStringExtra("sms_body"));
		assertFalse(dialog.isShowing());
	}

	/**
	 * Without telephony only a toast appears: no intent starts and the dialog stays open.
	 */
	@Test
	public void smsWithoutTelephonyOnlyWarns() {
		shadowOf(activity.getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_TELEPHONY, false);
		dialog.findViewById(R.id.btn_sms).performClick();
		((GridView) dialog.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
				"Thiết bị của bạn không hỗ trợ gửi tin nhắn SMS"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(dialog.isShowing());
	}

	/**
	 * A tap on the syntax text, not the tile, goes through SmsAdapter's listener to a "Cú pháp"
	 * popup.
	 */
	@Test
	public void syntaxTextShowsPopup() {
		dialog.findViewById(R.id.btn_sms).performClick();
		GridView grid = dialog.findViewById(R.id.gridview);
		// getView is called directly with a null convertView, which gives a freshly inflated row
		// carrying the adapter's listener.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_sms_syntax)
				.performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cú pháp", shadowOf(popup).getTitle().toString());
		assertEquals("NAP 10000 \ngửi 8798", shadowOf(popup).getMessage()
				.toString().trim());
	}

	/**
	 * The IAP tab fills the pack views from IabHelper's fixed catalogue. tv_vnd gets the price;
	 * with the config's kmIap, tv_xu shows the promoted amount and tv_old_xu the struck-through
	 * base. With kmIap 0, a re-query shows the base amount in Koin instead, e.g. "22.000 Koin".
	 */
	@Test
	public void iapTabShowsPacks() throws Exception {
		dialog.findViewById(R.id.btn_iap).performClick();
		final IapView first = dialog.findViewById(R.id.iap1);
		IapView fourth = dialog.findViewById(R.id.iap4);
		// The packs become visible only after the asynchronous inventory answer, hence the wait.
		waitFor(() -> first.getVisibility() == View.VISIBLE);
		assertEquals("22.000 VND", first.tv_vnd.getText().toString());
		assertEquals("1.099.000 VND", fourth.tv_vnd.getText().toString());
		assertEquals("25.000", first.tv_xu.getText().toString());
		assertEquals("22.000", first.tv_old_xu.getText().toString());
		assertTrue((first.tv_old_xu.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		BemConfig.kmIap = 0;
		// Any IabHelper answers from the same catalogue, so a new one can feed the dialog's own
		// query listener.
		new IabHelper(activity).queryInventoryAsync(true, Arrays.asList(
				"bigcard.pc1", "bigcard.pc2", "bigcard.pc3", "bigcard.pc4",
				"bigcard.pc5", "bigcard.pc6"), dialog.mQueryFinishedListener);
		waitFor(() -> first.tv_xu.getText().toString().equals("22.000 Koin"));
		assertEquals("1.099.000 Koin", fourth.tv_xu.getText().toString());
	}

	/**
	 * kmIap -1 makes a pack tap show the maintenance toast and close the dialog. With kmIap 1 the
	 * unpaid helper fails and an error alert appears. After setPaid(true), the purchase succeeds
	 * and a verify line reaches the server.
	 */
	@Test
	public void buyingPackVerifiesWithServer() throws Exception {
		View first = dialog.findViewById(R.id.iap1);
		BemConfig.kmIap = -1;
		first.performClick();
		assertEquals("Kênh thanh toán Thẻ tín dụng đang bảo trì",
				ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		BemConfig.kmIap = 1;
		first.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString().startsWith("Error: Error purchasing"));

		IabHelper.setPaid(true);
		first.performClick();
		waitFor(() -> server.received.size() == 1);
		// The token is a random UUID, so only its shape, 36 hex digits and dashes, is matched.
		assertTrue(server.received.get(0).matches(
				"verify\\|taltenor\\.online\\.tala\\.phom\\|bigcard\\.pc1\\|[-0-9a-f]{36}"));
	}
}
