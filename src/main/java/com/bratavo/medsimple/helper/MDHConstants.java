/*
 * Holds the app's shared constants in one place: numeric result codes for URL requests, string
 * markers for the add, update and delete operations, local table and column names, and the keys
 * used in JSON request and response bodies. Every member is public static final and set once at
 * class load. Most tables come as a block of column names followed by the JSON keys for the same
 * data. Column names and JSON keys often differ in spelling or case, so code that moves data
 * between a table and a JSON object must take the column name from one constant and the key from
 * another.
 */
package com.bratavo.medsimple.helper;

/**
 * Has no methods and no state that changes. String and int constants here are compile-time
 * constants, which Java copies into each class that uses them, so changing a value means
 * recompiling every class that reads it.
 */
public class MDHConstants {

    /**
     * This is the only negative code here, so it cannot clash with any code in the success,
     * validation or thousand ranges below.
     */
    public static final int URL_RESPONSE_INTERNET_CONNECTION_FAILURE_CODE = -1;
    /**
     * Zero is the success value, and every failure code here is nonzero, so a caller can treat any
     * nonzero result as some kind of failure.
     */
    public static final int URL_RESPONSE_SUCCESS_CODE = 0;
    public static final int URL_RESPONSE_INVALID_EMAIL_CODE = 1;
    public static final int URL_RESPONSE_EMAIL_UNAVAILABLE = 2;
    public static final int URL_RESPONSE_MISSING_PARAM_CODE = 3;
    public static final int URL_RESPONSE_AUTH_FAILURE_CODE = 4;
    public static final int URL_RESPONSE_INVALID_TOKEN_CODE = 5;
    /**
     * These codes sit in a separate thousand range, apart from the small codes 0 to 6. A switch
     * over all the response codes needs its own case for each of them.
     */
    public static final int URL_RESPONSE_INVALID_USER_AGENT_CODE = 1007;
    public static final int URL_RESPONSE_COUPON_NOT_AVAILABL_CODE = 1010;
    public static final int URL_RESPONSE_INVALID_COUPON_ID_CODE = 1011;
    /**
     * Declared after the thousand-range codes, but its value 6 continues the small sequence 1 to
     * 5, and no other constant here uses 6.
     */
    public static final int URL_RESPONSE_VERSION_NOT_SUPPORTED_CODE = 6;

    /**
     * These markers are strings, not ints, so compare them with equals. Delete is "0", add is "1"
     * and update is "2", and each pairs with the JSON key of the same meaning below.
     */
    public static final String DELETE_DB_OPERATION_STRING="0";
    public static final String ADD_DB_OPERATION_STRING="1";
    public static final String UPDATE_DB_OPERATION_STRING="2";

    /**
     * These JSON keys have the same meanings as the digit markers above. DRUGS_ADD_JSON_PARAMETER
     * further down holds the same "add" string.
     */
    public static final String ADD_JSON_PARAMETER_STRING = "add";
    public static final String DELETE_JSON_PARAMETER_STRING = "delete";
    public static final String UPDATE_JSON_PARAMETER_STRING = "update";

    /**
     * The class keeps this text exactly as written. Nothing here fills in the part in angle
     * brackets before "getimage/format/json".
     */
    public static final String IMAGE_URL_CONSTANT = "<GLOBAL:base_url>getimage/format/json";

