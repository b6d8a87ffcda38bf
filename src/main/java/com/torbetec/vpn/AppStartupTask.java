package com.torbetec.vpn;

import app.config.ServerApi;

/**
 * Startup requests run for App, selected by step number.
 */
public final class AppStartupTask implements Runnable {

	public final int step;
	public final App app;
	public AppStartupTask(App app, int step) {
		this.step = step;
		this.app = app;
	}

	@Override
	public void run() {
		switch (step) {
			case 0: {
				// Server auth when it was skipped, then the server request
				if (AppData.instance.isSkippedAuth) {
					ServerApi.requestAuthWithMail(app, true, new DeferredAction(1), new AppStartupTask(app, 1), new DeferredAction(1));
					return;
				}
				ServerApi.requestServers(0, app, new DeferredAction(1), new DeferredAction(1), new DeferredAction(1), true);
				return;
			}
			default: {
				DeferredAction onSuccess = new DeferredAction(1);
				DeferredAction onFailure = new DeferredAction(1);
				DeferredAction onServerListReady = new DeferredAction(1);
				ServerApi.requestServers(0, app, onSuccess, onFailure, onServerListReady, true);
				return;
			}
		}
	}
}
