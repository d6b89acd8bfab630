/*
 * Generic bound-service connection: when Android connects, it unwraps the binder as a
 * BackgroundJobService.LocalBinder, keeps the service cast to TService and tracks whether the
 * binding is active.
 */
package com.lanviro.ugc;

import android.content.ComponentName;
import android.os.IBinder;

public class ServiceConnection<TService> implements android.content.ServiceConnection {
	
	private boolean isBound;
	private TService service;
	
	public ServiceConnection() {
		
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		this.service = (TService) ((BackgroundJobService.LocalBinder) service).getService();
		setBound(true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The last service reference is kept; only isBound changes.
		setBound(false);
	}

	public boolean isBound() {
		return isBound;
	}

	public void setBound(boolean isBound) {
		this.isBound = isBound;
	}

	public TService getService() {
		return service;
	}
	
	public boolean hasService() {
		return service != null;
	}
}
