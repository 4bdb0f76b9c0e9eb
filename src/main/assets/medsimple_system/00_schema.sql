-- System database: the tables the engine's DAOs read (models/dao/*.java and ControlDao).
-- Column names are case-sensitive for the DAOs (SQLiteCursor.getColumnIndex): keep them as written.
-- Every row of _screen, _control, _action and _appearance needs mark_deleted = 0 (Constants.sDefaultFilter).
-- Files N0_x.sql use _ids N*1000 .. N*1000+999 in every table.

-- Android creates this table itself when it opens a writable database, so create it only if missing.
CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata (locale) SELECT 'en_US' WHERE NOT EXISTS (SELECT 1 FROM android_metadata);

-- ScreenDeckDao: first row only, no default filter. DynamicActivity reads title_background and background of _id 1.
CREATE TABLE _screen_deck (
	_id INTEGER PRIMARY KEY,
	name TEXT,
	version TEXT,
	short_description TEXT,
	long_description TEXT,
	size INTEGER,
	publisher_name TEXT,
	-- yyyy-MM-dd
	publish_date TEXT,
	-- '#RRGGBB' colours, the defaults for screens whose own value is NULL
	title_background TEXT,
	background TEXT,
	starting_screen_type TEXT,
	-- _screen.name opened by ScreenModel.getIntent(sys, content, null, ...); NULL opens nothing
	starting_screen_name TEXT,
	misc1 TEXT,
	misc2 TEXT,
	extended_properties TEXT
);

-- ScreenDao. Note the camelCase menuOrder and menuName.
CREATE TABLE _screen (
	_id INTEGER PRIMARY KEY,
	-- ConfigManager activity type: SCREEN, SPLASH, LONG_RUNNING_TASK, ALARM, IN_APP_BILLING (NULL = SCREEN)
	screen_type TEXT,
	name TEXT NOT NULL UNIQUE,
	title TEXT,
	icon TEXT,
	menuOrder INTEGER DEFAULT 0,
	menuName TEXT,
	-- non-empty opens the screen inside DynamicDefaultTab with the other screens of the group
	tab_group_name TEXT,
	-- PORTRAIT, LANDSCAPE or NULL
	allowed_layouts TEXT,
	width REAL DEFAULT 100,
	height REAL DEFAULT 100,
	-- PERCENTAGE or PIXELS
	dimension_type TEXT DEFAULT 'PERCENTAGE',
	-- HORIZONTAL, VERTICAL, SCROLL_BOTH_WAYS or NULL
	scroll TEXT,
	title_background TEXT,
	background TEXT,
	-- SELECT on the content db, its first row feeds the direct children by field_name
	local_data_source TEXT,
	-- URL, NULL when unused (an empty string counts as a remote source)
	remote_data_source TEXT,
	-- POS = POST, any other non-empty value = GET
	remote_request_type TEXT,
	initial_focus TEXT,
	action_yn INTEGER DEFAULT 0,
	on_resume_update INTEGER DEFAULT 0,
	misc1 TEXT,
	misc2 TEXT,
	-- k=v,k=v: splash_time, requires_network_connection, allow_reorientation, restore_transactions_on_create
	extended_properties TEXT,
	mark_deleted INTEGER NOT NULL DEFAULT 0
);

