-- Cost savings (ids 7000-7999): the screens medication_detail opens for a drug (extras drugid) through
-- MDHOnTapCostSavingItems, which lets anyone into generic_savings_program and shows costsavings_lite_dialog to a
-- user who has not paid for the others (coupon_list, pap_list, lowcost_list). The rows come from getdrugref and
-- sync: COUPON, PAP and DOLLER4PRESCRIPTION by drugrefid.
--
-- Coupons: MDHListItemOnCreateFunction styles each coupon_list row by its DECIDER_CONTROL cell (hascoupon, '0' =
-- no code assigned yet: appearance '32', else '20') and shows the VISIBLE cell (the code) only with a code. A row
-- runs MDHGetAssignedCouponFunction (id = couponid, drugid), which opens mdhcoupon for an assigned code, else
-- mdhcoupon_agreement. Accept there runs MDHAssignCouponFunction (server assigncoupon). Success and failure both
-- run its next action, the ALERT with the title and message it gives; only success adds screen_name = mdhcoupon,
-- so the ALERT's next action, NEXT_SCREEN <screen_name>, opens the code on success and has no screen otherwise.
-- Drug discount card (its button is on coupon_list): MDHOnTapDrugDiscountCard shows drug_discount_card_terms
-- until _properties.drugdiscountcardagreement is set; agreeing sets it and opens drug_discount_card.
-- Assistance programmes: pap_details runs MDHOnResumeViewApplication on resume (id = papid, drugid), which
-- downloads the programme's application image (PAP.imageuri, server getimage) into the WEBVIEW application.

INSERT INTO _screen(_id,screen_type,name,title,icon,menuOrder,menuName,tab_group_name,allowed_layouts,
	width,height,dimension_type,scroll,title_background,background,local_data_source,
	remote_data_source,remote_request_type,initial_focus,action_yn,on_resume_update,
	extended_properties,mark_deleted)
