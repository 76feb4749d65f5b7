CREATE TABLE IF NOT EXISTS User_Config (Key TEXT PRIMARY KEY, Value TEXT);
CREATE TABLE IF NOT EXISTS User_MenuStorage (Id TEXT PRIMARY KEY, TimeStamp TEXT, MenuInfo TEXT);
CREATE TABLE IF NOT EXISTS User_BankMessageDetail (BankMessageId TEXT PRIMARY KEY, BankMessageInfo TEXT, BankMessageType TEXT, BankMessageDate TEXT);