-- ControlDao (system-db.md 3.2). _id is also the Android view id: unique, above 0, below 23000.
CREATE TABLE _control (
	_id INTEGER PRIMARY KEY,
	screen_deck_id INTEGER,
	screen_id INTEGER,
	-- -1 = screen body, -5 = title bar, otherwise the _id of the group control that holds it
	parent_id INTEGER NOT NULL DEFAULT -1,
	-- ConfigManager control type = class name in com.ralmezo.avm.controls (TEXT, PUSHBUTTON, EDIT, ...)
	control_type TEXT NOT NULL,
	name TEXT NOT NULL,
	field_name TEXT,
	x REAL,
	y REAL,
	width REAL,
	height REAL,
	-- PERCENTAGE or PIXELS (NULL means pixels for controls)
	dimension_type TEXT,
	z_order INTEGER,
	appearance_id INTEGER,
	word_wrap INTEGER,
	ellipsized INTEGER,
	is_visible INTEGER NOT NULL DEFAULT 1,
	action_yn INTEGER,
	on_resume_update INTEGER,
	-- READWRITE turns on validation when an action reads the value
	permission TEXT,
	-- TEXT for plain values, CURSOR for LIST and GRID
	data_type TEXT,
	size INTEGER,
	format TEXT,
	default_value TEXT,
	local_data_source TEXT,
	remote_data_source TEXT,
	remote_request_type TEXT,
	remote_response_type INTEGER,
	field_type TEXT,
	background_image TEXT,
	align_id INTEGER,
	align_position INTEGER,
	spacing_x INTEGER,
	spacing_y INTEGER,
	field_refresh_sec TEXT,
	list_cell_screen_name TEXT,
	misc1 TEXT,
	misc2 TEXT,
	extended_properties TEXT,
	mark_deleted INTEGER NOT NULL DEFAULT 0
);

-- ActionDao. preceding_action has no default: NULL marks a standalone action.
-- MDHRegisterHomeFlowFunction looks its action up with "preceding_action is null" (0 would not match there).
CREATE TABLE _action (
	_id INTEGER PRIMARY KEY,
	screen_deck_id INTEGER,
	-- screen events: the _screen._id with control_id NULL; application events: NULL
	screen_id INTEGER,
	-- control events: the _control._id
	control_id INTEGER,
	-- _id of the action whose true result runs this one (chained rows need no event_list)
	preceding_action INTEGER,
	-- one event name: TAP, ON_CREATE_SCREEN, ON_CLOSE_SCREEN, ... or an app event such as ON_LOGIN_SESSION_TIMEOUT
	event_list TEXT,
	-- ConfigManager action name = class name in com.ralmezo.avm.actions (FUNCTION, NEXT_SCREEN, ...)
	action_name TEXT NOT NULL,
	target TEXT,
	-- comma list: control field_name, GLOBAL:key, CONSTANT:text, SELECT ..., or a parameter the screen received
	input_parameter_list TEXT,
	-- comma list, positional: the i-th input value is passed on under the i-th name
	target_parameter_list TEXT,
	misc1 TEXT,
	misc2 TEXT,
	extended_properties TEXT,
	mark_deleted INTEGER NOT NULL DEFAULT 0
);

-- AppearanceDao, looked up by _id (controls) or by name (on_*_appearance_name keys, and the app code by names '20', '21', '32', '35').
CREATE TABLE _appearance (
	_id INTEGER PRIMARY KEY,
	name TEXT,
	-- Serif, Monospace, anything else = sans-serif
	font_family TEXT,
	font_name TEXT,
	-- percent of the screen height
	font_size REAL DEFAULT 2.5,
	-- '#RRGGBB', NULL gives transparent text
	font_color TEXT,
	-- one colour, or a comma list for a gradient
	background_color TEXT,
	-- 0..255, applied to the background
	alpha INTEGER DEFAULT 0,
	-- LEFT, CENTER, RIGHT, TOP, BOTTOM joined by |
	justify TEXT,
	font_style TEXT,
	font_style_bold INTEGER DEFAULT 0,
	font_style_italic INTEGER DEFAULT 0,
	font_style_underline INTEGER DEFAULT 0,
	font_style_double_strikethrough INTEGER DEFAULT 0,
	font_style_emboss INTEGER DEFAULT 0,
	font_style_engrave INTEGER DEFAULT 0,
	font_style_outline INTEGER DEFAULT 0,
	font_style_shadow INTEGER DEFAULT 0,
	font_style_strikethrough INTEGER DEFAULT 0,
	font_style_subscript INTEGER DEFAULT 0,
	font_style_superscript INTEGER DEFAULT 0,
	border_width INTEGER,
	border_color TEXT,
	border_radius TEXT,
	-- left,top,right,bottom in percent of the screen
	padding TEXT,
	extended_properties TEXT,
	mark_deleted INTEGER NOT NULL DEFAULT 0
);
