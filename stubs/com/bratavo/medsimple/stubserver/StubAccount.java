/*
 * Stand-in replacement for the app's server (stubs/ only, not app code): one user's account and
 * synced data, kept in memory while the stand-in server runs.
 */
package com.bratavo.medsimple.stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the stand-in server: the md5 password, the recorded subscription, the coupon codes
 * handed out, and the synced rows (medications, pharmacies, prescribers, prescriptions, dose
 * reminders, profile) with when and from which device each last changed.
 */
public class StubAccount {

	/** Synced sections with their id key; only the first three have delete lists. */
	private static final String[][] SECTIONS = {{"mml", "drugId"}, {"pharmacies", "pharmacyId"},
			{"prescribers", "prescriberId"}, {"prescriptions", "drugId"}, {"doseReminders", "drugId"}};

	/** The user's email, lower case. */
	public final String sEmail;
	/** The md5 (lower hex) of the user's password. */
	public String sPassword;
	/** When the recorded subscription ends (epoch ms; 0 = none). Only makeassetavailable sets it. */
	public long lSubscriptionEnd;
	/** Coupon codes handed to this user, keyed "drugId/couponId". */
	public final Map<String, String> mCoupons = new HashMap<String, String>();

	private final Map<String, Map<String, Row>> mSections = new HashMap<String, Map<String, Row>>();

	/** A synced row: its JSON as the device sent it, when it was created and last changed, and by which device. */
	private static class Row {
		JSONObject jData;
		long lCreated, lChanged;
		String sDevice;
		boolean bDeleted;
	}

	/** A new account for this email and md5 password. */
	public StubAccount(String sEmailArg, String sPasswordArg) {
		sEmail = sEmailArg;
		sPassword = sPasswordArg;
	}

	private Map<String, Row> rows(String sSection) {
		Map<String, Row> mRows = mSections.get(sSection);
		if (mRows == null) {
			mRows = new LinkedHashMap<String, Row>();
			mSections.put(sSection, mRows);
		}
		return mRows;
	}

	private void put(String sSection, String sId, JSONObject jData, String sDevice, long lNow, boolean bDeleted) {
		Row row = rows(sSection).get(sId);
		if (row == null || row.bDeleted) {
			row = new Row();
			row.lCreated = lNow;
			rows(sSection).put(sId, row);
		}
		if (jData != null) row.jData = jData;
		row.lChanged = lNow;
		row.sDevice = sDevice;
		row.bDeleted = bDeleted;
	}

	/**
	 * Applies a device's "up": add and update upsert by id, deletes mark the row deleted (a deleted
	 * medication takes its prescription and dose reminder with it; unknown ids are ignored). The
	 * profile is taken only when its modTime is newer than the one held.
	 */
	public void applyUp(JSONObject jUp, String sDevice, long lNow) {
		for (String[] vSection : SECTIONS) {
			JSONObject jDelta = jUp.optJSONObject(vSection[0]);
			if (jDelta == null) continue;
			for (String sList : new String[] {"add", "update"}) {
				JSONArray vRows = jDelta.optJSONArray(sList);
				for (int i = 0; vRows != null && i < vRows.length(); i++) {
					JSONObject jRow = vRows.optJSONObject(i);
					String sId = jRow == null ? "" : jRow.optString(vSection[1]);
					if (sId.length() > 0) put(vSection[0], sId, jRow, sDevice, lNow, false);
				}
			}
			JSONArray vDeletes = jDelta.optJSONArray("delete");
			for (int i = 0; vDeletes != null && i < vDeletes.length(); i++) {
				JSONObject jRow = vDeletes.optJSONObject(i);
				String sId = jRow == null ? vDeletes.optString(i) : jRow.optString(vSection[1]);
				Row row = rows(vSection[0]).get(sId);
				if (row == null || row.bDeleted) continue;
				put(vSection[0], sId, null, sDevice, lNow, true);
				if (vSection[0].equals("mml")) {
					for (String sChild : new String[] {"prescriptions", "doseReminders"}) {
						if (rows(sChild).containsKey(sId)) put(sChild, sId, null, sDevice, lNow, true);
					}
				}
			}
		}
		JSONObject jProfile = jUp.optJSONObject("profile");
		if (jProfile != null && jProfile.length() > 0) {
			Row row = rows("profile").get("1");
			if (row == null || toLong(jProfile.optString("modTime"), 0) > toLong(row.jData.optString("modTime"), 0)) {
				put("profile", "1", jProfile, sDevice, lNow, false);
			}
		}
	}