VALUES (7000,'SCREEN','generic_savings_program','Generic Savings',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT coalesce((SELECT name FROM DRUGREF WHERE drugid = ''<drugid>''), (SELECT name FROM DRUGS WHERE drugid = ''<drugid>'')) AS drugname',
		NULL,NULL,NULL,0,0,NULL,0),
	(7001,'SCREEN','coupon_list','Coupons',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,1,NULL,0),
	(7002,'SCREEN','mdhcoupon_agreement','Coupon Terms',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT coupontype, termsofuse, instructions FROM COUPON WHERE couponid = ''<id>'' AND drugrefid = ''<drugid>''',NULL,NULL,NULL,0,0,NULL,0),
	(7003,'SCREEN','mdhcoupon','Your Coupon',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT coupontype, assignedcoupon, instructions FROM COUPON WHERE couponid = ''<id>'' AND drugrefid = ''<drugid>''',NULL,NULL,NULL,0,0,NULL,0),
	(7004,'SCREEN','drug_discount_card_terms','Drug Discount Card',NULL,0,NULL,NULL,NULL,90,60,'PERCENTAGE',NULL,NULL,'#FFFFFF',NULL,NULL,NULL,NULL,0,0,NULL,0),
	(7005,'SCREEN','drug_discount_card','Drug Discount Card',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT username FROM USERDETAILS',NULL,NULL,NULL,0,0,NULL,0),
	(7006,'SCREEN','pap_list','Assistance Programmes',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	(7007,'SCREEN','pap_details','Assistance Programme',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,
		'SELECT line1, instructions, website FROM PAP WHERE papid = ''<id>'' AND drugrefid = ''<drugid>''',NULL,NULL,NULL,0,0,NULL,0),
	(7008,'SCREEN','lowcost_list','Low-Cost Lists',NULL,0,NULL,NULL,'PORTRAIT',100,100,'PERCENTAGE',NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,0,NULL,0),
	(7009,'SCREEN','costsavings_lite_dialog','Premium Feature',NULL,0,NULL,NULL,NULL,90,60,'PERCENTAGE',NULL,NULL,'#FFFFFF',NULL,NULL,NULL,NULL,0,0,NULL,0);

-- x, y, width, height in percent of the screen (of the dialog for the two dialogs). List cells sit inside their row.
INSERT INTO _control(_id,screen_deck_id,screen_id,parent_id,control_type,name,field_name,x,y,width,height,dimension_type,
	appearance_id,word_wrap,is_visible,action_yn,on_resume_update,data_type,default_value,local_data_source,misc2,extended_properties,mark_deleted)
VALUES
	-- generic_savings_program
	(7000,1,7000,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Generic Savings',NULL,NULL,NULL,0),
	(7001,1,7000,-1,'TEXT','drugname','drugname',5,2,90,7,'PERCENTAGE',3,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7002,1,7000,-1,'TEXT','generic_text',NULL,5,11,90,60,'PERCENTAGE',2,1,1,0,0,'TEXT',
		'A generic medicine has the same active ingredient, strength and dose form as the brand-name medicine, and it usually costs much less. Ask your prescriber or pharmacist whether a generic version of this medication is right for you, and ask your pharmacy for its generic price list: many pharmacies sell common generics for a few dollars a month.',
		NULL,NULL,NULL,0),
	-- coupon_list: couponid and hascoupon are hidden cells; coupon_code shows only when a code is assigned
	(7010,1,7001,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Coupons',NULL,NULL,NULL,0),
	(7011,1,7001,-1,'LIST','coupon_list',NULL,0,1,100,66,'PERCENTAGE',0,1,1,1,1,'CURSOR',NULL,
		'SELECT rowid AS _id, couponid, coupontype, instructions, CASE WHEN lower(ifnull(assignedcoupon, '''')) IN ('''', ''null'') THEN ''0'' ELSE ''1'' END AS hascoupon, ''Your code: '' || assignedcoupon AS codetext FROM COUPON WHERE drugrefid = ''<drugid>'' ORDER BY coupontype',
		NULL,'on_empty_show=empty_message',0),
	(7012,1,7001,7011,'TEXT','coupon_type','coupontype',3,0,94,5,'PERCENTAGE',7,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7013,1,7001,7011,'TEXT','coupon_instructions','instructions',3,5,94,5,'PERCENTAGE',2,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7014,1,7001,7011,'TEXT','coupon_code','codetext',3,10,94,5,'PERCENTAGE',20,0,1,0,0,'TEXT',NULL,NULL,'VISIBLE',NULL,0),
	(7015,1,7001,7011,'TEXT','hascoupon','hascoupon',0,0,1,1,'PERCENTAGE',0,0,0,0,0,'TEXT',NULL,NULL,'DECIDER_CONTROL',NULL,0),
	(7016,1,7001,7011,'TEXT','couponid','couponid',0,0,1,1,'PERCENTAGE',0,0,0,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7017,1,7001,-1,'TEXT','empty_message',NULL,5,30,90,12,'PERCENTAGE',4,1,1,0,0,'TEXT','No coupons for this medication right now.',NULL,NULL,NULL,0),
	(7018,1,7001,-1,'PUSHBUTTON','discount_card_button',NULL,3,79,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Drug Discount Card',NULL,NULL,NULL,0),
	-- mdhcoupon_agreement
	(7020,1,7002,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Coupon Terms',NULL,NULL,NULL,0),
	(7021,1,7002,-1,'TEXT','coupon_type','coupontype',5,2,90,6,'PERCENTAGE',7,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7022,1,7002,-1,'TEXT','terms','termsofuse',5,9,90,40,'PERCENTAGE',2,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7023,1,7002,-1,'PUSHBUTTON','accept_button',NULL,3,69,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Accept and Get My Coupon',NULL,NULL,NULL,0),
	(7024,1,7002,-1,'PUSHBUTTON','decline_button',NULL,3,79,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Decline',NULL,NULL,NULL,0),
	-- mdhcoupon
	(7030,1,7003,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Your Coupon',NULL,NULL,NULL,0),
	(7031,1,7003,-1,'TEXT','coupon_type','coupontype',5,2,90,6,'PERCENTAGE',7,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7032,1,7003,-1,'TEXT','coupon_code','assignedcoupon',5,12,90,12,'PERCENTAGE',3,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7033,1,7003,-1,'TEXT','instructions','instructions',5,28,90,20,'PERCENTAGE',2,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	-- drug_discount_card_terms (a dialog)
	(7040,1,7004,-1,'TEXT','terms',NULL,5,2,90,50,'PERCENTAGE',2,1,1,0,0,'TEXT',
		'The drug discount card is not insurance. It gives a discount on the price of prescriptions at pharmacies that accept it; you pay the discounted price yourself. It cannot be used together with insurance for the same prescription. Do you agree to these terms?',
		NULL,NULL,NULL,0),
	(7041,1,7004,-1,'PUSHBUTTON','agree_button',NULL,5,53,43,13,'PERCENTAGE',5,0,1,1,0,'TEXT','I Agree',NULL,NULL,NULL,0),
	(7042,1,7004,-1,'PUSHBUTTON','decline_button',NULL,52,53,43,13,'PERCENTAGE',5,0,1,1,0,'TEXT','Decline',NULL,NULL,NULL,0),
	-- drug_discount_card
	(7050,1,7005,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Drug Discount Card',NULL,NULL,NULL,0),
	(7051,1,7005,-1,'TEXT','card_title',NULL,5,3,90,7,'PERCENTAGE',3,1,1,0,0,'TEXT','Drug Discount Card',NULL,NULL,NULL,0),
	(7052,1,7005,-1,'TEXT','member_label',NULL,5,12,90,5,'PERCENTAGE',7,0,1,0,0,'TEXT','Member',NULL,NULL,NULL,0),
	(7053,1,7005,-1,'TEXT','member','username',5,17,90,5,'PERCENTAGE',2,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7054,1,7005,-1,'TEXT','card_text',NULL,5,25,90,30,'PERCENTAGE',2,1,1,0,0,'TEXT',
		'Show this card to your pharmacist when you fill a prescription to get the discounted price.',NULL,NULL,NULL,0),
	-- pap_list
	(7060,1,7006,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Assistance Programmes',NULL,NULL,NULL,0),
	(7061,1,7006,-1,'LIST','pap_list',NULL,0,1,100,88,'PERCENTAGE',0,1,1,1,0,'CURSOR',NULL,
		'SELECT rowid AS _id, papid, line1, instructions FROM PAP WHERE drugrefid = ''<drugid>'' ORDER BY line1',
		NULL,'on_empty_show=empty_message',0),
	(7062,1,7006,7061,'TEXT','pap_name','line1',3,0,94,5,'PERCENTAGE',7,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7063,1,7006,7061,'TEXT','pap_instructions','instructions',3,5,94,5,'PERCENTAGE',2,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7064,1,7006,7061,'TEXT','papid','papid',0,0,1,1,'PERCENTAGE',0,0,0,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7065,1,7006,-1,'TEXT','empty_message',NULL,5,30,90,12,'PERCENTAGE',4,1,1,0,0,'TEXT','No assistance programmes for this medication.',NULL,NULL,NULL,0),
	-- pap_details: the WEBVIEW is the first of the screen (MDHOnResumeViewApplication takes the first one)
	(7070,1,7007,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Assistance Programme',NULL,NULL,NULL,0),
	(7071,1,7007,-1,'TEXT','pap_name','line1',5,2,90,6,'PERCENTAGE',7,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7072,1,7007,-1,'TEXT','instructions','instructions',5,8,90,10,'PERCENTAGE',2,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7073,1,7007,-1,'TEXT','website','website',5,18,90,5,'PERCENTAGE',2,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7074,1,7007,-1,'WEBVIEW','application',NULL,5,24,90,54,'PERCENTAGE',0,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7075,1,7007,-1,'PUSHBUTTON','website_button',NULL,3,80,94,9,'PERCENTAGE',5,0,1,1,0,'TEXT','Open the Programme''s Website',NULL,NULL,NULL,0),
	-- lowcost_list
	(7080,1,7008,-5,'TEXT','title',NULL,0,0,100,8,'PERCENTAGE',1,0,1,0,0,'TEXT','Low-Cost Lists',NULL,NULL,NULL,0),
	(7081,1,7008,-1,'LIST','lowcost_list',NULL,0,1,100,88,'PERCENTAGE',0,1,1,0,0,'CURSOR',NULL,
		'SELECT rowid AS _id, line1, line2, instructions FROM DOLLER4PRESCRIPTION WHERE drugrefid = ''<drugid>'' ORDER BY line1',
		NULL,'on_empty_show=empty_message',0),
	(7082,1,7008,7081,'TEXT','list_name','line1',3,0,94,5,'PERCENTAGE',7,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7083,1,7008,7081,'TEXT','list_price','line2',3,5,94,5,'PERCENTAGE',20,0,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7084,1,7008,7081,'TEXT','list_instructions','instructions',3,10,94,5,'PERCENTAGE',2,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7085,1,7008,-1,'TEXT','empty_message',NULL,5,30,90,12,'PERCENTAGE',4,1,1,0,0,'TEXT','No low-cost lists for this medication.',NULL,NULL,NULL,0),
	-- costsavings_lite_dialog (a dialog): the message MDHOnTapCostSavingItems puts in the bundle
	(7090,1,7009,-1,'TEXT','lite_message','message',5,2,90,50,'PERCENTAGE',2,1,1,0,0,'TEXT',NULL,NULL,NULL,NULL,0),
	(7091,1,7009,-1,'PUSHBUTTON','upgrade_button',NULL,5,53,43,13,'PERCENTAGE',5,0,1,1,0,'TEXT','Upgrade',NULL,NULL,NULL,0),
	(7092,1,7009,-1,'PUSHBUTTON','not_now_button',NULL,52,53,43,13,'PERCENTAGE',5,0,1,1,0,'TEXT','Not now',NULL,NULL,NULL,0);

INSERT INTO _action(_id,screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,
	input_parameter_list,target_parameter_list,mark_deleted)
VALUES
	-- coupon_list: rows styled as they are built; a row opens its coupon or the agreement; the discount card
	(7000,1,7001,7011,NULL,'ON_CREATE_LIST_ITEM','FUNCTION','MDHListItemOnCreateFunction','hascoupon','hascoupon',0),
	(7001,1,7001,7011,NULL,'TAP','FUNCTION','MDHGetAssignedCouponFunction','couponid,drugid','id,drugid',0),
	(7002,1,7001,7018,NULL,'TAP','FUNCTION','MDHOnTapDrugDiscountCard','GLOBAL:drugdiscountcardagreement,drugid','drugdiscountcardagreement,drugid',0),
	(7003,1,7001,NULL,7002,NULL,'NEXT_SCREEN','drug_discount_card','drugid','drugid',0),
	-- mdhcoupon_agreement: accept asks the server for a code (see the top of this file); decline goes back
	(7010,1,7002,7023,NULL,'TAP','FUNCTION','MDHAssignCouponFunction','id,drugid','id,drugid',0),
	(7011,1,7002,NULL,7010,NULL,'ALERT',NULL,'title,message,screen_name,id,drugid','title,message,screen_name,id,drugid',0),
	(7012,1,7002,NULL,7011,NULL,'NEXT_SCREEN','<screen_name>','screen_name,id,drugid','screen_name,id,drugid',0),
	(7013,1,7002,7024,NULL,'TAP','CLOSE_SCREEN',NULL,NULL,NULL,0),
	-- drug_discount_card_terms: agreeing is kept in _properties, then the card opens
	(7020,1,7004,7041,NULL,'TAP','SAVE_GLOBAL_PROPERTIES',NULL,'CONSTANT:1','drugdiscountcardagreement',0),
	(7021,1,7004,NULL,7020,NULL,'CLOSE_DIALOG',NULL,NULL,NULL,0),
	(7022,1,7004,NULL,7021,NULL,'NEXT_SCREEN','drug_discount_card','drugid','drugid',0),
	(7023,1,7004,7042,NULL,'TAP','CLOSE_DIALOG',NULL,NULL,NULL,0),
	-- pap_list / pap_details
	(7030,1,7006,7061,NULL,'TAP','NEXT_SCREEN','pap_details','papid,drugid','id,drugid',0),
	(7031,1,7007,NULL,NULL,'ON_RESUME_SCREEN','FUNCTION','MDHOnResumeViewApplication','drugid,id','drugid,id',0),
	(7032,1,7007,7075,NULL,'TAP','INVOKE_BROWSER',NULL,'website','url',0),
	-- costsavings_lite_dialog
	(7040,1,7009,7091,NULL,'TAP','CLOSE_DIALOG',NULL,NULL,NULL,0),
	(7041,1,7009,NULL,7040,NULL,'NEXT_SCREEN','upgrade_offer',NULL,NULL,0),
	(7042,1,7009,7092,NULL,'TAP','CLOSE_DIALOG',NULL,NULL,NULL,0);
