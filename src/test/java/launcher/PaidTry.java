package launcher;

import org.junit.After;
import org.junit.Before;

import stubserver.AuthStub;

/**
 * A try of the jobs behind the subscription gate: the launcher's run with the billing stand-in set
 * paid by this test-side code. Run it with mvn -q test -Dtest=PaidTry -Dsteps="...".
 */
public class PaidTry extends AppLauncher {

	@Before
	public void paid() {
		AuthStub.setPaid(true);
	}

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}
}
