-- Schema of the HR module, loaded by scripts/services.sh; every statement can run again.

CREATE TABLE IF NOT EXISTS s_userinfo (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  Mobile_ varchar(20) NOT NULL DEFAULT '',
  SuperUser_ bit NOT NULL DEFAULT 0,
  Enabled_ int NOT NULL DEFAULT 1,
  UNIQUE KEY Code_ (Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_hr (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  Mobile_ varchar(20) DEFAULT NULL,
  Gender_ int NOT NULL DEFAULT 0,
  Position_ varchar(10) DEFAULT NULL,
  DeptCode_ varchar(10) DEFAULT NULL,
  EntryDate_ datetime DEFAULT NULL,
  ChangeDate_ datetime DEFAULT NULL,
  ContractEndDate_ datetime DEFAULT NULL,
  QuitDate_ datetime DEFAULT NULL,
  BirthDate_ datetime DEFAULT NULL,
  WorkStatus_ int NOT NULL DEFAULT 1,
  SeniorManage_ bit NOT NULL DEFAULT 0,
  IDNumber_ varchar(18) DEFAULT NULL,
  IDAddress_ varchar(255) DEFAULT NULL,
  Address_ varchar(255) DEFAULT NULL,
  Nation_ varchar(20) DEFAULT NULL,
  Education_ varchar(20) DEFAULT NULL,
  IsMarry_ int NOT NULL DEFAULT -1,
  Contact_ varchar(50) DEFAULT NULL,
  ContactNumber_ varchar(20) DEFAULT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  Age_ int NOT NULL DEFAULT 0,
  WorkAge_ decimal(18,4) NOT NULL DEFAULT 0,
  ProbationDudect_ decimal(18,4) NOT NULL DEFAULT 0,
  PaymentBase_ decimal(18,4) NOT NULL DEFAULT 0,
  UnEmployPaymentBase_ decimal(18,4) NOT NULL DEFAULT 0,
  MedicalPaymentBase_ decimal(18,4) NOT NULL DEFAULT 0,
  BirthPaymentBase_ decimal(18,4) NOT NULL DEFAULT 0,
  JobInjuryPaymentBase_ decimal(18,4) NOT NULL DEFAULT 0,
  AccumulationPaymentBase_ decimal(18,4) NOT NULL DEFAULT 0,
  CalculatePlan_ varchar(10) DEFAULT NULL,
  SalaryLevel_ varchar(10) DEFAULT NULL,
  InsuranceStatus_ varchar(50) DEFAULT NULL,
  BankName_ varchar(50) DEFAULT NULL,
  AccountBank_ varchar(50) DEFAULT NULL,
  AccountNo_ varchar(30) DEFAULT NULL,
  ContractType_ int NOT NULL DEFAULT 0,
  Coefficient_ decimal(18,4) NOT NULL DEFAULT 1,
  ObjCode_ varchar(10) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_hr_familys (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  Relation_ varchar(50) NOT NULL,
  Age_ int DEFAULT NULL,
  Gender_ int DEFAULT NULL,
  Duty_ varchar(50) DEFAULT NULL,
  TechName_ varchar(50) DEFAULT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) NOT NULL,
  AppDate_ datetime NOT NULL,
  UpdateUser_ varchar(10) NOT NULL,
  UpdateDate_ datetime NOT NULL,
  KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

-- The corp and user of the sign-in stand-in (application.properties).
INSERT IGNORE INTO s_userinfo (CorpNo_, Code_, Name_, Mobile_, SuperUser_) VALUES ('100001', '10000101', '管理员', '13800000000', 1);
