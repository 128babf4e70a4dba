-- Host database template as shipped: the state before Patch 1.0.1.
CREATE TABLE Song (
	File   TEXT   NOT NULL,
	Artist TEXT,
	Album  TEXT,
	Title  TEXT   NOT NULL,
	Genre  TEXT,
	Time   NUMBER NOT NULL,
	Track  TEXT,
	Date   NUMBER,
	Rating NUMBER,
	CONSTRAINT pkHost_Song PRIMARY KEY (File));

CREATE TABLE Statistic (
	Key   TEXT NOT NULL,
	Value TEXT,
	CONSTRAINT pkHost_Statistic PRIMARY KEY (Key));

CREATE TABLE Audit (
	Stamp TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,
	State TEXT,
	File  TEXT);
