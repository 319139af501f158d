/*
 * Groups the HR module's service signs into one static nested class per service, each holding
 * public static final ServiceSign constants built from the text "Class.method". A caller names a
 * sign as, for example, HrServices.SvrStaffMan.search, which carries "SvrStaffMan.search". In
 * every nested class here, the class name is the text before the dot and the field name is the
 * text after it, and new constants should keep both matches. A nested class is initialised the
 * first time one of its constants is used, so its signs are built once and shared by all callers.
 */
package site.obvoro.common.hr;

import cn.cerc.mis.client.ServiceSign;

/**
 * The HR services of this module, each named by its class and method.
 */
public class HrServices {

    /**
     * Besides the four record operations, deleteImage is a separate sign with its own text, so
     * deleting a record and deleting an image go through different signs.
     */
    public static class SvrAttachment {
        public static final ServiceSign search = new ServiceSign("SvrAttachment.search");
        public static final ServiceSign append = new ServiceSign("SvrAttachment.append");
        public static final ServiceSign modify = new ServiceSign("SvrAttachment.modify");
        public static final ServiceSign delete = new ServiceSign("SvrAttachment.delete");
        public static final ServiceSign deleteImage = new ServiceSign("SvrAttachment.deleteImage");
    }

    /**
     * Holds ten signs; append and appendAttendance, like search, searchRecord and
     * searchAttendance, are separate strings, so each names its own method and one cannot stand in
     * for another.
     */
    public static class SvrAttendance {
        public static final ServiceSign search = new ServiceSign("SvrAttendance.search");
        public static final ServiceSign findByDate = new ServiceSign("SvrAttendance.findByDate");
        public static final ServiceSign download = new ServiceSign("SvrAttendance.download");
        public static final ServiceSign append = new ServiceSign("SvrAttendance.append");
        public static final ServiceSign updateRecord = new ServiceSign("SvrAttendance.updateRecord");
        public static final ServiceSign delete = new ServiceSign("SvrAttendance.delete");
        public static final ServiceSign searchRecord = new ServiceSign("SvrAttendance.searchRecord");
        public static final ServiceSign searchAttendance = new ServiceSign("SvrAttendance.searchAttendance");
        public static final ServiceSign searchAttendanceLocation = new ServiceSign("SvrAttendance.searchAttendanceLocation");
        public static final ServiceSign appendAttendance = new ServiceSign("SvrAttendance.appendAttendance");
    }

    /**
     * The text "SvrAttendanceTotal.computerAll" is spelled exactly as the field is; changing only
     * one of the two spellings would break the field-to-text match kept throughout this class.
     */
    public static class SvrAttendanceTotal {
        public static final ServiceSign search = new ServiceSign("SvrAttendanceTotal.search");
        public static final ServiceSign hrImport = new ServiceSign("SvrAttendanceTotal.hrImport");
        public static final ServiceSign computerAll = new ServiceSign("SvrAttendanceTotal.computerAll");
        public static final ServiceSign save = new ServiceSign("SvrAttendanceTotal.save");
        public static final ServiceSign append = new ServiceSign("SvrAttendanceTotal.append");
    }

    public static class SvrFamilys {
        public static final ServiceSign search = new ServiceSign("SvrFamilys.search");
        public static final ServiceSign append = new ServiceSign("SvrFamilys.append");
        public static final ServiceSign modify = new ServiceSign("SvrFamilys.modify");
        public static final ServiceSign delete = new ServiceSign("SvrFamilys.delete");
    }

    public static class SvrHrEducation {
        public static final ServiceSign search = new ServiceSign("SvrHrEducation.search");
        public static final ServiceSign append = new ServiceSign("SvrHrEducation.append");
        public static final ServiceSign download = new ServiceSign("SvrHrEducation.download");
        public static final ServiceSign modify = new ServiceSign("SvrHrEducation.modify");
        public static final ServiceSign delete = new ServiceSign("SvrHrEducation.delete");
    }

