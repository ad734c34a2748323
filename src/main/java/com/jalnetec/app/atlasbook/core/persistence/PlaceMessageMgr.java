/*
 * Stores place messages in one table, where the box column separates received rows (0) from sent
 * rows (1). Inserts build a PlaceMessageDAOItem and go through BaseDAO.insert, which calls
 * populateValues to flatten the place into text columns and four blobs written by PlaceUtility.
 * Reads go the other way through mapResultsToBean. Counts and lists filter by box, and deleting
 * received rows first hands their sync item ids to PreferenceEngine. The constructor creates the
 * table if it is missing, so the other methods can assume it exists.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalnetec.ab.share.ContentMessage;
import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.nb.data.Place;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Data access for the PlaceMsg table: received place messages (box 0, from the inbox sync) and
 * sent ones (box 1). Deleting received messages records their sync item ids so the next inbox
 * sync deletes them on the server too.
 */
public class PlaceMessageMgr extends BaseDAO<PlaceMessageDAOItem> {

	private static final String KEY = "id";
	private static final String TABLE_NAME = "PlaceMsg";
	/**
	 * Column order matters. mapResultsToBean reads the cursor by position (0 is id, 5 text, 7 to
	 * 10 the place blobs, 14 syncItemId), and populateValues writes by index into this array, so
	 * both must change with it.
	 */
	private static final String[] TABLE_COLUMNS = new String[] { "id", "box", "senderNumber",
			"senderName", "recipient", "text", "placeName", "location", "phoneNumber", "categories",
			"detail", "sendTime", "bannerId", "isRead", "syncItemId" };
	/**
	 * Runs on every construction. IF NOT EXISTS makes repeat runs harmless, but it never alters a
	 * table that already exists.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS PlaceMsg ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, box INTEGER, senderNumber VARCHAR, "
			+ "senderName VARCHAR, recipient VARCHAR, text VARCHAR, placeName VARCHAR, location BLOB, "
			+ "phoneNumber BLOB, categories BLOB, detail BLOB, sendTime LONG, bannerId VARCHAR, "
			+ "isRead INTEGER, syncItemId VARCHAR);";

	/**
	 * Values of the box column. Every count, list and box delete filters on one of them.
	 */
	private static final int INBOX = 0;
	private static final int SENT = 1;

	/** Banner of messages sent from the phone. */
	private static final String MOBILE_BANNER = "0";

	private Context context;

	public PlaceMessageMgr(Context context) {
		super(context, KEY);
		this.context = context;
		// Runs after super has opened the shared database, so db is already set here.
		db.execSQL(CREATE_SQL);
	}

	/**
	 * Keeps a message sent to one recipient.
	 */
	public long insertSendPlaceMsg(ShareMessageSender sender, ShareInformation info)
			throws NimAppException {
		ContentMessage sent = info.getMessage();
		// A missing content message still stores a row, with empty text and no place.
		PlaceMessage message = new PlaceMessage(sent == null ? "" : sent.getText());
		if (sent != null) {
			message.setPlace(sent.getPlace());
		}
		// The id 0 is never written, because populateValues skips column 0 and the table assigns
		// the autoincrement key. Sent rows start as read and with no sync item id.
		return insert(new PlaceMessageDAOItem(0, SENT, message, sender, info.getRecipient(),
				System.currentTimeMillis(), MOBILE_BANNER, true, null));
	}

	/**
	 * Keeps a message received through the inbox sync, unread.
	 */
	public long insertReceivePlaceMsg(SyncItem item) throws NimAppException {
		PlaceMessage message = item.getPlaceMessageInfo();
		// The recipient of a received message is the phone itself, built from the last MDN saved
		// in PreferenceEngine.
		ShareMessageRecipient me = new ShareMessageRecipient(PreferenceEngine.getInstance(context)
				.getLastMDN());
		// The item's id is kept as the sync item id so a later delete can record it. The send time
		// is the message's own time, not the local clock.
		return insert(new PlaceMessageDAOItem(0, INBOX, message, message.getSender(), me, message
				.getTime(), MOBILE_BANNER, false, item.getId()));
	}

