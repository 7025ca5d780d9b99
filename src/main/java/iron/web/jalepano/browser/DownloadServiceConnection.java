/*
 * Hands the bound service's binder to the controller as its download API and keeps the
 * controller's bound flag in step, so unbind only unbinds while connected.
 */
package iron.web.jalepano.browser;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import iron.web.jalepano.browser.downloadmanager.DownloadServiceStub;

class DownloadServiceConnection implements ServiceConnection {
	
	/**
	 * The Controller
	 */
	final DownloadController controller;
	
	/**
	 * Constructs a new Connection to a DownloadService.
	 * 
	 * @param forController the DownloadController.
	 */
	DownloadServiceConnection(DownloadController forController) {
		this.controller = forController;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.controller.downloadService = DownloadServiceStub.asInterface(service);
		// Set only here, so an unbind before connecting does nothing.
		this.controller.bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.controller.bound = false;
		this.controller.downloadService = null;
	}

}
