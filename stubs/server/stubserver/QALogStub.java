package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Vector;

/**
 * Stand-in for the server's QA log collector ("qalog-upload"): keeps each uploaded log (the
 * query's "data" bytes) and answers the id it is kept under in "qalog-id". The app uploads its QA
 * log only in a debug build (AppBuildConfig.DEBUGMODE), which this one is not.
 */
public class QALogStub implements RequestHandler {

	/** The logs received, in order; a log's id is its phone number and its place here. */
	private Vector logs = new Vector();

	/**
	 * Registers a new stub for "qalog-upload".
	 */
	public static QALogStub register(StubServer server) {
		QALogStub stub = new QALogStub();
		server.register("qalog-upload", stub);
		return stub;
	}

	public synchronized MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		byte[] data = query.getAttr("data");
		if (data == null)
			throw new ServerError(StubServer.HANDLER_FAILED, "no data");
		logs.addElement(data);
		MutableTPSElement reply = new MutableTPSElement("qalog-upload-reply");
		tpsstr.set(reply, "qalog-id", session.getMdn() + "-" + logs.size());
		return reply;
	}
}