	public void updateSyncItemId(long id, String syncItemId) {
		ContentValues v = new ContentValues();
		v.put("syncItemId", syncItemId);
		// Writes directly to the row without populateValues, so only syncItemId changes.
		db.update(TABLE_NAME, v, "id = ?", new String[] { String.valueOf(id) });
	}

	public void setPlaceMessageRead(PlaceMessageDAOItem item) {
		ContentValues v = new ContentValues();
		v.put("isRead", Integer.valueOf(1));
		// Addresses the row by id, so the item must come from a fetch. An item built for insert
		// still has id 0, which matches no autoincrement row.
		db.update(TABLE_NAME, v, "id = ?", new String[] { String.valueOf(item.getId()) });
	}

	private int count(String selection, String[] args) {
		Cursor cursor = db.query(TABLE_NAME, new String[] { "count(*)" }, selection, args, null,
				null, null);
		try {
			// A query with no first row gives 0. The finally block closes the cursor even if
			// reading throws.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public int getTotalReceivePlaceMsg() {
		return count("box = ?", new String[] { String.valueOf(INBOX) });
	}

	public int getUnReadPlaceMsg() {
		// populateValues stores isRead as 1 or 0, so 0 selects unread rows, and the box filter
		// excludes sent rows.
		return count("box = ? and isRead = 0", new String[] { String.valueOf(INBOX) });
	}

	public int getSentMessageCount() {
		return count("box = ?", new String[] { String.valueOf(SENT) });
	}

	/**
	 * @return received messages, newest first
	 */
	public ArrayList<PlaceMessageDAOItem> getInboxMessages() {
		// The ordering stays within one box, so the GPS-time and Java-time send times of the two
		// boxes never mix.
		return fetchAllWithCriteria("box = ?", new String[] { String.valueOf(INBOX) }, null, null,
				"sendTime DESC");
	}

	/**
	 * @return sent messages, newest first
	 */
	public ArrayList<PlaceMessageDAOItem> getSentMessages() {
		return fetchAllWithCriteria("box = ?", new String[] { String.valueOf(SENT) }, null, null,
				"sendTime DESC");
	}

	public void deleteInboxPlaceMsg(PlaceMessageDAOItem item) {
		// A row without a sync item id is deleted locally only.
		if (item.getSyncItemId() != null) {
			PreferenceEngine.getInstance(context).saveDeletePlaceMessageIds(
					new String[] { item.getSyncItemId() });
		}
		delete(item.getId());
	}

	public void deleteSentPlaceMsg(PlaceMessageDAOItem item) {
		delete(item.getId());
	}

	/**
	 * @return the number of received messages deleted
	 */
	public int deleteInbox() {
		ArrayList<PlaceMessageDAOItem> inbox = getInboxMessages();
		ArrayList<String> ids = new ArrayList<String>();
		// Collects every id first and saves them in one call before the rows are deleted.
		for (int i = 0; i < inbox.size(); i++) {
			if (inbox.get(i).getSyncItemId() != null) {
				ids.add(inbox.get(i).getSyncItemId());
			}
		}
		if (ids.size() > 0) {
			PreferenceEngine.getInstance(context).saveDeletePlaceMessageIds(
					ids.toArray(new String[ids.size()]));
		}
		// The count comes from SQLite, so it also includes any row that getInboxMessages left out
		// because it could not be read.
		return db.delete(TABLE_NAME, "box = ?", new String[] { String.valueOf(INBOX) });
	}

	/**
	 * @return the number of sent messages deleted
	 */
	public int deleteSentbox() {
		return db.delete(TABLE_NAME, "box = ?", new String[] { String.valueOf(SENT) });
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[] getColumnNames() {
		return TABLE_COLUMNS;
	}

	@Override
	protected PlaceMessageDAOItem mapResultsToBean(Cursor cursor) throws NimAppException {
		PlaceMessage message = new PlaceMessage(cursor.getString(5));
		// A row with a null location blob has no place. This happens when a message was inserted
		// without one, because populateValues then leaves all place columns empty.
		if (!cursor.isNull(7)) {
			Place place = new Place();
			try {
				// The blobs are read back in the layouts PlaceUtility wrote. A damaged blob raises
				// an IOException, which becomes a NimAppException, and fetchAllWithCriteria then
				// skips the row.
				place.setLocation(PlaceUtility.readLocation(new DataInputStream(
						new ByteArrayInputStream(cursor.getBlob(7)))));
				PlaceUtility.readPhoneNumber(new DataInputStream(new ByteArrayInputStream(cursor
						.getBlob(8))), place);
				PlaceUtility.readCategories(new DataInputStream(new ByteArrayInputStream(cursor
						.getBlob(9))), place);
				PlaceUtility.readPlaceDetail(new DataInputStream(new ByteArrayInputStream(cursor
						.getBlob(10))), place);
			} catch (IOException e) {
				throw new NimAppException(4, this, e);
			}
			place.setName(cursor.getString(6));
			message.setPlace(place);
		}
		// Sender and recipient are rebuilt from text columns, so a null sender or recipient,
		// stored as "", comes back as a non-null object built from empty strings.
		return new PlaceMessageDAOItem(cursor.getLong(0), cursor.getInt(1), message,
				new ShareMessageSender(cursor.getString(2), cursor.getString(3)),
				new ShareMessageRecipient(cursor.getString(4)), cursor.getLong(11), cursor
						.getString(12), cursor.getInt(13) != 0, cursor.getString(14));
	}

	@Override
	protected ContentValues populateValues(PlaceMessageDAOItem bean) throws NimAppException {
		ContentValues v = new ContentValues();
		v.put(TABLE_COLUMNS[1], Integer.valueOf(bean.getBox()));
		ShareMessageSender sender = bean.getSender();
		// A null sender or recipient is stored as empty strings rather than null.
		v.put(TABLE_COLUMNS[2], sender == null ? "" : sender.getPhoneNumber());
		v.put(TABLE_COLUMNS[3], sender == null ? "" : sender.getName());
		v.put(TABLE_COLUMNS[4], bean.getRecipient() == null ? "" : bean.getRecipient().getRecipient());
		v.put(TABLE_COLUMNS[5], bean.getMessage().getText());
		Place place = bean.getMessage().getPlace();
		// Without a place, the name and the four blob columns are not put. On insert they stay
		// null, which mapResultsToBean checks through column 7.
		if (place != null) {
			v.put(TABLE_COLUMNS[6], place.getName());
			try {
				ByteArrayOutputStream location = new ByteArrayOutputStream();
				PlaceUtility.writeLocation(new DataOutputStream(location), place.getLocation());
				v.put(TABLE_COLUMNS[7], location.toByteArray());
				ByteArrayOutputStream phones = new ByteArrayOutputStream();
				PlaceUtility.writePhoneNum(new DataOutputStream(phones), place);
				v.put(TABLE_COLUMNS[8], phones.toByteArray());
				ByteArrayOutputStream categories = new ByteArrayOutputStream();
				PlaceUtility.writeCategory(new DataOutputStream(categories), place);
				v.put(TABLE_COLUMNS[9], categories.toByteArray());
				ByteArrayOutputStream detail = new ByteArrayOutputStream();
				PlaceUtility.writePlaceDetail(new DataOutputStream(detail), place);
				v.put(TABLE_COLUMNS[10], detail.toByteArray());
			} catch (IOException e) {
				throw new NimAppException(5, e);
			}
		}
		// Column 0 is never put, so inserts get a new autoincrement id and updates never change
		// the key.
		v.put(TABLE_COLUMNS[11], Long.valueOf(bean.getSendTime()));
		v.put(TABLE_COLUMNS[12], bean.getBannerID());
		v.put(TABLE_COLUMNS[13], Integer.valueOf(bean.isRead() ? 1 : 0));
		v.put(TABLE_COLUMNS[14], bean.getSyncItemId());
		return v;
	}
}
