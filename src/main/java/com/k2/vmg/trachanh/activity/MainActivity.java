/*
 * On launch, creates the billing helper and a fresh Session stored in BemContext, then connects.
 * The top-up dialog opens from the config callback, which Session runs on the main thread after
 * the config has been applied.
 */
package com.k2.vmg.trachanh.activity;

import android.os.Bundle;

import com.k2.vmg.trachanh.BemContext;
import com.k2.vmg.trachanh.Session;
import com.k2.vmg.trachanh.dialog.DialogNapTien;
import com.k2.vmg.trachanh.util.IabHelper;

import taltenor.online.tala.phom.R;

/** The launcher: connects to the game server and opens the top-up screen once its config has come. */
public class MainActivity extends BaseActivity {

	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before connect, so the dialog built in the callback already has it.
		mHelper = new IabHelper(this);
		// Replaced on every onCreate; nothing here closes an earlier session's socket.
		BemContext.instance.session = new Session();
		BemContext.instance.session.connect(getString(R.string.server_host),
				getResources().getInteger(R.integer.server_port),
				new Runnable() {
					@Override
					public void run() {
						new DialogNapTien(MainActivity.this, MainActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
								mHelper).show();
					}
				});
	}
}