    /**
     * searchAll and search are two signs with different text, and so are importAll,
     * importLastMonth and importDetail.
     */
    public static class SvrInsuranceDetail {
        public static final ServiceSign searchAll = new ServiceSign("SvrInsuranceDetail.searchAll");
        public static final ServiceSign search = new ServiceSign("SvrInsuranceDetail.search");
        public static final ServiceSign importAll = new ServiceSign("SvrInsuranceDetail.importAll");
        public static final ServiceSign importLastMonth = new ServiceSign("SvrInsuranceDetail.importLastMonth");
        public static final ServiceSign save = new ServiceSign("SvrInsuranceDetail.save");
        public static final ServiceSign importDetail = new ServiceSign("SvrInsuranceDetail.importDetail");
    }

    public static class SvrMemorandum {
        public static final ServiceSign search = new ServiceSign("SvrMemorandum.search");
        public static final ServiceSign append = new ServiceSign("SvrMemorandum.append");
        public static final ServiceSign modify = new ServiceSign("SvrMemorandum.modify");
        public static final ServiceSign delete = new ServiceSign("SvrMemorandum.delete");
    }

    public static class SvrPhrPosition {
        public static final ServiceSign search = new ServiceSign("SvrPhrPosition.search");
        public static final ServiceSign download = new ServiceSign("SvrPhrPosition.download");
        public static final ServiceSign append = new ServiceSign("SvrPhrPosition.append");
        public static final ServiceSign modify = new ServiceSign("SvrPhrPosition.modify");
        public static final ServiceSign updateEnable = new ServiceSign("SvrPhrPosition.updateEnable");
        public static final ServiceSign getCode = new ServiceSign("SvrPhrPosition.getCode");
    }

    /**
     * updateFinal also appears under SvrSalaryMonthDeduct, but the class prefix in the text keeps
     * the two signs distinct.
     */
    public static class SvrSalaryBasis {
        public static final ServiceSign search = new ServiceSign("SvrSalaryBasis.search");
        public static final ServiceSign importAll = new ServiceSign("SvrSalaryBasis.importAll");
        public static final ServiceSign save = new ServiceSign("SvrSalaryBasis.save");
        public static final ServiceSign updateFinal = new ServiceSign("SvrSalaryBasis.updateFinal");
        public static final ServiceSign download = new ServiceSign("SvrSalaryBasis.download");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryBasis.modify");
    }

    /**
     * computerAll also exists under SvrAttendanceTotal; the prefix makes
     * "SvrSalaryCalculate.computerAll" a different sign.
     */
    public static class SvrSalaryCalculate {
        public static final ServiceSign search = new ServiceSign("SvrSalaryCalculate.search");
        public static final ServiceSign getEnableField = new ServiceSign("SvrSalaryCalculate.getEnableField");
        public static final ServiceSign importAll = new ServiceSign("SvrSalaryCalculate.importAll");
        public static final ServiceSign computerAll = new ServiceSign("SvrSalaryCalculate.computerAll");
    }

    /**
     * downloadPermission and savePermission sit beside download and modify as their own signs, so
     * permission data and plan data are reached through different texts.
     */
    public static class SvrSalaryCalculatePlan {
        public static final ServiceSign search = new ServiceSign("SvrSalaryCalculatePlan.search");
        public static final ServiceSign searchDefault = new ServiceSign("SvrSalaryCalculatePlan.searchDefault");
        public static final ServiceSign append = new ServiceSign("SvrSalaryCalculatePlan.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryCalculatePlan.download");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryCalculatePlan.modify");
        public static final ServiceSign downloadPermission = new ServiceSign("SvrSalaryCalculatePlan.downloadPermission");
        public static final ServiceSign savePermission = new ServiceSign("SvrSalaryCalculatePlan.savePermission");
    }

    /**
     * Holds a single sign; even a class with one constant follows the class-name prefix rule.
     */
    public static class SvrSalaryCompare {
        public static final ServiceSign search = new ServiceSign("SvrSalaryCompare.search");
    }

    public static class SvrSalaryDeduct {
        public static final ServiceSign search = new ServiceSign("SvrSalaryDeduct.search");
        public static final ServiceSign append = new ServiceSign("SvrSalaryDeduct.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryDeduct.download");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryDeduct.modify");
    }

