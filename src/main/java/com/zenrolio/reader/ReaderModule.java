/*
 * configure adds no bindings, so installing this module leaves the injector's bindings as they
 * are.
 */
package com.zenrolio.reader;

import roboguice.config.AbstractAndroidModule;

/**
 * The reader's Guice module. Everything the reader injects is bound elsewhere: the book and
 * recent-book DAOs and "homeFolder" by SuperlibModule, "uniqueId" by the application,
 * HttpAsyncClientProvider by HttpModule; a second binding would fail the injector, so this module
 * binds nothing of its own.
 */
public class ReaderModule extends AbstractAndroidModule {

	@Override
	protected void configure() {
	}
}
