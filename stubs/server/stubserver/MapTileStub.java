/*
 * Starts a local HTTP server on a free port as soon as it is constructed, so each tile-source
 * reply (one per type) carries that port in its URL template. Each /tile request takes sz, which
 * falls back to 256 when missing or not a number and is clamped to 1..512, and takes type,
 * defaulting to map. It paints a PNG and then counts the tile under the instance lock that
 * getServedCount also reads. Calling stop ends serving.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Stand-in for the server's map tile sources ("maptile-source") and for the tile server they
 * point at: an HTTP server on 127.0.0.1 that answers /tile?type=..&x=..&y=..&z=..&sz=.. with a
 * solid PNG of the asked size, one color per tile type (route and traffic tiles transparent
 * except for a band). It counts the tiles it served.
 */
public class MapTileStub implements RequestHandler, HttpHandler {

	private static final String[] TYPES = { "map", "satellite", "hybrid", "route", "traffic" };

	private HttpServer http;

	private int served;

	private MapTileStub() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/tile", this);
		http.start();
	}

	/**
	 * Starts the tile server and registers "maptile-source" with the stub server.
	 */
	public static MapTileStub register(StubServer server) throws IOException {
		MapTileStub stub = new MapTileStub();
		server.register("maptile-source", stub);
		return stub;
	}

	/** @return the tile server's base URL */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized int getServedCount() {
		return served;
	}

	public void stop() {
		http.stop(0);
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		MutableTPSElement reply = new MutableTPSElement("maptile-source-reply");
		for (int i = 0; i < TYPES.length; i++) {
			MutableTPSElement source = new MutableTPSElement("maptile-source", reply);
			tpsstr.set(source, "gen", "1");
			tpsstr.set(source, "projection", "mercator");
			MutableTPSElement url = new MutableTPSElement("url", source);
			tpsstr.set(url, "value", getBaseUrl());
			MutableTPSElement args = new MutableTPSElement("url-args-template", source);
			tpsstr.set(args, "type", TYPES[i]);
			tpsstr.set(args, "template", "/tile?type=" + TYPES[i]
					+ "&x=$x&y=$y&z=$z&sz=$sz&fmt=$fmt&res=$res&gen=$gen&rid=$rid");
			tpsuint.set(args, "min-zoom", 0);
			tpsuint.set(args, "max-zoom", 19);
			tpsuint.set(args, "tile-size", 256);
		}
		return reply;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Hashtable q = new Hashtable();
		String raw = exchange.getRequestURI().getRawQuery();
		String[] parts = raw == null ? new String[0] : raw.split("&");
		for (int i = 0; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				q.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
		}
		int size = 256;
		try {
			size = Integer.parseInt((String) q.get("sz"));
		} catch (RuntimeException e) {
			// keep the default size
		}
		size = Math.max(1, Math.min(512, size));
		String type = q.containsKey("type") ? (String) q.get("type") : "map";
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Color color = "satellite".equals(type) ? new Color(40, 70, 40)
				: "hybrid".equals(type) ? new Color(70, 90, 60)
				: "route".equals(type) ? new Color(30, 90, 220)
				: "traffic".equals(type) ? new Color(230, 60, 40) : new Color(235, 230, 220);
		boolean band = "route".equals(type) || "traffic".equals(type);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (!band || Math.abs(y - size / 2) < size / 16)
					img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		byte[] body = png.toByteArray();
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		synchronized (this) {
			served++;
		}
	}
}
