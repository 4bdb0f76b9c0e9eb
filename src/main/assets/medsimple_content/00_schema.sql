-- Content database: the engine's content tables and every table the app code (com.bratavo.medsimple) reads or writes.
-- Column names keep the case the code reads them with (cursor and row-map look-ups are case-sensitive).
-- Every column has a declared type: ACTION = 0 and ACTION = '0' must both match a stored '0', which needs TEXT or INTEGER affinity.
-- Times written by the app (modtime, sessiontime, ...) are epoch milliseconds.

-- Android creates this table itself when it opens a writable database, so create it only if missing.
CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata (locale) SELECT 'en_US' WHERE NOT EXISTS (SELECT 1 FROM android_metadata);

-- ---------------------------------------------------------------------------------------------
-- Engine tables
-- ---------------------------------------------------------------------------------------------

-- Global properties: <GLOBAL:key>, GLOBAL:key inputs, SAVE_GLOBAL_PROPERTIES and the app (REPLACE by key).
CREATE TABLE _properties (
	key TEXT PRIMARY KEY NOT NULL,
	value TEXT
);

-- SET_ALARM / CANCEL_ALARM / AlarmService (which selects the columns by position in this order).
CREATE TABLE _alarm_manager (
	_id INTEGER PRIMARY KEY,
	parent_id INTEGER,
	type TEXT,
	date TEXT,
	format TEXT,
	repeat TEXT,
	system_dbname TEXT,
	content_dbname TEXT,
	-- serialized HashMap of the alarm's parameters
	data BLOB
);

-- In-app billing (ResponseHandler) and the app's product list (MDHUtility).
CREATE TABLE _inappbilling_products (
	_id TEXT PRIMARY KEY,
	title TEXT,
	description TEXT,
	price TEXT,
	type TEXT,
	orderby INTEGER
);

CREATE TABLE _inappbilling_purchase_history (
	_id TEXT PRIMARY KEY,
	purchase_state TEXT,
	product_id TEXT,
	purchase_time INTEGER,
	developer_payload TEXT,
	title TEXT,
	description TEXT
);

-- ---------------------------------------------------------------------------------------------
-- User and session
-- ---------------------------------------------------------------------------------------------

-- One row: sign up / remote log in deletes every row and inserts the user. password = md5, lower-case hex.
CREATE TABLE USERDETAILS (
	username TEXT,
	password TEXT,
	devicetoken TEXT
);

-- Behaves as one row: MDHSyncFunction replaces {mmlcount} and reads the first row (single_row makes the REPLACE hit that row).
CREATE TABLE APPREVIEW (
	single_row INTEGER NOT NULL DEFAULT 1 UNIQUE CHECK (single_row = 1),
	mmlcount TEXT,
	isreviewattend TEXT
);

-- ---------------------------------------------------------------------------------------------
-- Base lists (sign up / log in response, written with InsertHelper replace: the column case matters)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE STRENGTHS (
	STRENGTHID TEXT PRIMARY KEY,
	displayname TEXT
);

CREATE TABLE DOSEFORMS (
	DOSEFORMID TEXT PRIMARY KEY,
	DISPLAYNAME TEXT
);

CREATE TABLE DOSEUNIT (
	DOSEUNITID TEXT PRIMARY KEY,
	DOSEUNITNAME TEXT
);

-- Ids 1..5 = hourly, daily, weekly, monthly, yearly. DISPLAYNAME from character 13 on is the unit word ('times every day').
CREATE TABLE PERIODUNITS (
	PERIODUNITID TEXT PRIMARY KEY,
	DISPLAYNAME TEXT
);

CREATE TABLE INCOMERANGE (
	incomerangeid TEXT PRIMARY KEY,
	start TEXT,
	end TEXT
);

CREATE TABLE INSURANCETYPE (
	insurancetypeid TEXT PRIMARY KEY,
	displayname TEXT,
	insurancedescription TEXT
);

-- ---------------------------------------------------------------------------------------------
-- Drugs and drug reference
-- ---------------------------------------------------------------------------------------------
CREATE TABLE DRUGS (
	drugid TEXT PRIMARY KEY,
	name TEXT
);

CREATE TABLE DRUGREF (
	drugid TEXT PRIMARY KEY,
	name TEXT,
	purpose TEXT,
	howtotake TEXT,
	druginteractions TEXT,
	sideeffects TEXT,
	cacheexpirationdate TEXT,
	modtime INTEGER
);

-- New ids are max()+1.
CREATE TABLE DRUGREFDOSEFORM (
	drugrefformid INTEGER PRIMARY KEY,
	drugrefid TEXT,
	doseformid TEXT,
	doseunitid TEXT
);