    /**
     * The drug id column is lower case "drugid" while the other columns of this table are upper
     * case. The drug id columns of DOSEREMINDER, DRUGS, PRESCRIPTION and DRUGREF use the same
     * lower case string.
     */
    public static final String PATIENTDRUGDATA_TABLE_STRING="PATIENTDRUGDATA";
    public static final String PATIENTDRUGDATA_DRUGID_COLUMN_STRING="drugid";
    public static final String PATIENTDRUGDATA_DOSEFORMID_COLUMN_STRING="DOSEFORMID";
    public static final String PATIENTDRUGDATA_DOSESTRENGTHID_COLUMN_STRING="DOSESTRENGTHID";
    public static final String PATIENTDRUGDATA_DOSEAMOUNT_COLUMN_STRING="DOSEAMOUNT";
    public static final String PATIENTDRUGDATA_DOSEFREQUENCYNUMBER_COLUMN_STRING="DOSEFREQUENCYNUMBER";
    public static final String PATIENTDRUGDATA_DOSEFREQUENCYUNIT_COLUMN_STRING="DOSEFREQUENCYUNIT";
    public static final String PATIENTDRUGDATA_PRESCRIBERID_COLUMN_STRING="PRESCRIBERID";
    public static final String PATIENTDRUGDATA_SPECIALINSTRUCTIONS_COLUMN_STRING="SPECIALINSTRUCTIONS";
    public static final String PATIENTDRUGDATA_NOTES_COLUMN_STRING="NOTES";
    public static final String PATIENTDRUGDATA_MODTIME_COLUMN_STRING="MODTIME";
    public static final String PATIENTDRUGDATA_ACTION_COLUMN_STRING="ACTION";
    /**
     * These JSON keys are the names for this data in the JSON bodies, not the column names. For
     * example the DOSEAMOUNT column goes with the key "dose", and DOSESTRENGTHID goes with
     * "strengthId". The strings "amount" and "unitId" also appear among the prescription keys.
     */
    public static final String PATIENTDRUGDATA_DRUGID_JSON_PARAMETER="drugId";
    public static final String PATIENTDRUGDATA_DOSEFORMID_JSON_PARAMETER="doseFormId";
    public static final String PATIENTDRUGDATA_STRENGTHID_JSON_PARAMETER="strengthId";
    public static final String PATIENTDRUGDATA_PRESCRIBERID_JSON_PARAMETER="prescriberId";
    public static final String PATIENTDRUGDATA_DOSEAMOUNT_JSON_PARAMETER="dose";
    public static final String PATIENTDRUGDATA_NOTES_JSON_PARAMETER="notes";
    public static final String PATIENTDRUGDATA_SPECIALINSTRUCTIONS_JSON_PARAMETER="specialInstructions";
    public static final String PATIENTDRUGDATA_FREQUENCY_JSON_PARAMETER="frequency";
    public static final String PATIENTDRUGDATA_FREQUENCY_AMOUNT_JSON_PARAMETER="amount";
    public static final String PATIENTDRUGDATA_FREQUENCY_UNIT_JSON_PARAMETER="unitId";
    /**
     * "strengths" and "doseForms" here are the same strings as the DRUGREF strengths and dose
     * forms keys. Code that reads a key cannot tell these apart by text alone and must rely on
     * which object it is reading from.
     */
    public static final String BASE_STRENGTH_JSON_PARAMATER = "strengths";
    public static final String BASE_INCOMERANGES_JSON_PARAMATER = "incomeRanges";
    public static final String BASE_INSURANCETYPES_JSON_PARAMATER = "insuranceTypes";
    public static final String BASE_DOSEFORMS_JSON_PARAMATER = "doseForms";
    public static final String BASE_DOSEUNITS_JSON_PARAMATER = "doseUnits";
    public static final String BASE_PERIODUNITS_JSON_PARAMATER = "periodUnits";

    /**
     * The action column here is written "Action", with a capital letter, while every other table's
     * action column is lower case "action".
     */
    public static final String DOSEREMINDER_TABLE_STRING="DOSEREMINDER";
    public static final String DOSEREMINDER_DOSEREMINDERID_COLUMN_STRING="dosereminderid";
    public static final String DOSEREMINDER_DRUGID_COLUMN_STRING="drugid";
    public static final String DOSEREMINDER_ISREMINDERSET_COLUMN_STRING="isreminderset";
    public static final String DOSEREMINDER_OFF_COLUMN_STRING="off";
    public static final String DOSEREMINDER_ACTION_COLUMN_STRING="Action";
    public static final String DOSEREMINDER_MODTIME_COLUMN_STRING="modtime";
    /**
     * The reminder times have a JSON key, "times", but no column constant in this block.
     * DOSEREMINDERTIME below has the column for a single time value.
     */
    public static final String DOSEREMINDER_DRUGID_JSON_PARAMETER_STRING="drugId";
    public static final String DOSEREMINDER_OFF_JSON_PARAMETER_STRING="off";
    public static final String DOSEREMINDER_TIMES_JSON_PARAMETER_STRING="times";
    /**
     * The DRUGS block has only an id and a name. Its JSON keys "name" and "drugId" are the same
     * strings as the DRUGREF keys for the same fields.
     */
    public static final String DRUGS_TABLE_STRING="DRUGS";
    public static final String DRUGS_ADD_JSON_PARAMETER="add";
    public static final String DRUGS_DRUG_ID_COLUMN_STRING="drugid";
    public static final String DRUGS_NAME_COLUMN_STRING="name";
    public static final String DRUG_NAME_JSON_PARAMETER_STRING="name";
    public static final String DRUG_DRUG_ID_JSON_PARAMETER_STRING="drugId";

