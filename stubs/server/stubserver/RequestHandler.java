// Stand-in for the server side of one request type (part of the server stand-in).
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

/**
 * Stand-in for the server side of one request type: turns a query into its reply.
 * Registered with StubServer.register under the request's target name.
 */
public interface RequestHandler {

	/**
	 * @param query the query element the client built (named like the target), as unpacked
	 * @param session the client connection the query came on
	 * @return the reply element; its children are what the client's request reads
	 * @throws ServerError to answer with a server error instead of a reply
	 */
	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError;
}
