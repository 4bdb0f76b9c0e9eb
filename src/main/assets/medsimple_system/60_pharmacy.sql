-- Pharmacies and prescribers (ids 6000-6999). The home screen opens pharmacy_list and prescriber_list.
--
-- Pharmacies: pharmacy_list lists PHARMACY rows not marked deleted (action '0'). A pharmacy is added by hand
-- (add_pharmacy) or from the phone's contacts: ADD_FROM_CONTACT opens the contact picker, and the picked contact
-- comes back as the list screen's parameters (name, phone_Mobile, email_Home, address_*), which ON_PICK_CONTACT
-- hands to MDHOnContactSelection; it opens add_pharmacy filled in (keys pharmacy, street, city, state, zipcode,
-- telephone, email). MDHAddUpdatePharmacy saves with pharmacyaction add or edit and deletes with delete; its
-- keys are the contact's (name, address_street, ..., phone_Mobile, email_Home, Fax, website). An edit gives the
-- pharmacy a new id (username + name), so saving an edit closes edit_pharmacy and the details of the old id.
-- From pharmacy_details: CALL_PHONE (phone_number), SHOW_MAP (address), INVOKE_BROWSER (url), COMPOSE_MAIL (to).
--
-- Prescribers: prescriber_list, add_prescriber (a new one, or the one whose prescriberid it is given),
-- prescriber_details (call, edit, delete). MDHAddUpdatePrescriber deletes when screen_name is delete_prescriber.
-- MDHInputValidateFunction refuses an empty name (is_mandatory_input) on every save.

INSERT INTO _screen(_id,screen_type,name,title,icon,menuOrder,menuName,tab_group_name,allowed_layouts,
	width,height,dimension_type,scroll,title_background,background,local_data_source,
	remote_data_source,remote_request_type,initial_focus,action_yn,on_resume_update,
	extended_properties,mark_deleted)
