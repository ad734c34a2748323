package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the server's fileset service: answers "fileset-status" (the version held of each
 * fileset asked for) and "fileset" (each fileset asked for with its files). The filesets are kept
 * as directories under a data directory (by default stubs/server/data/filesets): the fileset name
 * is the directory's path below it, its files are the plain files in it, and its version is the
 * content of its ".version" file ("1" without one). A file "x.xml" is sent as the file "x" holding
 * the XML tree packed as a TPS tree (the form the app's configuration readers take); there an
 * attribute value "uint:12" or "float:1.5" becomes a 4-byte number, any other value a string. A
 * fileset the server does not hold is left out of the reply.
 */
public class FilesetStub implements RequestHandler {

	private File root;

	public FilesetStub(File root) {
		this.root = root;
	}

	/**
	 * Registers a new stub, reading stubs/server/data/filesets, for its two request names.
	 */
	public static FilesetStub register(StubServer server) {

		FilesetStub stub = new FilesetStub(new File("stubs/server/data/filesets"));
		server.register("fileset", stub);
		server.register("fileset-status", stub);
		return stub;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {

		boolean status = query.getName().equals("fileset-status");
		MutableTPSElement reply = new MutableTPSElement(query.getName() + "-reply");
		Enumeration en = query.enumChildren("fileset");
		while (en.hasMoreElements()) {
			String name = tpsstr.get((TPSElement) en.nextElement(), "name");
			File dir = new File(root, name);
			if (name.indexOf("..") >= 0 || !dir.isDirectory()) {
				continue;
			}
			MutableTPSElement fileset = new MutableTPSElement("fileset", reply);
			tpsstr.set(fileset, "name", name);
			try {
				File versionFile = new File(dir, ".version");
				tpsstr.set(fileset, "version", versionFile.isFile() ? new String(read(versionFile),
					"UTF-8").trim() : "1");
				if (!status) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile() && !files[i].getName().startsWith(".")) {
							MutableTPSElement f = new MutableTPSElement("file", fileset);
							String fileName = files[i].getName();
							if (fileName.endsWith(".xml")) {
								tpsstr.set(f, "name", fileName.substring(0, fileName.length() - 4));
								f.setAttr("data", pack(toTPS(parse(files[i]))));
							}
							else {
								tpsstr.set(f, "name", fileName);
								f.setAttr("data", read(files[i]));
							}
						}
					}
				}
			}
			catch (IOException e) {
				throw new ServerError(StubServer.HANDLER_FAILED, "cannot read fileset " + name);
			}
		}
		return reply;
	}

	private static Element parse(File f) throws IOException {

		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
				.getDocumentElement();
		}
		catch (ParserConfigurationException e) {
			throw new IOException(e.toString());
		}
		catch (SAXException e) {
			throw new IOException(f + ": " + e.getMessage());
		}
	}

	private static MutableTPSElement toTPS(Element e) {

		MutableTPSElement t = new MutableTPSElement(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			String value = a.getNodeValue();
			if (value.startsWith("uint:")) {
				tpsuint.set(t, a.getNodeName(), Long.parseLong(value.substring(5)));
			}
			else if (value.startsWith("float:")) {
				tpsfloat.set(t, a.getNodeName(), Float.parseFloat(value.substring(6)));
			}
			else {
				tpsstr.set(t, a.getNodeName(), value);
			}
		}
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				t.attach(toTPS((Element) children.item(i)));
			}
		}
		return t;
	}

	private static byte[] pack(MutableTPSElement e) {

		Packer packer = new Packer(null);
		packer.start(e);
		byte[] buf = new byte[packer.valuelen()];
		packer.valueinto(buf, 0);
		packer.close();
		return buf;
	}

	private static byte[] read(File f) throws IOException {

		InputStream in = new FileInputStream(f);
		try {
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					throw new IOException("short file " + f);
				}
				off += n;
			}
			return data;
		}
		finally {
			in.close();
		}
	}
}
