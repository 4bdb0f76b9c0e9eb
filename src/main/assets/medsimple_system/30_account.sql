-- Account screens (ids 3000-3999): sign up, log in, forgot password, the session timeout (which opens 'login'),
-- and the profile with its consent dialog.
--
-- firstTimelogin (10_core.sql) opens 'signup' and 'login'. The launch routing's ON_LOGIN_SESSION_TIMEOUT action
-- (10_core.sql, row 1001) opens 'login' with the extras title, message and email: the TEXT 'message' and the
-- EDIT 'email' show them, so the user only types the password again.
--
-- Sign up: MDHSignupValidation (email, password, reenter_password), then MDHRegisterFunction (the email
-- preferences from the four check boxes), which registers with the server and stores the base lists, the user
-- and the session. Its welcome text is left in _properties under 'register_message' for home_allmymeds, whose
-- ON_POST_RESUME_SCREEN action shows it once with MDHOnPostResumeRegister (keys alertTitle and message), then
-- deletes it.
-- Log in: MDHLoginValidationFunction, then MDHLoginFunction when the device holds this user (USERDETAILS), else
-- MDHRegisterFunction with islogin=login, which brings the user's data down. The validation action picks the
-- function name with a query (login_function); the next action's target is <login_function>.
-- Profile: MDHOnSaveProfile shows the dialog profile_consent_confirmation (with the profile values as its
-- parameters) until consent is given; its 'I Agree' button runs MDHUpdateProfile with those values. With consent
-- the save button runs MDHUpdateProfile itself. profile_id comes from PROFILE: none inserts, '1' updates.

-- ---------------------------------------------------------------------------------------------
-- Screens
-- ---------------------------------------------------------------------------------------------
INSERT INTO _screen(_id,screen_type,name,title,icon,menuOrder,menuName,tab_group_name,allowed_layouts,
	width,height,dimension_type,scroll,title_background,background,local_data_source,
	remote_data_source,remote_request_type,initial_focus,action_yn,on_resume_update,
	extended_properties,mark_deleted)
