/*
 * Configures RoboGuice to supply HttpAsyncClientProvider instances for injection.
 */
package com.elnoren.http;

import roboguice.config.AbstractAndroidModule;

public class HttpModule extends AbstractAndroidModule {

	@Override
	protected void configure() {
		// Each injection gets its own provider, bridged and destroyed by its owner.
		bind(HttpAsyncClientProvider.class);
	}
}
