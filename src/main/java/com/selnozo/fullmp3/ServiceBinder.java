package com.selnozo.fullmp3;

import android.app.Service;
import android.os.Binder;

/** What a local service returns from onBind: the service itself, for its clients to cast. */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	/**
	 * Only a client in the same process gets this object itself to cast.
	 */
	public Service getService() {
		return service;
	}
}
