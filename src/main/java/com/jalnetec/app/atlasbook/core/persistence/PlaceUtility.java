/*
 * Serializes a place's location, phone numbers, categories and details into separate byte arrays
 * with DataOutputStream, and reads them back with DataInputStream. Each read method must consume
 * fields in exactly the order and types its write method produced. A change on one side needs the
 * same change on the other, and it makes blobs already stored unreadable. Lists are written as an
 * int count followed by that many entries.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the parts of a place (location, categories, phone numbers, details) to the blobs the
 * tables keep, and reads them back.
 */
class PlaceUtility {

	private PlaceUtility() {
	}

	private static void writeString(DataOutputStream dos, String s) throws IOException {
		// writeUTF cannot take null, so null becomes "", and on reading an empty string cannot be
		// told apart from a null. A string longer than 65535 encoded bytes makes writeUTF throw
		// UTFDataFormatException, which is an IOException.
		dos.writeUTF(s == null ? "" : s);
	}

	static void writeLocation(DataOutputStream dos, Location l) throws IOException {
		// A null location is written as a default Location, so it reads back as a non-null object.
		if (l == null) {
			l = new Location();
		}
		dos.writeInt(l.getType());
		writeString(dos, l.getAreaName());
		writeString(dos, l.getAddress());
		writeString(dos, l.getStreet());
		writeString(dos, l.getCrossStreet());
		writeString(dos, l.getCity());
		writeString(dos, l.getCounty());
		writeString(dos, l.getState());
		writeString(dos, l.getPostalCode());
		writeString(dos, l.getCountry());
		writeString(dos, l.getAirport());
		writeString(dos, l.getFreeform());
		dos.writeDouble(l.getLatitude());
		dos.writeDouble(l.getLongitude());
		dos.flush();
	}

	static Location readLocation(DataInputStream dis) throws IOException {
		int type = dis.readInt();
		// Reads eleven strings in write order: areaName through airport, then freeform at index
		// 10.
		String[] fields = new String[11];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = dis.readUTF();
		}
		Location l = new Location();
		// setFreeform clears the other fields, so it goes first
		if (fields[10].length() > 0) {
			l.setFreeform(fields[10]);
		}
		l.setAreaName(fields[0]);
		l.setAddress(fields[1]);
		l.setStreet(fields[2]);
		l.setCrossStreet(fields[3]);
		l.setCity(fields[4]);
		l.setCounty(fields[5]);
		l.setState(fields[6]);
		// The value is written from getPostalCode and read back through setPostal.
		l.setPostal(fields[7]);
		l.setCountry(fields[8]);
		l.setAirport(fields[9]);
		l.setLatitude(dis.readDouble());
		l.setLongitude(dis.readDouble());
		l.setType(type);
		return l;
	}

	static void writeCategory(DataOutputStream dos, Place p) throws IOException {
		dos.writeInt(p.getCategoriesCount());
		for (int i = 0; i < p.getCategoriesCount(); i++) {
			writeString(dos, p.getCategory(i).getCode());
			writeString(dos, p.getCategory(i).getName());
		}
		dos.flush();
	}

	static void readCategories(DataInputStream dis, Place p) throws IOException {
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			String code = dis.readUTF();
			// The code is read into a local first, so the stream yields the code and then the
			// name, in the order they were written.
			p.addCategory(new Category(code, dis.readUTF()));
		}
	}

	static void writePhoneNum(DataOutputStream dos, Place p) throws IOException {
		dos.writeInt(p.getPhoneNumberCount());
		for (int i = 0; i < p.getPhoneNumberCount(); i++) {
			PhoneNumber n = p.getPhoneNumber(i);
			dos.writeInt(n.getType());
			writeString(dos, n.getCountryCode());
			writeString(dos, n.getAreaCode());
			writeString(dos, n.getNumber());
			writeString(dos, n.getExtension());
		}
		dos.flush();
	}

	static void readPhoneNumber(DataInputStream dis, Place p) throws IOException {
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			int type = dis.readInt();
			// Java evaluates arguments left to right, so these reads take the country code, area
			// code and number in written order, and the extension follows.
			PhoneNumber n = new PhoneNumber(type, dis.readUTF(), dis.readUTF(), dis.readUTF());
			String extension = dis.readUTF();
			// An empty extension is not set, which matches writeString turning a null extension
			// into "".
			if (extension.length() > 0) {
				n.setExtension(extension);
			}
			p.addPhoneNumber(n);
		}
	}

	static void writePlaceDetail(DataOutputStream dos, Place p) throws IOException {
		dos.writeInt(p.getPlaceDetailsCount());
		for (int i = 0; i < p.getPlaceDetailsCount(); i++) {
			writeString(dos, p.getPlaceDetail(i).getKey());
			writeString(dos, p.getPlaceDetail(i).getValue());
		}
		dos.flush();
	}

	static void readPlaceDetail(DataInputStream dis, Place p) throws IOException {
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			String key = dis.readUTF();
			p.addPlaceDetail(new Pair(key, dis.readUTF()));
		}
	}
}