    /**
     * The prescription columns do not map one to one onto the JSON keys below. The column set has
     * refill and remind days with their units, while the key set has "quantity", "amount",
     * "reminderAdvance" and "unitId". Any pairing between them has to be set where the data is
     * copied.
     */
    public static final String PRESCRIPTION_TABLE_STRING="PRESCRIPTION";
    public static final String PRESCRIPTION_REMINDERID_COLUMN_STRING="reminderid";
    public static final String PRESCRIPTION_RXNUM_COLUMN_STRING="rxnum";
    public static final String PRESCRIPTION_DATEFILLED_COLUMN_STRING="datefilled";
    public static final String PRESCRIPTION_DRUGID_COLUMN_STRING="drugid";
    public static final String PRESCRIPTION_PHARMACYID_COLUMN_STRING="pharmacyid";
    public static final String PRESCRIPTION_REFILLDAYS_COLUMN_STRING="refilldays";
    public static final String PRESCRIPTION_REFILLUNIT_COLUMN_STRING="refillunit";
    public static final String PRESCRIPTION_REMINDDAYS_COLUMN_STRING="reminddays";
    public static final String PRESCRIPTION_REMINDUNIT_COLUMN_STRING="remindunit";
    public static final String PRESCRIPTION_REMINDERTIME_COLUMN_STRING="remindertime";
    public static final String PRESCRIPTION_ISREMINDERSET_COLUMN_STRING="isreminderset";
    public static final String PRESCRIPTION_OFF_COLUMN_STRING="off";
    public static final String PRESCRIPTION_ACTION_COLUMN_STRING="action";
    public static final String PRESCRIPTION_MODTIME_COLUMN_STRING="modtime";
    /**
     * These JSON keys are camel case, such as "dateFilled" and "pharmacyId", while the matching
     * columns are all lower case.
     */
    public static final String	PRESCRIPTION_RXNUM_JSON_PARAMETER_STRING="rxnum";
    public static final String	PRESCRIPTION_DATEFILLED_JSON_PARAMETER_STRING="dateFilled";
    public static final String	PRESCRIPTION_DRUGID_JSON_PARAMETER_STRING="drugId";
    public static final String	PRESCRIPTION_PHARMACYID_JSON_PARAMETER_STRING="pharmacyId";
    public static final String	PRESCRIPTION_QUANTITY_JSON_PARAMETER_STRING="quantity";
    public static final String	PRESCRIPTION_AMOUNT_JSON_PARAMETER_STRING="amount";
    public static final String	PRESCRIPTION_REMINDERADVANCE_JSON_PARAMETER_STRING="reminderAdvance";
    public static final String	PRESCRIPTION_REMINDERTIME_JSON_PARAMETER_STRING="reminderTime";
    public static final String	PRESCRIPTION_UNITID_JSON_PARAMETER_STRING="unitId";
    public static final String	PRESCRIPTION_OFF_JSON_PARAMETER_STRING="off";

    /**
     * The pharmacy table has separate columns for the full pharmacy name ("pharmacy") and a
     * nickname, plus address, contact, source and sync fields.
     */
    public static final String PHARMACY_TABLE_STRING="PHARMACY";
    public static final String PHARMACY_PHARMACY_ID_COLUMN_STRING="pharmacyid";
    public static final String PHARMACY_NICKNAME_COLUMN_STRING="nickname";
    public static final String PHARMACY_STREET_COLUMN_STRING="street";
    public static final String PHARMACY_LOCATION_ID_COLUMN_STRING="locationid";
    public static final String PHARMACY_CITY_COLUMN_STRING="city";
    public static final String PHARMACY_STATE_COLUMN_STRING="state";
    public static final String PHARMACY_ZIP_COLUMN_STRING="zipcode";
    public static final String PHARMACY_TELEPHONE_COLUMN_STRING="telephone";
    public static final String PHARMACY_FAX_COLUMN_STRING="fax";
    public static final String PHARMACY_EMAIL_COLUMN_STRING="email";
    public static final String PHARMACY_WEBSITE_COLUMN_STRING="website";
    public static final String PHARMACY_SOURCE_COLUMN_STRING="source";
    public static final String PHARMACY_PHARMACY_COLUMN_STRING="pharmacy";
    public static final String PHARMACY_ACTION_COLUMN_STRING="action";
    public static final String PHARMACY_MODTIME_COLUMN_STRING="modtime";
    /**
     * Several keys are named differently from their columns. The "pharmacy" column goes with
     * "name", "telephone" with "phone", "zipcode" with "zip" and "website" with "webURL", so a
     * column name cannot be reused as a key.
     */
    public static final String PHARMACY_NAME_JSON_PARAMETER_STRING="name";
    public static final String PHARMACY_NICKNAME_JSON_PARAMETER_STRING="nickName";
    public static final String PHARMACY_STREET_JSON_PARAMETER_STRING="street";
    public static final String PHARMACY_LOCATION_ID_JSON_PARAMETER_STRING="locationId";
    public static final String PHARMACY_CITY_JSON_PARAMETER_STRING="city";
    public static final String PHARMACY_STATE_JSON_PARAMETER_STRING="state";
    public static final String PHARMACY_ZIP_JSON_PARAMETER_STRING="zip";
    public static final String PHARMACY_PHONE_JSON_PARAMETER_STRING="phone";
    public static final String PHARMACY_FAX_JSON_PARAMETER_STRING="fax";
    public static final String PHARMACY_EMAIL_JSON_PARAMETER_STRING="email";
    public static final String PHARMACY_WEBSITE_JSON_PARAMETER_STRING="webURL";
    public static final String PHARMACY_SOURCE_JSON_PARAMETER_STRING="source";
    public static final String PHARMACY_ID_JSON_PARAMETER_STRING="pharmacyId";

