/*
 * Answers a map query by turning each place's east-west and north-south great-circle offsets from
 * the asked point into pixels (scale meters per pixel) and keeping those that fall inside the
 * image. The kept places are drawn as dots on a plain image. Depending on which children the query
 * has, the reply also carries the nearest place as the center address, the in-view places with
 * their distances, and a traffic marker. Rotate is only echoed back, and the image is drawn
 * unrotated.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

import stubserver.PlaceData.StubPlace;

/**
 * Stand-in for the server's raster map service ("map"): draws a plain image of the asked size and
 * format with a dot per place of the stub data set in view, and answers the center's address,
 * the places in view and whether traffic is shown, as the query asks.
 */
public class MapStub implements RequestHandler {

	/** Meters per pixel at scale 1. */
	private static final double METERS_PER_PIXEL = 1.0;

	public static void register(StubServer server) {
		server.register("map", new MapStub());
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		TPSElement image = tpschild.getone(query, "image");
		TPSElement source = tpschild.getone(query, "map-source");
		TPSElement point = source == null ? null : tpschild.getone(source, "point");
		if (image == null || point == null)
			throw new ServerError(3, "no image or map source");
		int width = (int) tpsuint.get(image, "width");
		int height = (int) tpsuint.get(image, "height");
		String format = tpsstr.getsafe(image, "format");
		double lat = tpsdouble.get(point, "lat");
		double lon = tpsdouble.get(point, "lon");
		float scale = source.hasAttr("scale") ? tpsfloat.get(source, "scale") : 1;
		float rotate = source.hasAttr("rotate") ? tpsfloat.get(source, "rotate") : 0;
		if (width <= 0 || height <= 0 || width > 2048 || height > 2048 || scale <= 0)
			throw new ServerError(3, "bad image size or scale");

		// the places in view, nearest first
		double metersPerPixel = METERS_PER_PIXEL * scale;
		Vector inView = new Vector();
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			StubPlace p = PlaceData.PLACES[i];
			double dx = PlaceData.distance(lat, lon, lat, p.lon) * (p.lon < lon ? -1 : 1) / metersPerPixel;
			double dy = PlaceData.distance(lat, lon, p.lat, lon) * (p.lat < lat ? -1 : 1) / metersPerPixel;
			if (Math.abs(dx) <= width / 2 && Math.abs(dy) <= height / 2)
				inView.addElement(new Object[] { p, new double[] { width / 2 + dx, height / 2 - dy } });
		}

		MutableTPSElement reply = new MutableTPSElement("map-reply");
		reply.setAttr("image", draw(width, height, format, inView));
		tpsfloat.set(reply, "scale", scale);
		tpsfloat.set(reply, "rotate", rotate);
		StubPlace nearest = null;
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			StubPlace p = PlaceData.PLACES[i];
			if (nearest == null || PlaceData.distance(lat, lon, p.lat, p.lon)
					< PlaceData.distance(lat, lon, nearest.lat, nearest.lon))
				nearest = p;
		}
		if (tpschild.exists(query, "identify-center")) {
			MutableTPSElement match = new MutableTPSElement("locmatch", reply);
			tpsstr.set(PlaceData.location(nearest, match), "name", "");
		}
		if (tpschild.exists(query, "want-pois")) {
			for (int i = 0; i < inView.size(); i++) {
				StubPlace p = (StubPlace) ((Object[]) inView.elementAt(i))[0];
				MutableTPSElement m = new MutableTPSElement("proxmatch", reply);
				tpsfloat.set(m, "distance", (float) PlaceData.distance(lat, lon, p.lat, p.lon));
				PlaceData.place(p, m);
			}
		}
		if (tpschild.exists(query, "want-traffic")) {
			new MutableTPSElement("map-has-traffic", reply);
		}
		return reply;
	}

	private static byte[] draw(int width, int height, String format, Vector inView) throws ServerError {
		String f = "gif".equals(format) || "bmp".equals(format) ? format : "png";
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 230, 220));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(200, 40, 40));
		for (int i = 0; i < inView.size(); i++) {
			double[] xy = (double[]) ((Object[]) inView.elementAt(i))[1];
			g.fillOval((int) xy[0] - 3, (int) xy[1] - 3, 6, 6);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, f, out);
		} catch (IOException e) {
			throw new ServerError(2, "cannot draw the map");
		}
		return out.toByteArray();
	}
}