VALUES (6000,'SCREEN','pharmacy_list','My Pharmacies',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,1,NULL,0),
	(6001,'SCREEN','add_pharmacy','Add Pharmacy',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE','VERTICAL',NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	(6002,'SCREEN','edit_pharmacy','Edit Pharmacy',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE','VERTICAL',NULL,NULL,
		'SELECT * FROM PHARMACY WHERE pharmacyid = ''<pharmacyid>''',NULL,NULL,NULL,0,0,NULL,0),
	(6003,'SCREEN','pharmacy_details','Pharmacy',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT pharmacy, nickname, telephone, fax, email, website, trim(ifnull(street || '', '', '''') || ifnull(city || '', '', '''') || ifnull(state || '' '', '''') || ifnull(zipcode, ''''), '', '') AS address FROM PHARMACY WHERE pharmacyid = ''<pharmacyid>''',
		NULL,NULL,NULL,0,1,NULL,0),
	(6010,'SCREEN','prescriber_list','My Prescribers',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,1,NULL,0),
	(6011,'SCREEN','add_prescriber','Prescriber',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT * FROM PRESCRIBER WHERE prescriberid = ''<prescriberid>''',NULL,NULL,NULL,0,0,NULL,0),
	(6012,'SCREEN','prescriber_details','Prescriber',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT * FROM PRESCRIBER WHERE prescriberid = ''<prescriberid>''',NULL,NULL,NULL,0,1,NULL,0);

-- x, y, width, height in percent of the screen. List cells (parent = the LIST) are placed inside their row.
INSERT INTO _control(_id,screen_deck_id,screen_id,parent_id,control_type,name,field_name,x,y,width,height,dimension_type,
	appearance_id,word_wrap,is_visible,action_yn,on_resume_update,data_type,default_value,local_data_source,misc2,extended_properties,mark_deleted)
VALUES
	-- pharmacy_list
	(6000,1,6000,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','My Pharmacies',NULL,NULL,NULL,0),
	(6001,1,6000,-1,'LIST','pharmacy_list',NULL,0,1,100,66,'PERCENTAGE',0,1,1,1,1,'CURSOR',NULL,
		'SELECT rowid AS _id, pharmacyid, pharmacy, trim(ifnull(nickname, '''') || ifnull(''  '' || city, '''')) AS place FROM PHARMACY WHERE ifnull(action, '''') != ''0'' ORDER BY pharmacy',
		NULL,'on_empty_show=empty_message',0),
	(6002,1,6000,6001,'TEXT','pharmacy_name','pharmacy',3,0,94,5,'PERCENTAGE',7,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(6003,1,6000,6001,'TEXT','pharmacy_place','place',3,5,94,4,'PERCENTAGE',2,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(6004,1,6000,6001,'TEXT','pharmacy_id','pharmacyid',0,0,1,1,'PERCENTAGE',0,0,0,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(6005,1,6000,-1,'TEXT','empty_message',NULL,5,30,90,12,'PERCENTAGE',4,1,1,0,0,'TEXT','No pharmacies yet. Add one by hand or from your contacts.',NULL,NULL,NULL,0),
	(6006,1,6000,-1,'PUSHBUTTON','add_button',NULL,3,69,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Add Pharmacy',NULL,NULL,NULL,0),
	(6007,1,6000,-1,'PUSHBUTTON','from_contacts_button',NULL,3,79,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Add from Contacts',NULL,NULL,NULL,0),
	-- add_pharmacy (filled in from the parameters when it comes from a contact) and edit_pharmacy (from the row)
	(6010,1,6001,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Add Pharmacy',NULL,NULL,NULL,0),
	(6011,1,6001,-1,'EDIT','pharmacy','pharmacy',3,1,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,
		'hint=Pharmacy name,is_mandatory_input=true,mandatory_message=Please enter the pharmacy''s name.',0),
	(6012,1,6001,-1,'EDIT','nickname','nickname',3,10,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Nickname',0),
	(6013,1,6001,-1,'EDIT','street','street',3,19,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Street',0),
	(6014,1,6001,-1,'EDIT','city','city',3,28,46,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=City',0),
	(6015,1,6001,-1,'EDIT','state','state',51,28,20,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=State',0),
	(6016,1,6001,-1,'EDIT','zipcode','zipcode',73,28,24,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Zip,keyboard_type=NUMBER',0),
	(6017,1,6001,-1,'EDIT','telephone','telephone',3,37,46,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Phone,keyboard_type=PHONE',0),
	(6018,1,6001,-1,'EDIT','fax','fax',51,37,46,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Fax,keyboard_type=PHONE',0),
	(6019,1,6001,-1,'EDIT','email','email',3,46,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=E-mail,keyboard_type=EMAIL_ADDRESS',0),
	(6020,1,6001,-1,'EDIT','website','website',3,55,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Website,keyboard_type=URI',0),
	(6021,1,6001,-1,'PUSHBUTTON','save_button',NULL,3,66,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Save',NULL,NULL,NULL,0),
	(6030,1,6002,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Edit Pharmacy',NULL,NULL,NULL,0),
	(6031,1,6002,-1,'EDIT','pharmacy','pharmacy',3,1,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,
		'hint=Pharmacy name,is_mandatory_input=true,mandatory_message=Please enter the pharmacy''s name.',0),
	(6032,1,6002,-1,'EDIT','nickname','nickname',3,10,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Nickname',0),
	(6033,1,6002,-1,'EDIT','street','street',3,19,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Street',0),
	(6034,1,6002,-1,'EDIT','city','city',3,28,46,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=City',0),
	(6035,1,6002,-1,'EDIT','state','state',51,28,20,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=State',0),
	(6036,1,6002,-1,'EDIT','zipcode','zipcode',73,28,24,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Zip,keyboard_type=NUMBER',0),
	(6037,1,6002,-1,'EDIT','telephone','telephone',3,37,46,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Phone,keyboard_type=PHONE',0),
	(6038,1,6002,-1,'EDIT','fax','fax',51,37,46,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Fax,keyboard_type=PHONE',0),
	(6039,1,6002,-1,'EDIT','email','email',3,46,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=E-mail,keyboard_type=EMAIL_ADDRESS',0),
	(6040,1,6002,-1,'EDIT','website','website',3,55,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Website,keyboard_type=URI',0),
	(6041,1,6002,-1,'PUSHBUTTON','save_button',NULL,3,66,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Save',NULL,NULL,NULL,0),
	-- pharmacy_details (the screen's row feeds the controls by field_name)
	(6050,1,6003,-5,'TEXT','title','pharmacy',0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Pharmacy',NULL,NULL,NULL,0),
	(6051,1,6003,-1,'TEXT','nickname','nickname',5,2,90,5,'PERCENTAGE',7,0,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6052,1,6003,-1,'TEXT','address','address',5,8,90,9,'PERCENTAGE',2,1,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6053,1,6003,-1,'TEXT','telephone','telephone',5,18,90,5,'PERCENTAGE',2,0,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6054,1,6003,-1,'TEXT','fax','fax',5,24,90,5,'PERCENTAGE',2,0,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6055,1,6003,-1,'TEXT','email','email',5,30,90,5,'PERCENTAGE',2,0,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6056,1,6003,-1,'TEXT','website','website',5,36,90,5,'PERCENTAGE',2,0,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6057,1,6003,-1,'PUSHBUTTON','call_button',NULL,3,44,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Call',NULL,NULL,NULL,0),
	(6058,1,6003,-1,'PUSHBUTTON','map_button',NULL,51,44,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Map',NULL,NULL,NULL,0),
	(6059,1,6003,-1,'PUSHBUTTON','website_button',NULL,3,54,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Website',NULL,NULL,NULL,0),
	(6060,1,6003,-1,'PUSHBUTTON','email_button',NULL,51,54,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','E-mail',NULL,NULL,NULL,0),
	(6061,1,6003,-1,'PUSHBUTTON','edit_button',NULL,3,76,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Edit',NULL,NULL,NULL,0),
	(6062,1,6003,-1,'PUSHBUTTON','delete_button',NULL,51,76,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Delete',NULL,NULL,NULL,0),
	-- prescriber_list
	(6100,1,6010,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','My Prescribers',NULL,NULL,NULL,0),
	(6101,1,6010,-1,'LIST','prescriber_list',NULL,0,1,100,76,'PERCENTAGE',0,1,1,1,1,'CURSOR',NULL,
		'SELECT rowid AS _id, prescriberid, name, phone FROM PRESCRIBER WHERE ifnull(action, '''') != ''0'' ORDER BY name',
		NULL,'on_empty_show=empty_message',0),
	(6102,1,6010,6101,'TEXT','prescriber_name','name',3,0,94,5,'PERCENTAGE',7,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(6103,1,6010,6101,'TEXT','prescriber_phone','phone',3,5,94,4,'PERCENTAGE',2,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(6104,1,6010,6101,'TEXT','prescriber_id','prescriberid',0,0,1,1,'PERCENTAGE',0,0,0,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(6105,1,6010,-1,'TEXT','empty_message',NULL,5,30,90,12,'PERCENTAGE',4,1,1,0,0,'TEXT','No prescribers yet.',NULL,NULL,NULL,0),
	(6106,1,6010,-1,'PUSHBUTTON','add_button',NULL,3,79,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Add Prescriber',NULL,NULL,NULL,0),
	-- add_prescriber (a new prescriber, or the one whose prescriberid it was given)
	(6110,1,6011,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Prescriber',NULL,NULL,NULL,0),
	(6111,1,6011,-1,'EDIT','name','name',3,2,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,
		'hint=Prescriber name,is_mandatory_input=true,mandatory_message=Please enter the prescriber''s name.',0),
	(6112,1,6011,-1,'EDIT','phone','phone',3,11,94,8,'PERCENTAGE',6,0,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Phone,keyboard_type=PHONE',0),
	(6113,1,6011,-1,'EDIT','notes','notes',3,20,94,16,'PERCENTAGE',6,1,1,0,0,'TEXT',NULL,NULL,NULL,'hint=Notes',0),
	(6114,1,6011,-1,'PUSHBUTTON','save_button',NULL,3,40,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Save',NULL,NULL,NULL,0),
	-- prescriber_details
	(6120,1,6012,-5,'TEXT','title','name',0,0,100,8,'PERCENTAGE',1,0,1,0,1,'TEXT','Prescriber',NULL,NULL,NULL,0),
	(6121,1,6012,-1,'TEXT','phone','phone',5,3,90,5,'PERCENTAGE',2,0,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6122,1,6012,-1,'TEXT','notes','notes',5,9,90,14,'PERCENTAGE',2,1,1,0,1,'TEXT',NULL,NULL,NULL,NULL,0),
	(6123,1,6012,-1,'PUSHBUTTON','call_button',NULL,3,26,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Call',NULL,NULL,NULL,0),
	(6124,1,6012,-1,'PUSHBUTTON','edit_button',NULL,3,76,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Edit',NULL,NULL,NULL,0),
	(6125,1,6012,-1,'PUSHBUTTON','delete_button',NULL,51,76,46,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Delete',NULL,NULL,NULL,0);

INSERT INTO _action(_id,screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,
	input_parameter_list,target_parameter_list,mark_deleted)
VALUES
	-- pharmacy_list: a row opens its details; add by hand; add from a contact
	(6000,1,6000,6001,NULL,'TAP','NEXT_SCREEN','pharmacy_details','pharmacyid','pharmacyid',0),
	(6001,1,6000,6006,NULL,'TAP','NEXT_SCREEN','add_pharmacy',NULL,NULL,0),
	(6002,1,6000,6007,NULL,'TAP','ADD_FROM_CONTACT',NULL,NULL,NULL,0),
	(6003,1,6000,NULL,NULL,'ON_PICK_CONTACT','FUNCTION','MDHOnContactSelection',
		'name,address_street,address_city,address_state,address_postalCode,phone_Mobile,email_Home',
		'name,address_street,address_city,address_state,address_postalCode,phone_Mobile,email_Home',0),
	-- add_pharmacy / edit_pharmacy: Save checks the name, saves and closes (an edit also closes the old details)
	(6010,1,6001,6021,NULL,'TAP','FUNCTION','MDHInputValidateFunction',NULL,NULL,0),
	(6011,1,6001,NULL,6010,NULL,'FUNCTION','MDHAddUpdatePharmacy',
		'pharmacy,street,city,state,zipcode,nickname,telephone,email,fax,website,CONSTANT:add',
		'name,address_street,address_city,address_state,address_postalCode,nickname,phone_Mobile,email_Home,Fax,website,pharmacyaction',0),
	(6012,1,6001,NULL,6011,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0),
	(6013,1,6002,6041,NULL,'TAP','FUNCTION','MDHInputValidateFunction',NULL,NULL,0),
	(6014,1,6002,NULL,6013,NULL,'FUNCTION','MDHAddUpdatePharmacy',
		'pharmacy,street,city,state,zipcode,nickname,telephone,email,fax,website,CONSTANT:edit,pharmacyid',
		'name,address_street,address_city,address_state,address_postalCode,nickname,phone_Mobile,email_Home,Fax,website,pharmacyaction,pharmacyid',0),
	(6015,1,6002,NULL,6014,NULL,'CLOSE_SCREEN','1',NULL,NULL,0),
	-- pharmacy_details
	(6020,1,6003,6057,NULL,'TAP','CALL_PHONE',NULL,'telephone','phone_number',0),
	(6021,1,6003,6058,NULL,'TAP','SHOW_MAP',NULL,'address','address',0),
	(6022,1,6003,6059,NULL,'TAP','INVOKE_BROWSER',NULL,'website','url',0),
	(6023,1,6003,6060,NULL,'TAP','COMPOSE_MAIL',NULL,'email','to',0),
	(6024,1,6003,6061,NULL,'TAP','NEXT_SCREEN','edit_pharmacy','pharmacyid','pharmacyid',0),
	(6025,1,6003,6062,NULL,'TAP','FUNCTION','MDHAddUpdatePharmacy','pharmacyid,CONSTANT:delete','pharmacyid,pharmacyaction',0),
	(6026,1,6003,NULL,6025,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0),
	-- prescriber_list
	(6100,1,6010,6101,NULL,'TAP','NEXT_SCREEN','prescriber_details','prescriberid','prescriberid',0),
	(6101,1,6010,6106,NULL,'TAP','NEXT_SCREEN','add_prescriber',NULL,NULL,0),
	-- add_prescriber: Save checks the name, saves (keeping the prescriberid it was given, if any) and closes
	(6110,1,6011,6114,NULL,'TAP','FUNCTION','MDHInputValidateFunction',NULL,NULL,0),
	(6111,1,6011,NULL,6110,NULL,'FUNCTION','MDHAddUpdatePrescriber','name,phone,notes,prescriberid','name,phone,notes,prescriberid',0),
	(6112,1,6011,NULL,6111,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0),
	-- prescriber_details
	(6120,1,6012,6123,NULL,'TAP','CALL_PHONE',NULL,'phone','phone_number',0),
	(6121,1,6012,6124,NULL,'TAP','NEXT_SCREEN','add_prescriber','prescriberid','prescriberid',0),
	(6122,1,6012,6125,NULL,'TAP','FUNCTION','MDHAddUpdatePrescriber','prescriberid,CONSTANT:delete_prescriber','prescriberid,screen_name',0),
	(6123,1,6012,NULL,6122,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0);