    /**
     * The prescriber block follows the same pattern as the other tables: an id, data columns, and
     * action and modtime columns for syncing.
     */
    public static final String PRESCRIBER_TABLE_STRING="PRESCRIBER";
    public static final String PRESCRIBER_PRESCRIBER_ID_COLUMN_STRING="prescriberid";
    public static final String PRESCRIBER_NAME_COLUMN_STRING="name";
    public static final String PRESCRIBER_PHONE_COLUMN_STRING="phone";
    public static final String PRESCRIBER_NOTES_COLUMN_STRING="notes";
    public static final String PRESCRIBER_ACTION_COLUMN_STRING="action";
    public static final String PRESCRIBER_MODTIME_COLUMN_STRING="modtime";
    public static final String PRESCRIBER_PRESCRIBER_ID_JSON_PARAMETER_STRING="prescriberId";
    public static final String PRESCRIBER_NAME_JSON_PARAMETER_STRING="name";
    public static final String PRESCRIBER_PHONE_JSON_PARAMETER_STRING="phone";
    public static final String PRESCRIBER_NOTES_JSON_PARAMETER_STRING="notes";
    /**
     * This is a column name, even though it comes after the prescriber JSON keys. No JSON key for
     * it is defined here.
     */
    public static final String PRESCRIBER_NOTIFICATIONFIREDATE_COLUMN_STRING="notificationfiredate";


    /**
     * The table name is singular ("INSURANCETYPE") while the constant's name is plural. The value
     * is what ends up in SQL.
     */
    public static final String INSURANCETYPES_TABLE_STRING="INSURANCETYPE";
    public static final String INSURANCETYPES_INSURANCETYPEID_COLUMN_STRING="insurancetypeid";
    public static final String INSURANCETYPES_DISPLAYNAME_COLUMN_STRING="displayname";
    public static final String INSURANCETYPES_DESCRIPTION_COLUMN_STRING="insurancedescription";
    public static final String INSURANCETYPES_INSURANCETYPEID_JSON_PARAMETER="insuranceTypeId";
    public static final String INSURANCETYPES_DISPLYNAME_JSON_PARAMETER="displayName";
    public static final String INSURANCETYPES_DESCRIPTION_JSON_PARAMETER="description";
    
    /**
     * The dose form, dose unit, period unit and strength blocks each have an id column and a
     * display name column, plus JSON keys for the same two fields.
     */
    public static final String DOSEFORMS_TABLE_STRING="DOSEFORMS";
    public static final String DOSEFORMS_DOSEFORMID_COLUMN_STRING="DOSEFORMID";
    public static final String DOSEFORMS_DISPLAYNAME_COLUMN_STRING="DISPLAYNAME";
    public static final String DOSEFORMS_DOSEFORMID_JSON_PARAMETER="doseFormId";
    public static final String DOSEFORMS_DISPLAYNAME_JSON_PARAMETER="displayName";

    /**
     * The display name column of this table is "DOSEUNITNAME", not "DISPLAYNAME" as in the other
     * lookup tables, though its JSON key is still "displayName".
     */
    public static final String DOSEUNIT_TABLE_STRING="DOSEUNIT";
    public static final String DOSEUNIT_DOSEUNITID_COLUMN_STRING="DOSEUNITID";
    public static final String DOSEUNIT_DISPLAYNAME_COLUMN_STRING="DOSEUNITNAME";
    public static final String DOSEUNIT_DOSEUNITID_JSON_PARAMETER="doseUnitId";
    public static final String DOSEUNIT_DISPLAYNAME_JSON_PARAMETER="displayName";