CREATE TABLE DRUGREFDOSESTRENGTH (
	drugrefstrengthid INTEGER PRIMARY KEY,
	drugrefformid INTEGER,
	strengthid TEXT
);

CREATE TABLE DRUGREFDOSEIMAGE (
	drugrefimageid INTEGER PRIMARY KEY,
	drugrefstrengthid INTEGER,
	imagname TEXT,
	imagepath TEXT,
	action TEXT,
	deleteimage TEXT,
	modtime INTEGER
);

-- ---------------------------------------------------------------------------------------------
-- The user's data. ACTION / action: '0' deleted, '1' added, '2' updated (sent up by sync when MODTIME is after the last sync).
-- ---------------------------------------------------------------------------------------------
CREATE TABLE PATIENTDRUGDATA (
	drugid TEXT PRIMARY KEY,
	DOSEFORMID TEXT,
	DOSESTRENGTHID TEXT,
	DOSEAMOUNT TEXT,
	DOSEFREQUENCYNUMBER TEXT,
	-- PERIODUNITS.PERIODUNITID
	DOSEFREQUENCYUNIT TEXT,
	PRESCRIBERID TEXT,
	SPECIALINSTRUCTIONS TEXT,
	NOTES TEXT,
	MODTIME INTEGER,
	ACTION TEXT
);

-- New ids are max()+1. off: 'ON' or 'OFF'.
CREATE TABLE DOSEREMINDER (
	dosereminderid INTEGER PRIMARY KEY,
	drugid TEXT,
	isreminderset TEXT,
	off TEXT,
	Action TEXT,
	modtime INTEGER
);

-- id = row number 1..n within one reminder (not unique). time: '0000 HH:mm', '000d HH:mm', '00dd HH:mm' or 'MMdd HH:mm'.
CREATE TABLE DOSEREMINDERTIME (
	dosereminderid INTEGER,
	id INTEGER,
	time TEXT,
	alarmid TEXT
);

-- One refill reminder per drug. datefilled yyyy-MM-dd, remindertime HH:mm.
CREATE TABLE PRESCRIPTION (
	drugid TEXT PRIMARY KEY,
	reminderid TEXT,
	rxnum TEXT,
	datefilled TEXT,
	pharmacyid TEXT,
	refilldays TEXT,
	refillunit TEXT,
	reminddays TEXT,
	remindunit TEXT,
	remindertime TEXT,
	isreminderset TEXT,
	off TEXT,
	notificationfiredate TEXT,
	action TEXT,
	modtime INTEGER
);

CREATE TABLE PHARMACY (
	pharmacyid TEXT PRIMARY KEY,
	pharmacy TEXT,
	nickname TEXT,
	street TEXT,
	locationid TEXT,
	city TEXT,
	state TEXT,
	zipcode TEXT,
	telephone TEXT,
	fax TEXT,
	email TEXT,
	website TEXT,
	source TEXT,
	action TEXT,
	modtime INTEGER
);

CREATE TABLE PRESCRIBER (
	prescriberid TEXT PRIMARY KEY,
	name TEXT,
	phone TEXT,
	notes TEXT,
	action TEXT,
	modtime INTEGER
);

-- One row, profile_id '1'.
CREATE TABLE PROFILE (
	profile_id TEXT PRIMARY KEY,
	firstname TEXT,
	lastname TEXT,
	address TEXT,
	city TEXT,
	state TEXT,
	zipcode TEXT,
	dependent TEXT,
	prescriberid TEXT,
	pharmacyid TEXT,
	insurancetypeid TEXT,
	incomerangeid TEXT,
	modtime INTEGER,
	action TEXT
);

-- ---------------------------------------------------------------------------------------------
-- Cost savings (down from the server per drug reference)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE COUPON (
	couponid TEXT,
	drugrefid TEXT,
	coupontype TEXT,
	assignedcoupon TEXT,
	termsofuse TEXT,
	instructions TEXT,
	PRIMARY KEY (couponid, drugrefid)
);

CREATE TABLE PAP (
	papid TEXT,
	drugrefid TEXT,
	imageuri TEXT,
	website TEXT,
	line1 TEXT,
	instructions TEXT,
	action TEXT,
	PRIMARY KEY (papid, drugrefid)
);

-- The server's "lowCostLists".
CREATE TABLE DOLLER4PRESCRIPTION (
	lowcostlistid TEXT,
	drugrefid TEXT,
	line1 TEXT,
	line2 TEXT,
	instructions TEXT,
	PRIMARY KEY (lowcostlistid, drugrefid)
);
