-- Sync (ids 8000-8999). home_allmymeds' sync_button (40_meds.sql) opens 'sync_progress', a LONG_RUNNING_TASK screen:
-- LongRunningTaskActivity runs its ON_DO_IN_BACKGROUND action, MDHSyncFunction, off the main thread, then closes,
-- and home_allmymeds shows the list again. When the sync leaves an error in the screen's bundle (Errorl23o90 and
-- title), ON_DO_IN_BACKGROUND_ERROR opens 'sync_error' with them: the closing task screen can't hold an alert.

INSERT INTO _screen(_id,screen_type,name,title,icon,menuOrder,menuName,tab_group_name,allowed_layouts,
	width,height,dimension_type,scroll,title_background,background,local_data_source,
	remote_data_source,remote_request_type,initial_focus,action_yn,on_resume_update,
	extended_properties,mark_deleted)
VALUES (8000,'LONG_RUNNING_TASK','sync_progress','Sync',NULL,0,NULL,NULL,NULL,100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	(8001,'SCREEN','sync_error','Sync',NULL,0,NULL,NULL,NULL,100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0);

INSERT INTO _control(_id,screen_deck_id,screen_id,parent_id,control_type,name,field_name,x,y,width,height,dimension_type,
	z_order,appearance_id,word_wrap,is_visible,action_yn,data_type,default_value,extended_properties,mark_deleted)
VALUES
	(8000,1,8000,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,1,0,1,0,'TEXT','Sync',NULL,0),
	(8001,1,8000,-1,'TEXT','message',NULL,5,35,90,12,'PERCENTAGE',2,4,1,1,0,'TEXT','Syncing your data with the server...',NULL,0),
	(8010,1,8001,-5,'TEXT','title','title',0,0,100,8,'PERCENTAGE',1,1,0,1,0,'TEXT','Sync',NULL,0),
	(8011,1,8001,-1,'TEXT','message','Errorl23o90',5,20,90,24,'PERCENTAGE',2,8,1,1,0,'TEXT',NULL,NULL,0),
	(8012,1,8001,-1,'PUSHBUTTON','ok_button',NULL,10,50,80,9,'PERCENTAGE',3,5,0,1,1,'TEXT','OK',NULL,0);

INSERT INTO _action(_id,screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,
	input_parameter_list,target_parameter_list,mark_deleted)
VALUES
	(8000,1,8000,NULL,NULL,'ON_DO_IN_BACKGROUND','FUNCTION','MDHSyncFunction',NULL,NULL,0),
	(8001,1,8000,NULL,NULL,'ON_DO_IN_BACKGROUND_ERROR','NEXT_SCREEN','sync_error','title,Errorl23o90','title,Errorl23o90',0),
	(8002,1,8001,8012,NULL,'TAP','CLOSE_SCREEN',NULL,NULL,NULL,0);