    public static final String PERIODUNITS_TABLE_STRING="PERIODUNITS";
    public static final String PERIODUNIT_PERIODUNITID_COLUMN_STRING="PERIODUNITID";
    public static final String PERIODUNIT_DISPLAYNAME_COLUMN_STRING="DISPLAYNAME";
    public static final String PERIODUNIT_PERIODUNITID_JSON_PARAMETER="periodUnitId";
    public static final String PERIODUNIT_DISPLAYNAME_JSON_PARAMETER="displayName";

    public static final String STRENGTH_TABLE_STRING="STRENGTHS";
    public static final String STRENGTH_STRENGTHID_COLUMN_STRING="STRENGTHID";
    public static final String STRENGTH_DISPLAYNAME_COLUMN_STRING="displayname";
    public static final String STRENGTH_STRENGTHID_JSON_PARAMETER="strengthId";
    public static final String STRENGTH_DISPLAYNAME_JSON_PARAMETER ="displayName";

    /**
     * The table name is singular ("INCOMERANGE"). The start and end columns use the same strings
     * as their JSON keys, so either constant gives the same text.
     */
    public static final String INCOMERANGES_TABLE_STRING="INCOMERANGE";
    public static final String INCOMERANGES_INCOMERANGEID_COLUMN_STRING="incomerangeid";
    public static final String INCOMERANGES_START_COLUMN_STRING="start";
    public static final String INCOMERANGES_END_COLUMN_STRING="end";
    public static final String INCOMERANGES_INCOMERANGEID_JSON_PARAMETER="incomeRangeId";
    public static final String INCOMERANGES_START_JSON_PARAMETER="start";
    public static final String INCOMERANGES_END_JSON_PARAMETER="end";

    /**
     * Each row links to a dose reminder by the "dosereminderid" column, the same string as the key
     * column of DOSEREMINDER. One reminder can therefore have many time rows, and each row also
     * has an "alarmid".
     */
    public static final String DOSEREMINDERTIME_TABLE_STRING="DOSEREMINDERTIME";
    public static final String DOSEREMINDERTIME_ID_COLUMN_STRING="id";
    public static final String DOSEREMINDERTIME_DOSEREMINDERID_COLUMN_STRING="dosereminderid";
    public static final String DOSEREMINDERTIME_TIME_COLUMN_STRING="time";
    public static final String DOSEREMINDERTIME_ALARMID_COLUMN_STRING="alarmid";
    
    /**
     * The reminder flags are the strings "1" and "0", not booleans or ints, so a check must
     * compare them with equals.
     */
    public static final String ISREMINDER_SET_VALUE = "1";
    public static final String ISREMINDER_NOT_SET_VALUE = "0";
    
    /**
     * This table holds the username, password and device token. The JSON keys for the password and
     * device token follow below.
     */
    public static final String USERDETAILS_TABLE_STRING = "USERDETAILS";
    public static final String USERDETAILS_USERNAME_COLUMN_STRING = "username";
    public static final String USERDETAILS_PASSWORD_COLUMN_STRING = "password";
    public static final String USERDETAILS_DEVICETOKEN_COLUMN_STRING ="devicetoken";
    
    public static final String PASSWORD_JSON_PARAMETER = "password";
    public static final String DEVICETOKEN_JSON_PARAMETER = "deviceToken";

    /**
     * The product is worked out in int arithmetic and then widened to long: 1000*60*60*24*3 gives
     * 259,200,000, which is three days in milliseconds. Raising the day count to 25 or more would
     * overflow int (25 days is 2,160,000,000, above 2,147,483,647) unless one of the numbers is
     * written as a long.
     */
    public static final long LOGIN_SESSION_TIMEOUT = 1000*60*60*24*3;
    
