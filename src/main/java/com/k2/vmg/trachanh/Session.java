/*
 * Keeps one socket to the game server. connect opens it on the single sender thread; a reader
 * thread then turns each incoming line into a main-thread call of receive, which stores config
 * fields in BemConfig and BemContext, or the logNap HTML. Outgoing requests go through the same
 * single-thread executor, so they keep their call order and always run after the connect task.
 * Requests made before connect, or after it failed, are dropped because out is still null.
 */
package com.k2.vmg.trachanh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.k2.vmg.trachanh.data.SmsSyntax;

/**
 * The client side of the game server connection, one text line a message:
 * requests go as "name|field|field", the server answers "config {json}" and
 * "logNap html". Network work runs off the main thread; what arrives is
 * applied on it.
 */
public class Session {

	/**
	 * One thread, so the connect task and every send run in submission order, and out is written
	 * and read on this thread alone.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/**
	 * Posts to the UI thread so that receive, and the onConfig it calls, may touch views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PrintWriter out;

	/** Connects; onConfig runs on the main thread once the config has been applied. */
	public void connect(final String host, final int port,
			final Runnable onConfig) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking connect. A failure is only logged, which leaves out null: later
					// sends are skipped silently and onConfig never runs.
					Socket socket = new Socket(host, port);
					// Autoflush is on, so each println leaves at once; the server reads line by
					// line.
					out = new PrintWriter(new OutputStreamWriter(
							socket.getOutputStream(), "UTF-8"), true);
					final BufferedReader in = new BufferedReader(
							new InputStreamReader(socket.getInputStream(),
									"UTF-8"));
					// Reading needs its own thread, because readLine blocks until the server
					// closes and would otherwise stall every send queued behind it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							read(in, onConfig);
						}
					}).start();
				} catch (IOException e) {
					Log.e("Session", "Cannot reach " + host + ":" + port, e);
				}
			}
		});
	}

	private void read(BufferedReader in, final Runnable onConfig) {
		try {
			String line;
			// Ends when the server closes the stream. Lines reach receive in arrival order because
			// the Handler runs posts in order.
			while ((line = in.readLine()) != null) {
				final String message = line;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						receive(message, onConfig);
					}
				});
			}
		} catch (IOException e) {
			Log.e("Session", "Connection lost", e);
		}
	}

	private void receive(String message, Runnable onConfig) {
		// The command is the text before the first space, and body is everything after it. For
		// example, "logNap abc" gives body "abc". A line with no space gives indexOf -1, so body
		// is the whole line.
		String body = message.substring(message.indexOf(' ') + 1);
		if (message.startsWith("config ")) {
			try {
				// A missing or mistyped key throws part-way through, leaving the fields before it
				// already written, and then onConfig is skipped.
				applyConfig(new JSONObject(body));
			} catch (JSONException e) {
				Log.e("Session", "Bad config: " + body, e);
				return;
			}
			// Runs each time a config line arrives, so a second config on the same connection
			// would run the callback again.
			onConfig.run();
		} else if (message.startsWith("logNap ")) {
			// Lines with any other command are ignored.
			BemConfig.htmlLognap = body;
		}
	}

	/**
	 * Uses the throwing getters throughout, so every key must be present with the right type; a
	 * single bad key aborts the rest.
	 */
	private void applyConfig(JSONObject config) throws JSONException {
		BemConfig.kmViettel = config.getInt("kmViettel");
		BemConfig.kmVina = config.getInt("kmVina");
		BemConfig.kmMobi = config.getInt("kmMobi");
		BemConfig.kmBit = config.getInt("kmBit");
		BemConfig.kmIap = config.getInt("kmIap");
		BemConfig.checkIAP = config.getBoolean("checkIAP");
		BemConfig.htmlTygia = config.getString("htmlTygia");
		BemConfig.htmlTheBit = config.getString("htmlTheBit");
		BemConfig.tygiaIap = numbers(config.getJSONArray("tygiaIap"));
		BemConfig.tygiaIapKm = numbers(config.getJSONArray("tygiaIapKm"));
		JSONArray sms = config.getJSONArray("lstHighSms");
		// The new list is assigned before it is filled, so a failure inside the loop leaves
		// BemConfig holding a partial list.
		BemConfig.lstHighSms = new ArrayList<SmsSyntax>();
		for (int i = 0; i < sms.length(); i++) {
			JSONObject syntax = sms.getJSONObject(i);
			BemConfig.lstHighSms.add(new SmsSyntax(syntax
					.getString("serviceNumber"), syntax
					.getString("serviceCode")));
		}
		JSONArray disabled = config.getJSONArray("disableGames");
		BemContext.instance.disableGames = new ArrayList<String>();
		for (int i = 0; i < disabled.length(); i++) {
			BemContext.instance.disableGames.add(disabled.getString(i));
		}
	}

	/**
	 * Copies a JSON array into a list of Integers. An element that can't be read as an int throws
	 * JSONException, and the caller's config apply stops there.
	 */
	private static ArrayList<Integer> numbers(JSONArray array)
			throws JSONException {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getInt(i));
		}
		return list;
	}

	/**
	 * The fields are joined raw, so a "|" inside the card number or serial becomes an extra
	 * separator on the wire.
	 */
	public void napTheCao(String telco, String cardNumber, String serial) {
		send("napTheCao", telco, cardNumber, serial);
	}

	public void sendLogNap() {
		send("logNap");
	}

	/**
	 * Asks the server to check a store purchase, sent as "verify|package|sku|token".
	 */
	public void verify(String packageName, String sku, String token) {
		send("verify", packageName, sku, token);
	}

	/**
	 * Returns at once; the write happens later on the sender thread. For example, napTheCao("VTT",
	 * "1", "2") sends the line "napTheCao|VTT|1|2".
	 */
	private void send(final String... fields) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				if (out != null) {
					// PrintWriter swallows write errors, so a lost connection is not reported here
					// either.
					out.println(TextUtils.join("|", fields));
				}
			}
		});
	}
}
