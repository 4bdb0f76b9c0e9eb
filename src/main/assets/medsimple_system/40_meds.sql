-- Medications (ids 4000-4999): the list on home_allmymeds, adding, editing and deleting a medication, and its detail.
--
-- home_allmymeds (10_core.sql, screen 1002): med_list shows the user's medications (PATIENTDRUGDATA rows whose ACTION
-- is not '0'). On each resume the list is read again, MDHHandleEmptyListMessage hides empty_message when it has rows
-- (the list's on_empty_show shows it again when it has none) and MDHOnResumeMyMedList hides email_button and its
-- background to a user who has not paid; for a premium user with medications it writes the list as HTML into
-- _properties.medlist_email_body, which email_button mails.
--
-- Add: add_medication searches the drug catalogue the server sends at sign-up (DRUGS). Picking a drug runs
-- MDHDrugAddValidateFunction (a drug already listed is refused), MDHDrugReferenceFetchFunction (getdrugref: the
-- reference, dose forms, strengths, images and savings; it runs the rest only when that worked), keeps the drug in
-- _properties.add_drugid for the dose form and strength pickers, and opens the steps: add_to_mymedlist_doseform,
-- _strength, _amount, _howoften, _prescriber, _notes and _instructions. Each step's next button runs
-- MDHInputValidateFunction (a mandatory input left empty is refused with its mandatory_message), the step's UPDATE
-- (only when editing), then MDHAddEditFlowFunction, which with an editflowid goes back to edit_mymedication (and on
-- the how-often step deletes the drug's dose reminder first) and without one lets the add go on. Every step passes
-- on what the earlier ones collected; the last one (or done on the optional steps prescriber and notes) saves the
-- PATIENTDRUGDATA row (ACTION '1', MODTIME now in epoch ms) and the drug's DRUGS row, then closes the add screens.
--
-- Edit: medication_detail's edit_button opens edit_mymedication, which shows every value of the medication; each
-- one opens its step with editflowid 1 (MDHOnCreateOptionalEditScreen hides done on the optional steps) and closes
-- the edit screen, which the step's MDHAddEditFlowFunction opens again with the change saved (ACTION '2', as the
-- app's other edits, so a later delete reaches the server). A new dose form clears a strength that belonged to the old one.
-- Delete: edit_mymedication's delete_button runs MDHDeleteDrugFunction (it also drops the drug's dose and refill
-- reminders with their alarms) and closes the edit screen and the detail.
--
-- Detail: medication_detail (extras drugid, buttonname). q1button..q5button open it again with their name as
-- buttonname; MDHOnCreateMedicationDetail gives the chosen one appearance 21 and the others 35; reference_text shows
-- the purpose, how to take, side effects or interactions from DRUGREF; q4button (dose images) leaves it empty and
-- MDHOnResumeDrugDoseImage downloads the images of the medication's form and strength (getimage) into dose_images.
-- The cost-saving buttons go through MDHOnTapCostSavingItems (only generic_savings_program is free). The strip at
-- y 84-92 holds the reminder buttons of 50_reminders.sql.
--
-- SQL in data sources has no bare less-than or greater-than signs (they mark parameters). A parameter missing from
-- the bundle becomes a bare null (the quotes around it go), so '<editflowid>' = '1' is false on the add path.

-- ---------------------------------------------------------------------------------------------
-- Appearances
-- ---------------------------------------------------------------------------------------------
INSERT INTO _appearance (_id, name, font_family, font_name, font_size, font_color, background_color, alpha, justify, font_style,
	font_style_bold, font_style_italic, font_style_underline, font_style_double_strikethrough, font_style_emboss,
	font_style_engrave, font_style_outline, font_style_shadow, font_style_strikethrough, font_style_subscript,
	font_style_superscript, border_width, border_color, border_radius, padding, extended_properties, mark_deleted)
VALUES
	(4000, 'med_row_name', NULL, NULL, 2.7, '#0D47A1', NULL, 0, 'LEFT|CENTER', NULL, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(4001, 'med_row_detail', NULL, NULL, 2.2, '#616161', NULL, 0, 'LEFT|CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(4002, 'email_strip', NULL, NULL, 2.2, '#0D47A1', '#E3F2FD', 255, 'CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(4003, 'reference_text', NULL, NULL, 2.5, '#212121', '#FFFFFF', 255, 'LEFT|TOP', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0);

-- ---------------------------------------------------------------------------------------------
-- Screens
-- ---------------------------------------------------------------------------------------------
INSERT INTO _screen (_id, screen_type, name, title, icon, menuOrder, menuName, tab_group_name, allowed_layouts, width, height,
	dimension_type, scroll, title_background, background, local_data_source, remote_data_source, remote_request_type,
	initial_focus, action_yn, on_resume_update, misc1, misc2, extended_properties, mark_deleted)
VALUES
	(4000, 'SCREEN', 'add_medication', 'Add a Medication', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL, NULL, NULL, NULL,
		'search', 0, 0, NULL, NULL, NULL, 0),
	-- the steps: the screen's row fills the inputs when editing (editflowid 1), nothing when adding
	(4001, 'SCREEN', 'add_to_mymedlist_doseform', 'Dose Form', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT DOSEFORMID AS doseformid FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>'' AND ACTION != ''0'' AND ''<editflowid>'' = ''1''',
		NULL, NULL, NULL, 0, 0, NULL, NULL, NULL, 0),
	(4002, 'SCREEN', 'add_to_mymedlist_strength', 'Strength', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT DOSESTRENGTHID AS strengthid FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>'' AND ACTION != ''0'' AND ''<editflowid>'' = ''1''',
		NULL, NULL, NULL, 0, 0, NULL, NULL, NULL, 0),
	(4003, 'SCREEN', 'add_to_mymedlist_amount', 'Amount', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT DOSEAMOUNT AS doseamount FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>'' AND ACTION != ''0'' AND ''<editflowid>'' = ''1''',
		NULL, NULL, 'doseamount', 0, 0, NULL, NULL, NULL, 0),
	(4004, 'SCREEN', 'add_to_mymedlist_howoften', 'How Often', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT DOSEFREQUENCYNUMBER AS frequencynumber, DOSEFREQUENCYUNIT AS frequencyunit FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>'' AND ACTION != ''0'' AND ''<editflowid>'' = ''1''',
		NULL, NULL, 'frequencynumber', 0, 0, NULL, NULL, NULL, 0),
	(4005, 'SCREEN', 'add_to_mymedlist_prescriber', 'Prescriber', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT PRESCRIBERID AS prescriberid FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>'' AND ACTION != ''0'' AND ''<editflowid>'' = ''1''',
		NULL, NULL, NULL, 0, 0, NULL, NULL, NULL, 0),
	(4006, 'SCREEN', 'add_to_mymedlist_notes', 'Notes', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT NOTES AS notes FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>'' AND ACTION != ''0'' AND ''<editflowid>'' = ''1''',
		NULL, NULL, 'notes', 0, 0, NULL, NULL, NULL, 0),
	(4007, 'SCREEN', 'add_to_mymedlist_instructions', 'Special Instructions', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT SPECIALINSTRUCTIONS AS specialinstructions FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>'' AND ACTION != ''0'' AND ''<editflowid>'' = ''1''',
		NULL, NULL, 'specialinstructions', 0, 0, NULL, NULL, NULL, 0),
	-- every value of the medication, as the list and the detail show it
	(4008, 'SCREEN', 'edit_mymedication', 'Edit Medication', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT ifnull(r.name, d.name) AS drugname, ifnull(df.DISPLAYNAME, ''Choose a dose form'') AS doseformname, ifnull(s.displayname, ''Choose a strength'') AS strengthname, p.DOSEAMOUNT || '' '' || ifnull(u.DOSEUNITNAME, '''') AS amounttext, p.DOSEFREQUENCYNUMBER || '' '' || ifnull(pu.DISPLAYNAME, '''') AS howoftentext, ifnull(pr.name, ''None'') AS prescribername, ifnull(nullif(p.NOTES, ''''), ''None'') AS notestext, ifnull(nullif(p.SPECIALINSTRUCTIONS, ''''), ''None'') AS instructionstext FROM PATIENTDRUGDATA p LEFT JOIN DRUGREF r ON r.drugid = p.drugid LEFT JOIN DRUGS d ON d.drugid = p.drugid LEFT JOIN DOSEFORMS df ON df.DOSEFORMID = p.DOSEFORMID LEFT JOIN STRENGTHS s ON s.STRENGTHID = p.DOSESTRENGTHID LEFT JOIN DRUGREFDOSEFORM f ON f.drugrefid = p.drugid AND f.doseformid = p.DOSEFORMID LEFT JOIN DOSEUNIT u ON u.DOSEUNITID = f.doseunitid LEFT JOIN PERIODUNITS pu ON pu.PERIODUNITID = p.DOSEFREQUENCYUNIT LEFT JOIN PRESCRIBER pr ON pr.prescriberid = p.PRESCRIBERID WHERE p.drugid = ''<drugid>''',
		NULL, NULL, NULL, 0, 0, NULL, NULL, NULL, 0),
	-- the reference text follows buttonname (none = purpose); q4button shows the dose images instead
	(4009, 'SCREEN', 'medication_detail', 'Medication', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL,
		'SELECT ifnull(r.name, d.name) AS drugname, ifnull(CASE ''<buttonname>'' WHEN ''q2button'' THEN r.howtotake WHEN ''q3button'' THEN r.sideeffects WHEN ''q4button'' THEN '''' WHEN ''q5button'' THEN r.druginteractions ELSE r.purpose END, ''No information available.'') AS reftext, ifnull(df.DISPLAYNAME, '''') || '', '' || ifnull(s.displayname, '''') || ''. Take '' || p.DOSEAMOUNT || '' '' || ifnull(u.DOSEUNITNAME, '''') || '', '' || p.DOSEFREQUENCYNUMBER || '' '' || ifnull(pu.DISPLAYNAME, '''') || ''.'' AS summary FROM PATIENTDRUGDATA p LEFT JOIN DRUGREF r ON r.drugid = p.drugid LEFT JOIN DRUGS d ON d.drugid = p.drugid LEFT JOIN DOSEFORMS df ON df.DOSEFORMID = p.DOSEFORMID LEFT JOIN STRENGTHS s ON s.STRENGTHID = p.DOSESTRENGTHID LEFT JOIN DRUGREFDOSEFORM f ON f.drugrefid = p.drugid AND f.doseformid = p.DOSEFORMID LEFT JOIN DOSEUNIT u ON u.DOSEUNITID = f.doseunitid LEFT JOIN PERIODUNITS pu ON pu.PERIODUNITID = p.DOSEFREQUENCYUNIT WHERE p.drugid = ''<drugid>''',
		NULL, NULL, NULL, 0, 1, NULL, NULL, NULL, 0);

-- ---------------------------------------------------------------------------------------------
-- Controls (x, y, width, height in percent of the screen; list cells in percent of the screen too)
-- ---------------------------------------------------------------------------------------------
INSERT INTO _control (_id, screen_deck_id, screen_id, parent_id, control_type, name, field_name, x, y, width, height,
	dimension_type, z_order, appearance_id, word_wrap, is_visible, action_yn, on_resume_update,
	data_type, default_value, local_data_source, misc2, extended_properties, mark_deleted)
VALUES
	-- home_allmymeds (10_core.sql, screen 1002; its empty_message shows through the list while it is empty)
	(4000, 1, 1002, -1, 'PUSHBUTTON', 'add_button', NULL, 3, 1, 94, 8,
		'PERCENTAGE', 10, 5, 0, 1, 1, 0, 'TEXT', 'Add a medication', NULL, NULL, NULL, 0),
	(4001, 1, 1002, -1, 'LIST', 'med_list', NULL, 0, 10, 100, 52,
		'PERCENTAGE', 11, 0, 0, 1, 0, 1, 'CURSOR', NULL,
		'SELECT p.rowid AS _id, p.drugid AS drugid, ifnull(r.name, d.name) || '' '' || ifnull(s.displayname, '''') AS medname, p.DOSEAMOUNT || '' '' || ifnull(u.DOSEUNITNAME, '''') || '', '' || p.DOSEFREQUENCYNUMBER || '' '' || ifnull(pu.DISPLAYNAME, '''') AS howtotake FROM PATIENTDRUGDATA p LEFT JOIN DRUGREF r ON r.drugid = p.drugid LEFT JOIN DRUGS d ON d.drugid = p.drugid LEFT JOIN STRENGTHS s ON s.STRENGTHID = p.DOSESTRENGTHID LEFT JOIN DRUGREFDOSEFORM f ON f.drugrefid = p.drugid AND f.doseformid = p.DOSEFORMID LEFT JOIN DOSEUNIT u ON u.DOSEUNITID = f.doseunitid LEFT JOIN PERIODUNITS pu ON pu.PERIODUNITID = p.DOSEFREQUENCYUNIT WHERE p.ACTION != ''0'' ORDER BY medname',
		NULL, 'on_empty_show=empty_message', 0),
	(4002, 1, 1002, 4001, 'TEXT', 'medname', 'medname', 3, 1, 94, 5,
		'PERCENTAGE', 1, 4000, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4003, 1, 1002, 4001, 'TEXT', 'howtotake', 'howtotake', 3, 6, 94, 4,
		'PERCENTAGE', 2, 4001, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4004, 1, 1002, 4001, 'TEXT', 'drugid', 'drugid', 0, 0, 1, 1,
		'PERCENTAGE', 3, 0, 0, 0, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	-- premium: e-mail the list (MDHOnResumeMyMedList finds both by name)
	(4005, 1, 1002, -1, 'TEXT', 'background', NULL, 0, 63, 100, 10,
		'PERCENTAGE', 12, 4002, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4006, 1, 1002, -1, 'PUSHBUTTON', 'email_button', NULL, 10, 64, 80, 8,
		'PERCENTAGE', 13, 5, 0, 1, 1, 0, 'TEXT', 'E-mail my medication list', NULL, NULL, NULL, 0),
	-- the other parts of the app
	(4007, 1, 1002, -1, 'PUSHBUTTON', 'sync_button', NULL, 3, 74, 45, 8,
		'PERCENTAGE', 14, 5, 0, 1, 1, 0, 'TEXT', 'Sync', NULL, NULL, NULL, 0),
	(4008, 1, 1002, -1, 'PUSHBUTTON', 'pharmacies_button', NULL, 52, 74, 45, 8,
		'PERCENTAGE', 15, 5, 0, 1, 1, 0, 'TEXT', 'Pharmacies', NULL, NULL, NULL, 0),
	(4009, 1, 1002, -1, 'PUSHBUTTON', 'prescribers_button', NULL, 3, 83, 45, 8,
		'PERCENTAGE', 16, 5, 0, 1, 1, 0, 'TEXT', 'Prescribers', NULL, NULL, NULL, 0),

	-- add_medication: the catalogue, narrowed by what is typed (SEARCHABLE_LIST puts it in for %SEARCH%)
	(4020, 1, 4000, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Add a Medication', NULL, NULL, NULL, 0),
	(4021, 1, 4000, -1, 'SEARCHABLE_LIST', 'drug_search', NULL, 0, 1, 100, 97,
		'PERCENTAGE', 2, 0, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL, 'search_criteria=includes', 0),
	(4022, 1, 4000, 4021, 'EDIT', 'search', 'search', 3, 0, 94, 8,
		'PERCENTAGE', 1, 6, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL, 'hint=Type the name of the drug', 0),
	(4023, 1, 4000, 4021, 'LIST', 'drug_list', NULL, 0, 10, 100, 86,
		'PERCENTAGE', 2, 0, 0, 1, 0, 0, 'CURSOR', NULL,
		'SELECT rowid AS _id, drugid, name AS drugname FROM DRUGS WHERE name LIKE ''%SEARCH%'' ORDER BY name',
		NULL, NULL, 0),
	(4024, 1, 4000, 4023, 'TEXT', 'drugname', 'drugname', 3, 1, 94, 6,
		'PERCENTAGE', 1, 4000, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4025, 1, 4000, 4023, 'TEXT', 'drugid', 'drugid', 0, 0, 1, 1,
		'PERCENTAGE', 2, 0, 0, 0, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),

	-- add_to_mymedlist_doseform (the dose forms of the drug in _properties.add_drugid)
	(4040, 1, 4001, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Dose Form', NULL, NULL, NULL, 0),
	(4041, 1, 4001, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4042, 1, 4001, -1, 'TEXT', 'question', NULL, 3, 10, 94, 7,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'In which form do you take it?', NULL, NULL, NULL, 0),
	(4043, 1, 4001, -1, 'SINGLE_CHOICE_DIALOG', 'doseform', 'doseformid', 3, 18, 94, 9,
		'PERCENTAGE', 4, 5, 0, 1, 0, 0, 'TEXT', 'Choose a dose form', NULL, NULL,
		'title=Dose form,values_query="SELECT d.DISPLAYNAME, d.DOSEFORMID FROM DRUGREFDOSEFORM f, DOSEFORMS d WHERE d.DOSEFORMID = f.doseformid AND f.drugrefid = (SELECT value FROM _properties WHERE key = ''add_drugid'') ORDER BY d.DISPLAYNAME",is_mandatory_input=true,mandatory_message="Please choose the dose form."', 0),
	(4044, 1, 4001, -1, 'PUSHBUTTON', 'next', NULL, 3, 85, 94, 9,
		'PERCENTAGE', 5, 5, 0, 1, 1, 0, 'TEXT', 'Next', NULL, NULL, NULL, 0),

	-- add_to_mymedlist_strength (the strengths of that drug in _properties.add_doseformid)
	(4060, 1, 4002, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Strength', NULL, NULL, NULL, 0),
	(4061, 1, 4002, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4062, 1, 4002, -1, 'TEXT', 'question', NULL, 3, 10, 94, 7,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'Which strength do you take?', NULL, NULL, NULL, 0),
	(4063, 1, 4002, -1, 'SINGLE_CHOICE_DIALOG', 'strength', 'strengthid', 3, 18, 94, 9,
		'PERCENTAGE', 4, 5, 0, 1, 0, 0, 'TEXT', 'Choose a strength', NULL, NULL,
		'title=Strength,values_query="SELECT s.displayname, s.STRENGTHID FROM DRUGREFDOSEFORM f, DRUGREFDOSESTRENGTH ds, STRENGTHS s WHERE ds.drugrefformid = f.drugrefformid AND s.STRENGTHID = ds.strengthid AND f.drugrefid = (SELECT value FROM _properties WHERE key = ''add_drugid'') AND f.doseformid = (SELECT value FROM _properties WHERE key = ''add_doseformid'') ORDER BY ds.drugrefstrengthid",is_mandatory_input=true,mandatory_message="Please choose the strength."', 0),
	(4064, 1, 4002, -1, 'PUSHBUTTON', 'next', NULL, 3, 85, 94, 9,
		'PERCENTAGE', 5, 5, 0, 1, 1, 0, 'TEXT', 'Next', NULL, NULL, NULL, 0),

	-- add_to_mymedlist_amount (dose_unit: the unit of the chosen form, or of the saved one when editing)
	(4080, 1, 4003, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Amount', NULL, NULL, NULL, 0),
	(4081, 1, 4003, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4082, 1, 4003, -1, 'TEXT', 'question', NULL, 3, 10, 94, 7,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'How much do you take each time?', NULL, NULL, NULL, 0),
	(4083, 1, 4003, -1, 'EDIT', 'doseamount', 'doseamount', 3, 18, 50, 9,
		'PERCENTAGE', 4, 6, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL,
		'hint=Amount,keyboard_type=DECIMAL,is_mandatory_input=true,mandatory_message="Please enter the amount you take each time."', 0),
	(4084, 1, 4003, -1, 'TEXT', 'dose_unit', 'doseunit', 56, 18, 41, 9,
		'PERCENTAGE', 5, 2, 1, 1, 0, 0, 'TEXT', NULL,
		'SELECT u.DOSEUNITNAME AS doseunit FROM DRUGREFDOSEFORM f, DOSEUNIT u WHERE u.DOSEUNITID = f.doseunitid AND f.drugrefid = ''<drugid>'' AND f.doseformid = coalesce(''<doseformid>'', (SELECT DOSEFORMID FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>''))',
		NULL, NULL, 0),
	(4085, 1, 4003, -1, 'PUSHBUTTON', 'next', NULL, 3, 85, 94, 9,
		'PERCENTAGE', 6, 5, 0, 1, 1, 0, 'TEXT', 'Next', NULL, NULL, NULL, 0),

	-- add_to_mymedlist_howoften (MDHAddEditFlowFunction knows this name)
	(4100, 1, 4004, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'How Often', NULL, NULL, NULL, 0),
	(4101, 1, 4004, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4102, 1, 4004, -1, 'TEXT', 'question', NULL, 3, 10, 94, 7,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'How often do you take it?', NULL, NULL, NULL, 0),
	(4103, 1, 4004, -1, 'EDIT', 'frequencynumber', 'frequencynumber', 3, 18, 25, 9,
		'PERCENTAGE', 4, 6, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL,
		'hint=Times,keyboard_type=NUMBER,is_mandatory_input=true,mandatory_message="Please enter how many times you take it."', 0),
	(4104, 1, 4004, -1, 'SINGLE_CHOICE_DIALOG', 'frequencyunit', 'frequencyunit', 31, 18, 66, 9,
		'PERCENTAGE', 5, 5, 0, 1, 0, 0, 'TEXT', 'Choose how often', NULL, NULL,
		'title=How often,values_query="SELECT DISPLAYNAME, PERIODUNITID FROM PERIODUNITS ORDER BY PERIODUNITID + 0",is_mandatory_input=true,mandatory_message="Please choose every hour, day, week, month or year."', 0),
	(4105, 1, 4004, -1, 'PUSHBUTTON', 'next', NULL, 3, 85, 94, 9,
		'PERCENTAGE', 6, 5, 0, 1, 1, 0, 'TEXT', 'Next', NULL, NULL, NULL, 0),

	-- add_to_mymedlist_prescriber (optional: done saves at once; with no prescriber yet the picker opens the list)
	(4120, 1, 4005, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Prescriber', NULL, NULL, NULL, 0),
	(4121, 1, 4005, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4122, 1, 4005, -1, 'TEXT', 'question', NULL, 3, 10, 94, 7,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'Who prescribed it? (optional)', NULL, NULL, NULL, 0),
	(4123, 1, 4005, -1, 'SINGLE_CHOICE_DIALOG', 'prescriber', 'prescriberid', 3, 18, 94, 9,
		'PERCENTAGE', 4, 5, 0, 1, 0, 0, 'TEXT', 'Choose a prescriber', NULL, NULL,
		'title=Prescriber,values_query="SELECT name, prescriberid FROM PRESCRIBER WHERE action != ''0'' ORDER BY name"', 0),
	(4124, 1, 4005, -1, 'PUSHBUTTON', 'next', NULL, 3, 85, 45, 9,
		'PERCENTAGE', 5, 5, 0, 1, 1, 0, 'TEXT', 'Next', NULL, NULL, NULL, 0),
	(4125, 1, 4005, -1, 'PUSHBUTTON', 'done', NULL, 52, 85, 45, 9,
		'PERCENTAGE', 6, 5, 0, 1, 1, 0, 'TEXT', 'Done', NULL, NULL, NULL, 0),

	-- add_to_mymedlist_notes (optional)
	(4140, 1, 4006, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Notes', NULL, NULL, NULL, 0),
	(4141, 1, 4006, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4142, 1, 4006, -1, 'TEXT', 'question', NULL, 3, 10, 94, 7,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'Notes for yourself (optional)', NULL, NULL, NULL, 0),
	(4143, 1, 4006, -1, 'EDIT', 'notes', 'notes', 3, 18, 94, 25,
		'PERCENTAGE', 4, 6, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, 'hint=Notes,keyboard_type=MULTI_LINE', 0),
	(4144, 1, 4006, -1, 'PUSHBUTTON', 'next', NULL, 3, 85, 45, 9,
		'PERCENTAGE', 5, 5, 0, 1, 1, 0, 'TEXT', 'Next', NULL, NULL, NULL, 0),
	(4145, 1, 4006, -1, 'PUSHBUTTON', 'done', NULL, 52, 85, 45, 9,
		'PERCENTAGE', 6, 5, 0, 1, 1, 0, 'TEXT', 'Done', NULL, NULL, NULL, 0),

	-- add_to_mymedlist_instructions (optional, the last step: next saves)
	(4160, 1, 4007, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Special Instructions', NULL, NULL, NULL, 0),
	(4161, 1, 4007, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4162, 1, 4007, -1, 'TEXT', 'question', NULL, 3, 10, 94, 7,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'Special instructions, such as with food (optional)', NULL, NULL, NULL, 0),
	(4163, 1, 4007, -1, 'EDIT', 'specialinstructions', 'specialinstructions', 3, 18, 94, 25,
		'PERCENTAGE', 4, 6, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, 'hint=Special instructions,keyboard_type=MULTI_LINE', 0),
	(4164, 1, 4007, -1, 'PUSHBUTTON', 'next', NULL, 3, 85, 94, 9,
		'PERCENTAGE', 5, 5, 0, 1, 1, 0, 'TEXT', 'Save', NULL, NULL, NULL, 0),

	-- edit_mymedication: each value opens its step
	(4180, 1, 4008, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Edit Medication', NULL, NULL, NULL, 0),
	(4181, 1, 4008, -1, 'TEXT', 'drug_name', 'drugname', 3, 1, 94, 8,
		'PERCENTAGE', 2, 3, 1, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4182, 1, 4008, -1, 'TEXT', 'doseform_label', NULL, 3, 11, 30, 8,
		'PERCENTAGE', 3, 7, 1, 1, 0, 0, 'TEXT', 'Dose form', NULL, NULL, NULL, 0),
	(4183, 1, 4008, -1, 'PUSHBUTTON', 'doseform_button', 'doseformname', 34, 11, 63, 8,
		'PERCENTAGE', 4, 5, 0, 1, 1, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4184, 1, 4008, -1, 'TEXT', 'strength_label', NULL, 3, 20, 30, 8,
		'PERCENTAGE', 5, 7, 1, 1, 0, 0, 'TEXT', 'Strength', NULL, NULL, NULL, 0),
	(4185, 1, 4008, -1, 'PUSHBUTTON', 'strength_button', 'strengthname', 34, 20, 63, 8,
		'PERCENTAGE', 6, 5, 0, 1, 1, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4186, 1, 4008, -1, 'TEXT', 'amount_label', NULL, 3, 29, 30, 8,
		'PERCENTAGE', 7, 7, 1, 1, 0, 0, 'TEXT', 'Amount', NULL, NULL, NULL, 0),
	(4187, 1, 4008, -1, 'PUSHBUTTON', 'amount_button', 'amounttext', 34, 29, 63, 8,
		'PERCENTAGE', 8, 5, 0, 1, 1, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4188, 1, 4008, -1, 'TEXT', 'howoften_label', NULL, 3, 38, 30, 8,
		'PERCENTAGE', 9, 7, 1, 1, 0, 0, 'TEXT', 'How often', NULL, NULL, NULL, 0),
	(4189, 1, 4008, -1, 'PUSHBUTTON', 'howoften_button', 'howoftentext', 34, 38, 63, 8,
		'PERCENTAGE', 10, 5, 0, 1, 1, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4190, 1, 4008, -1, 'TEXT', 'prescriber_label', NULL, 3, 47, 30, 8,
		'PERCENTAGE', 11, 7, 1, 1, 0, 0, 'TEXT', 'Prescriber', NULL, NULL, NULL, 0),
	(4191, 1, 4008, -1, 'PUSHBUTTON', 'prescriber_button', 'prescribername', 34, 47, 63, 8,
		'PERCENTAGE', 12, 5, 0, 1, 1, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4192, 1, 4008, -1, 'TEXT', 'notes_label', NULL, 3, 56, 30, 8,
		'PERCENTAGE', 13, 7, 1, 1, 0, 0, 'TEXT', 'Notes', NULL, NULL, NULL, 0),
	(4193, 1, 4008, -1, 'PUSHBUTTON', 'notes_button', 'notestext', 34, 56, 63, 8,
		'PERCENTAGE', 14, 5, 0, 1, 1, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4194, 1, 4008, -1, 'TEXT', 'instructions_label', NULL, 3, 65, 30, 8,
		'PERCENTAGE', 15, 7, 1, 1, 0, 0, 'TEXT', 'Instructions', NULL, NULL, NULL, 0),
	(4195, 1, 4008, -1, 'PUSHBUTTON', 'instructions_button', 'instructionstext', 34, 65, 63, 8,
		'PERCENTAGE', 16, 5, 0, 1, 1, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4196, 1, 4008, -1, 'PUSHBUTTON', 'delete_button', NULL, 3, 85, 94, 9,
		'PERCENTAGE', 17, 5, 0, 1, 1, 0, 'TEXT', 'Delete this medication', NULL, NULL, NULL, 0),

	-- medication_detail: q buttons (PUSHBUTTONs named q...: MDHOnCreateMedicationDetail restyles them all)
	(4220, 1, 4009, -5, 'TEXT', 'title', 'drugname', 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 0, 0, 'TEXT', 'Medication', NULL, NULL, NULL, 0),
	(4221, 1, 4009, -1, 'PUSHBUTTON', 'q1button', NULL, 1, 1, 32, 8,
		'PERCENTAGE', 2, 35, 0, 1, 1, 0, 'TEXT', 'Purpose', NULL, NULL, NULL, 0),
	(4222, 1, 4009, -1, 'PUSHBUTTON', 'q2button', NULL, 34, 1, 32, 8,
		'PERCENTAGE', 3, 35, 0, 1, 1, 0, 'TEXT', 'How to take', NULL, NULL, NULL, 0),
	(4223, 1, 4009, -1, 'PUSHBUTTON', 'q3button', NULL, 67, 1, 32, 8,
		'PERCENTAGE', 4, 35, 0, 1, 1, 0, 'TEXT', 'Side effects', NULL, NULL, NULL, 0),
	(4224, 1, 4009, -1, 'PUSHBUTTON', 'q4button', NULL, 1, 9, 49, 8,
		'PERCENTAGE', 5, 35, 0, 1, 1, 0, 'TEXT', 'Dose images', NULL, NULL, NULL, 0),
	(4225, 1, 4009, -1, 'PUSHBUTTON', 'q5button', NULL, 51, 9, 48, 8,
		'PERCENTAGE', 6, 35, 0, 1, 1, 0, 'TEXT', 'Interactions', NULL, NULL, NULL, 0),
	(4226, 1, 4009, -1, 'TEXT', 'summary', 'summary', 3, 17, 94, 6,
		'PERCENTAGE', 7, 4001, 1, 1, 0, 1, 'TEXT', NULL, NULL, NULL, NULL, 0),
	-- dose_images under reference_text, which covers it except on q4button (no text there)
	(4227, 1, 4009, -1, 'WEBVIEW', 'dose_images', NULL, 3, 23, 94, 29,
		'PERCENTAGE', 8, 0, 0, 1, 0, 0, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4228, 1, 4009, -1, 'TEXT', 'reference_text', 'reftext', 3, 23, 94, 29,
		'PERCENTAGE', 9, 4003, 1, 1, 0, 1, 'TEXT', NULL, NULL, NULL, NULL, 0),
	(4229, 1, 4009, -1, 'TEXT', 'savings_label', NULL, 3, 53, 94, 4,
		'PERCENTAGE', 10, 7, 0, 1, 0, 0, 'TEXT', 'Cost savings', NULL, NULL, NULL, 0),
	(4230, 1, 4009, -1, 'PUSHBUTTON', 'generic_button', NULL, 3, 57, 45, 8,
		'PERCENTAGE', 11, 5, 0, 1, 1, 0, 'TEXT', 'Generic savings', NULL, NULL, NULL, 0),
	(4231, 1, 4009, -1, 'PUSHBUTTON', 'coupons_button', NULL, 52, 57, 45, 8,
		'PERCENTAGE', 12, 5, 0, 1, 1, 0, 'TEXT', 'Coupons', NULL, NULL, NULL, 0),
	(4232, 1, 4009, -1, 'PUSHBUTTON', 'pap_button', NULL, 3, 65, 45, 8,
		'PERCENTAGE', 13, 5, 0, 1, 1, 0, 'TEXT', 'Assistance', NULL, NULL, NULL, 0),
	(4233, 1, 4009, -1, 'PUSHBUTTON', 'lowcost_button', NULL, 52, 65, 45, 8,
		'PERCENTAGE', 14, 5, 0, 1, 1, 0, 'TEXT', 'Low-cost lists', NULL, NULL, NULL, 0),
	(4234, 1, 4009, -1, 'PUSHBUTTON', 'edit_button', NULL, 3, 74, 94, 8,
		'PERCENTAGE', 15, 5, 0, 1, 1, 0, 'TEXT', 'Edit this medication', NULL, NULL, NULL, 0);

-- ---------------------------------------------------------------------------------------------
-- Actions. preceding_action NULL = standalone. A chained action gets only the inputs it lists: from the bundle
-- of the action before it, else from the controls (by field_name), else from the screen's extras.
-- ---------------------------------------------------------------------------------------------
INSERT INTO _action (_id, screen_deck_id, screen_id, control_id, preceding_action, event_list, action_name, target,
	input_parameter_list, target_parameter_list, mark_deleted)
VALUES
	-- home_allmymeds: read the list again on each resume, then the empty message and the premium e-mail button
	(4000, 1, 1002, NULL, NULL, 'ON_RESUME_SCREEN', 'REFRESH_LOCAL', 'med_list', NULL, NULL, 0),
	(4001, 1, 1002, NULL, 4000, NULL, 'FUNCTION', 'MDHHandleEmptyListMessage', NULL, NULL, 0),
	(4002, 1, 1002, NULL, 4001, NULL, 'FUNCTION', 'MDHOnResumeMyMedList', NULL, NULL, 0),
	(4003, 1, 1002, 4000, NULL, 'TAP', 'NEXT_SCREEN', 'add_medication', NULL, NULL, 0),
	(4004, 1, 1002, 4001, NULL, 'TAP', 'NEXT_SCREEN', 'medication_detail', 'drugid,CONSTANT:q1button', 'drugid,buttonname', 0),
	(4005, 1, 1002, 4006, NULL, 'TAP', 'COMPOSE_MAIL', NULL,
		'CONSTANT:My medication list,GLOBAL:medlist_email_body', 'subject,content', 0),
	(4006, 1, 1002, 4007, NULL, 'TAP', 'NEXT_SCREEN', 'sync_progress', NULL, NULL, 0),
	(4007, 1, 1002, 4008, NULL, 'TAP', 'NEXT_SCREEN', 'pharmacy_list', NULL, NULL, 0),
	(4008, 1, 1002, 4009, NULL, 'TAP', 'NEXT_SCREEN', 'prescriber_list', NULL, NULL, 0),

	-- add_medication: a picked drug is checked, its reference fetched, kept for the pickers, then the first step
	(4020, 1, 4000, 4023, NULL, 'TAP', 'FUNCTION', 'MDHDrugAddValidateFunction', 'drugid', 'drugid', 0),
	(4021, 1, 4000, NULL, 4020, NULL, 'FUNCTION', 'MDHDrugReferenceFetchFunction', 'drugid', 'drugid', 0),
	(4022, 1, 4000, NULL, 4021, NULL, 'SAVE_GLOBAL_PROPERTIES', NULL, 'drugid', 'add_drugid', 0),
	(4023, 1, 4000, NULL, 4022, NULL, 'NEXT_SCREEN', 'add_to_mymedlist_doseform', 'drugid,drugname', 'drugid,drugname', 0),

	-- add_to_mymedlist_doseform: check, save when editing (a strength of another form goes), flow, keep the form, on
	(4040, 1, 4001, 4044, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4041, 1, 4001, NULL, 4040, NULL, 'EXECUTE_SQL',
		'UPDATE PATIENTDRUGDATA SET DOSESTRENGTHID = CASE WHEN DOSEFORMID = ''<doseformid>'' THEN DOSESTRENGTHID ELSE NULL END, DOSEFORMID = ''<doseformid>'', MODTIME = CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ACTION = ''2'' WHERE drugid = ''<drugid>'' AND ''<editflowid>'' = ''1''',
		'doseformid,drugid,editflowid', 'doseformid,drugid,editflowid', 0),
	(4042, 1, 4001, NULL, 4041, NULL, 'FUNCTION', 'MDHAddEditFlowFunction',
		'drugid,drugname,editflowid,avm_screen_name', 'drugid,drugname,editflowid,screen_name', 0),
	(4043, 1, 4001, NULL, 4042, NULL, 'SAVE_GLOBAL_PROPERTIES', NULL, 'doseformid', 'add_doseformid', 0),
	(4044, 1, 4001, NULL, 4043, NULL, 'NEXT_SCREEN', 'add_to_mymedlist_strength',
		'drugid,drugname,doseformid', 'drugid,drugname,doseformid', 0),

	-- add_to_mymedlist_strength
	(4060, 1, 4002, 4064, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4061, 1, 4002, NULL, 4060, NULL, 'EXECUTE_SQL',
		'UPDATE PATIENTDRUGDATA SET DOSESTRENGTHID = ''<strengthid>'', MODTIME = CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ACTION = ''2'' WHERE drugid = ''<drugid>'' AND ''<editflowid>'' = ''1''',
		'strengthid,drugid,editflowid', 'strengthid,drugid,editflowid', 0),
	(4062, 1, 4002, NULL, 4061, NULL, 'FUNCTION', 'MDHAddEditFlowFunction',
		'drugid,drugname,editflowid,avm_screen_name', 'drugid,drugname,editflowid,screen_name', 0),
	(4063, 1, 4002, NULL, 4062, NULL, 'NEXT_SCREEN', 'add_to_mymedlist_amount',
		'drugid,drugname,doseformid,strengthid', 'drugid,drugname,doseformid,strengthid', 0),

	-- add_to_mymedlist_amount
	(4080, 1, 4003, 4085, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4081, 1, 4003, NULL, 4080, NULL, 'EXECUTE_SQL',
		'UPDATE PATIENTDRUGDATA SET DOSEAMOUNT = ''<doseamount>'', MODTIME = CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ACTION = ''2'' WHERE drugid = ''<drugid>'' AND ''<editflowid>'' = ''1''',
		'doseamount,drugid,editflowid', 'doseamount,drugid,editflowid', 0),
	(4082, 1, 4003, NULL, 4081, NULL, 'FUNCTION', 'MDHAddEditFlowFunction',
		'drugid,drugname,editflowid,avm_screen_name', 'drugid,drugname,editflowid,screen_name', 0),
	(4083, 1, 4003, NULL, 4082, NULL, 'NEXT_SCREEN', 'add_to_mymedlist_howoften',
		'drugid,drugname,doseformid,strengthid,doseamount', 'drugid,drugname,doseformid,strengthid,doseamount', 0),

	-- add_to_mymedlist_howoften (editing it drops the dose reminder: its times follow the frequency)
	(4100, 1, 4004, 4105, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4101, 1, 4004, NULL, 4100, NULL, 'EXECUTE_SQL',
		'UPDATE PATIENTDRUGDATA SET DOSEFREQUENCYNUMBER = ''<frequencynumber>'', DOSEFREQUENCYUNIT = ''<frequencyunit>'', MODTIME = CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ACTION = ''2'' WHERE drugid = ''<drugid>'' AND ''<editflowid>'' = ''1''',
		'frequencynumber,frequencyunit,drugid,editflowid', 'frequencynumber,frequencyunit,drugid,editflowid', 0),
	(4102, 1, 4004, NULL, 4101, NULL, 'FUNCTION', 'MDHAddEditFlowFunction',
		'drugid,drugname,editflowid,avm_screen_name', 'drugid,drugname,editflowid,screen_name', 0),
	(4103, 1, 4004, NULL, 4102, NULL, 'NEXT_SCREEN', 'add_to_mymedlist_prescriber',
		'drugid,drugname,doseformid,strengthid,doseamount,frequencynumber,frequencyunit',
		'drugid,drugname,doseformid,strengthid,doseamount,frequencynumber,frequencyunit', 0),

	-- add_to_mymedlist_prescriber: done hidden when editing; next; done saves and closes the 6 add screens
	(4120, 1, 4005, NULL, NULL, 'BEFORE_ON_CREATE_SCREEN', 'FUNCTION', 'MDHOnCreateOptionalEditScreen', 'editflowid', 'editflowid', 0),
	(4121, 1, 4005, 4123, NULL, 'ON_EMPTY_LIST', 'NEXT_SCREEN', 'prescriber_list', NULL, NULL, 0),
	(4122, 1, 4005, 4124, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4123, 1, 4005, NULL, 4122, NULL, 'EXECUTE_SQL',
		'UPDATE PATIENTDRUGDATA SET PRESCRIBERID = ''<prescriberid>'', MODTIME = CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ACTION = ''2'' WHERE drugid = ''<drugid>'' AND ''<editflowid>'' = ''1''',
		'prescriberid,drugid,editflowid', 'prescriberid,drugid,editflowid', 0),
	(4124, 1, 4005, NULL, 4123, NULL, 'FUNCTION', 'MDHAddEditFlowFunction',
		'drugid,drugname,editflowid,avm_screen_name', 'drugid,drugname,editflowid,screen_name', 0),
	(4125, 1, 4005, NULL, 4124, NULL, 'NEXT_SCREEN', 'add_to_mymedlist_notes',
		'drugid,drugname,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid',
		'drugid,drugname,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid', 0),
	(4126, 1, 4005, 4125, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4127, 1, 4005, NULL, 4126, NULL, 'EXECUTE_SQL',
		'REPLACE INTO PATIENTDRUGDATA (drugid, DOSEFORMID, DOSESTRENGTHID, DOSEAMOUNT, DOSEFREQUENCYNUMBER, DOSEFREQUENCYUNIT, PRESCRIBERID, SPECIALINSTRUCTIONS, NOTES, MODTIME, ACTION) VALUES (''<drugid>'', ''<doseformid>'', ''<strengthid>'', ''<doseamount>'', ''<frequencynumber>'', ''<frequencyunit>'', ''<prescriberid>'', NULL, NULL, CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ''1'')',
		'drugid,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid',
		'drugid,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid', 0),
	(4128, 1, 4005, NULL, 4127, NULL, 'EXECUTE_SQL',
		'REPLACE INTO DRUGS (drugid, name) SELECT drugid, name FROM DRUGREF WHERE drugid = ''<drugid>''', 'drugid', 'drugid', 0),
	(4129, 1, 4005, NULL, 4128, NULL, 'CLOSE_SCREEN', '5', NULL, NULL, 0),

	-- add_to_mymedlist_notes: as the prescriber step; done closes the 7 add screens
	(4140, 1, 4006, NULL, NULL, 'BEFORE_ON_CREATE_SCREEN', 'FUNCTION', 'MDHOnCreateOptionalEditScreen', 'editflowid', 'editflowid', 0),
	(4141, 1, 4006, 4144, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4142, 1, 4006, NULL, 4141, NULL, 'EXECUTE_SQL',
		'UPDATE PATIENTDRUGDATA SET NOTES = ''<notes>'', MODTIME = CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ACTION = ''2'' WHERE drugid = ''<drugid>'' AND ''<editflowid>'' = ''1''',
		'notes,drugid,editflowid', 'notes,drugid,editflowid', 0),
	(4143, 1, 4006, NULL, 4142, NULL, 'FUNCTION', 'MDHAddEditFlowFunction',
		'drugid,drugname,editflowid,avm_screen_name', 'drugid,drugname,editflowid,screen_name', 0),
	(4144, 1, 4006, NULL, 4143, NULL, 'NEXT_SCREEN', 'add_to_mymedlist_instructions',
		'drugid,drugname,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid,notes',
		'drugid,drugname,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid,notes', 0),
	(4145, 1, 4006, 4145, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4146, 1, 4006, NULL, 4145, NULL, 'EXECUTE_SQL',
		'REPLACE INTO PATIENTDRUGDATA (drugid, DOSEFORMID, DOSESTRENGTHID, DOSEAMOUNT, DOSEFREQUENCYNUMBER, DOSEFREQUENCYUNIT, PRESCRIBERID, SPECIALINSTRUCTIONS, NOTES, MODTIME, ACTION) VALUES (''<drugid>'', ''<doseformid>'', ''<strengthid>'', ''<doseamount>'', ''<frequencynumber>'', ''<frequencyunit>'', ''<prescriberid>'', NULL, ''<notes>'', CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ''1'')',
		'drugid,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid,notes',
		'drugid,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid,notes', 0),
	(4147, 1, 4006, NULL, 4146, NULL, 'EXECUTE_SQL',
		'REPLACE INTO DRUGS (drugid, name) SELECT drugid, name FROM DRUGREF WHERE drugid = ''<drugid>''', 'drugid', 'drugid', 0),
	(4148, 1, 4006, NULL, 4147, NULL, 'CLOSE_SCREEN', '6', NULL, NULL, 0),

	-- add_to_mymedlist_instructions: next saves everything and closes the 8 add screens (when editing, the flow
	-- function goes back to edit_mymedication instead)
	(4160, 1, 4007, 4164, NULL, 'TAP', 'FUNCTION', 'MDHInputValidateFunction', NULL, NULL, 0),
	(4161, 1, 4007, NULL, 4160, NULL, 'EXECUTE_SQL',
		'UPDATE PATIENTDRUGDATA SET SPECIALINSTRUCTIONS = ''<specialinstructions>'', MODTIME = CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ACTION = ''2'' WHERE drugid = ''<drugid>'' AND ''<editflowid>'' = ''1''',
		'specialinstructions,drugid,editflowid', 'specialinstructions,drugid,editflowid', 0),
	(4162, 1, 4007, NULL, 4161, NULL, 'FUNCTION', 'MDHAddEditFlowFunction',
		'drugid,drugname,editflowid,avm_screen_name', 'drugid,drugname,editflowid,screen_name', 0),
	(4163, 1, 4007, NULL, 4162, NULL, 'EXECUTE_SQL',
		'REPLACE INTO PATIENTDRUGDATA (drugid, DOSEFORMID, DOSESTRENGTHID, DOSEAMOUNT, DOSEFREQUENCYNUMBER, DOSEFREQUENCYUNIT, PRESCRIBERID, SPECIALINSTRUCTIONS, NOTES, MODTIME, ACTION) VALUES (''<drugid>'', ''<doseformid>'', ''<strengthid>'', ''<doseamount>'', ''<frequencynumber>'', ''<frequencyunit>'', ''<prescriberid>'', ''<specialinstructions>'', ''<notes>'', CAST((julianday(''now'') - 2440587.5) * 86400000 AS INTEGER), ''1'')',
		'drugid,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid,specialinstructions,notes',
		'drugid,doseformid,strengthid,doseamount,frequencynumber,frequencyunit,prescriberid,specialinstructions,notes', 0),
	(4164, 1, 4007, NULL, 4163, NULL, 'EXECUTE_SQL',
		'REPLACE INTO DRUGS (drugid, name) SELECT drugid, name FROM DRUGREF WHERE drugid = ''<drugid>''', 'drugid', 'drugid', 0),
	(4165, 1, 4007, NULL, 4164, NULL, 'CLOSE_SCREEN', '7', NULL, NULL, 0),

	-- edit_mymedication: the pickers read the saved drug and form; each value opens its step (editflowid 1), and
	-- this screen closes (the step's flow function opens it again); delete drops the medication, this screen and
	-- the detail under it
	(4180, 1, 4008, NULL, NULL, 'BEFORE_ON_RESUME_SCREEN', 'SAVE_GLOBAL_PROPERTIES', NULL,
		'drugid,SELECT DOSEFORMID FROM PATIENTDRUGDATA WHERE drugid = ''<drugid>''', 'add_drugid,add_doseformid', 0),
	(4181, 1, 4008, 4183, NULL, 'TAP', 'NEXT_SCREEN', 'add_to_mymedlist_doseform', 'drugid,drugname,CONSTANT:1', 'drugid,drugname,editflowid', 0),
	(4182, 1, 4008, NULL, 4181, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4183, 1, 4008, 4185, NULL, 'TAP', 'NEXT_SCREEN', 'add_to_mymedlist_strength', 'drugid,drugname,CONSTANT:1', 'drugid,drugname,editflowid', 0),
	(4184, 1, 4008, NULL, 4183, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4185, 1, 4008, 4187, NULL, 'TAP', 'NEXT_SCREEN', 'add_to_mymedlist_amount', 'drugid,drugname,CONSTANT:1', 'drugid,drugname,editflowid', 0),
	(4186, 1, 4008, NULL, 4185, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4187, 1, 4008, 4189, NULL, 'TAP', 'NEXT_SCREEN', 'add_to_mymedlist_howoften', 'drugid,drugname,CONSTANT:1', 'drugid,drugname,editflowid', 0),
	(4188, 1, 4008, NULL, 4187, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4189, 1, 4008, 4191, NULL, 'TAP', 'NEXT_SCREEN', 'add_to_mymedlist_prescriber', 'drugid,drugname,CONSTANT:1', 'drugid,drugname,editflowid', 0),
	(4190, 1, 4008, NULL, 4189, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4191, 1, 4008, 4193, NULL, 'TAP', 'NEXT_SCREEN', 'add_to_mymedlist_notes', 'drugid,drugname,CONSTANT:1', 'drugid,drugname,editflowid', 0),
	(4192, 1, 4008, NULL, 4191, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4193, 1, 4008, 4195, NULL, 'TAP', 'NEXT_SCREEN', 'add_to_mymedlist_instructions', 'drugid,drugname,CONSTANT:1', 'drugid,drugname,editflowid', 0),
	(4194, 1, 4008, NULL, 4193, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4195, 1, 4008, 4196, NULL, 'TAP', 'FUNCTION', 'MDHDeleteDrugFunction', 'drugid', 'drugid', 0),
	(4196, 1, 4008, NULL, 4195, NULL, 'CLOSE_SCREEN', '1', NULL, NULL, 0),

	-- medication_detail
	(4220, 1, 4009, NULL, NULL, 'ON_CREATE_SCREEN', 'FUNCTION', 'MDHOnCreateMedicationDetail', 'buttonname', 'buttonname', 0),
	(4221, 1, 4009, NULL, NULL, 'ON_RESUME_SCREEN', 'FUNCTION', 'MDHOnResumeDrugDoseImage', 'buttonname,drugid', 'buttonname,drugid', 0),
	(4222, 1, 4009, 4221, NULL, 'TAP', 'NEXT_SCREEN', 'medication_detail', 'drugid,CONSTANT:q1button', 'drugid,buttonname', 0),
	(4223, 1, 4009, NULL, 4222, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4224, 1, 4009, 4222, NULL, 'TAP', 'NEXT_SCREEN', 'medication_detail', 'drugid,CONSTANT:q2button', 'drugid,buttonname', 0),
	(4225, 1, 4009, NULL, 4224, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4226, 1, 4009, 4223, NULL, 'TAP', 'NEXT_SCREEN', 'medication_detail', 'drugid,CONSTANT:q3button', 'drugid,buttonname', 0),
	(4227, 1, 4009, NULL, 4226, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4228, 1, 4009, 4224, NULL, 'TAP', 'NEXT_SCREEN', 'medication_detail', 'drugid,CONSTANT:q4button', 'drugid,buttonname', 0),
	(4229, 1, 4009, NULL, 4228, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4230, 1, 4009, 4225, NULL, 'TAP', 'NEXT_SCREEN', 'medication_detail', 'drugid,CONSTANT:q5button', 'drugid,buttonname', 0),
	(4231, 1, 4009, NULL, 4230, NULL, 'CLOSE_SCREEN', NULL, NULL, NULL, 0),
	(4232, 1, 4009, 4234, NULL, 'TAP', 'NEXT_SCREEN', 'edit_mymedication', 'drugid,drugname', 'drugid,drugname', 0),
	-- cost savings (the gate lets generic_savings_program through; the others need premium)
	(4240, 1, 4009, 4230, NULL, 'TAP', 'FUNCTION', 'MDHOnTapCostSavingItems', 'CONSTANT:generic_savings_program,drugid', 'screenname,drugid', 0),
	(4241, 1, 4009, NULL, 4240, NULL, 'NEXT_SCREEN', 'generic_savings_program', 'drugid', 'drugid', 0),
	(4242, 1, 4009, 4231, NULL, 'TAP', 'FUNCTION', 'MDHOnTapCostSavingItems', 'CONSTANT:coupon_list,drugid', 'screenname,drugid', 0),
	(4243, 1, 4009, NULL, 4242, NULL, 'NEXT_SCREEN', 'coupon_list', 'drugid', 'drugid', 0),
	(4244, 1, 4009, 4232, NULL, 'TAP', 'FUNCTION', 'MDHOnTapCostSavingItems', 'CONSTANT:pap_list,drugid', 'screenname,drugid', 0),
	(4245, 1, 4009, NULL, 4244, NULL, 'NEXT_SCREEN', 'pap_list', 'drugid', 'drugid', 0),
	(4246, 1, 4009, 4233, NULL, 'TAP', 'FUNCTION', 'MDHOnTapCostSavingItems', 'CONSTANT:lowcost_list,drugid', 'screenname,drugid', 0),
	(4247, 1, 4009, NULL, 4246, NULL, 'NEXT_SCREEN', 'lowcost_list', 'drugid', 'drugid', 0);
