/*
 * Builds the JSON text a device uploads for sync by reading local tables of the named database.
 * getUpSyncJSONString is the entry point: it adds drug reference ids, then delta objects for
 * pharmacies, prescribers, medication data ("mml"), prescriptions and dose reminders, then the
 * profile. Each delta maps "add" and "update", and for the first three also "delete", to arrays
 * from a per-table reader. A reader selects rows whose ACTION equals "1", "2" or "0" and whose
 * MODTIME is greater than MDHSyncFunction.getSyncTime for that database. It renames stored columns
 * to camel-case keys, often replacing null with "" or "0".
 */
package com.bratavo.medsimple.helper;

import android.database.Cursor;

import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.functions.MDHSyncFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are no fields, so every method reads what it needs from the database named by its dbName
 * argument and each call queries the tables afresh.
 */
public class MDHSyncDBAccess {



	/**
	 * Returns an empty JSONObject when no PROFILE row comes back, so the "profile" key is still
	 * present in the upload.
	 */
	private static Object getJSONProfile(String dbName)
	{
		JSONObject profileMap = new JSONObject();
		// The row map is keyed by lower-case column names; a column missing from the map reads as
		// null and falls through to the defaults below.
		HashMap<String, String> profileDBRow = TableDao.get1Row(dbName,"PROFILE", null);

		if (profileDBRow != null) {
			try {
				String firstname = profileDBRow.get("firstname");
				if (firstname == null)
					firstname = "";
				profileMap.put("firstName", firstname);

				String lastname = profileDBRow.get("lastname");
				if (lastname == null)
					lastname = "";
				profileMap.put("lastName", lastname);

				String address = profileDBRow.get("address");
				if (address == null)
					address = "";
				profileMap.put("street", address);

				String city = profileDBRow.get("city");
				if (city == null)
					city = "";
				profileMap.put("city", city);

				// State, zip and modTime get no default: JSONObject.put with a null value removes
				// the key, so a null column leaves that key out rather than sending "".
				String state = profileDBRow.get("state");
				profileMap.put("state", state);

				String zipcode = profileDBRow.get("zipcode");
				profileMap.put("zip", zipcode);

				// Income range and insurance type default to "0" rather than "", so a null id is
				// sent as the string "0".
				String incomerange = profileDBRow.get("incomerangeid");
				if (incomerange == null)
					incomerange = "0";
				profileMap.put("incomeRangeId", incomerange);

				String insurancetype = profileDBRow.get("insurancetypeid");
				if (insurancetype == null)
					insurancetype = "0";
				profileMap.put("insuranceTypeId", insurancetype);

				// Unlike the fields above, dependents treats an empty string like null, so both ""
				// and null are sent as "0".
				String dependents = profileDBRow.get("dependent");
				if (dependents == null || dependents.equals(""))
					dependents = "0";
				profileMap.put("dependents", dependents);

				String pharmacy = profileDBRow.get("pharmacyid");
				if (pharmacy == null)
					pharmacy = "";
				profileMap.put("pharmacyId", pharmacy);

				String prescriber = profileDBRow.get("prescriberid");
				if (prescriber == null)
					prescriber = "";
				profileMap.put("prescriberId", prescriber);

				// Any JSONException above is swallowed, so a failure partway leaves the object
				// holding only the keys already put.
				String modtime = profileDBRow.get("modtime");
				profileMap.put("modTime", modtime);

			} catch (JSONException e) {

			}

		}
		return profileMap;
	
	}	
	