VALUES (3000,'SCREEN','signup','Sign Up',NULL,0,NULL,NULL,NULL,100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	(3001,'SCREEN','login','Log In',NULL,0,NULL,NULL,NULL,100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	(3002,'SCREEN','forgot_password','Forgot Password',NULL,0,NULL,NULL,NULL,100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	-- the stored profile (one row, profile_id '1') fills the controls by field_name
	(3003,'SCREEN','profile','My Profile',NULL,0,NULL,NULL,NULL,100,100,'PERCENTAGE',NULL,NULL,NULL,'SELECT * FROM PROFILE',NULL,NULL,NULL,0,0,NULL,0),
	-- shown by MDHOnSaveProfile through SHOW_DIALOG (a RalmezoDialog 90% wide, 45% high; no title, its first TEXT is one)
	(3004,'SCREEN','profile_consent_confirmation',NULL,NULL,0,NULL,NULL,NULL,90,45,'PERCENTAGE',NULL,NULL,'#FFFFFF',NULL,NULL,NULL,NULL,0,0,NULL,0);

-- ---------------------------------------------------------------------------------------------
-- Controls (x, y, width, height in percent of the screen; shared appearances of 10_core.sql)
-- ---------------------------------------------------------------------------------------------
INSERT INTO _control(_id,screen_deck_id,screen_id,parent_id,control_type,name,field_name,x,y,width,height,dimension_type,
	z_order,appearance_id,word_wrap,is_visible,action_yn,data_type,default_value,extended_properties,mark_deleted)
VALUES
	-- signup
	(3000,1,3000,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,1,0,1,0,'TEXT','Sign Up',NULL,0),
	(3001,1,3000,-1,'EDIT','email','email',5,4,90,8,'PERCENTAGE',2,6,0,1,0,'TEXT',NULL,'hint=Email,keyboard_type=EMAIL_ADDRESS',0),
	(3002,1,3000,-1,'PASSWORD','password','password',5,14,90,8,'PERCENTAGE',3,6,0,1,0,'TEXT',NULL,'hint=Password (6 characters or more)',0),
	(3003,1,3000,-1,'PASSWORD','reenter_password','reenter_password',5,24,90,8,'PERCENTAGE',4,6,0,1,0,'TEXT',NULL,'hint=Re-enter password',0),
	(3004,1,3000,-1,'TEXT','email_prefs_label',NULL,5,34,90,5,'PERCENTAGE',5,7,0,1,0,'TEXT','Send me e-mails with:',NULL,0),
	(3005,1,3000,-1,'CHECKBOX','get_med_info','get_med_info',5,40,90,6,'PERCENTAGE',6,2,0,1,0,'TEXT',NULL,'label=News about my medications',0),
	(3006,1,3000,-1,'CHECKBOX','get_newsletters','get_newsletters',5,47,90,6,'PERCENTAGE',7,2,0,1,0,'TEXT',NULL,'label=Newsletters',0),
	(3007,1,3000,-1,'CHECKBOX','get_research_invite','get_research_invite',5,54,90,6,'PERCENTAGE',8,2,0,1,0,'TEXT',NULL,'label=Invitations to research studies',0),
	(3008,1,3000,-1,'CHECKBOX','get_message','get_message',5,61,90,6,'PERCENTAGE',9,2,0,1,0,'TEXT',NULL,'label=Messages from MedSimple',0),
	(3009,1,3000,-1,'PUSHBUTTON','signup_button',NULL,10,72,80,9,'PERCENTAGE',10,5,0,1,1,'TEXT','Sign Up',NULL,0),
	-- login ('message' shows the session timeout's reason, 'email' its user)
	(3010,1,3001,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,1,0,1,0,'TEXT','Log In',NULL,0),
	(3011,1,3001,-1,'TEXT','message','message',5,2,90,11,'PERCENTAGE',2,4,1,1,0,'TEXT','Log in with the email and password you signed up with.',NULL,0),
	(3012,1,3001,-1,'EDIT','email','email',5,15,90,8,'PERCENTAGE',3,6,0,1,0,'TEXT',NULL,'hint=Email,keyboard_type=EMAIL_ADDRESS',0),
	(3013,1,3001,-1,'PASSWORD','password','password',5,25,90,8,'PERCENTAGE',4,6,0,1,0,'TEXT',NULL,'hint=Password',0),
	(3014,1,3001,-1,'PUSHBUTTON','login_button',NULL,10,37,80,9,'PERCENTAGE',5,5,0,1,1,'TEXT','Log In',NULL,0),
	(3015,1,3001,-1,'PUSHBUTTON','forgot_password_button',NULL,10,49,80,9,'PERCENTAGE',6,5,0,1,1,'TEXT','Forgot password?',NULL,0),
	-- forgot_password
	(3020,1,3002,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,1,0,1,0,'TEXT','Forgot Password',NULL,0),
	(3021,1,3002,-1,'TEXT','instructions',NULL,5,2,90,12,'PERCENTAGE',2,4,1,1,0,'TEXT',
		'Enter the email you signed up with and we will send you an email to reset your password.',NULL,0),
	(3022,1,3002,-1,'EDIT','email','email',5,16,90,8,'PERCENTAGE',3,6,0,1,0,'TEXT',NULL,'hint=Email,keyboard_type=EMAIL_ADDRESS',0),
	(3023,1,3002,-1,'PUSHBUTTON','send_button',NULL,10,28,80,9,'PERCENTAGE',4,5,0,1,1,'TEXT','Send',NULL,0),
	-- profile (field_name = PROFILE column; the save actions rename them to the keys MDHUpdateProfile reads)
	(3030,1,3003,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,1,0,1,0,'TEXT','My Profile',NULL,0),
	(3031,1,3003,-1,'EDIT','firstname','firstname',5,2,43,7,'PERCENTAGE',2,6,0,1,0,'TEXT',NULL,'hint=First name',0),
	(3032,1,3003,-1,'EDIT','lastname','lastname',52,2,43,7,'PERCENTAGE',3,6,0,1,0,'TEXT',NULL,'hint=Last name',0),
	(3033,1,3003,-1,'EDIT','address','address',5,11,90,7,'PERCENTAGE',4,6,0,1,0,'TEXT',NULL,'hint=Street address',0),
	(3034,1,3003,-1,'EDIT','city','city',5,20,43,7,'PERCENTAGE',5,6,0,1,0,'TEXT',NULL,'hint=City',0),
	(3035,1,3003,-1,'EDIT','state','state',52,20,20,7,'PERCENTAGE',6,6,0,1,0,'TEXT',NULL,'hint=State',0),
	(3036,1,3003,-1,'EDIT','zipcode','zipcode',75,20,20,7,'PERCENTAGE',7,6,0,1,0,'TEXT',NULL,'hint=ZIP,keyboard_type=NUMBER',0),
	(3037,1,3003,-1,'EDIT','dependent','dependent',5,29,90,7,'PERCENTAGE',8,6,0,1,0,'TEXT',NULL,'hint=Number of dependants,keyboard_type=NUMBER',0),
	(3038,1,3003,-1,'TEXT','income_label',NULL,5,38,38,7,'PERCENTAGE',9,7,1,1,0,'TEXT','Household income',NULL,0),
	(3039,1,3003,-1,'SINGLE_CHOICE_DIALOG','incomerangeid','incomerangeid',45,38,50,7,'PERCENTAGE',10,5,0,1,0,'TEXT','Choose...',
		'title=Household income,values_query="SELECT CASE WHEN [end] = '''' THEN ''$'' || start || '' or more'' ELSE ''$'' || start || '' - $'' || [end] END, incomerangeid FROM INCOMERANGE ORDER BY start + 0"',0),
	(3040,1,3003,-1,'TEXT','insurance_label',NULL,5,47,38,7,'PERCENTAGE',11,7,1,1,0,'TEXT','Insurance',NULL,0),
	(3041,1,3003,-1,'SINGLE_CHOICE_DIALOG','insurancetypeid','insurancetypeid',45,47,50,7,'PERCENTAGE',12,5,0,1,0,'TEXT','Choose...',
		'title=Insurance,values_query="SELECT displayname, insurancetypeid FROM INSURANCETYPE ORDER BY insurancetypeid + 0"',0),
	(3042,1,3003,-1,'TEXT','pharmacy_label',NULL,5,56,38,7,'PERCENTAGE',13,7,1,1,0,'TEXT','Pharmacy',NULL,0),
	(3043,1,3003,-1,'SINGLE_CHOICE_DIALOG','pharmacyid','pharmacyid',45,56,50,7,'PERCENTAGE',14,5,0,1,1,'TEXT','Choose...',
		'title=Pharmacy,values_query="SELECT pharmacy, pharmacyid FROM PHARMACY WHERE ifnull(action, '''') != ''0'' ORDER BY pharmacy"',0),
	(3044,1,3003,-1,'TEXT','prescriber_label',NULL,5,65,38,7,'PERCENTAGE',15,7,1,1,0,'TEXT','Prescriber',NULL,0),
	(3045,1,3003,-1,'SINGLE_CHOICE_DIALOG','prescriberid','prescriberid',45,65,50,7,'PERCENTAGE',16,5,0,1,1,'TEXT','Choose...',
		'title=Prescriber,values_query="SELECT name, prescriberid FROM PRESCRIBER WHERE ifnull(action, '''') != ''0'' ORDER BY name"',0),
	(3046,1,3003,-1,'PUSHBUTTON','save_button',NULL,10,77,80,9,'PERCENTAGE',17,5,0,1,1,'TEXT','Save',NULL,0),
	-- profile_consent_confirmation (percent of the dialog)
	(3049,1,3004,-1,'TEXT','consent_title',NULL,5,3,90,16,'PERCENTAGE',1,3,0,1,0,'TEXT','Your consent',NULL,0),
	(3050,1,3004,-1,'TEXT','consent_text',NULL,5,21,90,42,'PERCENTAGE',2,2,1,1,0,'TEXT',
		'MedSimple keeps your profile with your account and uses it to find cost savings for you. Do you agree?',NULL,0),
	(3051,1,3004,-1,'PUSHBUTTON','agree_button',NULL,5,68,42,24,'PERCENTAGE',3,5,0,1,1,'TEXT','I Agree',NULL,0),
	(3052,1,3004,-1,'PUSHBUTTON','cancel_button',NULL,53,68,42,24,'PERCENTAGE',4,5,0,1,1,'TEXT','Cancel',NULL,0),
	-- home_allmymeds (10_core.sql, screen 1002): the way to the profile, a tappable text at the left of the title bar
	(3060,1,1002,-5,'TEXT','profile_button',NULL,1,0,22,8,'PERCENTAGE',5,1,0,1,1,'TEXT','Profile',NULL,0);

-- ---------------------------------------------------------------------------------------------
-- Actions. preceding_action NULL = standalone.
-- ---------------------------------------------------------------------------------------------
INSERT INTO _action(_id,screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,
	input_parameter_list,target_parameter_list,mark_deleted)
VALUES
	-- sign up: validate, register (async; it runs the rest on success), leave the welcome for home, open home, close
	-- this screen and firstTimelogin under it (it closes as it comes back), so back on home leaves the app
	(3000,1,3000,3009,NULL,'TAP','FUNCTION','MDHSignupValidation',
		'email,password,reenter_password','email,password,reenter_password',0),
	(3001,1,3000,NULL,3000,NULL,'FUNCTION','MDHRegisterFunction',
		'email,password,get_med_info,get_newsletters,get_research_invite,get_message',
		'email,password,get_med_info,get_newsletters,get_research_invite,get_message',0),
	(3002,1,3000,NULL,3001,NULL,'EXECUTE_SQL',
		'REPLACE INTO _properties (key, value) VALUES (''register_message'', ''Your account is ready. Add your medications to get reminders and cost savings.'')',
		NULL,NULL,0),
	(3003,1,3000,NULL,3002,NULL,'NEXT_SCREEN','home_allmymeds',NULL,NULL,0),
	(3004,1,3000,NULL,3003,NULL,'CLOSE_SCREEN','firstTimelogin',NULL,NULL,0),
	-- home_allmymeds after sign-up: the welcome alert, once
	(3005,1,1002,NULL,NULL,'ON_POST_RESUME_SCREEN','FUNCTION','MDHOnPostResumeRegister',
		'CONSTANT:Welcome,GLOBAL:register_message','alertTitle,message',0),
	(3006,1,1002,NULL,3005,NULL,'EXECUTE_SQL','DELETE FROM _properties WHERE key = ''register_message''',NULL,NULL,0),
	-- log in: validate (and pick the function: this user on this device logs in locally, else through the server),
	-- then as sign-up: home, and this screen and firstTimelogin close
	(3010,1,3001,3014,NULL,'TAP','FUNCTION','MDHLoginValidationFunction',
		'email,password,SELECT CASE WHEN count(*) = 0 THEN ''MDHRegisterFunction'' ELSE ''MDHLoginFunction'' END FROM USERDETAILS WHERE lower(username) = lower(''<email>'')',
		'email,password,login_function',0),
	(3011,1,3001,NULL,3010,NULL,'FUNCTION','<login_function>',
		'email,password,CONSTANT:login,login_function','email,password,islogin,login_function',0),
	(3012,1,3001,NULL,3011,NULL,'NEXT_SCREEN','home_allmymeds',NULL,NULL,0),
	(3013,1,3001,NULL,3012,NULL,'CLOSE_SCREEN','firstTimelogin',NULL,NULL,0),
	(3014,1,3001,3015,NULL,'TAP','NEXT_SCREEN','forgot_password','email','email',0),
	-- forgot password: the function alerts success or "Invalid Email"
	(3020,1,3002,3023,NULL,'TAP','FUNCTION','MDHForgetPassword','email','email',0),
	-- profile: save (the consent dialog first, until consent is given)
	(3030,1,3003,3046,NULL,'TAP','FUNCTION','MDHOnSaveProfile',
		'GLOBAL:profileconsent,firstname,lastname,address,city,state,zipcode,dependent,incomerangeid,insurancetypeid,pharmacyid,prescriberid,SELECT profile_id FROM PROFILE',
		'profileconsent,firstname,lastname,street,city,state,zipcode,dependent,incomelevel,insurance,pharmacyId,prescriberId,profile_id',0),
	(3031,1,3003,NULL,3030,NULL,'FUNCTION','MDHUpdateProfile',
		'profileconsent,firstname,lastname,street,city,state,zipcode,dependent,incomelevel,insurance,pharmacyId,prescriberId,profile_id',
		'profileconsent,firstname,lastname,street,city,state,zipcode,dependent,incomelevel,insurance,pharmacyId,prescriberId,profile_id',0),
	(3032,1,3003,NULL,3031,NULL,'ALERT',NULL,'CONSTANT:My Profile,CONSTANT:Your profile has been saved.','title,message',0),
	-- pickers with nothing to choose yet
	(3033,1,3003,3043,NULL,'ON_EMPTY_LIST','ALERT',NULL,'CONSTANT:Pharmacy,CONSTANT:No pharmacies yet. Add your pharmacy first.','title,message',0),
	(3034,1,3003,3045,NULL,'ON_EMPTY_LIST','ALERT',NULL,'CONSTANT:Prescriber,CONSTANT:No prescribers yet. Add your prescriber first.','title,message',0),
	-- consent dialog: its parameters are the profile values MDHOnSaveProfile received
	(3040,1,3004,3051,NULL,'TAP','FUNCTION','MDHUpdateProfile',
		'profileconsent,firstname,lastname,street,city,state,zipcode,dependent,incomelevel,insurance,pharmacyId,prescriberId,profile_id',
		'profileconsent,firstname,lastname,street,city,state,zipcode,dependent,incomelevel,insurance,pharmacyId,prescriberId,profile_id',0),
	(3041,1,3004,NULL,3040,NULL,'CLOSE_DIALOG',NULL,NULL,NULL,0),
	(3042,1,3004,NULL,3041,NULL,'ALERT',NULL,'CONSTANT:My Profile,CONSTANT:Your profile has been saved.','title,message',0),
	(3043,1,3004,3052,NULL,'TAP','CLOSE_DIALOG',NULL,NULL,NULL,0),
	-- home_allmymeds: open the profile
	(3050,1,1002,3060,NULL,'TAP','NEXT_SCREEN','profile',NULL,NULL,0);
