package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;

/**
 * Stand-in for the server's "pronun" service, which speaks road names. It cannot speak, so for
 * each pronun-item of the query it returns a "file" with a short WAV sound made from the name:
 * one 80 ms tone per letter, its pitch taken from the letter.
 */
public class PronunStub implements RequestHandler {

	private static final int RATE = 8000;

	private static final int TONE_SAMPLES = RATE * 80 / 1000;

	/**
	 * Registers a new stub for "pronun".
	 */
	public static PronunStub register(StubServer server) {
		PronunStub stub = new PronunStub();
		server.register("pronun", stub);
		return stub;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		MutableTPSElement reply = new MutableTPSElement("pronun-reply");
		for (Enumeration e = query.enumChildren("pronun-item"); e.hasMoreElements();) {
			String name = tpsstr.get((TPSElement) e.nextElement(), "name");
			MutableTPSElement file = new MutableTPSElement("file", reply);
			tpsstr.set(file, "name", name);
			file.setAttr("data", sound(name));
		}
		return reply;
	}

	/**
	 * @return an 8 kHz, 8-bit mono WAV with one tone per character of the name
	 */
	static byte[] sound(String name) {
		int samples = Math.max(1, name.length()) * TONE_SAMPLES;
		byte[] wav = new byte[44 + samples];
		put(wav, 0, "RIFF");
		putLE(wav, 4, 36 + samples, 4);
		put(wav, 8, "WAVEfmt ");
		putLE(wav, 16, 16, 4);
		putLE(wav, 20, 1, 2);
		putLE(wav, 22, 1, 2);
		putLE(wav, 24, RATE, 4);
		putLE(wav, 28, RATE, 4);
		putLE(wav, 32, 1, 2);
		putLE(wav, 34, 8, 2);
		put(wav, 36, "data");
		putLE(wav, 40, samples, 4);
		for (int i = 0; i < samples; i++) {
			int c = name.length() == 0 ? 0 : name.charAt(i / TONE_SAMPLES);
			double freq = 300 + (c % 32) * 25;
			wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / RATE));
		}
		return wav;
	}

	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++)
			b[at + i] = (byte) s.charAt(i);
	}

	private static void putLE(byte[] b, int at, int v, int n) {
		for (int i = 0; i < n; i++)
			b[at + i] = (byte) (v >> (8 * i));
	}
}
