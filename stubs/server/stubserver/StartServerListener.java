/*
 * Part of the stand-in server: starts it when the test run starts, before Robolectric creates
 * the Application, whose start-up already calls the portal.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}