    /**
     * This block holds the drug reference data: name, purpose, directions, interactions, side
     * effects and a cache expiry column.
     */
    public static final String DRUGREF_TABLE_STRING = "DRUGREF";
    public static final String DRUGREF_DRUGID_COLUMN_STRING = "drugid";
    public static final String DRUGREF_NAME_COLUMN_STRING = "name";
    public static final String DRUGREF_MODTIME_COLUMN_STRING = "modtime";
    public static final String DRUGREF_PURPOSE_COLUMN_STRING = "purpose";
    public static final String DRUGREF_HOWTOTAKE_COLUMN_STRING = "howtotake";
    public static final String DRUGREF_DRUGINT_COLUMN_STRING = "druginteractions";
    public static final String DRUGREF_SIDEEFFECTS_COLUMN_STRING = "sideeffects";
    public static final String DRUGREF_CACHEEXPIRATION_COLUMN_STRING = "cacheexpirationdate";
    /**
     * Some keys differ from their columns. The column "druginteractions" goes with "drugInt", and
     * "cacheexpirationdate" goes with "cacheExpirationTime". "imageURIs", "doseForms", "doseUnits"
     * and "strengths" are keys that have no column in this table.
     */
    public static final String DRUGREF_DRUGID_JSON_PARAMETER_STRING = "drugId";
    public static final String DRUGREF_NAME_JSON_PARAMETER_STRING = "name";
    public static final String DRUGREF_PURPOSE_JSON_PARAMETER_STRING = "purpose";
    public static final String DRUGREF_HOWTOTAKE_JSON_PARAMETER_STRING = "howToTake";
    public static final String DRUGREF_DRUGINT_JSON_PARAMETER_STRING = "drugInt";
    public static final String DRUGREF_SIDEEFFECTS_JSON_PARAMETER_STRING = "sideEffects";
    public static final String DRUGREF_CACHEEXIRATIONTIME_JSON_PARAMETER_STRING = "cacheExpirationTime";
    public static final String DRUGREF_IMAGEURIS_JSON_PARAMETER_STRING = "imageURIs";
    public static final String DRUGREF_DOSEFORMS_JSON_PARAMETER_STRING = "doseForms";
    public static final String DRUGREF_DOSEUNITS_JSON_PARAMETER_STRING = "doseUnits";
    public static final String DRUGREF_STRENGTHS_JSON_PARAMETER_STRING = "strengths";

    /**
     * This is the key for a whole drug reference object. It is a different string from the plural
     * "drugRefs" list key under the down section.
     */
    public static final String DRUGREF_JSON_PARAMETER_STRING = "drugRef";

    /**
     * Image rows point at a strength row through "drugrefstrengthid", the same string as the key
     * column of DRUGREFDOSESTRENGTH.
     */
    public static final String DRUGREFDOSEIMAGE_TABLE_STRING = "DRUGREFDOSEIMAGE";
    public static final String DRUGREFDOSEIMAGE_DRUGREFIMAGEID_COLUMN_STRING = "drugrefimageid";
    public static final String DRUGREFDOSEIMAGE_DRUGREFIMAGENAME_COLUMN_STRING = "imagname";
    public static final String DRUGREFDOSEIMAGE_MODTIME_COLUMN_STRING = "modtime";
    public static final String DRUGREFDOSEIMAGE_DRUGREFIMAGEPATH_COLUMN_STRING = "imagepath";
    public static final String DRUGREFDOSEIMAGE_DRUGREFSTRENGTHID_COLUMN_STRING = "drugrefstrengthid";
    public static final String DRUGREFDOSEIMAGE_ACTION_COLUMN_STRING = "action";
    public static final String DRUGREFDOSEIMAGE_DELETEIMAGE_COLUMN_STRING = "deleteimage";
    
    /**
     * Dose form rows link a drug reference ("drugrefid") to a dose form id and a dose unit id,
     * with their own key column "drugrefformid".
     */
    public static final String DRUGREFDOSEFORM_TABLE_STRING = "DRUGREFDOSEFORM";
    public static final String DRUGREFDOSEFORM_DRUGREFDOSEFORMID_COLUMN_STRING = "drugrefformid";
    public static final String DRUGREFDOSEFORM_DOSEFORMID_COLUMN_STRING = "doseformid";
    public static final String DRUGREFDOSEFORM_DRUGREFID_COLUMN_STRING = "drugrefid";
    public static final String DRUGREFDOSEFORM_DOSEUNITID_COLUMN_STRING = "doseunitid";
    
    /**
     * The constant named for the dose form id holds "drugrefformid", the key column of
     * DRUGREFDOSEFORM. So each strength row points at a drug reference dose form row, not directly
     * at a DOSEFORMS row.
     */
    public static final String DRUGREFDOSESTRENGTH_TABLE_STRING = "DRUGREFDOSESTRENGTH";
    public static final String DRUGREFDOSESTRENGTH_DRUGREFSTRENGTHID_COLUMN_STRING = "drugrefstrengthid";
    public static final String DRUGREFDOSESTRENGTH_DOSEFORMID_COLUMN_STRING = "drugrefformid";
    public static final String DRUGREFDOSESTRENGTH_STRENGTHID_COLUMN_STRING = "strengthid";
        
