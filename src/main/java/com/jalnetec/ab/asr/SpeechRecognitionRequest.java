package com.jalnetec.ab.asr;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Asks the server ("asr-reco") to recognise the speech of one field: the recorded audio, or the
 * text typed instead (data type "text"). The reply lists what was recognised, best first; an
 * empty list means nothing was recognised.
 */
public class SpeechRecognitionRequest extends NBRequest {

	/**
	 * Told how a recognition request ended.
	 */
	public interface Listener {

		public void onRecognized(String[] texts);

		public void onError(NBException error);

		public void onTimedOut();
	}

	private SpeechRecognitionData speech;

	private Listener listener;

	public SpeechRecognitionRequest(SpeechRecognitionData speech, Listener listener) {
		this.speech = speech;
		this.listener = listener;
	}

	protected String getType() {
		return "asr-reco";
	}

	public void loadTPSQuery(MutableTPSElement root) {
		tpsstr.set(root, "field", speech.getField());
		tpsstr.set(root, "data-type", speech.getDataType());
		if ("text".equals(speech.getDataType())) {
			tpsstr.set(root, "text", speech.getText());
		} else {
			root.setAttr("data", speech.getData());
		}
	}

	public void requestComplete(Request request, TPSElement reply) {
		Vector texts = new Vector();
		Enumeration en = reply.enumChildren("recognized");
		while (en.hasMoreElements()) {
			texts.addElement(tpsstr.get((TPSElement) en.nextElement(), "text"));
		}
		String[] result = new String[texts.size()];
		texts.copyInto(result);
		listener.onRecognized(result);
	}

	public void requestError(Request request, NBException error) {
		listener.onError(error);
	}

	public void requestTimedOut(Request request) {
		listener.onTimedOut();
	}
}
