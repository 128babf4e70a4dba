-- English language database: one text for every key the classes read.
CREATE TABLE Text (
	Tag   TEXT NOT NULL,
	Value TEXT NOT NULL,
	CONSTRAINT pkText PRIMARY KEY (Tag));
