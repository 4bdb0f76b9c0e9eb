package com.bratavo.medsimple.helper;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.functions.MDHSyncFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static methods for accessing and manipulating the table DRUGREF
 */
public class MDHDrugRefDataAccess {
	
	/**
	 * To insert drugref data with its dose forms, strengths and images
	 * @param drugId
	 * @param purpose
	 * @param sideeffects
	 * @param howtotake
	 * @param drugInteraction
	 * @param cacheExpirationDate
	 * @param imageURIS
	 * @param doseForms
	 * @param strengths
	 * @param doseUnits
	 * @param dbName
	 * @param drugRefName
	 */
	public static void insertDrugRefData(String drugId, String purpose, String sideeffects, String howtotake, String drugInteraction, String cacheExpirationDate,
			JSONArray imageURIS, JSONArray doseForms, JSONArray strengths, JSONArray doseUnits, String dbName, String drugRefName) {
		
		// Replace null values with empty strings
		if (purpose == null) {
			// After these assignments none of the five strings is null, so the checks below only
			// drop values that are the text "null", in any case. drugRefName is not normalised, so
			// its null check still applies.
			purpose = "";
		}
		if (sideeffects == null) {
			sideeffects = "";
		}
		if (howtotake == null) {
			howtotake = "";
		}
		if (drugInteraction == null) {
			drugInteraction = "";
		}
		if (cacheExpirationDate == null) {
			cacheExpirationDate = "";
		}
		ContentValues drugRefContentValues = new ContentValues(1);
		drugRefContentValues.put("drugid", drugId);		
		
		if (purpose != null && !purpose.equalsIgnoreCase("null")) {
			drugRefContentValues.put("purpose", purpose);
		}
		if (sideeffects != null && !sideeffects.equalsIgnoreCase("null")) {
			drugRefContentValues.put("sideeffects", sideeffects);
		}
		if (howtotake != null && !howtotake.equalsIgnoreCase("null")) {
			drugRefContentValues.put("howtotake", howtotake);
		}			
		if (drugInteraction != null && !drugInteraction.equalsIgnoreCase("null")) {
			drugRefContentValues.put("druginteractions", drugInteraction);
		}
		if (drugRefName != null && !drugRefName.equalsIgnoreCase("null"))
		{
			drugRefContentValues.put("name", drugRefName);
		}
		
		// The expiration date is always written, as "" when none was given.
		drugRefContentValues.put("cacheexpirationdate", cacheExpirationDate);
		drugRefContentValues.put("modtime", MDHUtility.getCurrentTime());
		// The DRUGREF row is written whether or not dose forms are given. With null doseForms the
		// existing form, strength and image rows stay as they are.
		TableDao.replace1Row(dbName, "DRUGREF", drugRefContentValues);
		if (doseForms != null) {
			int doseFormsCount = doseForms.length();
			/*
			 * 1. REMOVE all child items drugrefdoseimage related to the drugId
			 * 2. REMOVE all child items drugrefdosestrength related to the drugId
			 * 3. REMOVE all child items drugrefdoseform related to drugId
			 * 4. INSERT all doseforms 
			 * 5. INSERT all doseformstrengths
			 * 6. INSERT all imageURIS
			 */
			String quotedDrugId = drugId == null ? "null" : DatabaseUtils.sqlEscapeString(drugId);
			// The deletes run child-first. Image rows are found through strength rows, and
			// strength rows through form rows, so removing forms first would leave the inner
			// selects empty and the child rows behind.
			String wherecond = "drugrefstrengthid in (SELECT drugrefstrengthid from DRUGREFDOSESTRENGTH where drugrefformid in (SELECT drugrefformid from DRUGREFDOSEFORM where drugrefid = " + quotedDrugId + ") )";
			TableDao.delete1Row(dbName, "DRUGREFDOSEIMAGE", wherecond);
			wherecond = "drugrefformid in (SELECT drugrefformid from DRUGREFDOSEFORM where drugrefid = " + quotedDrugId + ")";
			TableDao.delete1Row(dbName, "DRUGREFDOSESTRENGTH", wherecond);
			wherecond = "drugrefid=" + quotedDrugId;
			TableDao.delete1Row(dbName, "DRUGREFDOSEFORM", wherecond);
			for (int i = 0; i < doseFormsCount; i++) {
				// Each key is the table's current max plus one, read again on every pass because
				// the previous insert raised it. For example, a max of 7 gives 8, and an empty
				// table gives 0 through ifnull, so 1.
				String queryStr = "select ifnull((select max(drugrefformid) from DRUGREFDOSEFORM), 0) as drugrefformid ";
				String[] queryResult = TableDao.getValuesFromDb(queryStr, dbName);
				int newDrugRefFormId = Integer.parseInt(queryResult[0]) + 1; //max drugrefformid increment by one to use as the key for this row
				String doseformidString = "" + newDrugRefFormId;
				ContentValues cvdoseform = new ContentValues(1);
				cvdoseform.put("drugrefformid", doseformidString);
				String doseformvalue = doseForms.optString(i);
				cvdoseform.put("doseformid", doseformvalue); 
				cvdoseform.put("drugrefid", drugId);
				// doseUnits and strengths are read by the same index as doseForms. Both must be
				// non-null, and strengths must hold an array at every index, or the code below
				// throws.
				cvdoseform.put("doseunitid", doseUnits.optString(i)); 
				TableDao.insert1Row(dbName, "DRUGREFDOSEFORM", cvdoseform);
				
				JSONArray strengthsSubArray = strengths.optJSONArray(i);
				JSONArray imageURISubArray = null;
				if (imageURIS != null) {
					imageURISubArray = imageURIS.optJSONArray(i);
				}
				int strengthsCount = strengthsSubArray.length();
				for (int j = 0; j < strengthsCount; j++) {
					queryStr = "select ifnull((select max(drugrefstrengthid) from DRUGREFDOSESTRENGTH), 0) as drugrefstrengthid ";
					queryResult = TableDao.getValuesFromDb(queryStr, dbName);
					int newDrugRefStrengthId = Integer.parseInt(queryResult[0]) + 1; //max drugrefstrengthid increment by one to use as the key for this row
					String strengthIDString = "" + newDrugRefStrengthId;
					ContentValues cvStrength = new ContentValues(1);
					cvStrength.put("drugrefstrengthid", strengthIDString);
					String strengthValue = strengthsSubArray.optString(j);
					cvStrength.put("strengthid", strengthValue);
					cvStrength.put("drugrefformid", doseformidString);
					TableDao.insert1Row(dbName, "DRUGREFDOSESTRENGTH", cvStrength);
					
					if (imageURISubArray != null) {
						JSONArray imageURIChildArray = imageURISubArray.optJSONArray(j);
						if (imageURIChildArray !=null) {
							int imageURIChildArrayCount = imageURIChildArray.length();
							for (int k = 0; k < imageURIChildArrayCount; k++) {
								queryStr = "select ifnull((select max(drugrefimageid) from DRUGREFDOSEIMAGE), 0) as drugrefimageid ";
								queryResult = TableDao.getValuesFromDb(queryStr, dbName);
								int newDrugRefImageId = Integer.parseInt(queryResult[0]) + 1; //max drugrefimageid increment by one to use as the key for this row
								String drugRefImageIDString = "" + newDrugRefImageId;
								ContentValues cvDrugRefImageValues = new ContentValues(1);
								String imageURIName = imageURIChildArray.optString(k);
								// Entries that are the text "null" are skipped. Since nothing is
								// inserted, the next query returns the same id, so no key is lost.
								if (imageURIName == null || imageURIName.equals("null")) {
									continue;
								}
								cvDrugRefImageValues.put("drugrefimageid", drugRefImageIDString);
								cvDrugRefImageValues.put("drugrefstrengthid", strengthIDString);
								cvDrugRefImageValues.put("imagname", imageURIName);
								cvDrugRefImageValues.put("imagepath", "");
								cvDrugRefImageValues.put("action", "1");
								cvDrugRefImageValues.put("modtime", MDHUtility.getCurrentTime());
								TableDao.insert1Row(dbName, "DRUGREFDOSEIMAGE", cvDrugRefImageValues);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * To insert drugref, coupons, pap, lowCostLists data
	 * @param drugId
	 * @param purpose
	 * @param sideeffects
	 * @param howtotake
	 * @param drugInteraction
	 * @param cacheExpirationDate
	 * @param imageURIS
	 * @param doseForms
	 * @param strengths
	 * @param doseUnits
	 * @param coupons
	 * @param paps
	 * @param lowcostlists
	 * @param dbName
	 * @param drugrefName
	 */
	public static void insertDrugRefDataandCostSavings(String drugId, String purpose, String sideeffects, String howtotake, String drugInteraction, String cacheExpirationDate,
			JSONArray imageURIS, JSONArray doseForms, JSONArray strengths, JSONArray doseUnits, JSONArray coupons, JSONArray paps, JSONArray lowcostlists, String dbName, String drugrefName) {
		
		insertDrugRefData(drugId, purpose, sideeffects, howtotake, drugInteraction, cacheExpirationDate, imageURIS, doseForms, strengths, doseUnits,
				dbName, drugrefName);
		
		// Cost savings are written after the drug data. A null array, or an entry that is not a
		// JSON object, is skipped without error.
		insertCostSavings(coupons, paps, lowcostlists, dbName, drugId);
	}
	
	/**
	 * To insert Coupon, Pap, lowCostLists
	 * @param coupons
	 * @param paps
	 * @param lowcostlists
	 * @param dbName
	 * @param drugId
	 */
	public static void insertCostSavings(JSONArray coupons, JSONArray paps, JSONArray lowcostlists, String dbName,
			String drugId) {
		if (coupons != null) {
			int couponCount = coupons.length();
			for (int i = 0; i < couponCount; i++) {
				JSONObject couponObject = coupons.optJSONObject(i);
				if (couponObject != null) {
					MDHSyncFunction.replaceCoupons(couponObject, drugId, dbName);
				}
			}
		}
		if (paps != null) {
			int papsCount = paps.length();
			for (int i = 0; i < papsCount; i++) {
				JSONObject papsObject = paps.optJSONObject(i);
				if (papsObject != null) {
					MDHSyncFunction.replacePaps(papsObject, drugId, dbName);
				}
			}
		}
		if (lowcostlists != null) {
			int lowCostListsCount = lowcostlists.length();
			for (int i = 0; i < lowCostListsCount; i++) {
				JSONObject lowCostListsObject = lowcostlists.optJSONObject(i);
				if (lowCostListsObject != null) {
					MDHSyncFunction.replaceLowCostLists(lowCostListsObject, drugId, dbName);
				}
			}
		}
	}
}