    /**
     * "base" and "down", further below, are the keys of the two groups of data, and each group has
     * its own list of member keys.
     */
    public static final String BASE_JSON_PARAMETER = "base";
        
    /**
     * The "address" column goes with the JSON key "street", and the "dependent" column with the
     * plural key "dependents". Copying between the two by column name would miss these fields.
     */
    public static final String PROFILE_TABLE_STRING = "PROFILE";
    public static final String PROFILE_PROFILE_ID_COLUMN_STRING = "profile_id";
    public static final String PROFILE_FIRSTNAME_COLUMN_STRING  = "firstname";
    public static final String PROFILE_LASTNAME_COLUMN_STRING = "lastname";
    public static final String PROFILE_STREET_COLUMN_STRING = "address";
    public static final String PROFILE_CITY_COLUMN_STRING = "city";
    public static final String PROFILE_STATE_COLUMN_STRING = "state";
    public static final String PROFILE_ZIPCODE_COLUMN_STRING = "zipcode";
    public static final String PROFILE_DEPENDENT_COLUMN_STRING = "dependent";
    public static final String PROFILE_PRESCRIBERID_COLUMN_STRING = "prescriberid";
    public static final String PROFILE_PHARMACYID_COLUMN_STRING = "pharmacyid";
    public static final String PROFILE_INSURANCE_COLUMN_STRING = "insurancetypeid";
    public static final String PROFILE_INCOMERANGEID_COLUMN_STRING = "incomerangeid";
    public static final String PROFILE_MODTIME_COLUMN_STRING = "modtime";
    public static final String PROFILE_ACTION_COLUMN_STRING = "action";
    /**
     * Only the profile block defines a JSON key for modtime ("modTime"). The other tables define
     * modtime as a column name only.
     */
    public static final String PROFILE_FIRSTNAME_JSON_PARAMETER_STRING = "firstName";
    public static final String PROFILE_LASTNAME_JSON_PARAMETER_STRING = "lastName";
    public static final String PROFILE_STREET_JSON_PARAMETER_STRING = "street";
    public static final String PROFILE_CITY_JSON_PARAMETER_STRING = "city";
    public static final String PROFILE_STATE_JSON_PARAMETER_STRING = "state";
    public static final String PROFILE_ZIP_JSON_PARAMETER_STRING = "zip";
    public static final String PROFILE_DEPENDENTS_JSON_PARAMETER_STRING = "dependents";
    public static final String PROFILE_PRESCRIBERID_JSON_PARAMETER_STRING = "prescriberId";
    public static final String PROFILE_PHARMACYID_JSON_PARAMETER_STRING = "pharmacyId";
    public static final String PROFILE_INSURANCETYPEID_JSON_PARAMETER_STRING = "insuranceTypeId";
    public static final String PROFILE_INCOMERANGEID_JSON_PARAMETER_STRING = "incomeRangeId";
    public static final String PROFILE_MODTIME_JSON_PARAMETER_STRING = "modTime";

    /**
     * These keys name the lists in the down section, such as "pharmacies", "drugRefs" and
     * "doseReminders". Each is plural, unlike the table names.
     */
    public static final String BASE_DOWN_JSON_PARAMATER = "down";
    public static final String DOWN_PHARMACIES_JSON_PARAMETER = "pharmacies";
    public static final String DOWN_DRUGREFS_JSON_PARAMETER = "drugRefs";
    public static final String DOWN_PROFILE_JSON_PARAMETER = "profile";
    public static final String DOWN_PRESCRIBERS_JSON_PARAMETER = "prescribers";
    public static final String DOWN_PRESCRIPTIONS_JSON_PARAMETER = "prescriptions";
    public static final String DOWN_DRUGS_JSON_PARAMETER = "drugs";
    public static final String DOWN_COST_JSON_PARAMETER = "cost";
    public static final String DOWN_DOSEREMINDERS_JSON_PARAMETER = "doseReminders";
    public static final String DOWN_MML_JSON_PARAMETER = "mml";

    /**
     * The app review table stores a count ("mmlcount") and a flag for whether the review was
     * attended to.
     */
    public static final String APPREVIEW_TABLE_STRING = "APPREVIEW"; 
    public static final String APPREVIEW_MMLCOUNT_COLUMN_STRING = "mmlcount";
    public static final String APPREVIEW_ISREVIEWATTEND_COLUMN_STRING = "isreviewattend";
    