	/**
	 * The "delete" array is always empty here because this method never calls the reader with "0".
	 */
	private static Object getJSONDosereminderDelta(String dbName) {

		// dosereminder delta
		JSONObject dosereminderDelta = new JSONObject();
		try {

			// The two reader calls each run their own query, so "add" and "update" are read
			// separately and can reflect different moments if the table changes between them.
			dosereminderDelta.put("add", getDosereminderJSON(dbName,"1"));
			dosereminderDelta.put("update", getDosereminderJSON(dbName,"2"));
			dosereminderDelta.put("delete", new JSONArray());

			return dosereminderDelta;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dosereminderDelta;

	}

	/**
	 * Called from this file only with "1" and "2", so the branch that fills everything beyond
	 * drugId is always taken for these callers.
	 */
	private static JSONArray getDosereminderJSON(String dbName,String dbOperationString) {

		JSONArray dosereminderList = new JSONArray();


		String query = null;

		Cursor dosereminderCursor=null;
		try {

			// The sync time is appended unquoted, so it must render as a value MODTIME can be
			// compared with numerically or as SQL text; the ACTION code is quoted as a string
			// literal.
			query = "SELECT * FROM DOSEREMINDER WHERE ACTION = '"
					+ dbOperationString + "' and MODTIME > "
					+ MDHSyncFunction.getSyncTime(dbName);

			dosereminderCursor = TableDao.createCursor(dbName,
					query, null);
			// An empty result returns the empty array before the loop, because the do-while below
			// reads a row before the first moveToNext.
			if (dosereminderCursor == null
					|| dosereminderCursor.getCount() == 0)
				return dosereminderList;



            // The loop reads the row the cursor is on before advancing, so createCursor must hand
            // back a cursor already positioned on its first row.
            do {
				JSONObject dosereminderJsonObject= new JSONObject();
				String drugId = dosereminderCursor.getString(dosereminderCursor
						.getColumnIndex("drugid"));
				dosereminderJsonObject.put("drugId", drugId);

                if (!dbOperationString.equals("0")) {
					String off = dosereminderCursor.getString(dosereminderCursor
							.getColumnIndex("off"));
					// "ON" is sent as "0" and any other non-empty value as "1"; for null or "" the
					// "off" key is left out entirely.
					if (off != null && !off.equals(""))
						dosereminderJsonObject.put("off", off.equals("ON")?"0":"1");

                    // Times come from a second query on DOSEREMINDERTIME, run once for each
                    // reminder row while the outer cursor is still open.
                    String dosereminderid= dosereminderCursor.getString(dosereminderCursor
                            .getColumnIndex("dosereminderid"));
                    if(dosereminderid!=null){
                        query="SELECT TIME FROM DOSEREMINDERTIME" + " WHERE dosereminderid = "+dosereminderid;
                        String[] timeStrings=TableDao.getValuesFromDb(query,dbName);
                        // The "times" key is added only when at least one time is found; a
                        // reminder with a null id or no time rows is sent without it.
                        if(timeStrings!=null && timeStrings.length>0 ){
                            JSONArray timesArray= new JSONArray();
                            for(String timeString:timeStrings){
                                timesArray.put(timeString);
                            }
                            dosereminderJsonObject.put("times",timesArray);
                        }

                    }


                    // modTime is put even when null, which removes the key, so a null column means
                    // no "modTime" in the object.
                    String modTime = dosereminderCursor.getString(dosereminderCursor
							.getColumnIndex("modtime"));
					dosereminderJsonObject.put("modTime", modTime);

				}

				dosereminderList.put(dosereminderJsonObject);

			} while (dosereminderCursor.moveToNext());

		} catch (Exception e) {
			// Any failure, including a missing column, is printed and swallowed; the array is
			// returned holding the rows built before the failing one.
			System.out.println(e.getMessage());
		} finally {
			// Closing in finally releases the cursor on the early return, on normal exit and after
			// an exception alike.
			if (dosereminderCursor != null)
				dosereminderCursor.close();
		}

		return dosereminderList;

	}
	/**
	 * As with dose reminders, "delete" is always an empty array because the prescription reader is
	 * never called here with "0".
	 */
	private static Object getJSONPresciptionDelta(String dbName) {

		JSONObject presciptionDelta = new JSONObject();
		try {

			presciptionDelta.put("add", getPresciptionJSON(dbName,"1"));
			presciptionDelta.put("update", getPresciptionJSON(dbName,"2"));
			presciptionDelta.put("delete", new JSONArray());
			return presciptionDelta;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return presciptionDelta;
	}


	/**
	 * Follows the same query, early return and do-while pattern as the dose reminder reader, so
	 * the same cursor precondition applies.
	 */
	private static JSONArray getPresciptionJSON(String dbName,
			String dbOperationString) {

		JSONArray presciptionList = new JSONArray();
		String query = null;

		Cursor presciptionCursor = null;
		try {

			query = "SELECT * FROM PRESCRIPTION WHERE ACTION = '"
					+ dbOperationString + "' and MODTIME > "
					+ MDHSyncFunction.getSyncTime(dbName);

			presciptionCursor = TableDao.createCursor(dbName,
					query, null);
			if (presciptionCursor == null
					|| presciptionCursor.getCount() == 0)
				return presciptionList;
			do {
				JSONObject presciptionMap = new JSONObject();
				String drugId = presciptionCursor.getString(presciptionCursor
						.getColumnIndex("drugid"));
				presciptionMap.put("drugId", drugId);
				// Only "1" and "2" reach this method from the delta builder, so every row gets the
				// full set of fields below.
				if (!dbOperationString.equals("0")) {

					String rxnum = presciptionCursor.getString(presciptionCursor
							.getColumnIndex("rxnum"));
					if (rxnum == null) {
						rxnum = "";
					}
					presciptionMap.put("rxnum", rxnum);

					String pharmacyID = presciptionCursor.getString(presciptionCursor
							.getColumnIndex("pharmacyid"));
					if (pharmacyID == null) {
						pharmacyID = "";
					}
					presciptionMap.put("pharmacyId", pharmacyID);

					// dateFilled is put without a default, so a null column drops the key rather
					// than sending "".
					String dateFilled = presciptionCursor.getString(presciptionCursor
							.getColumnIndex("datefilled"));

					presciptionMap.put("dateFilled", dateFilled);

					JSONObject quantityMap = new JSONObject();
					String refillAmount = presciptionCursor.getString(presciptionCursor
							.getColumnIndex("refilldays"));
					// The amount is taken from the refilldays column and sent as text; a null
					// value leaves "amount" out of the quantity object.
					quantityMap.put("amount", refillAmount);

					// unit id is 1 for days, 2 otherwise

					String refillUnit = presciptionCursor
							.getString(presciptionCursor
									.getColumnIndex("refillunit"));

					// A null unit counts as days, so both null and "days" give unitId "1"; for
					// example "weeks" gives "2".
					if (refillUnit == null)
						quantityMap.put("unitId", "1");
					else if (refillUnit.equals("days"))

						quantityMap.put("unitId", "1");
					else
						quantityMap.put("unitId", "2");

						// This put runs for every row whatever refillUnit holds; the indentation
						// does not place it inside the else branch.
						presciptionMap.put("quantity", quantityMap);

                    JSONObject reminderQuantityMap = new JSONObject();
                    String remindDays = presciptionCursor.getString(presciptionCursor
							.getColumnIndex("reminddays"));
					reminderQuantityMap.put("amount", remindDays);

					// unit id is 1 for days, 2 otherwise

					String remindUnit = presciptionCursor
							.getString(presciptionCursor
									.getColumnIndex("remindunit"));

					// The null test in the else-if is already settled by the first branch, so null
					// and "days" both give "1" and any other unit gives "2".
					if (remindUnit == null)
						reminderQuantityMap.put("unitId", "1");
					else if(remindUnit != null && remindUnit.equals("days"))

						reminderQuantityMap.put("unitId", "1");
					else
						reminderQuantityMap.put("unitId", "2");

						// Runs for every row, independent of the unit branch above it.
						presciptionMap.put("reminderAdvance", reminderQuantityMap);

					// off value
					String off = presciptionCursor.getString(presciptionCursor
							.getColumnIndex("off"));

					// The branch is entered only when off fails isNullOrBlank; inside it
					// "ON" or "1" is sent as "0" and any other value as "1", so the sent flag is
					// the inverse of the stored one.
					if (!MDHUtility.isNullOrBlank(off)) {
						if (off.equals("ON") || off.equals("1"))
							presciptionMap.put("off", "0");

						else
							presciptionMap.put("off", "1");

					}

					// reminderTime and modTime are put as read, so a null column removes the key
					// from the object.
					String remindTimeString = presciptionCursor
							.getString(presciptionCursor.getColumnIndex("remindertime"));

					presciptionMap.put("reminderTime", remindTimeString);

					String modTime = presciptionCursor
							.getString(presciptionCursor.getColumnIndex("modtime"));
					presciptionMap.put("modTime", modTime);

				}
				presciptionList.put(presciptionMap);

			} while (presciptionCursor.moveToNext());

		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (presciptionCursor != null)
				presciptionCursor.close();
		}

		return presciptionList;
	}

	/**
	 * All three arrays come from the reader here, so deleted medication rows are sent with just
	 * their drugId.
	 */
	private static Object getJSONPatientDrugDataDelta(String dbName) {
		JSONObject patientDrugDataDelta = new JSONObject();
		try {

			patientDrugDataDelta.put("add", getPatientDrugDataJSON(dbName,"1"));
			patientDrugDataDelta.put("update", getPatientDrugDataJSON(dbName,"2"));
			// For "0" the reader skips the inner branch, so each delete entry carries only drugId.
			patientDrugDataDelta.put("delete", getPatientDrugDataJSON(dbName,"0"));
			return patientDrugDataDelta;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return patientDrugDataDelta;
	}

	/**
	 * Column names here are looked up in upper case, unlike the lower-case names used by the other
	 * readers.
	 */
	private static JSONArray getPatientDrugDataJSON(String dbName,
			String dbOperationString) {
		JSONArray patientDrugDataList = new JSONArray();
		String query = null;

		Cursor patientDrugDataCursor = null;
		try {

			query = "SELECT * FROM PATIENTDRUGDATA WHERE ACTION = '"
					+ dbOperationString + "' and MODTIME > "
					+ MDHSyncFunction.getSyncTime(dbName);
			patientDrugDataCursor = TableDao.createCursor(dbName, query, null);
			if (patientDrugDataCursor == null || patientDrugDataCursor.getCount() == 0)
				return patientDrugDataList;
			do {
				JSONObject patientDrugDataMap = new JSONObject();
				String drugId = patientDrugDataCursor.getString(patientDrugDataCursor
						.getColumnIndex("drugid"));
				patientDrugDataMap.put("drugId", drugId);
				// Fields after drugId are filled only for add and update rows; the branch closes
				// after modTime.
				if (!dbOperationString.equals("0")) {

					String doseformid = patientDrugDataCursor.getString(patientDrugDataCursor
							.getColumnIndex("DOSEFORMID"));
					patientDrugDataMap.put("doseFormId", doseformid);

					String dosestrengthid = patientDrugDataCursor.getString(patientDrugDataCursor
							.getColumnIndex("DOSESTRENGTHID"));
					patientDrugDataMap.put("strengthId", dosestrengthid);

					String doseamount = patientDrugDataCursor
							.getString(patientDrugDataCursor.getColumnIndex("DOSEAMOUNT"));
					patientDrugDataMap.put("dose", doseamount);

					JSONObject frequencyQuantityMap = new JSONObject();

					String doseFrequencyNumber = patientDrugDataCursor
							.getString(patientDrugDataCursor
									.getColumnIndex("DOSEFREQUENCYNUMBER"));
					// Frequency amount and unit are both copied as stored, with no mapping to "1"
					// or "2" as the prescription units get.
					frequencyQuantityMap.put("amount", doseFrequencyNumber);
					
					String doseFrequencyUnit = patientDrugDataCursor
							.getString(patientDrugDataCursor
									.getColumnIndex("DOSEFREQUENCYUNIT"));
					frequencyQuantityMap.put("unitId", doseFrequencyUnit);
						patientDrugDataMap.put("frequency", frequencyQuantityMap);
			
					
				// prescriberId, notes and specialInstructions default to "" so these keys are
				// always present for add and update rows.
				String prescriberId = patientDrugDataCursor.getString(patientDrugDataCursor
						.getColumnIndex("PRESCRIBERID"));
				if (prescriberId == null)
					prescriberId = "";
				patientDrugDataMap.put("prescriberId", prescriberId);

				String notes = patientDrugDataCursor.getString(patientDrugDataCursor.getColumnIndex("NOTES"));
				if (notes == null)
					notes = "";
				patientDrugDataMap.put("notes", notes);

				String specialInstruction = patientDrugDataCursor.getString(patientDrugDataCursor
						.getColumnIndex("SPECIALINSTRUCTIONS"));
				if (specialInstruction == null)
					specialInstruction = "";
				patientDrugDataMap.put("specialInstructions", specialInstruction);

				// modTime has no default, so a null MODTIME drops the key.
				String modTime = patientDrugDataCursor.getString(patientDrugDataCursor
						.getColumnIndex("MODTIME"));
				patientDrugDataMap.put("modTime", modTime);
				}

				patientDrugDataList.put(patientDrugDataMap);

			} while (patientDrugDataCursor.moveToNext());

		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (patientDrugDataCursor != null)
				patientDrugDataCursor.close();
		}
		return patientDrugDataList;
	}

	/**
	 * Delete entries come from rows with ACTION "0" and carry only prescriberId.
	 */
	private static Object getJSONPrescribersDelta(String dbName) {
		JSONObject prescribersDelta = new JSONObject();
		try {

			prescribersDelta.put("add", getPrescribersJSON(dbName,"1"));
			prescribersDelta.put("update", getPrescribersJSON(dbName,"2"));
			prescribersDelta.put("delete", getPrescribersJSON(dbName,"0"));
			return prescribersDelta;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return prescribersDelta;
	}

	/**
	 * Same pattern as the other readers: an empty result returns the empty array, and rows are
	 * read before moveToNext.
	 */
	private static JSONArray getPrescribersJSON(String dbName,
			String dbOperationString)
	{
		JSONArray prescriberList= new JSONArray();
		String query=null;

		Cursor prescriberQueryCursor= null;
		try
		{

			query= "SELECT * FROM PRESCRIBER WHERE ACTION = '" + dbOperationString + "' and MODTIME > " + MDHSyncFunction.getSyncTime(dbName);

			prescriberQueryCursor=TableDao.createCursor(dbName,query, null );
			if(prescriberQueryCursor==null || prescriberQueryCursor.getCount()==0)
				return prescriberList;
			do{
			JSONObject prescriberMap= new JSONObject();

			String prescriberid = prescriberQueryCursor.getString(prescriberQueryCursor.getColumnIndex("prescriberid"));
			prescriberMap.put("prescriberId", prescriberid);

			// Name and modTime are put as read, so null drops those keys, while phone and notes
			// fall back to "".
			if(!dbOperationString.equals("0")){
				String prescriberName = prescriberQueryCursor.getString(prescriberQueryCursor.getColumnIndex("name"));
				prescriberMap.put("name", prescriberName);
				
			String phone = prescriberQueryCursor.getString(prescriberQueryCursor.getColumnIndex("phone"));
			if(phone== null) phone="";
			prescriberMap.put("phone", phone);
			
			String notes = prescriberQueryCursor.getString(prescriberQueryCursor.getColumnIndex("notes"));
			if(notes== null) notes="";
			prescriberMap.put("notes", notes);
			
			String modtime = prescriberQueryCursor.getString(prescriberQueryCursor.getColumnIndex("modtime"));
			prescriberMap.put("modTime", modtime);}
			
			prescriberList.put(prescriberMap);	
			
			}while(prescriberQueryCursor.moveToNext());

		}
		catch (Exception e) {
			// Errors are printed and swallowed, leaving the rows already added in the returned
			// array.
			System.out.println(e.getMessage());
		}
		finally
		{if(prescriberQueryCursor != null)
			prescriberQueryCursor.close();
		}
		
		return prescriberList;
	}
	
	
   /**
    * Produces the same add, update and delete grouping as getJSONPharmaciesDelta but as Java maps
    * and lists instead of JSON types.
    */
   private static HashMap<String, List<HashMap<String, String>>>   getPharmaciesDelta(String dbName)
   {
	   
	   HashMap<String, List<HashMap<String, String>>> pharmaciesDelta = new HashMap<String, List<HashMap<String,String>>>();
	   
	   pharmaciesDelta.put("add", getPharmaciesJSON(dbName,"1"));
	   pharmaciesDelta.put("update", getPharmaciesJSON(dbName,"2"));
	   pharmaciesDelta.put("delete", getPharmaciesJSON(dbName,"0"));
	 
	   
	   return pharmaciesDelta;
   }
/**
 * Unlike getJSONPharmacies, this returns null rather than an empty list when no rows match, so
 * callers must handle a null value under each key.
 */
private static List<HashMap<String, String>> getPharmaciesJSON(String dbName,
		String dbOperationString)
{


	List<HashMap<String,String>> pharmaciesList= null;
	String query=null;

	Cursor pharmacyQueryCursor= null;
	try
	{

		query= "SELECT * FROM PHARMACY WHERE ACTION = '" + dbOperationString + "' and MODTIME > " + MDHSyncFunction.getSyncTime(dbName);

		pharmacyQueryCursor=TableDao.createCursor(dbName,query, null );
		if(pharmacyQueryCursor==null || pharmacyQueryCursor.getCount()==0)
			return null;
		// The list is created only after rows are known to exist, which is why the empty case
		// yields null.
		pharmaciesList= new ArrayList<HashMap<String,String>>();
		do{
			HashMap<String, String> pharmacyMap= new HashMap<String, String>();
		String pharmacyid = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("pharmacyid"));
		// pharmacyId defaults to "" for every row, including delete rows where it is the only
		// field.
		if(pharmacyid== null) pharmacyid="";
		pharmacyMap.put("pharmacyId", pharmacyid);
		
		if(!dbOperationString.equals("0")){
			String pharmacyname = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("pharmacy"));
			if(pharmacyname== null) pharmacyname="";
			pharmacyMap.put("name", pharmacyname);
		
	// nickname, source and state are stored as read and may be null in the map, unlike the fields
	// that fall back to "".
	String nickname = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("nickname"));
		pharmacyMap.put("nickName", nickname);
		
	String pharmacysource = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("source"));
		pharmacyMap.put("source", pharmacysource);
		
		String pharmacystate = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("state"));
		pharmacyMap.put("state", pharmacystate);
		
String locationid = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("locationid"));
		if(locationid== null) locationid="";
	pharmacyMap.put("locationId", locationid);
	
String street = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("street"));
		if(street== null) street="";
	pharmacyMap.put("street", street);
	
	String city = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("city"));
	if(city== null) city="";
pharmacyMap.put("city", city);

String zip = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("zipcode"));
if(zip== null) zip="";
pharmacyMap.put("zip", zip);

