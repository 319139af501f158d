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

-- The columns of the salary tables that a company may define per plan (see s_system_custom_field);
-- the numbered ones are free for the company's own items.
CREATE TABLE IF NOT EXISTS t_custom_field (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  TCode_ varchar(50) NOT NULL,
  TName_ varchar(50) DEFAULT NULL,
  FCode_ varchar(50) NOT NULL,
  FName_ varchar(50) DEFAULT NULL,
  Col_ int NOT NULL DEFAULT 0,
  It_ int NOT NULL DEFAULT 0,
  CalculatePlan_ varchar(10) DEFAULT NULL,
  MaxValue_ decimal(18,4) DEFAULT NULL,
  Symbol_ int NOT NULL DEFAULT 0,
  Enable_ int NOT NULL DEFAULT 0,
  Property_ int NOT NULL DEFAULT 0,
  Formula_ text,
  BindingDate_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY TablePlan (CorpNo_, TCode_, CalculatePlan_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_basis (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  YM_ int NOT NULL,
  CalculatePlan_ varchar(10) NOT NULL,
  StaffCode_ varchar(10) NOT NULL,
  DeptCode_ varchar(10) DEFAULT NULL,
  SalaryLevel_ varchar(10) DEFAULT NULL,
  Position_ varchar(10) DEFAULT NULL,
  EntryDate_ datetime DEFAULT NULL,
  Final_ bit NOT NULL DEFAULT 0,
  Remark_ varchar(255) DEFAULT NULL,
  Basis01_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis02_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis03_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis04_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis05_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis06_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis07_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis08_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis09_ decimal(18,4) NOT NULL DEFAULT 0,
  Basis10_ decimal(18,4) NOT NULL DEFAULT 0,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY MonthPlanStaff (CorpNo_, YM_, CalculatePlan_, StaffCode_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_attendance_total (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  YM_ int NOT NULL,
  CalculatePlan_ varchar(10) NOT NULL,
  HCode_ varchar(10) NOT NULL,
  HName_ varchar(50) DEFAULT NULL,
  DeptCode_ varchar(10) DEFAULT NULL,
  DeptName_ varchar(50) DEFAULT NULL,
  Position_ varchar(50) DEFAULT NULL,
  WorkStatus_ int DEFAULT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  Attend01_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend02_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend03_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend04_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend05_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend06_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend07_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend08_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend09_ decimal(18,4) NOT NULL DEFAULT 0,
  Attend10_ decimal(18,4) NOT NULL DEFAULT 0,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY MonthPlanStaff (CorpNo_, YM_, CalculatePlan_, HCode_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_calculate (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  YM_ int NOT NULL,
  CalculatePlan_ varchar(10) NOT NULL,
  HCode_ varchar(10) NOT NULL,
  DeptCode_ varchar(10) DEFAULT NULL,
  Position_ varchar(10) DEFAULT NULL,
  SalaryLevel_ varchar(10) DEFAULT NULL,
  EntryDate_ datetime DEFAULT NULL,
  ContractType_ int DEFAULT NULL,
  WorkStatus_ int DEFAULT NULL,
  Payoff_ bit NOT NULL DEFAULT 0,
  Index_ int NOT NULL DEFAULT 0,
  Remark_ varchar(255) DEFAULT NULL,
  PayableSalary_ decimal(18,4) NOT NULL DEFAULT 0,
  ActualSalary_ decimal(18,4) NOT NULL DEFAULT 0,
  ReduceAll_ decimal(18,4) NOT NULL DEFAULT 0,
  AddAll_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary01_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary02_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary03_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary04_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary05_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary06_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary07_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary08_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary09_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary10_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary11_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary12_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary13_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary14_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary15_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary16_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary17_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary18_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary19_ decimal(18,4) NOT NULL DEFAULT 0,
  Salary20_ decimal(18,4) NOT NULL DEFAULT 0,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY MonthPlanStaff (CorpNo_, YM_, CalculatePlan_, HCode_)
) DEFAULT CHARSET=utf8mb4;

-- The central server's catalogue of the columns of each salary table: Property_ 1 is a hidden key
-- column, 2 a column whose name the company sets, 0 a fixed column.
CREATE TABLE IF NOT EXISTS s_system_custom_field (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  TCode_ varchar(50) NOT NULL,
  TName_ varchar(50) NOT NULL,
  FCode_ varchar(50) NOT NULL,
  FName_ varchar(50) NOT NULL,
  Col_ int NOT NULL,
  Property_ int NOT NULL DEFAULT 2,
  UNIQUE KEY Col (Col_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_taxrate (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Level_ int NOT NULL,
  Amount_ decimal(18,4) NOT NULL DEFAULT 0,
  DeductAmount_ decimal(18,4) NOT NULL DEFAULT 0,
  TaxRate_ decimal(18,4) NOT NULL DEFAULT 0,
  Used_ int NOT NULL DEFAULT 1,
  Remark_ varchar(100) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpLevel (CorpNo_, Level_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_deduct (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(50) NOT NULL,
  It_ int NOT NULL DEFAULT 0,
  Used_ int NOT NULL DEFAULT 1,
  Remark_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  UNIQUE KEY CorpCode (CorpNo_, Code_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_salary_month_deduct (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  YM_ int NOT NULL,
  StaffCode_ varchar(10) NOT NULL,
  DeptCode_ varchar(10) DEFAULT NULL,
  Code_ varchar(10) NOT NULL,
  Amount_ decimal(18,4) NOT NULL DEFAULT 0,
  Final_ bit NOT NULL DEFAULT 0,
  IsDeductTax_ bit NOT NULL DEFAULT 0,
  Used_ int NOT NULL DEFAULT 1,
  ManageNo_ varchar(50) DEFAULT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  Source_ int NOT NULL DEFAULT 0,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY CorpMonth (CorpNo_, YM_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS hr_travelapplication (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Proposer_ varchar(10) NOT NULL,
  CusCode_ varchar(10) DEFAULT NULL,
  Reason_ varchar(255) DEFAULT NULL,
  Plan_ text,
  StartDate_ datetime DEFAULT NULL,
  EndDate_ datetime DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  UpdateUser_ varchar(10) DEFAULT NULL,
  UpdateDate_ datetime DEFAULT NULL,
  KEY CorpProposer (CorpNo_, Proposer_)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS hr_attendance (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Address_ varchar(255) DEFAULT NULL,
  Position_ varchar(100) DEFAULT NULL,
  Remark_ varchar(255) DEFAULT NULL,
  AppUser_ varchar(10) DEFAULT NULL,
  AppDate_ datetime DEFAULT NULL,
  KEY CorpUser (CorpNo_, AppUser_)
) DEFAULT CHARSET=utf8mb4;

-- Customers of the CRM module.
CREATE TABLE IF NOT EXISTS cusinfo (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(10) NOT NULL,
  Name_ varchar(100) NOT NULL,
  ShortName_ varchar(50) NOT NULL,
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
  Level01_ decimal(18,4) NOT NULL DEFAULT 0,
  Level02_ decimal(18,4) NOT NULL DEFAULT 0,
  Level03_ decimal(18,4) NOT NULL DEFAULT 0,
  Level04_ decimal(18,4) NOT NULL DEFAULT 0,
  Level05_ decimal(18,4) NOT NULL DEFAULT 0,
  Level06_ decimal(18,4) NOT NULL DEFAULT 0,
  Level07_ decimal(18,4) NOT NULL DEFAULT 0,
  Level08_ decimal(18,4) NOT NULL DEFAULT 0,
  Level09_ decimal(18,4) NOT NULL DEFAULT 0,
  Level10_ decimal(18,4) NOT NULL DEFAULT 0,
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

-- The corp and user of the sign-in stand-in (application.properties), and two departments of it.
INSERT IGNORE INTO s_userinfo (CorpNo_, Code_, Name_, Mobile_, SuperUser_) VALUES ('100001', '10000101', '管理员', '13800000000', 1);
INSERT IGNORE INTO dept (CorpNo_, Code_, Name_) VALUES ('100001', 'D01', '行政部'), ('100001', 'D02', '生产部');
INSERT IGNORE INTO acctype2 (CorpNo_, Code_, Name_) VALUES ('100001', '6602', '管理费用'), ('100001', '2211', '应付职工薪酬');
INSERT IGNORE INTO t_salary_dept_acc (corp_no_, dept_code_, dr_acc_code_, cr_pension_code_, cr_unemployment_code_, cr_medical_code_, cr_birth_code_, cr_Injury_code_, cr_housing_code_)
  VALUES ('100001', 'D01', '6602', '2211', '2211', '2211', '2211', '2211', '2211'), ('100001', 'D02', '6602', '2211', '2211', '2211', '2211', '2211', '2211');
INSERT IGNORE INTO s_system_custom_field (TCode_, TName_, FCode_, FName_, Col_, Property_) VALUES
  ('t_salary_basis','薪资基础档','StaffCode_','员工代码',100,1),
  ('t_salary_basis','薪资基础档','Basis01_','基础项目01',101,2),
  ('t_salary_basis','薪资基础档','Basis02_','基础项目02',102,2),
  ('t_salary_basis','薪资基础档','Basis03_','基础项目03',103,2),
  ('t_salary_basis','薪资基础档','Basis04_','基础项目04',104,2),
  ('t_salary_basis','薪资基础档','Basis05_','基础项目05',105,2),
  ('t_salary_basis','薪资基础档','Basis06_','基础项目06',106,2),
  ('t_salary_basis','薪资基础档','Basis07_','基础项目07',107,2),
  ('t_salary_basis','薪资基础档','Basis08_','基础项目08',108,2),
  ('t_salary_basis','薪资基础档','Basis09_','基础项目09',109,2),
  ('t_salary_basis','薪资基础档','Basis10_','基础项目10',110,2),
  ('t_attendance_total','考勤总表','HCode_','员工代码',200,1),
  ('t_attendance_total','考勤总表','Attend01_','考勤项目01',201,2),
  ('t_attendance_total','考勤总表','Attend02_','考勤项目02',202,2),
  ('t_attendance_total','考勤总表','Attend03_','考勤项目03',203,2),
  ('t_attendance_total','考勤总表','Attend04_','考勤项目04',204,2),
  ('t_attendance_total','考勤总表','Attend05_','考勤项目05',205,2),
  ('t_attendance_total','考勤总表','Attend06_','考勤项目06',206,2),
  ('t_attendance_total','考勤总表','Attend07_','考勤项目07',207,2),
  ('t_attendance_total','考勤总表','Attend08_','考勤项目08',208,2),
  ('t_attendance_total','考勤总表','Attend09_','考勤项目09',209,2),
  ('t_attendance_total','考勤总表','Attend10_','考勤项目10',210,2),
  ('t_salary_level','薪资等级','Code_','等级代码',300,1),
  ('t_salary_level','薪资等级','Level01_','等级项目01',301,2),
  ('t_salary_level','薪资等级','Level02_','等级项目02',302,2),
  ('t_salary_level','薪资等级','Level03_','等级项目03',303,2),
  ('t_salary_level','薪资等级','Level04_','等级项目04',304,2),
  ('t_salary_level','薪资等级','Level05_','等级项目05',305,2),
  ('t_salary_level','薪资等级','Level06_','等级项目06',306,2),
  ('t_salary_level','薪资等级','Level07_','等级项目07',307,2),
  ('t_salary_level','薪资等级','Level08_','等级项目08',308,2),
  ('t_salary_level','薪资等级','Level09_','等级项目09',309,2),
  ('t_salary_level','薪资等级','Level10_','等级项目10',310,2),
  ('t_salary_calculate','薪资计算表','HCode_','员工代码',400,1),
  ('t_salary_calculate','薪资计算表','SalaryLevel_','薪资等级',401,1),
  ('t_salary_calculate','薪资计算表','PayableSalary_','应发工资',402,0),
  ('t_salary_calculate','薪资计算表','ActualSalary_','实发工资',403,0),
  ('t_salary_calculate','薪资计算表','ReduceAll_','扣款合计',404,0),
  ('t_salary_calculate','薪资计算表','AddAll_','加项合计',405,0),
  ('t_salary_calculate','薪资计算表','Salary01_','薪资项目01',411,2),
  ('t_salary_calculate','薪资计算表','Salary02_','薪资项目02',412,2),
  ('t_salary_calculate','薪资计算表','Salary03_','薪资项目03',413,2),
  ('t_salary_calculate','薪资计算表','Salary04_','薪资项目04',414,2),
  ('t_salary_calculate','薪资计算表','Salary05_','薪资项目05',415,2),
  ('t_salary_calculate','薪资计算表','Salary06_','薪资项目06',416,2),
  ('t_salary_calculate','薪资计算表','Salary07_','薪资项目07',417,2),
  ('t_salary_calculate','薪资计算表','Salary08_','薪资项目08',418,2),
  ('t_salary_calculate','薪资计算表','Salary09_','薪资项目09',419,2),
  ('t_salary_calculate','薪资计算表','Salary10_','薪资项目10',420,2),
  ('t_salary_calculate','薪资计算表','Salary11_','薪资项目11',421,2),
  ('t_salary_calculate','薪资计算表','Salary12_','薪资项目12',422,2),
  ('t_salary_calculate','薪资计算表','Salary13_','薪资项目13',423,2),
  ('t_salary_calculate','薪资计算表','Salary14_','薪资项目14',424,2),
  ('t_salary_calculate','薪资计算表','Salary15_','薪资项目15',425,2),
  ('t_salary_calculate','薪资计算表','Salary16_','薪资项目16',426,2),
  ('t_salary_calculate','薪资计算表','Salary17_','薪资项目17',427,2),
  ('t_salary_calculate','薪资计算表','Salary18_','薪资项目18',428,2),
  ('t_salary_calculate','薪资计算表','Salary19_','薪资项目19',429,2),
  ('t_salary_calculate','薪资计算表','Salary20_','薪资项目20',430,2);
INSERT IGNORE INTO cusinfo (CorpNo_, Code_, Name_, ShortName_) VALUES ('100001', 'C001', '华东贸易有限公司', '华东贸易'), ('100001', 'C002', '北方机械有限公司', '北方机械');
CREATE TABLE IF NOT EXISTS t_exam_subject (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  code_ varchar(20) NOT NULL,
  name_ varchar(100) NOT NULL,
  type_ int DEFAULT 0,
  total_ int DEFAULT 0,
  remark_ varchar(255) DEFAULT NULL,
  UNIQUE KEY uk_code (corp_no_, code_)
);
CREATE TABLE IF NOT EXISTS t_exam_topic (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  subject_code_ varchar(20) NOT NULL,
  topic_code_ varchar(20) NOT NULL,
  type_ int DEFAULT 0,
  difficulty_degree_ int DEFAULT 1,
  title_ varchar(500) NOT NULL,
  content_ varchar(2000) DEFAULT NULL,
  answer_ varchar(2000) DEFAULT NULL,
  remark_ varchar(255) DEFAULT NULL,
  UNIQUE KEY uk_code (corp_no_, subject_code_, topic_code_)
);
CREATE TABLE IF NOT EXISTS t_exam_paper_head (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  paper_code_ varchar(20) NOT NULL,
  name_ varchar(100) NOT NULL,
  difficulty_degree_ int DEFAULT 1,
  limit_time_ int DEFAULT 0,
  expiration_time_ datetime DEFAULT NULL,
  short_qrcode varchar(20) DEFAULT NULL,
  UNIQUE KEY uk_code (corp_no_, paper_code_)
);
CREATE TABLE IF NOT EXISTS t_exam_paper_body (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  paper_code_ varchar(20) NOT NULL,
  it_ int NOT NULL,
  type_ int DEFAULT 0,
  topic_code_ varchar(20) NOT NULL,
  franction_ double DEFAULT 0,
  KEY ix_paper (corp_no_, paper_code_)
);
CREATE TABLE IF NOT EXISTS t_exam_paper_user (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  paper_code_ varchar(20) NOT NULL,
  code_ varchar(20) NOT NULL,
  name_ varchar(50) DEFAULT NULL,
  remark_ varchar(255) DEFAULT NULL,
  score_ double DEFAULT 0,
  audit_status_ bit DEFAULT 0,
  review_user_ varchar(10) DEFAULT NULL,
  begin_time_ datetime DEFAULT NULL,
  submit_time_ datetime DEFAULT NULL,
  used_time_ int DEFAULT 0,
  UNIQUE KEY uk_code (corp_no_, paper_code_, code_)
);
CREATE TABLE IF NOT EXISTS t_exam_user_answer (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  paper_code_ varchar(20) NOT NULL,
  code_ varchar(20) NOT NULL,
  it_ int NOT NULL,
  answer_ varchar(2000) DEFAULT NULL,
  tscore_ float DEFAULT 0,
  audit_status_ int DEFAULT 0,
  create_time_ datetime DEFAULT NULL,
  KEY ix_user (corp_no_, paper_code_, code_)
);
CREATE TABLE IF NOT EXISTS s_qrcode (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CorpNo_ varchar(10) NOT NULL,
  Code_ varchar(20) NOT NULL,
  Data_ varchar(2000) DEFAULT NULL,
  Name_ varchar(100) DEFAULT NULL,
  ExpirationTime_ datetime DEFAULT NULL,
  Class_ varchar(50) DEFAULT NULL,
  UNIQUE KEY uk_code (Code_)
);
CREATE TABLE IF NOT EXISTS s_sys_menu (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Code_ varchar(50) NOT NULL,
  Name_ varchar(100) DEFAULT NULL,
  SampleData_ text DEFAULT NULL,
  UNIQUE KEY uk_code (Code_)
);
CREATE TABLE IF NOT EXISTS s_page_help (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Code_ varchar(50) NOT NULL,
  It_ int NOT NULL DEFAULT 0,
  Line_ varchar(255) NOT NULL,
  KEY ix_code (Code_)
);
INSERT IGNORE INTO s_page_help (UID_, Code_, It_, Line_) VALUES
  (1, 'FrmStaffAchievements', 1, '每位员工每天一条绩效：新增任务数与完成任务数'),
  (2, 'FrmStaffAchievements', 2, '员工绩效看板按日期范围统计各员工的任务数与完成数');
CREATE TABLE IF NOT EXISTS t_staff_achievements (
  UID_ int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  corp_no_ varchar(10) NOT NULL,
  staff_code_ varchar(10) NOT NULL,
  date_ date NOT NULL,
  open_issue_ double NOT NULL DEFAULT 0,
  close_issue_ double NOT NULL DEFAULT 0,
  UNIQUE KEY uk_staff_date (corp_no_, staff_code_, date_)
);
