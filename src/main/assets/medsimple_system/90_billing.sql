-- Premium purchase (ids 9000-9999). upgrade_offer is an IN_APP_BILLING screen (InAppBillingActivity): on create it
-- hands the app's key (MDHGetAppKey) to SET_APP_KEY; its buttons ask the store for the monthly or yearly
-- subscription (product ids as listallneedymedsproducts lists them). A purchase the store reports reaches
-- ResponseHandler, which fires ON_PRODUCT_PURCHASE_STATE_CHANGE: MDHOnProductPurchaseStateChange tells the server.

INSERT INTO _appearance(_id,name,font_family,font_name,font_size,font_color,background_color,alpha,justify,font_style,
	font_style_bold,font_style_italic,font_style_underline,font_style_double_strikethrough,font_style_emboss,
	font_style_engrave,font_style_outline,font_style_shadow,font_style_strikethrough,font_style_subscript,
	font_style_superscript,mark_deleted)
VALUES (9000,'upgrade_title',NULL,NULL,3.2,'#FFFFFF',NULL,0,'CENTER|VERTICAL',NULL,1,0,0,0,0,0,0,0,0,0,0,0),
	(9001,'upgrade_message',NULL,NULL,2.6,'#222222',NULL,0,'LEFT',NULL,0,0,0,0,0,0,0,0,0,0,0,0);

INSERT INTO _screen(_id,screen_type,name,title,icon,menuOrder,menuName,tab_group_name,allowed_layouts,
	width,height,dimension_type,scroll,title_background,background,local_data_source,
	remote_data_source,remote_request_type,initial_focus,action_yn,on_resume_update,
	extended_properties,mark_deleted)
VALUES (9000,'IN_APP_BILLING','upgrade_offer','Upgrade',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,
	'restore_transactions_on_create=true',0);

INSERT INTO _control(_id,screen_deck_id,screen_id,parent_id,control_type,name,field_name,x,y,width,height,dimension_type,
	appearance_id,word_wrap,is_visible,action_yn,data_type,default_value,extended_properties,mark_deleted)
VALUES (9000,1,9000,-5,'TEXT','upgrade_title',NULL,3,0,94,8,'PERCENTAGE',9000,0,1,0,'TEXT','Upgrade to Premium',NULL,0),
	(9001,1,9000,-1,'TEXT','upgrade_message',NULL,5,4,90,22,'PERCENTAGE',9001,1,1,0,'TEXT',
	'Premium adds refill reminders and all cost savings and coupons: $1.99 a month or $14.99 a year.',NULL,0),
	(9002,1,9000,-1,'PUSHBUTTON','monthly_button',NULL,5,30,90,9,'PERCENTAGE',0,1,1,1,'TEXT','Monthly: $1.99 a month',NULL,0),
	(9003,1,9000,-1,'PUSHBUTTON','yearly_button',NULL,5,42,90,9,'PERCENTAGE',0,1,1,1,'TEXT','Yearly: $14.99 a year',NULL,0);

INSERT INTO _action(_id,screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,
	input_parameter_list,target_parameter_list,mark_deleted)
VALUES (9000,1,9000,NULL,NULL,'ON_CREATE_SCREEN','FUNCTION','MDHGetAppKey',NULL,NULL,0),
	(9001,1,9000,NULL,9000,NULL,'SET_APP_KEY',NULL,'app_key','app_key',0),
	(9002,1,9000,9002,NULL,'TAP','REQUEST_PURCHASE',NULL,'CONSTANT:premium_monthly,CONSTANT:SUBSCRIPTION','product_id,managed_type',0),
	(9003,1,9000,9003,NULL,'TAP','REQUEST_PURCHASE',NULL,'CONSTANT:premium_yearly,CONSTANT:SUBSCRIPTION','product_id,managed_type',0),
	(9004,1,NULL,NULL,NULL,'ON_PRODUCT_PURCHASE_STATE_CHANGE','FUNCTION','MDHOnProductPurchaseStateChange',NULL,NULL,0);
