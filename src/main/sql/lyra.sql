-- Main configuration database as shipped: the state before Patch 1.0.1.
CREATE TABLE Setting (
	Tag     TEXT NOT NULL,
	Value   TEXT,
	Comment TEXT,
	CONSTRAINT pkSetting PRIMARY KEY (Tag));

CREATE TABLE Host (
	Identifier TEXT NOT NULL,
	Host       TEXT NOT NULL,
	Port       TEXT NOT NULL,
	Pass       TEXT,
	Filename   TEXT NOT NULL,
	CONSTRAINT pkHost PRIMARY KEY (Identifier));

CREATE TABLE Language (
	Code     TEXT NOT NULL,
	Name     TEXT,
	Filename TEXT NOT NULL,
	CONSTRAINT pkLanguage PRIMARY KEY (Code));

INSERT INTO Language (Code, Name, Filename) VALUES ('EN', 'English', 'EN.db3');

INSERT INTO Setting (Tag, Value, Comment) VALUES ('Debug.Level', 'INFO', 'Logging level: SEVERE, WARNING, INFO, CONFIG, FINE.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Program.Language', 'EN', 'Language code of the interface texts.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Theme', 'Metal', 'Name of the look and feel.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Icons', 'default', 'Icon folder under /img/.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Smooth', 'false', 'Title ticker: smooth (true) or by character (false).');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Close.Prompt', 'true', 'Ask before closing Lyra.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Compact.Window.XCoord', '100', 'Compact window position, x.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Compact.Window.YCoord', '100', 'Compact window position, y.');
