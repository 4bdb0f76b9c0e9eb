-- Global properties (_properties) shipped with the content database.
-- base_url: the app's server. It points at this machine, where the replacement server listens, and must end with '/'
-- (the app builds URLs as <GLOBAL:base_url>register/format/json).
-- profileconsent: MDHUpdateProfile only UPDATEs this row (to '1' once consent is given), so it must exist.
-- reminderdisclaimeragreement, drugdiscountcardagreement: agreement flags the gate functions read ('0' = not agreed yet).
-- Written at run time, not shipped: sessiontime, lastsynctime, subscriptionProductExpirationDate, medlist_email_body.
INSERT INTO _properties (key, value) VALUES
	('base_url', 'http://localhost:8765/'),
	('profileconsent', '0'),
	('reminderdisclaimeragreement', '0'),
	('drugdiscountcardagreement', '0');
