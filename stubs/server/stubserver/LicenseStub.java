package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Stand-in for the server's "license" service (purchases and their cancellation): every request
 * is refused with error code "NOTAUTH", so no purchase can be made through it.
 */
public class LicenseStub implements RequestHandler {

	/**
	 * Registers a new stub for "license".
	 */
	public static LicenseStub register(StubServer server) {

		LicenseStub stub = new LicenseStub();
		server.register("license", stub);
		return stub;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {

		MutableTPSElement reply = new MutableTPSElement("license-reply");
		tpsstr.set(reply, "error-code", "NOTAUTH");
		return reply;
	}
}
