package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Stand-in for the server's speech recognition ("asr-reco"). It has no recogniser for audio, so
 * recorded speech is recognised as nothing (an empty list); a field typed instead (data type
 * "text") is recognised as its words.
 */
public class AsrStub implements RequestHandler {

	/**
	 * Registers a new stub for "asr-reco".
	 */
	public static AsrStub register(StubServer server) {
		AsrStub stub = new AsrStub();
		server.register("asr-reco", stub);
		return stub;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		MutableTPSElement reply = new MutableTPSElement("asr-reco-reply");
		if ("text".equals(tpsstr.get(query, "data-type"))) {
			String words = tpsstr.get(query, "text").trim().replaceAll("\\s+", " ");
			if (words.length() > 0) {
				tpsstr.set(new MutableTPSElement("recognized", reply), "text", words);
			}
		}
		return reply;
	}
}
