package com.tormetra.test;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's part: the phone's device id, for every context's TelephonyManager. The channel
 * screens that LocalActivityManager starts get contexts of their own, which Robolectric leaves
 * without one, and HttpHeader sends it on every request.
 */
@Implements(TelephonyManager.class)
public class ShadowPhone extends ShadowTelephonyManager {

	@Implementation
	@Override
	protected String getDeviceId() {
		String id = super.getDeviceId();
		return id != null ? id : "860000000000001";
	}
}