    public static class SvrSalaryField {
        public static final ServiceSign search = new ServiceSign("SvrSalaryField.search");
        public static final ServiceSign download = new ServiceSign("SvrSalaryField.download");
        public static final ServiceSign getFunction = new ServiceSign("SvrSalaryField.getFunction");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryField.modify");
        public static final ServiceSign importExcel = new ServiceSign("SvrSalaryField.importExcel");
    }

    public static class SvrSalaryGrant {
        public static final ServiceSign search = new ServiceSign("SvrSalaryGrant.search");
        public static final ServiceSign updatePayoff = new ServiceSign("SvrSalaryGrant.updatePayoff");
        public static final ServiceSign getDeptByCount = new ServiceSign("SvrSalaryGrant.getDeptByCount");
    }

    public static class SvrSalaryLevel {
        public static final ServiceSign search = new ServiceSign("SvrSalaryLevel.search");
        public static final ServiceSign download = new ServiceSign("SvrSalaryLevel.download");
        public static final ServiceSign append = new ServiceSign("SvrSalaryLevel.append");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryLevel.modify");
        public static final ServiceSign delete = new ServiceSign("SvrSalaryLevel.delete");
    }

    /**
     * clearImportData is the only sign of that name in this file; its text carries the
     * SvrSalaryMonthDeduct prefix like the rest of the class.
     */
    public static class SvrSalaryMonthDeduct {
        public static final ServiceSign search = new ServiceSign("SvrSalaryMonthDeduct.search");
        public static final ServiceSign append = new ServiceSign("SvrSalaryMonthDeduct.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryMonthDeduct.download");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryMonthDeduct.modify");
        public static final ServiceSign updateFinal = new ServiceSign("SvrSalaryMonthDeduct.updateFinal");
        public static final ServiceSign clearImportData = new ServiceSign("SvrSalaryMonthDeduct.clearImportData");
    }

    public static class SvrSalaryTaxRate {
        public static final ServiceSign search = new ServiceSign("SvrSalaryTaxRate.search");
        public static final ServiceSign getAppendLevel = new ServiceSign("SvrSalaryTaxRate.getAppendLevel");
        public static final ServiceSign append = new ServiceSign("SvrSalaryTaxRate.append");
        public static final ServiceSign download = new ServiceSign("SvrSalaryTaxRate.download");
        public static final ServiceSign modify = new ServiceSign("SvrSalaryTaxRate.modify");
    }

    /**
     * Its one sign, modifySalaryLevel, lives apart from SvrSalaryLevel, whose own modify sign
     * carries "SvrSalaryLevel.modify".
     */
    public static class SvrSetSalaryLevel {
        public static final ServiceSign modifySalaryLevel = new ServiceSign("SvrSetSalaryLevel.modifySalaryLevel");
    }

    public static class SvrStaffBirthday {
        public static final ServiceSign search = new ServiceSign("SvrStaffBirthday.search");
    }

    /**
     * search and searchContractExpiration are separate signs, and so are modify and
     * updateStaffMan.
     */
    public static class SvrStaffMan {
        public static final ServiceSign search = new ServiceSign("SvrStaffMan.search");
        public static final ServiceSign searchContractExpiration = new ServiceSign("SvrStaffMan.searchContractExpiration");
        public static final ServiceSign append = new ServiceSign("SvrStaffMan.append");
        public static final ServiceSign download = new ServiceSign("SvrStaffMan.download");
        public static final ServiceSign modify = new ServiceSign("SvrStaffMan.modify");
        public static final ServiceSign delete = new ServiceSign("SvrStaffMan.delete");
        public static final ServiceSign updateStaffMan = new ServiceSign("SvrStaffMan.updateStaffMan");
    }

    /**
     * Carries the same four record signs as SvrFamilys and SvrMemorandum, differing only in the
     * class prefix of each text.
     */
    public static class SvrWorkRecord {
        public static final ServiceSign search = new ServiceSign("SvrWorkRecord.search");
        public static final ServiceSign append = new ServiceSign("SvrWorkRecord.append");
        public static final ServiceSign modify = new ServiceSign("SvrWorkRecord.modify");
        public static final ServiceSign delete = new ServiceSign("SvrWorkRecord.delete");
    }
}
