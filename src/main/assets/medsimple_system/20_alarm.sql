-- Alarm screens (ids 2000-2999). AlarmService starts AlarmActivity (screen type ALARM) with the alarm's
-- screen name and values: title, message, cancel_button_title, done_button_title (MDHSaveDoseReminder,
-- MDHSaveUpdatePrescription). Both buttons stop the alarm sound and close the screen; "Remind Later" (done_button) first
-- sets a one-off alarm 10 minutes from now (SET_ALARM interval 10m) that shows the same screen with the same values.

INSERT INTO _appearance(_id,name,font_family,font_name,font_size,font_color,background_color,alpha,justify,font_style,
	font_style_bold,font_style_italic,font_style_underline,font_style_double_strikethrough,font_style_emboss,
	font_style_engrave,font_style_outline,font_style_shadow,font_style_strikethrough,font_style_subscript,
	font_style_superscript,mark_deleted)
VALUES (2000,'alarm_title',NULL,NULL,3.2,'#FFFFFF',NULL,0,'CENTER|VERTICAL',NULL,1,0,0,0,0,0,0,0,0,0,0,0),
	(2001,'alarm_message',NULL,NULL,2.8,'#222222',NULL,0,'CENTER|HORIZONTAL',NULL,0,0,0,0,0,0,0,0,0,0,0,0);

INSERT INTO _screen(_id,screen_type,name,title,icon,menuOrder,menuName,tab_group_name,allowed_layouts,
	width,height,dimension_type,scroll,title_background,background,local_data_source,
	remote_data_source,remote_request_type,initial_focus,action_yn,on_resume_update,
	extended_properties,mark_deleted)
VALUES (2000,'ALARM','reminder_alert','Dose Reminder',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	(2001,'ALARM','refill_alert','Refill Reminder',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0);

-- Each value comes from the alarm (field_name = key of the alarm's map); default_value is shown when it is missing.
INSERT INTO _control(_id,screen_deck_id,screen_id,parent_id,control_type,name,field_name,x,y,width,height,dimension_type,
	appearance_id,word_wrap,is_visible,action_yn,data_type,default_value,extended_properties,mark_deleted)
VALUES (2000,1,2000,-5,'TEXT','alarm_title','title',3,0,94,8,'PERCENTAGE',2000,0,1,0,'TEXT','Dose Reminder',NULL,0),
	(2001,1,2000,-1,'TEXT','alarm_message','message',5,6,90,20,'PERCENTAGE',2001,1,1,0,'TEXT',NULL,NULL,0),
	(2002,1,2000,-1,'PUSHBUTTON','cancel_button','cancel_button_title',5,30,90,9,'PERCENTAGE',0,1,1,1,'TEXT','Dose Taken',NULL,0),
	(2003,1,2000,-1,'PUSHBUTTON','done_button','done_button_title',5,42,90,9,'PERCENTAGE',0,1,1,1,'TEXT','Remind Later',NULL,0),
	(2010,1,2001,-5,'TEXT','alarm_title','title',3,0,94,8,'PERCENTAGE',2000,0,1,0,'TEXT','Refill Reminder',NULL,0),
	(2011,1,2001,-1,'TEXT','alarm_message','message',5,6,90,20,'PERCENTAGE',2001,1,1,0,'TEXT',NULL,NULL,0),
	(2012,1,2001,-1,'PUSHBUTTON','cancel_button','cancel_button_title',5,30,90,9,'PERCENTAGE',0,1,1,1,'TEXT','Refill Done',NULL,0),
	(2013,1,2001,-1,'PUSHBUTTON','done_button','done_button_title',5,42,90,9,'PERCENTAGE',0,1,1,1,'TEXT','Remind Later',NULL,0);

-- TAP on either button: stop the sound, then close the screen. Remind Later sets the 10-minute alarm in between.
INSERT INTO _action(_id,screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,
	input_parameter_list,target_parameter_list,mark_deleted)
VALUES (2000,1,2000,2002,NULL,'TAP','STOP_ALARM_MEDIA_PLAYER',NULL,NULL,NULL,0),
	(2001,1,2000,NULL,2000,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0),
	(2002,1,2000,2003,NULL,'TAP','STOP_ALARM_MEDIA_PLAYER',NULL,NULL,NULL,0),
	(2008,1,2000,NULL,2002,NULL,'SET_ALARM',NULL,'CONSTANT:10m,title,message,avm_screen_name,cancel_button_title,done_button_title,type,display_activity_class','interval,title,message,avm_screen_name,cancel_button_title,done_button_title,type,display_activity_class',0),
	(2003,1,2000,NULL,2008,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0),
	(2004,1,2001,2012,NULL,'TAP','STOP_ALARM_MEDIA_PLAYER',NULL,NULL,NULL,0),
	(2005,1,2001,NULL,2004,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0),
	(2006,1,2001,2013,NULL,'TAP','STOP_ALARM_MEDIA_PLAYER',NULL,NULL,NULL,0),
	(2009,1,2001,NULL,2006,NULL,'SET_ALARM',NULL,'CONSTANT:10m,title,message,avm_screen_name,cancel_button_title,done_button_title,type,display_activity_class','interval,title,message,avm_screen_name,cancel_button_title,done_button_title,type,display_activity_class',0),
	(2007,1,2001,NULL,2009,NULL,'CLOSE_SCREEN',NULL,NULL,NULL,0);