	/**
	 * Builds a "down" with every section the app requires. With sDevice null (register) it holds every
	 * live row as an add; otherwise the rows that another device changed after lSince (server time),
	 * as add (new since then), update or delete. Register gets the whole drug catalogue (the app's
	 * DRUGS list to pick from); a sync gets the names of the medications it is sent. Each medication
	 * comes with reference and savings for each drug that the device lacks (vKnownRefs).
	 */
	public JSONObject buildDown(StubCatalog catalog, String sDevice, long lSince, Set<String> vKnownRefs) throws JSONException {
		boolean bAll = sDevice == null;
		JSONObject jDown = new JSONObject();
		JSONArray vDrugs = new JSONArray();
		Set<String> vUpdated = new HashSet<String>(), vSentReminders = new HashSet<String>();
		for (String sDrugId : bAll ? catalog.drugIds() : new HashSet<String>()) {
			vDrugs.put(new JSONObject().put("drugId", sDrugId).put("name", catalog.name(sDrugId)));
		}
		for (int iSection = 0; iSection < SECTIONS.length; iSection++) {
			String sSection = SECTIONS[iSection][0];
			JSONArray vAdd = new JSONArray(), vUpdate = new JSONArray(), vDelete = new JSONArray();
			for (Map.Entry<String, Row> entry : rows(sSection).entrySet()) {
				Row row = entry.getValue();
				boolean bSend = bAll ? !row.bDeleted : row.lChanged > lSince && !sDevice.equals(row.sDevice);
				if (!bSend || (row.bDeleted && iSection > 2)) continue;
				if (row.bDeleted) {
					vDelete.put(entry.getKey());
					continue;
				}
				boolean bNew = bAll || row.lCreated > lSince;
				(bNew ? vAdd : vUpdate).put(row.jData);
				if (sSection.equals("doseReminders")) vSentReminders.add(entry.getKey());
				if (sSection.equals("mml")) {
					if (!bNew) vUpdated.add(entry.getKey());
					if (!bAll && catalog.hasDrug(entry.getKey())) {
						vDrugs.put(new JSONObject().put("drugId", entry.getKey()).put("name", catalog.name(entry.getKey())));
					}
				}
			}
			JSONObject jDelta = new JSONObject().put("add", vAdd).put("update", vUpdate);
			if (iSection <= 2) jDelta.put("delete", vDelete);
			jDown.put(sSection, jDelta);
		}
		// The app drops a medication's dose reminder when the medication is updated: send it again.
		for (String sDrugId : vUpdated) {
			Row row = rows("doseReminders").get(sDrugId);
			if (row != null && !row.bDeleted && !vSentReminders.contains(sDrugId)) {
				jDown.getJSONObject("doseReminders").getJSONArray("update").put(row.jData);
			}
		}
		JSONArray vRefs = new JSONArray(), vCost = new JSONArray();
		for (Map.Entry<String, Row> entry : rows("mml").entrySet()) {
			String sDrugId = entry.getKey();
			if (entry.getValue().bDeleted || vKnownRefs.contains(sDrugId) || !catalog.hasDrug(sDrugId)) continue;
			vRefs.put(catalog.drugRef(sDrugId));
			vCost.put(catalog.savings(sDrugId, mCoupons).put("drugId", sDrugId));
		}
		jDown.put("drugs", new JSONObject().put("add", vDrugs).put("update", new JSONArray()).put("delete", new JSONArray()));
		jDown.put("drugRefs", vRefs).put("cost", vCost);
		Row profile = rows("profile").get("1");
		if (profile != null && (bAll || profile.lChanged > lSince && !sDevice.equals(profile.sDevice))) {
			jDown.put("profile", profile.jData);
		}
		return jDown;
	}

	/** Parses a decimal epoch-ms string, or gives lDefault. */
	public static long toLong(String sValue, long lDefault) {
		try {
			return Long.parseLong(sValue.trim());
		} catch (RuntimeException e) {
			return lDefault;
		}
	}
}
