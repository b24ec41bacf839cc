/*
 * Starts the stand-in for the maker's servers (see Backend) once per test JVM, before the first test; surefire
 * registers it as a JUnit listener, so it loads outside Robolectric's sandbox.
 */
package stub.backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		Backend.start();
	}
}
