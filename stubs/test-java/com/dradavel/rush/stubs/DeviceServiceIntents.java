package com.dradavel.rush.stubs;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part, not the app's: a device refuses an implicit service intent only from apps that
 * target Lollipop or later, while Robolectric refuses it always. This shadow, named in
 * robolectric.properties, does as a device does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
