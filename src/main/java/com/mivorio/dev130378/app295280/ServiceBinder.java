package com.mivorio.dev130378.app295280;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands a bound client the service object itself; client and service run in the
 * same process.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return this.service;
	}
}
