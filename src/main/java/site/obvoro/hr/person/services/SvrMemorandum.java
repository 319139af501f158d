/*
 * Manages memo records for employees of the caller's corporation. search joins each memo to its
 * employee row and lists them newest first, while append, modify and delete each act on one memo.
 * Each method reads its parameters from the head of dataIn, and append returns the new UID_ in the
 * dataOut head; the salary service also calls append to log base-pay changes, passing HCode_,
 * Title_, Type_ and Content_.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidateException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PmemorandumEntity;

@Component
@Scope("prototype")
public class SvrMemorandum extends CustomService {

    /**
     * A filter is added only for each head field that is present, so an empty head returns every
     * memo of the corporation. SearchText is matched by byLink against either the employee name or
     * the memo title.
     */
    public boolean search() {
        DataRow headIn = this.dataIn().head();
        BuildQuery f = new BuildQuery(this);
        f.byField("a.CorpNo_", getCorpNo());
        if (headIn.hasValue("SearchText")) {
            f.byLink(new String[]{"h.Name_", "a.Title_"}, headIn.getString("SearchText"));
        }
        if (headIn.hasValue("UID_")) {
            f.byField("a.UID_", headIn.getString("UID_"));
        }
        if (headIn.hasValue("HCode_")) {
            f.byField("a.HCode_", headIn.getString("HCode_"));
        }
        // A lone DateFrom is written as a plain date lower bound, while a lone DateTo is widened
        // with toDayEnd so memos from any time on that last day are kept.
        if (headIn.hasValue("DateFrom")) {
            if (headIn.hasValue("DateTo")) {
                f.byBetween("a.Date_", headIn.getFastDate("DateFrom"), headIn.getFastDate("DateTo"));
            } else {
                f.byParam(String.format("a.Date_ >= '%s'", headIn.getFastDate("DateFrom")));
            }
        } else if (headIn.hasValue("DateTo")) {
            f.byParam(String.format("a.Date_ <= '%s'", headIn.getFastDate("DateTo").toDayEnd()));
        }
        // A negative Type_ disables the type filter: Type_ = -1 lists every type, while 0 keeps
        // only type 0.
        if (headIn.hasValue("Type_") && headIn.getInt("Type_") >= 0) {
            f.byField("a.Type_", headIn.getInt("Type_"));
        }
        if (headIn.hasValue("Title_")) {
            f.byField("a.Title_", headIn.getString("Title_"));
        }
        // The inner join drops any memo whose HCode_ has no matching employee in p_hr of the same
        // corporation.
        f.add("select a.UID_,h.Name_,a.HCode_,a.Title_,a.Date_,a.Type_,a.Content_ from %s a",
                "p_memorandum");
        f.add("inner join %s h on h.CorpNo_=a.CorpNo_ and h.Code_=a.HCode_", "p_hr");
        f.setOrderText("order by a.Date_ desc");
        MysqlQuery cdsTmp = f.open();
        this.dataOut().appendDataSet(cdsTmp);
        return true;
    }

    /**
     * Inserts one memo stamped with the current time, ignoring any Date_ in the input, and returns
     * its generated UID_ in the output head. The EntityMany filter on HCode_ scopes the set the
     * insert goes through, and the new row's fields come from the insert callback.
     */
    public boolean append() throws WorkingException {
        if (!"".equals(this.getCorpNo())) {
            DataRow headIn = this.dataIn().head();
            PmemorandumEntity cdsTmp = EntityMany.open(this, PmemorandumEntity.class, sql -> {
                sql.eq("HCode_", headIn.getString("HCode_"));
            }).insert(update -> {
                update.setCorpNo_(this.getCorpNo());
                update.setHCode_(headIn.getString("HCode_"));
                update.setTitle_(headIn.getString("Title_"));
                update.setDate_(new Datetime());
                update.setType_(headIn.getInt("Type_"));
                update.setContent_(headIn.getString("Content_"));
            });
            this.dataOut().head().setValue("UID_", cdsTmp.getUID_());
            return true;
        } else {
            throw new WorkingException("企业编码不可以为空！");
        }
    }

    /**
     * All four fields are checked before the record is looked up, so a missing field fails without
     * a database read; unlike append, Date_ is taken from the caller.
     */
    public boolean modify() throws DataValidateException, WorkingException {
        if (!"".equals(this.getCorpNo())) {
            DataRow headIn = this.dataIn().head();
            DataValidateException.stopRun("标题不允许为空", !headIn.hasValue("Title_"));
            DataValidateException.stopRun("时间不允许为空", !headIn.hasValue("Date_"));
            DataValidateException.stopRun("备忘类型不允许为空", !headIn.hasValue("Type_"));
            DataValidateException.stopRun("备忘内容不允许为空", !headIn.hasValue("Content_"));
            EntityOne.open(this, PmemorandumEntity.class, headIn.getString("UID_"))
                    .isEmptyThrow(() -> new WorkingException("备忘记录不存在！"))
                    .update(update -> {
                        update.setTitle_(headIn.getString("Title_"));
                        update.setDate_(headIn.getDatetime("Date_"));
                        update.setType_(headIn.getInt("Type_"));
                        update.setContent_(headIn.getString("Content_"));
                    });
            return true;
        } else {
            throw new WorkingException("企业编码不可以为空！");
        }
    }

    /**
     * Fails when no memo has the given UID_; otherwise deletes that single row.
     */
    public boolean delete() throws WorkingException {
        DataRow headIn = this.dataIn().head();
        EntityOne.open(this, PmemorandumEntity.class, headIn.getString("UID_"))
                .isEmptyThrow(() -> new WorkingException("备忘记录不存在！"))
                .delete();
        return true;
    }

}
