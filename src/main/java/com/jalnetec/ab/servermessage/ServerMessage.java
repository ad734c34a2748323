package com.jalnetec.ab.servermessage;

import com.jalnetec.ab.auth.PurchaseOption;
import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

/**
 * A message the server shows to the user, read from a "message" element: its type (1 EULA, 2
 * message of the day, 3 update, 6 traffic probes consent, 7 client store), title, text blocks,
 * button texts, link and time stamp; a client-store or subscription message also carries its
 * purchase option. A message that needs confirmation is answered with confirm.
 */
public class ServerMessage {

	private String             id;

	private int                type;

	private long               ts;

	private String             title;

	private String             acceptText;

	private String             declineText;

	private String             centerText;

	private String             url;

	private boolean            exitOnDecline;

	private boolean            confirmationRequired;

	private FormattedTextBlock textBlock = new FormattedTextBlock();

	private PurchaseOption     purchaseOption;

	/**
	 * Reads a message element of a reply (used by the SDK handlers).
	 */
	public ServerMessage(TPSElement e) {
		id = tpsstr.getsafe(e, "id");
		type = (int) tpsuint.get(e, "type");
		ts = e.hasAttr("ts") ? tpsuint.get(e, "ts") : 0;
		title = tpsstr.getsafe(e, "title");
		acceptText = tpsstr.getsafe(e, "accept-text");
		declineText = tpsstr.getsafe(e, "decline-text");
		centerText = tpsstr.getsafe(e, "center-text");
		url = e.hasAttr("url") ? tpsstr.get(e, "url") : null;
		exitOnDecline = e.hasAttr("exit-on-decline") && tpsuint.get(e, "exit-on-decline") != 0;
		confirmationRequired = e.hasAttr("confirm-required")
			&& tpsuint.get(e, "confirm-required") != 0;

		// each "text" child is one block of the message body, in order
		Enumeration texts = e.enumChildren("text");
		while (texts.hasMoreElements()) {
			TPSElement t = (TPSElement) texts.nextElement();
			textBlock.addFormattedText(new FormattedText(tpsstr.getsafe(t, "value"), 0,
				FormattedText.NORMAL_SIZE, FormattedText.NORMAL_STYLE, true));
		}

		TPSElement option = tpschild.getone(e, "purchase-option");
		if (option != null) {
			purchaseOption = new PurchaseOption(option);
		}
	}

	/**
	 * Tells the server whether the user accepted the message. This sends a "message-confirm"
	 * request and waits for its reply, so it must not run on the UI thread.
	 * 
	 * @param action "accept" or "decline"
	 * @return true when the server took the answer; false on an error, time-out or refusal
	 */
	public boolean confirm(String action) {

		ServerMessageConfirmRequest request = new ServerMessageConfirmRequest(id, action);
		return request.send();
	}

	public String getID() {
		return id;
	}

	public int getType() {
		return type;
	}

	public long getTs() {
		return ts;
	}

	public String getTitle() {
		return title;
	}

	public String getAcceptText() {
		return acceptText;
	}

	public String getDeclineText() {
		return declineText;
	}

	public String getCenterText() {
		return centerText;
	}

	/**
	 * The link of an update message, or null.
	 */
	public String getUrl() {
		return url;
	}

	public boolean isExitOnDecine() {
		return exitOnDecline;
	}

	public boolean isConfirmationRequired() {
		return confirmationRequired;
	}

	public FormattedTextBlock getFormattedTextBlock() {
		return textBlock;
	}

	/**
	 * The bundles offered (client-store message) or subscribed (subscription message), or null.
	 */
	public PurchaseOption getPurchaseOption() {
		return purchaseOption;
	}
}
