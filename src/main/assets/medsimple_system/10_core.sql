-- Core rows: the deck, the splash screen and the launch routing, the first screens and the shared appearances.
-- Ids 1000 .. 1999 in _screen, _control and _action. Shared appearances use ids below 1000.
--
-- Launch: DynamicSplashActivity shows 'splash', and when its time is up runs the splash's ON_CLOSE_SCREEN
-- actions: FUNCTION MDHRegisterHomeFlowFunction, which opens 'firstTimelogin' (no user), 'home_allmymeds'
-- (signed-in user) or, after a session older than three days, runs the ON_LOGIN_SESSION_TIMEOUT action.
-- After those actions the splash also opens the deck's starting_screen_name, so the deck names none:
-- any name there would open a second screen on top of the one the routing chose.

-- ---------------------------------------------------------------------------------------------
-- Deck
-- ---------------------------------------------------------------------------------------------
INSERT INTO _screen_deck (_id, name, version, short_description, long_description, size, publisher_name, publish_date,
	title_background, background, starting_screen_type, starting_screen_name, misc1, misc2, extended_properties)
VALUES (1, 'medsimple', '1.0', 'Medication manager', 'Medications, dose reminders, refill reminders, pharmacies and cost savings',
	0, 'MedSimple', '2025-01-01', '#1565C0', '#FFFFFF', 'SCREEN', NULL, NULL, NULL, NULL);

-- ---------------------------------------------------------------------------------------------
-- Shared appearances (font_size is a percent of the screen height)
-- TEXT and other plain views get background_color at alpha as a flat colour (alpha 0 = transparent).
-- PUSHBUTTON and EDIT keep their native drawable, tinted (MULTIPLY) by background_color, unless the appearance has a border:
-- then a rounded box of background_color with that border replaces it (the buttons: 5, 21 and 35).
-- '20' / '32': list text with / without a coupon (MDHListItemOnCreateFunction, looked up by name).
-- '21' / '35': the selected / another button of the medication detail (MDHOnCreateMedicationDetail, looked up by name).
-- ---------------------------------------------------------------------------------------------
INSERT INTO _appearance (_id, name, font_family, font_name, font_size, font_color, background_color, alpha, justify, font_style,
	font_style_bold, font_style_italic, font_style_underline, font_style_double_strikethrough, font_style_emboss,
	font_style_engrave, font_style_outline, font_style_shadow, font_style_strikethrough, font_style_subscript,
	font_style_superscript, border_width, border_color, border_radius, padding, extended_properties, mark_deleted)
