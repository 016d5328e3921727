/*
 * Guice bindings of the path server package: AsynPathRequest, injected into PathRequestActivity.
 */
package com.elnoren.pathserver;

import roboguice.config.AbstractAndroidModule;

public class PathServerModule extends AbstractAndroidModule {

	@Override
	protected void configure() {
		// A new path client for each injection; its owner sets user, id and HTTP client.
		bind(AsynPathRequest.class);
	}
}
