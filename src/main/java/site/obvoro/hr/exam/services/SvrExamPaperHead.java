/*
 * Manages exam paper heads: it searches them, creates them with generated codes, reads, modifies
 * and deletes them, and issues QR codes. Creation derives a new code from the corp's largest
 * numeric code. Deletion refuses papers that users have already answered and also removes the
 * paper's topic lines. `buildQrCode` reuses a stored short code through the remote QR service
 * while that code is still valid; otherwise it creates a new one and saves it on the head.
 */
package site.obvoro.hr.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.core.UrlRecord;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.qrcode.entity.QRCodeEntity;
import site.obvoro.hr.exam.entity.ExamPaperBodyEntity;
import site.obvoro.hr.exam.entity.ExamPaperHeadEntity;
import site.obvoro.hr.exam.entity.ExamPaperUserEntity;
import site.obvoro.hr.exam.forms.FrmPaperDecoder;
import site.obvoro.hr.exam.forms.FrmPaperShow;

@Component
@Permission("hr.other.manage")
public class SvrExamPaperHead implements IService {

    @Description("根据条件查询问卷信息")
    public DataSet search(IHandle handle, DataRow headIn) {
        // `corp_no_` from the input takes precedence over the session corp.
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        MysqlQuery dataOut = new MysqlQuery(handle);
        dataOut.add("select * from %s", "t_exam_paper_head");
        SqlWhere sqlWhere = dataOut.addWhere();
        sqlWhere.eq("corp_no_", corpNo);
        // The code and name filters are added only when a value is supplied. With neither, every
        // paper of the corp is returned, highest code first.
        if (headIn.hasValue("paper_code_")) {
            sqlWhere.like("paper_code_", headIn.getString("paper_code_"), SqlWhere.LinkOptionEnum.All);
        }
        if (headIn.hasValue("SearchText_")) {
            sqlWhere.like("name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
        }
        sqlWhere.build();
        dataOut.add("order by paper_code_ desc");
        dataOut.openReadonly();
        return dataOut.setState(1);
    }

    @Description("新增问卷")
    @DataValidates({
            @DataValidate(value = "name_", name = "问卷名称"),
            @DataValidate(value = "limit_time_", name = "答题时限/分钟")
    })
    public DataSet append(IHandle handle, DataRow headIn) throws ServiceExecuteException, DataValidateException {

        MysqlQuery dataOut = new MysqlQuery(handle);
        // Casting to unsigned makes the maximum numeric rather than textual. The fallback of all
        // zeros means the first paper gets suffix 001.
        dataOut.add("select max(cast(paper_code_ as unsigned)) as max_paper_code_ from %s", "t_exam_paper_head");
        SqlWhere sqlWhere = dataOut.addWhere();
        sqlWhere.eq("corp_no_", handle.getCorpNo()).build();
        dataOut.openReadonly();
        String maxPaperCode = "000000000";
        if (!dataOut.eof()) {
            if (dataOut.current().hasValue("max_paper_code_"))
                maxPaperCode = dataOut.getString("max_paper_code_");
        }
        // Skips the first six characters of the largest code and increments the rest. A largest
        // code ending in `007` therefore yields suffix `008` after the current year-month. The
        // suffix comes from the corp's largest code whatever its month.
        String paperCode = buildCode(new Datetime().getYearMonth(), Integer.parseInt(maxPaperCode.substring(6)));

        // Rejects the generated code if a head already holds it; otherwise `orElseInsert` creates
        // the row.
        EntityOne<ExamPaperHeadEntity> entityHead = EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode).isPresentThrow(() -> new DataValidateException("该试卷编码已经存在，不允许重复登记"));
        entityHead.orElseInsert(item -> {
            item.setPaper_code_(paperCode);
            item.setName_(headIn.getString("name_"));
            item.setDifficulty_degree_(headIn.getInt("difficulty_degree_"));
            item.setLimit_time_(headIn.getInt("limit_time_"));
            // `expiration_time_` in the input is a number of days from now.
            item.setExpiration_time_(new Datetime().inc(Datetime.DateType.Day, headIn.getInt("expiration_time_")));

        });
        return entityHead.dataSet().setState(1);
    }

    @Permission("guest")
    @Description("获取问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException {
        // Guest callers may name the corp through `corp_no_`. A missing paper is reported as an
        // error rather than as an empty result.
        String corpNo = headIn.hasValue("corp_no_") ? headIn.getString("corp_no_") : handle.getCorpNo();
        String paperCode = headIn.getString("paper_code_");
        MysqlQuery queryHead = new MysqlQuery(handle);
        queryHead.add("select * from %s", "t_exam_paper_head");
        queryHead.addWhere().eq("corp_no_", corpNo).eq("paper_code_", paperCode).build();
        queryHead.openReadonly();
        if (queryHead.eof())
            throw new DataValidateException(String.format("%s 问卷代码不存在", paperCode));
        return queryHead.setState(1);
    }