VALUES
	(1, 'title_text', NULL, NULL, 3.2, '#FFFFFF', NULL, 0, 'CENTER', NULL, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(2, 'body_text', NULL, NULL, 2.5, '#212121', NULL, 0, 'LEFT|CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(3, 'heading_text', NULL, NULL, 4.5, '#1565C0', NULL, 0, 'CENTER', NULL, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(4, 'hint_text', NULL, NULL, 2.4, '#616161', NULL, 0, 'CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(5, 'button', NULL, NULL, 2.6, '#212121', '#E3F2FD', 255, 'CENTER', NULL, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, '#1565C0', '8', NULL, NULL, 0),
	(6, 'edit_text', NULL, NULL, 2.5, '#212121', '#FFFFFF', 255, 'LEFT|CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(7, 'label_text', NULL, NULL, 2.3, '#424242', NULL, 0, 'LEFT|CENTER', NULL, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(8, 'error_text', NULL, NULL, 2.3, '#C62828', NULL, 0, 'LEFT|CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(20, '20', NULL, NULL, 2.5, '#2E7D32', NULL, 0, 'LEFT|CENTER', NULL, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(21, '21', NULL, NULL, 2.6, '#0D47A1', '#90CAF9', 255, 'CENTER', NULL, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, '#0D47A1', '8', NULL, NULL, 0),
	(32, '32', NULL, NULL, 2.5, '#9E9E9E', NULL, 0, 'LEFT|CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, 0),
	(35, '35', NULL, NULL, 2.6, '#212121', '#FFFFFF', 255, 'CENTER', NULL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, '#9E9E9E', '8', NULL, NULL, 0);

-- ---------------------------------------------------------------------------------------------
-- Screens
-- ---------------------------------------------------------------------------------------------
INSERT INTO _screen (_id, screen_type, name, title, icon, menuOrder, menuName, tab_group_name, allowed_layouts, width, height,
	dimension_type, scroll, title_background, background, local_data_source, remote_data_source, remote_request_type,
	initial_focus, action_yn, on_resume_update, misc1, misc2, extended_properties, mark_deleted)
VALUES
	(1000, 'SPLASH', 'splash', 'MedSimple', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, '#FFFFFF', NULL, NULL, NULL,
		NULL, 0, 0, NULL, NULL, 'splash_time=2000', 0),
	(1001, 'SCREEN', 'firstTimelogin', 'Welcome', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL, NULL, NULL, NULL,
		NULL, 0, 0, NULL, NULL, NULL, 0),
	(1002, 'SCREEN', 'home_allmymeds', 'My Medications', NULL, 0, NULL, NULL, NULL, 100, 100,
		'PERCENTAGE', NULL, NULL, NULL, NULL, NULL, NULL,
		NULL, 0, 0, NULL, NULL, NULL, 0);

-- ---------------------------------------------------------------------------------------------
-- Controls (x, y, width, height in percent of the screen)
-- ---------------------------------------------------------------------------------------------
INSERT INTO _control (_id, screen_deck_id, screen_id, parent_id, control_type, name, field_name, x, y, width, height,
	dimension_type, z_order, appearance_id, word_wrap, ellipsized, is_visible, action_yn, on_resume_update, permission,
	data_type, size, format, default_value, local_data_source, remote_data_source, remote_request_type,
	misc1, misc2, extended_properties, mark_deleted)
VALUES
	-- splash
	(1000, 1, 1000, -1, 'TEXT', 'app_name', NULL, 5, 36, 90, 12,
		'PERCENTAGE', 1, 3, 1, 0, 1, 0, 0, NULL,
		'TEXT', NULL, NULL, 'MedSimple', NULL, NULL, NULL,
		NULL, NULL, NULL, 0),
	(1001, 1, 1000, -1, 'TEXT', 'loading', NULL, 5, 52, 90, 8,
		'PERCENTAGE', 2, 4, 1, 0, 1, 0, 0, NULL,
		'TEXT', NULL, NULL, 'Loading...', NULL, NULL, NULL,
		NULL, NULL, NULL, 0),
	-- firstTimelogin
	(1010, 1, 1001, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 1, 0, 0, NULL,
		'TEXT', NULL, NULL, 'Welcome to MedSimple', NULL, NULL, NULL,
		NULL, NULL, NULL, 0),
	(1011, 1, 1001, -1, 'PUSHBUTTON', 'signup_button', NULL, 10, 30, 80, 9,
		'PERCENTAGE', 2, 5, 0, 0, 1, 1, 0, NULL,
		'TEXT', NULL, NULL, 'Sign Up', NULL, NULL, NULL,
		NULL, NULL, NULL, 0),
	(1012, 1, 1001, -1, 'PUSHBUTTON', 'login_button', NULL, 10, 44, 80, 9,
		'PERCENTAGE', 3, 5, 0, 0, 1, 1, 0, NULL,
		'TEXT', NULL, NULL, 'Log In', NULL, NULL, NULL,
		NULL, NULL, NULL, 0),
	-- home_allmymeds (a later file adds the medication list; MDHHandleEmptyListMessage hides empty_message when it has rows)
	(1020, 1, 1002, -5, 'TEXT', 'title', NULL, 0, 0, 100, 8,
		'PERCENTAGE', 1, 1, 0, 1, 1, 0, 0, NULL,
		'TEXT', NULL, NULL, 'My Medications', NULL, NULL, NULL,
		NULL, NULL, NULL, 0),
	(1021, 1, 1002, -1, 'TEXT', 'empty_message', NULL, 5, 35, 90, 12,
		'PERCENTAGE', 2, 4, 1, 0, 1, 0, 0, NULL,
		'TEXT', NULL, NULL, 'No medications yet. Add your first medication to see it here.', NULL, NULL, NULL,
		NULL, NULL, NULL, 0);

-- ---------------------------------------------------------------------------------------------
-- Actions. preceding_action NULL = standalone.
-- ---------------------------------------------------------------------------------------------
INSERT INTO _action (_id, screen_deck_id, screen_id, control_id, preceding_action, event_list, action_name, target,
	input_parameter_list, target_parameter_list, misc1, misc2, extended_properties, mark_deleted)
VALUES
	-- splash closing: launch routing. Runs through Action.callAction with the splash's bundle (no inputs, target as is).
	(1000, 1, 1000, NULL, NULL, 'ON_CLOSE_SCREEN', 'FUNCTION', 'MDHRegisterHomeFlowFunction',
		NULL, NULL, NULL, NULL, NULL, 0),
	-- session timeout: an application-wide row (no screen, no control) that MDHRegisterHomeFlowFunction finds with
	-- "event_list like 'ON_LOGIN_SESSION_TIMEOUT%' and mark_deleted = 0 and preceding_action is null" and calls with
	-- the bundle {title, message, email = USERDETAILS.username}. It opens the log-in screen with that bundle as its
	-- extras: an EDIT with field_name 'email' shows the user's email, a TEXT with field_name 'message' the reason.
	(1001, 1, NULL, NULL, NULL, 'ON_LOGIN_SESSION_TIMEOUT', 'NEXT_SCREEN_FOREGROUND', 'login',
		NULL, NULL, NULL, NULL, NULL, 0),
	-- firstTimelogin buttons
	(1010, 1, 1001, 1011, NULL, 'TAP', 'NEXT_SCREEN', 'signup',
		NULL, NULL, NULL, NULL, NULL, 0),
	(1011, 1, 1001, 1012, NULL, 'TAP', 'NEXT_SCREEN', 'login',
		NULL, NULL, NULL, NULL, NULL, 0);
