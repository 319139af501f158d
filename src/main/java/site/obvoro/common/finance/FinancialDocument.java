/*
 * Builds an accounting voucher in memory and writes it to t_acc_book and t_acc_book_body. As a
 * prototype bean that implements IHandle, each instance carries its own session, which supplies
 * the company and user codes used when saving. Callers set the session and header fields, add
 * lines, check them with checkAcc and then call saveToBook. Lines exist only in the list until
 * saved.
 */
package site.obvoro.common.finance;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import site.obvoro.common.finance.core.AccBaseImpl;
import site.obvoro.common.finance.entity.TAccType;

/**
 * An accounting voucher of the finance module: its debit and credit lines are checked to balance
 * and saved into the accounting book.
 */
@Component
@Scope("prototype")
public class FinancialDocument implements IHandle {
    public static final String Table = "t_acc_book";
    public static final String BodyTable = "t_acc_book_body";
    private ISession session;
    private String subject = "";
    private String tb = "";
    private String tbNo = "";
    private Datetime tbDate = new Datetime();
    /**
     * Each line holds DrCr_, AccCode_, Amount_ and Desc_, and these fields are copied as they
     * stand into the body table.
     */
    private final List<DataRow> lines = new ArrayList<>();

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTB(String tb) {
        this.tb = tb;
    }

    public void setTBNo(String tbNo) {
        this.tbNo = tbNo;
    }

    public void setTBDate(Datetime tbDate) {
        this.tbDate = tbDate;
    }

    /** Adds a line on the debit (AccBaseImpl.accDr) or credit side. */
    public void addRecordDesc(int drCr, String accCode, double amount, String desc) {
        lines.add(DataRow.of("DrCr_", drCr, "AccCode_", accCode, "Amount_", amount, "Desc_", desc));
    }

    /** True when the voucher has lines, each with an account, and its debits equal its credits; else the reason is put in Result_. */
    public boolean checkAcc(DataRow result) {
        // The two sides are summed separately and compared only at the end.
        double dr = 0;
        double cr = 0;
        for (DataRow line : lines) {
            // The first line without an account ends the check at once and names that line's
            // description.
            if (Utils.isEmpty(line.getString("AccCode_"))) {
                result.setValue("Result_", String.format("%s 没有设置会计科目", line.getString("Desc_")));
                return false;
            }
            // Any DrCr_ other than accDr counts as credit.
            if (line.getInt("DrCr_") == AccBaseImpl.accDr)
                dr += line.getDouble("Amount_");
            else
                cr += line.getDouble("Amount_");
        }
        if (lines.isEmpty())
            result.setValue("Result_", "会计凭证没有明细");
        else if (Math.abs(dr - cr) > 0.001)
            result.setValue("Result_", String.format("借方金额 %s 与贷方金额 %s 不相等", dr, cr));
        // The 0.001 tolerance absorbs double rounding, e.g. debits 100.0 and credits 99.9995
        // differ by 0.0005 and pass.
        return !lines.isEmpty() && Math.abs(dr - cr) <= 0.001;
    }

    /** Saves the voucher and its lines into the accounting book. */
    public boolean saveToBook(int status, TAccType accType) {
        MysqlQuery head = new MysqlQuery(this);
        head.add("select * from %s", Table);
        head.setMaximum(0);
        head.open();
        head.append();
        // AccType_ is stored as the enum's ordinal, so the order of TAccType's constants fixes the
        // stored numbers.
        head.setValue("CorpNo_", getCorpNo()).setValue("TB_", tb).setValue("TBNo_", tbNo).setValue("TBDate_", tbDate)
                .setValue("Subject_", subject).setValue("AccType_", accType.ordinal()).setValue("Status_", status)
                .setValue("AppUser_", getUserCode()).setValue("AppDate_", new Datetime());
        head.post();
        MysqlQuery body = new MysqlQuery(this);
        body.add("select * from %s", BodyTable);
        body.setMaximum(0);
        body.open();
        int it = 0;
        for (DataRow line : lines) {
            body.append();
            // The line's own fields come in first; company, voucher number and It_ are then set on
            // top of them.
            body.current().copyValues(line);
            body.setValue("CorpNo_", getCorpNo()).setValue("TBNo_", tbNo).setValue("It_", ++it);
            body.post();
        }
        return true;
    }
}