String phone = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("telephone"));
if(phone== null) phone="";
pharmacyMap.put("phone", phone);

String fax = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("fax"));
if(fax== null) fax="";
pharmacyMap.put("fax", fax);


String email = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("email"));
if(email== null) email="";
pharmacyMap.put("email", email);


String webURL = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("website"));
if(webURL== null) webURL="";
pharmacyMap.put("webURL", webURL);

String modTime = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("modtime"));
if(modTime== null) modTime="";
pharmacyMap.put("modTime", modTime);
}
pharmaciesList.add(pharmacyMap);
}while(pharmacyQueryCursor.moveToNext());

}
catch (Exception e) {
	System.out.println(e.getMessage());
}
finally
{if(pharmacyQueryCursor != null)
	pharmacyQueryCursor.close();
}

return pharmaciesList;
}

/**
 * Keys are put in a fixed order; a JSONException at any step stops the rest, so the returned text
 * holds only the keys put before it.
 */
public static String getUpSyncJSONString(String dbName)
	{
		JSONObject upSyncDataMap = new JSONObject();
		try {
					// Drug reference ids are not filtered by ACTION or sync time, so the whole
					// DRUGREF table is sent on every call.
					upSyncDataMap.put("drugRefs", getJSONDrugRefIds(dbName));

					upSyncDataMap.put("pharmacies", getJSONPharmaciesDelta(dbName));


					upSyncDataMap.put("prescribers", getJSONPrescribersDelta(dbName));


					upSyncDataMap.put("mml", getJSONPatientDrugDataDelta(dbName));


					upSyncDataMap.put("prescriptions", getJSONPresciptionDelta(dbName));

					upSyncDataMap.put("doseReminders", getJSONDosereminderDelta(dbName));

					// The profile always adds a key, holding an empty object when there is no
					// PROFILE row.
					upSyncDataMap.put("profile", getJSONProfile(dbName));

        } catch (JSONException e)
        {
		}
		// Returns the compact JSON text; with nothing to sync it still holds the delta objects
		// with empty arrays.
		return upSyncDataMap.toString();
	}
	/**
	 * Each of the three arrays is an empty JSONArray, never null, when no rows match.
	 */
	private static Object getJSONPharmaciesDelta(String dbName)
	{
		JSONObject pharmaciesDelta = new JSONObject();

		try
		{
			pharmaciesDelta.put("add", getJSONPharmacies(dbName,"1"));

			pharmaciesDelta.put("update", getJSONPharmacies(dbName,"2"));

			pharmaciesDelta.put("delete", getJSONPharmacies(dbName,"0"));

		}
		catch (JSONException e)
		{
		}
		return pharmaciesDelta;
	}

	/**
	 * Maps the same columns to the same keys as getPharmaciesJSON, but returns an empty JSONArray
	 * where that method returns null.
	 */
	private static JSONArray getJSONPharmacies(String dbName,
			String dbOperationString)
	{


		JSONArray pharmaciesList= new JSONArray();
		String query=null;

		Cursor pharmacyQueryCursor= null;
		try
		{

			query= "SELECT * FROM PHARMACY WHERE ACTION = '" + dbOperationString + "' and MODTIME > " + MDHSyncFunction.getSyncTime(dbName);

			pharmacyQueryCursor=TableDao.createCursor(dbName,query, null );
			if(pharmacyQueryCursor==null || pharmacyQueryCursor.getCount()==0)
				return pharmaciesList;
			do{
				JSONObject pharmacyMap= new JSONObject();
				String pharmacyid = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("pharmacyid"));
				// A null pharmacyid becomes "" so every entry, including delete entries, carries
				// the "pharmacyId" key.
				if(pharmacyid== null) pharmacyid="";
				pharmacyMap.put("pharmacyId", pharmacyid);

				// Delete rows ("0") skip this block and send only pharmacyId.
				if(!dbOperationString.equals("0")){
					String pharmacyname = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("pharmacy"));
					if(pharmacyname== null) pharmacyname="";
					pharmacyMap.put("name", pharmacyname);

					// nickName, source and state are put as read, so a null column removes the key
					// from the object.
					String nickname = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("nickname"));
					pharmacyMap.put("nickName", nickname);

					String pharmacysource = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("source"));
					pharmacyMap.put("source", pharmacysource);

					String pharmacystate = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("state"));
					pharmacyMap.put("state", pharmacystate);

					String locationid = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("locationid"));
					if(locationid== null) locationid="";
					pharmacyMap.put("locationId", locationid);

					String street = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("street"));
					if(street== null) street="";
					pharmacyMap.put("street", street);

					String city = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("city"));
					if(city== null) city="";
					pharmacyMap.put("city", city);

					String zip = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("zipcode"));
					if(zip== null) zip="";
					pharmacyMap.put("zip", zip);

					String phone = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("telephone"));
					if(phone== null) phone="";
					pharmacyMap.put("phone", phone);

					String fax = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("fax"));
					if(fax== null) fax="";
					pharmacyMap.put("fax", fax);

					String email = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("email"));
					if(email== null) email="";
					pharmacyMap.put("email", email);

					String webURL = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("website"));
					if(webURL== null) webURL="";
					pharmacyMap.put("webURL", webURL);

					// modTime falls back to "" here, unlike the other tables where a null modtime
					// drops the key.
					String modTime = pharmacyQueryCursor.getString(pharmacyQueryCursor.getColumnIndex("modtime"));
					if(modTime== null) modTime="";
					pharmacyMap.put("modTime", modTime);
				}
				pharmaciesList.put(pharmacyMap);
			}while(pharmacyQueryCursor.moveToNext());

		}
		catch (Exception e) {
			// Printing and swallowing the error returns the pharmacies built before the failing
			// row.
			System.out.println(e.getMessage());
		}
		finally
		{if(pharmacyQueryCursor != null)
			pharmacyQueryCursor.close();
		}

		return pharmaciesList;
	}

	/**
	 * Returns an empty array when the query gives no values.
	 */
	private static JSONArray getJSONDrugRefIds(String dbName)
	{
		JSONArray drugRefIDList = new JSONArray();

		// ORDER BY DRUGID gives the ids in ascending order, compared by the column's stored type.
		String query = "SELECT DRUGID FROM DRUGREF ORDER BY DRUGID";

		String[] drugrefID = TableDao.getValuesFromDb(query, dbName);

		if (drugrefID != null) {
			for (String drugid : drugrefID) {
				// Null ids are skipped, so the array can be shorter than the number of DRUGREF
				// rows.
				if (drugid != null) {
					drugRefIDList.put(drugid);
				}

			}
		}
		return drugRefIDList;
	}
}
