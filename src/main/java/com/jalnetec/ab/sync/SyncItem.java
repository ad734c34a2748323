package com.jalnetec.ab.sync;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.nb.data.Place;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * One item of a synchronised list, by its server id. Sent alone it asks the server to delete the
 * item; received, it carries the place message it stands for (null for a deletion). An item the
 * client adds has no server id yet: it is sent with the client's own id and its place, and the
 * server answers it with its new server id and that client id.
 */
public class SyncItem {

	private String       id;

	private PlaceMessage placeMessage;

	private String       clientId;

	private Place        place;

	public SyncItem(String id) {
		this.id = id;
	}

	/**
	 * An item to add to the server's list.
	 *
	 * @param clientId the client's id of the item, given back in the reply
	 * @param place the item's place
	 */
	public SyncItem(String clientId, Place place) {
		this.clientId = clientId;
		this.place = place;
	}

	/**
	 * Reads an "item" element of a sync reply.
	 */
	SyncItem(TPSElement e) {
		id = tpsstr.get(e, "id");
		clientId = e.hasAttr("client-id") ? tpsstr.get(e, "client-id") : null;
		TPSElement m = tpschild.getone(e, "place-message");
		if (m != null) {
			placeMessage = new PlaceMessage(m);
		}
	}

	public String getId() {
		return id;
	}

	public PlaceMessage getPlaceMessageInfo() {
		return placeMessage;
	}

	/**
	 * The client's id of an item this client added, or null for any other item.
	 */
	public String getClientId() {
		return clientId;
	}

	Place getPlace() {
		return place;
	}
}
