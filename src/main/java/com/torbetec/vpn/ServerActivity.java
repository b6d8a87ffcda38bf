/*
 * Lets the user pick a VPN server from AppData.instance.serverList. Create and resume go to
 * WelcomeActivity when AppData is empty; otherwise setupUi builds the lists, the premium upsell
 * and the auto-server row, and bindServerRow fills each row, for ServerListAdapter too. When any
 * server is locked, unlocked servers go to list_f and locked ones to list_connect; otherwise
 * list_connect shows them all. Each resume hides the server_status overlay and posts
 * ServerStepRunnable step 0, and startVpnConnection posts step 2 a second after calling
 * tryStartVpn. Back press first hides a visible overlay and only then closes the screen.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import app.config.CommonUtils;
import app.vpn.VpnController;
import app.dispatch.DispatchRunnable;

public class ServerActivity extends Activity {

	public static final int DEFAULT_VALUE = 0;

	public int connectionState;

	/**
	 * True when any listed server is locked; a null list or null entries count as none.
	 */
	public static boolean hasLockedServer() {
		List<ServerInfo> serverList = AppData.instance.serverList;
		if (serverList != null) {
			for (ServerInfo server : serverList) {
				if (server != null && server.locked) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppUtils.isTv(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// AppData is restored before the existence check so the check sees any saved state.
		AppData.instance.RestoreFromBundle(savedInstanceState);
		if (!AppData.instance.IsAppDataExist()) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			return;
		}

		setupUi();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppData.instance.SaveToBundle(outState);
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AppData.instance.RestoreFromBundle(savedInstanceState);
	}

	@Override
	public final void onResume() {
		super.onResume();

		if (!AppData.instance.IsAppDataExist()) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			return;
		}

		View serverStatus = findViewById(R.id.server_status);
		// A null overlay means no layout has been set, as when onCreate returned early; the UI is
		// built and the view looked up again.
		if (serverStatus == null) {
			setupUi();
			serverStatus = findViewById(R.id.server_status);
		}
		// The overlay starts hidden on every resume.
		serverStatus.setVisibility(View.GONE);

		View contentRoot = findViewById(R.id.content_root);
		// Posting to the content root runs step 0 on the main thread after onResume has returned.
		contentRoot.post(new ServerStepRunnable(this, 0));
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11111 is the request code whose result starts the VPN, once the user has allowed it.
		if (requestCode == 11111 && resultCode == RESULT_OK) {
			VpnController.reportVpnStart(this, "servers_on_result");
		}
	}

	@Override
	public final void onBackPressed() {
		closeScreen();
	}

	/**
	 * Expects setupUi to have run, since server_status is read without a null check. A visible
	 * overlay makes back press only hide it; a second press finishes with the slide-down
	 * animation.
	 */
	public final void closeScreen() {
		View serverStatus = findViewById(R.id.server_status);
        if (serverStatus.getVisibility() == View.VISIBLE) {
			serverStatus.setVisibility(View.GONE);
            return;
        }
		finish();
		overridePendingTransition(R.anim.no_translate, R.anim.slide_down);
	}

	/**
	 * Hides the overlay first so that closeScreen finds it gone and finishes in the same call.
	 */
	public final void hideOverlayAndClose() {
		View status = findViewById(R.id.server_status);
		if (status != null) {
			status.setVisibility(View.GONE);
		}
		closeScreen();
	}

	public final void setupUi() {
		if (AppUtils.isTv(this)) {
			setContentView(R.layout.activity_connection_tv);
		} else {
			setContentView(R.layout.activity_connection);
		}

		View f_connected = findViewById(R.id.f_connected);
		// Servers are split by locked: f_connected lists the unlocked ones and list_connect
		// the locked ones. With none locked the f_connected block is hidden and list_connect
		// shows every server.
		if (!hasLockedServer()) {
			f_connected.setVisibility(View.GONE);
		} else {
			f_connected.setVisibility(View.VISIBLE);
			NestedListView unlockedList = findViewById(R.id.list_f);
			ArrayList<ServerInfo> unlockedServers = new ArrayList<>();
			List<ServerInfo> serverList = AppData.instance.serverList;
			if (serverList != null) {
				for (ServerInfo server : serverList) {
					if (server != null && !server.locked) {
						unlockedServers.add(server);
					}
				}
			}
			ServerListAdapter unlockedAdapter = new ServerListAdapter(this, this, unlockedServers);
			unlockedList.setAdapter(unlockedAdapter);
			unlockedList.setFocusable(true);
			unlockedList.setFocusableInTouchMode(true);
			// With FOCUS_AFTER_DESCENDANTS the list itself takes focus only when none of its rows
			// want it.
			unlockedList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}

		// Example: servers A (unlocked), B (locked) and C (unlocked) put A and C in list_f and B
		// in list_connect; with none locked, list_connect gets a copy of A, B, C. Null entries are
		// dropped in the locked branch but kept in the copy, where ServerListAdapter leaves them
		// unbound.
		ArrayList<ServerInfo> filteredServers;
		if (hasLockedServer()) {
			filteredServers = new ArrayList<>();
			List<ServerInfo> serverList = AppData.instance.serverList;
			if (serverList != null) {
				for (ServerInfo server : serverList) {
					if (server != null && server.locked) {
						filteredServers.add(server);
					}
				}
			}
		} else {
			filteredServers = AppData.instance.serverList != null
					? new ArrayList<>(AppData.instance.serverList)
					: new ArrayList<>();
		}

		NestedListView listServer = findViewById(R.id.list_connect);
		ServerListAdapter serverAdapter = new ServerListAdapter(this, this, filteredServers);
		listServer.setAdapter(serverAdapter);
		listServer.setFocusable(true);
		listServer.setFocusableInTouchMode(true);
		listServer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		boolean isPaid = AppUtils.getUserTariff().isPremium();
		boolean hasLockedServer = hasLockedServer();

		// The upsell is shown only to non-premium users while at least one server is locked.
		boolean upsellVisible = !isPaid && hasLockedServer;

		View paidStatus = findViewById(R.id.paid_status);
		paidStatus.setVisibility(upsellVisible ? View.VISIBLE : View.GONE);
		// The listener is attached even when the upsell row is hidden.
		paidStatus.setOnClickListener(new ServerClickListener(this, 0));

		TextView connectStatus = findViewById(R.id.connect_status);
		connectStatus.setVisibility(upsellVisible ? View.VISIBLE : View.GONE);

		// connect_status shows premiumLocalizedRu as is, while connection_paid inserts it into the
		// btn_mtxt_get_it format string.
		connectStatus.setText(AppData.instance.premiumLocalizedRu);

		TextView connectionPaid = paidStatus.findViewById(R.id.connection_paid);
		connectionPaid.setText(String.format(getString(R.string.btn_mtxt_get_it), AppData.instance.premiumLocalizedRu));

		View autoServer = findViewById(R.id.auto_server);
		// The auto-server block follows isAutoServerEnabled, but its row is bound either way; a
		// null from getAutoServer hides only the server_auto row.
		autoServer.setVisibility(AppData.instance.isAutoServerEnabled ? View.VISIBLE : View.GONE);
		bindServerRow(findViewById(R.id.server_auto), CommonUtils.getAutoServer(this));

		View serverStatus = findViewById(R.id.server_status);
		serverStatus.setVisibility(View.GONE);

		ImageButton backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new ServerClickListener(this, 1));

		AppUtils.finishLayout(this);
	}

	/**
	 * The stored cert country code is copied to start_vpn_cert_server and the stored certificate
	 * imported before tryStartVpn runs; step 2 then runs on this thread's looper 1000 ms later.
	 */
	public final void startVpnConnection() {
		AppPrefs.putString("start_vpn_cert_server", AppPrefs.getStringValue("data_certCountryAlphaCode"));
		String cert = AppPrefs.getStringValue("data_cert");
		VpnController.importCertificate(cert);
		VpnLauncher.tryStartVpn(this, "servers_on_reconnect");
		new Handler().postDelayed(new ServerStepRunnable(this, 2), 1000L);
	}

	/**
	 * Fills one row. A null root does nothing, and a null server hides the row. Locked servers
	 * show f_server, hide the toggle and dim flag and name to 0.5 alpha.
	 */
	public final void bindServerRow(View root, ServerInfo server) {
		if (root == null || server == null) {
			if (root != null) {
				root.setVisibility(View.GONE);
			}
			return;
		}

		// Built for every row, but attached as the click action only of rows that are not the
		// selected server.
		DispatchRunnable selectServer = new DispatchRunnable(this, 15, server);

		View f_server = root.findViewById(R.id.f_server);
		// INVISIBLE rather than GONE keeps the space of the lock badge and the toggle, so locked
		// and unlocked rows keep the same layout.
		f_server.setVisibility(server.locked ? View.VISIBLE : View.INVISIBLE);

		ImageView serverFlag = root.findViewById(R.id.server_flag);
		TextView serverName = root.findViewById(R.id.server_name);
		ToggleButton serverToggle = root.findViewById(R.id.on_off_toggle);
		serverToggle.setVisibility(server.locked ? View.INVISIBLE : View.VISIBLE);

		ImageView signalStrength = root.findViewById(R.id.signal_strength);

		AppUtils.setFlagImage(serverFlag, server.countryCode, false);
		// The locked flag is passed on so the signal image can differ for locked servers.
		AppUtils.setSignalImage(signalStrength, server.quality, server.locked);

		serverFlag.setAlpha(server.locked ? 0.5f : 1f);
		serverName.setAlpha(server.locked ? 0.5f : 1f);

		serverName.setText(server.name);

		// server.countryCode is compared with the stored selected country code, so it must not be
		// null. The matching row gets a checked toggle, is not clickable and gets no click
		// listener.
		boolean isChecked = server.countryCode.equals(AppPrefs.getStringValue("data_selectedServerCountryAlphaCode"));
		serverToggle.setChecked(isChecked);
		
		root.setBackgroundResource(R.drawable.bg_server_item);
		
		root.setClickable(!isChecked);
		// Focus stays enabled on the checked row too, so it can still be reached by focus though
		// it takes no clicks.
		root.setFocusable(true);

		if (!isChecked) {
			root.setOnClickListener(new ItemClickListener(selectServer, 4, serverToggle));
		}
	}
}
