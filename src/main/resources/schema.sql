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

CREATE TABLE IF NOT EXISTS p_hr_position (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  PostCoefficient_ decimal(18,4) DEFAULT NULL,
  Enable_ bit NOT NULL DEFAULT 1,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

-- Departments are kept by the administration module.
CREATE TABLE IF NOT EXISTS dept (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_memorandum (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  HCode_ varchar(10) NOT NULL,
  Title_ varchar(100) DEFAULT NULL,
  Date_ datetime DEFAULT NULL,
  Type_ int NOT NULL DEFAULT 0,
  Content_ text,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY CorpCode (CorpNo_, HCode_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_hr_accessory (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  HCode_ varchar(10) NOT NULL,
  FileName_ varchar(255) DEFAULT NULL,
  FileUrl_ varchar(500) DEFAULT NULL,
  FileType_ int NOT NULL DEFAULT 4,
  Describe_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY CorpCode (CorpNo_, HCode_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_salary (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  HCode_ varchar(10) NOT NULL,
  ProvideMonth_ int NOT NULL,
  Basic_ decimal(18,4) NOT NULL DEFAULT 0,
  Predict_ decimal(18,4) NOT NULL DEFAULT 0,
  Performance_ decimal(18,4) NOT NULL DEFAULT 0,
  Reality_ decimal(18,4) NOT NULL DEFAULT 0,
  Other_ decimal(18,4) NOT NULL DEFAULT 0,
  Remark_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY CorpCode (CorpNo_, HCode_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_hr_workrecord (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  InDate_ datetime DEFAULT NULL,
  LeaveDate_ datetime DEFAULT NULL,
  Name_ varchar(100) DEFAULT NULL,
  Address_ varchar(255) DEFAULT NULL,
  TechName_ varchar(50) DEFAULT NULL,
  Pay_ decimal(18,4) DEFAULT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_hr_education (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  EnterDate_ date DEFAULT NULL,
  LeaveDate_ date DEFAULT NULL,
  SchoolName_ varchar(100) DEFAULT NULL,
  SchoolAddress_ varchar(255) DEFAULT NULL,
  Department_ varchar(50) DEFAULT NULL,
  Major_ varchar(50) DEFAULT NULL,
  Prove_ bit NOT NULL DEFAULT 0,
  Remark_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS p_hr_insurance (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  ym_ int NOT NULL,
  type_ int NOT NULL,
  staff_code_ varchar(10) NOT NULL,
  dept_code_ varchar(10) DEFAULT NULL,
  payment_base_ decimal(18,4) NOT NULL DEFAULT 0,
  enterprise_ratio_ decimal(18,4) NOT NULL DEFAULT 0,
  enterprise_amount_ decimal(18,4) NOT NULL DEFAULT 0,
  personal_ratio_ decimal(18,4) NOT NULL DEFAULT 0,
  personal_amount_ decimal(18,4) NOT NULL DEFAULT 0,
  subtotal_ratio_ decimal(18,4) NOT NULL DEFAULT 0,
  subtotal_amount_ decimal(18,4) NOT NULL DEFAULT 0,
  UNIQUE KEY MonthStaffType (corp_no_, ym_, staff_code_, type_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_summary (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  ym_ int NOT NULL,
  type_ int NOT NULL,
  dept_code_ varchar(10) DEFAULT NULL,
  enterprise_amount_ decimal(18,4) NOT NULL DEFAULT 0,
  dr_acc_code_ varchar(20) DEFAULT NULL,
  cr_acc_code_ varchar(20) DEFAULT NULL,
  acc_no_ varchar(20) DEFAULT NULL,
  to_acc_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) DEFAULT NULL,
  KEY MonthType (corp_no_, ym_, type_)
) DEFAULT CHARSET=utf8mb4;

-- The accounts of each department for the insurance vouchers.
CREATE TABLE IF NOT EXISTS t_salary_dept_acc (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  dept_code_ varchar(10) NOT NULL,
  dr_acc_code_ varchar(20) DEFAULT NULL,
  cr_pension_code_ varchar(20) DEFAULT NULL,
  cr_unemployment_code_ varchar(20) DEFAULT NULL,
  cr_medical_code_ varchar(20) DEFAULT NULL,
  cr_birth_code_ varchar(20) DEFAULT NULL,
  cr_Injury_code_ varchar(20) DEFAULT NULL,
  cr_housing_code_ varchar(20) DEFAULT NULL,
  UNIQUE KEY CorpDept (corp_no_, dept_code_)
) DEFAULT CHARSET=utf8mb4;

-- The chart of accounts and the accounting book of the finance module.
CREATE TABLE IF NOT EXISTS acctype2 (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL,
  Name_ varchar(50) NOT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_acc_book (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TB_ varchar(10) NOT NULL,
  TBNo_ varchar(20) NOT NULL,
  TBDate_ datetime NOT NULL,
  Subject_ varchar(100) DEFAULT NULL,
  AccType_ int NOT NULL DEFAULT 0,
  Status_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpNo (CorpNo_, TBNo_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_acc_book_body (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TBNo_ varchar(20) NOT NULL,
  It_ int NOT NULL,
  DrCr_ int NOT NULL,
  AccCode_ varchar(20) NOT NULL,
  Amount_ decimal(18,4) NOT NULL,
  Desc_ varchar(255) DEFAULT NULL,
  KEY CorpNo (CorpNo_, TBNo_)
) DEFAULT CHARSET=utf8mb4;

-- Company options of the central server.
CREATE TABLE IF NOT EXISTS s_vine_options (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(50) NOT NULL,
  Name_ varchar(50) DEFAULT NULL,
  Value_ varchar(255) DEFAULT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

-- Piece-work data of another module; only read here.
CREATE TABLE IF NOT EXISTS WorkPiece (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  HCode_ varchar(10) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workpiecehr (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  HCode_ varchar(10) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_calculate_plan (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  IsDefault_ bit NOT NULL DEFAULT 0,
  Used_ int NOT NULL DEFAULT 1,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_calculate_plan_permission (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  calculate_code_ varchar(10) NOT NULL,
  user_code_ varchar(10) NOT NULL,
  UNIQUE KEY PlanUser (corp_no_, calculate_code_, user_code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_level (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  CalculatePlan_ varchar(10) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

-- Accounting objects of the finance module.
CREATE TABLE IF NOT EXISTS t_accounting_obj (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  ObjType_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_import_file (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  MenuCode_ varchar(50) NOT NULL,
  FuncCode_ varchar(50) DEFAULT NULL,
  FileName_ varchar(255) DEFAULT NULL,
  Total_ int NOT NULL DEFAULT 0,
  Success_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_import_file_data (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  FileId_ int NOT NULL,
  MenuCode_ varchar(50) NOT NULL,
  DataUID_ int NOT NULL,
  KEY FileMenu (CorpNo_, FileId_, MenuCode_)
) DEFAULT CHARSET=utf8mb4;

-- Image records of the pdm module.
CREATE TABLE IF NOT EXISTS enclosure (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Source_ int NOT NULL DEFAULT 0,
  SrcType_ int NOT NULL,
  FileName_ varchar(255) DEFAULT NULL,
  Size_ bigint NOT NULL DEFAULT 0,
  FileUrl_ varchar(500) DEFAULT NULL,
  KEY Source (Source_, SrcType_)
) DEFAULT CHARSET=utf8mb4;

-- The operation history.
CREATE TABLE IF NOT EXISTS s_history (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  UserCode_ varchar(10) NOT NULL,
  Content_ varchar(500) NOT NULL,
  Level_ varchar(20) NOT NULL,
  KeepMonths_ int NOT NULL,
  AppDate_ datetime NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- The optional menus each company has ordered.
CREATE TABLE IF NOT EXISTS s_cus_menus (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(50) NOT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

-- The text length as the code's SQL asks for it (len).
CREATE FUNCTION IF NOT EXISTS len(s varchar(4000)) RETURNS int DETERMINISTIC RETURN CHAR_LENGTH(s);

-- The corp and user of the sign-in stand-in (application.properties), and two departments of it.
INSERT IGNORE INTO s_userinfo (CorpNo_, Code_, Name_, Mobile_, SuperUser_) VALUES ('100001', '10000101', '管理员', '13800000000', 1);
INSERT IGNORE INTO dept (CorpNo_, Code_, Name_) VALUES ('100001', 'D01', '行政部'), ('100001', 'D02', '生产部');
INSERT IGNORE INTO acctype2 (CorpNo_, Code_, Name_) VALUES ('100001', '6602', '管理费用'), ('100001', '2211', '应付职工薪酬');
INSERT IGNORE INTO t_salary_dept_acc (corp_no_, dept_code_, dr_acc_code_, cr_pension_code_, cr_unemployment_code_, cr_medical_code_, cr_birth_code_, cr_Injury_code_, cr_housing_code_)
  VALUES ('100001', 'D01', '6602', '2211', '2211', '2211', '2211', '2211', '2211'), ('100001', 'D02', '6602', '2211', '2211', '2211', '2211', '2211', '2211');
