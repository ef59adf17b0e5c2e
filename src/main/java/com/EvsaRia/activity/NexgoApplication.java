package com.EvsaRia.activity;

import android.app.Application;
import android.content.Context;

import com.nexgo.oaf.apiv3.APIProxy;
import com.nexgo.oaf.apiv3.DeviceEngine;

/**
 * At process start, stores itself in sContext and the DeviceEngine from APIProxy in static fields
 * that any code can read.
 */
public class NexgoApplication extends Application  {
    public static DeviceEngine deviceEngine;
	public static Context sContext;
	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
        deviceEngine = APIProxy.getDeviceEngine( this );
	}
}
