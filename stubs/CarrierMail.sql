-- Stand-in for the carrier mail app's database (databases/CarrierMail), which can't be had here.
-- The start and the tests make the database from this file; a new mail is a row inserted into mail.
PRAGMA user_version = 12;
CREATE TABLE folder (f_id INTEGER PRIMARY KEY, f_name TEXT);
CREATE TABLE mail (m_id INTEGER PRIMARY KEY, m_folder_id INTEGER, m_date INTEGER);
INSERT INTO folder VALUES (1, '受信BOX');
INSERT INTO folder VALUES (2, '送信BOX');
INSERT INTO folder VALUES (3, '家族');
INSERT INTO mail VALUES (1, 1, 1780000000000);
INSERT INTO mail VALUES (2, 1, 1780000600000);
INSERT INTO mail VALUES (3, 2, 1780001200000);
INSERT INTO mail VALUES (4, 3, 1780001800000);
