/*
 * Stands in for the phone's contacts provider in the tests, holding a contacts table and a data
 * table in an in-memory SQLite database. AppDriver.contact calls add to register a contact and
 * find to get its uri back. The contact picker's caller then reads it through query, either the
 * contact row by its uri or its data rows. The data rows are all rows, or only those of one mime
 * type chosen by the uri path. onCreate must run before add, find or query, since it creates the
 * database they all use.
 */
package com.bratavo.medsimple;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

/**
 * The phone's contacts for the tests (AppDriver.contact): the contacts provider's tables in
 * memory, answering the queries the contact picker's caller makes (a contact by its uri, and its
 * data rows, all or only phones, e-mails or postal addresses).
 */
public class PhoneContacts extends ContentProvider {
	/**
	 * Created in onCreate; every other method uses it.
	 */
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) opens an in-memory database, so contacts last only as long as this
		// provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number TEXT)");
		// data1 to data10 are the generic data columns that ContactsContract's constants name, for
		// example Phone.NUMBER is data1 and StructuredPostal.CITY is data7.
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
				+ " data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
		return true;
	}

	/** Adds a contact with a mobile phone, a home e-mail and a home address (null or empty ones are left out); returns its uri. */
	public Uri add(String sName, String sPhone, String sEmail, String sStreet, String sCity, String sState, String sZip) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", sName);
		// "0" for a missing or empty phone, matching the phone row that insert then leaves out.
		contact.put("has_phone_number", sPhone == null || sPhone.isEmpty() ? "0" : "1");
		long lId = db.insert("contacts", null, contact);
		insert(lId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, sName);
		insert(lId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, sPhone, Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE));
		insert(lId, Email.CONTENT_ITEM_TYPE, Email.DATA, sEmail, Email.TYPE, String.valueOf(Email.TYPE_HOME));
		insert(lId, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, sStreet, StructuredPostal.CITY, sCity,
				StructuredPostal.REGION, sState, StructuredPostal.POSTCODE, sZip, StructuredPostal.TYPE, String.valueOf(StructuredPostal.TYPE_HOME));
		// The last path segment is the row id, which query reads back from a contact uri.
		return Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(lId));
	}

	/** The uri of the first contact with this name, or null. */
	public Uri find(String sName) {
		try (Cursor c = db.rawQuery("SELECT _id FROM contacts WHERE display_name = ?", new String[] { sName })) {
			return c.moveToFirst() ? Uri.withAppendedPath(Contacts.CONTENT_URI, c.getString(0)) : null;
		}
	}

	/**
	 * Arguments alternate column and value. Only the first value decides whether the row is
	 * written: a null e-mail writes no e-mail row, but a null city with a street still writes the
	 * address row.
	 */
	private void insert(long lContactId, String sMimeType, String... vColumnsAndValues) {
		if (vColumnsAndValues[1] == null || vColumnsAndValues[1].isEmpty()) {
			return;
		}
		ContentValues row = new ContentValues();
		row.put("contact_id", lContactId);
		row.put("mimetype", sMimeType);
		for (int i = 0; i < vColumnsAndValues.length; i += 2) {
			row.put(vColumnsAndValues[i], vColumnsAndValues[i + 1]);
		}
		db.insert("data", null, row);
	}

	@Override
	public Cursor query(Uri uri, String[] vProjection, String sSelection, String[] vArgs, String sOrder) {
		String sPath = uri.getPath();
		// Contact uris carry the id as their last segment, as built by add and find.
		if (sPath.startsWith("/contacts/")) {
			return db.query("contacts", vProjection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sOrder);
		}
		// The paths "/data/phones", "/data/emails" and "/data/postals" pick a mime type; any other
		// path returns data rows of every type.
		String sMimeType = sPath.equals("/data/phones") ? Phone.CONTENT_ITEM_TYPE : sPath.equals("/data/emails") ? Email.CONTENT_ITEM_TYPE
				: sPath.equals("/data/postals") ? StructuredPostal.CONTENT_ITEM_TYPE : null;
		// "1" is always true, so the mime filter can be appended with AND. The caller's selection
		// is parenthesised so an OR in it stays inside.
		String sWhere = sSelection == null ? "1" : "(" + sSelection + ")";
		if (sMimeType != null) {
			sWhere += " AND mimetype = '" + sMimeType + "'";
		}
		return db.query("data", vProjection, sWhere, vArgs, null, null, sOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String sSelection, String[] vArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String sSelection, String[] vArgs) {
		return 0;
	}
}