    /**
     * Only the table name is defined for this table, with no column constants.
     */
    public static final String DOLLER4PRESCRIPTION_TABLE_STRING = "DOLLER4PRESCRIPTION";
    
    /**
     * "drugId" is the same string as the drug id keys of other blocks. The three list keys name
     * the low cost list, coupon and PAP sections of a savings response.
     */
    public static final String SAVINGS_DRUGID_JSON_PARAMETER = "drugId";
    public static final String SAVINGS_LOWCOSTLIST_JSON_PARAMETER = "lowCostLists";
    public static final String SAVINGS_COUPONS_JSON_PARAMETER = "coupons";
    public static final String SAVINGS_PAP_JSON_PARAMETER = "pap";

    /**
     * The low cost list columns link to a drug reference by "drugrefid". Their JSON keys are the
     * same as the columns except for the id, which is "lowCostListId".
     */
    public static final String LOWCOSTLIST_DRUGREFID_COLUMN_STRING = "drugrefid";
    public static final String LOWCOSTLIST_LOWCOSTLISTID_COLUMN_STRING = "lowcostlistid";
    public static final String LOWCOSTLIST_LINE1_COLUMN_STRING = "line1";
    public static final String LOWCOSTLIST_LINE2_COLUMN_STRING = "line2";
    public static final String LOWCOSTLIST_INSTRUCTIONS_COLUMN_STRING = "instructions";
    public static final String LOWCOSTLIST_LINE1_JSON_PARAMETER = "line1";
    public static final String LOWCOSTLIST_LINE2_JSON_PARAMETER = "line2";
    public static final String LOWCOSTLIST_INSTRUCTIONS_JSON_PARAMETER = "instructions";
    public static final String LOWCOSTLIST_LOWCOSTLISTID_JSON_PARAMETER = "lowCostListId";
    
    /**
     * Coupon rows link to a drug reference by "drugrefid", as the low cost list and PAP rows do.
     * Their columns are lower case versions of the camel case keys.
     */
    public static final String COUPON_TABLE_STRING = "COUPON";
    public static final String COUPON_DRUGREFID_COLUMN_STRING = "drugrefid";
    public static final String COUPON_COUPONID_COLUMN_STRING = "couponid";
    public static final String COUPON_COUPONTYPE_COLUMN_STRING = "coupontype";
    public static final String COUPON_ASSIGNEDCOUPON_COLUMN_STRING = "assignedcoupon";
    public static final String COUPON_TERMSOFUSE_COLUMN_STRING = "termsofuse";
    public static final String COUPON_INSTRUCTIONS_COLUMN_STRING = "instructions";
    public static final String COUPON_COUPONID_JSON_PARAMETER = "couponId";
    public static final String COUPON_COUPONTYPE_JSON_PARAMETER = "couponType";
    public static final String COUPON_ASSIGNEDCOUPON_JSON_PARAMETER = "assignedCoupon";
    public static final String COUPON_TERMSOFUSE_JSON_PARAMETER = "termsOfUse";
    public static final String COUPON_INSTRUCTIONS_JSON_PARAMETER = "instructions";
    
    /**
     * The PAP image key is the singular "imageUri", though the constant's name says URIS. The
     * value is what is matched in JSON, and "action" here is a column name only.
     */
    public static final String PAP_TABLE_STRING = "PAP";
    public static final String PAP_DRUGREFID_COLUMN_STRING = "drugrefid";
    public static final String PAP_PAPID_COLUMN_STRING = "papid";
    public static final String PAP_IMAGEURI_COLUMN_STRING = "imageuri";
    public static final String PAP_WEBSITE_COLUMN_STRING = "website";
    public static final String PAP_LINE1_COLUMN_STRING = "line1";
    public static final String PAP_INSTRUCTIONS_COLUMN_STRING = "instructions";
    public static final String PAP_ACTION_COLUMN_STRING = "action";
    public static final String PAP_PAPID_JSON_PARAMETER = "papId";
    public static final String PAP_IMAGEURIS_JSON_PARAMETER = "imageUri";
    public static final String PAP_WEBSITE_JSON_PARAMETER = "website";
    public static final String PAP_LINE1_JSON_PARAMETER = "line1";
    public static final String PAP_INSTRUCTIONS_JSON_PARAMETER = "instructions";
    
    /**
     * This table name starts with an underscore and is lower case, unlike the upper case table
     * names above.
     */
    public static final String PROPERTIES_TABLE_STRING = "_properties";
}