    @Description("修改问卷信息")
    @DataValidates({
            @DataValidate(value = "paper_code_", name = "试卷代码"),
            @DataValidate(value = "name_", name = "问卷名称"),
    })
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {

        String paperCode = headIn.getString("paper_code_");

        // Only name, time limit and difficulty are updated. The code and expiry time stay as they
        // were.
        EntityOne<ExamPaperHeadEntity> entityHead = EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode).isEmptyThrow(() -> new DataValidateException(String.format("%s 问卷编号不存在", paperCode)));
        entityHead.update(item -> {
            item.setName_(headIn.getString("name_"));
            item.setLimit_time_(headIn.getInt("limit_time_"));
            item.setDifficulty_degree_(headIn.getInt("difficulty_degree_"));
        });

        return entityHead.dataSet().setState(1);
    }


    @Description("删除问卷信息")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {

        // Checks run in order: answered papers are refused, then the head must exist and is
        // deleted, then all of its topic lines are deleted.
        String paperCode = headIn.getString("paper_code_");

        // 検査紙に回答しているのは削除できない
        EntityMany.open(handle, ExamPaperUserEntity.class, paperCode).isPresentThrow(() -> new DataValidateException(String.format("%s 问卷存在答卷,不可删除", paperCode)));

        //删除问卷样本
        EntityOne.open(handle, ExamPaperHeadEntity.class, sqlWhere -> sqlWhere.eq("paper_code_", paperCode))
                .isEmptyThrow(() -> new DataValidateException(String.format("%s 问卷编号不存在", paperCode)))
                .delete();
        //删除问卷样本题目
        EntityMany.open(handle, ExamPaperBodyEntity.class, sqlWhere -> sqlWhere.eq("paper_code_", paperCode))
                .deleteAll();

        // Failures are raised as exceptions, so a return always means the deletion went through.
        return true;
    }

    @Description("获取二维码连接")
    @DataValidate(value = "paper_code_", name = "试卷代码")
    public DataSet buildQrCode(IHandle handle, DataRow headIn) throws ServiceExecuteException, DataValidateException {

        String paperCode = headIn.getString("paper_code_");

        EntityOne<ExamPaperHeadEntity> entityOne = EntityOne.open(handle, ExamPaperHeadEntity.class, paperCode)
                .isEmptyThrow(() -> new DataValidateException(String.format("%s 问卷编号不存在", paperCode)));
        ExamPaperHeadEntity paperHead = entityOne.get();

        // An expired paper cannot get a QR code.
        DataValidateException.stopRun("该试卷已过期", new Datetime().after(paperHead.getExpiration_time_()));

        // A stored short code is reused while the remote record is still unexpired. An expired one
        // raises an error, and a code the remote service no longer finds falls through to creating
        // a new one.
        if (Utils.isNotEmpty(paperHead.getShort_qrcode())) {
            DataSet dataOut = AdminServices.SvrQRCode.download.callRemote(new CenterToken(handle),
                    DataRow.of("code_", paperHead.getShort_qrcode())).getDataOutElseThrow();
            if (!dataOut.eof()) {
                if (new Datetime().compareTo(dataOut.getDatetime("expiration_time_")) < 0)
                    return dataOut.setState(1);
                else
                    throw new DataValidateException("二维码已过期");
            }
        }

        // The encoded data points to the paper display form, carrying the paper code and the
        // session corp.
        String actualUrl = UrlRecord.builder(FrmPaperShow.class.getSimpleName())
                .put("paperCode", paperCode)
                .put("corpNo", handle.getCorpNo())
                .build().getUrl();
        DataRow data = DataRow.of(
                "actual_url_", actualUrl,
                "paper_code_", paperCode,
                "corp_no_", handle.getCorpNo()
        );

        QRCodeEntity qrEntity = new QRCodeEntity();
        qrEntity.setCorpNo_(handle.getCorpNo());
        // The QR code key is a random 9-character string. The QR code's expiry equals the paper's
        // expiry.
        qrEntity.setCode_(Utils.getStrRandom(9));
        qrEntity.setData_(data.json());
        qrEntity.setName_(paperHead.getName_());
        qrEntity.setExpirationTime_(paperHead.getExpiration_time_());
        qrEntity.setClass_(FrmPaperDecoder.class.getSimpleName());

        DataRow qrHeadIn = new DataRow();
        qrHeadIn.loadFromEntity(qrEntity);
        // Creates the QR record through the remote admin service, which throws if the call fails.
        DataSet dataSet = AdminServices.SvrQRCode.create.callRemote(new CenterToken(handle), qrHeadIn).getDataOutElseThrow();
        // Saving the returned code lets later calls take the reuse path above.
        entityOne.update(item -> {
            item.setShort_qrcode(dataSet.getString("code_"));
        });
        return dataSet.setState(1);
    }


    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrExamPaperHead.class);
    }

    /**
     * Adds one to `lastNo` and left-pads it to three digits: 7 gives `008`, 99 gives `100`. Values
     * of 1000 or more are kept at full length, so the code grows longer.
     */
    public static String buildCode(String yearMonth, int lastNo) {
        String value = Utils.intToStr(lastNo + 1);
        if (value.length() == 1) {
            value = "00" + value;
        } else if (value.length() == 2) {
            value = "0" + value;
        }
        return String.join("", yearMonth, value);
    }
}
