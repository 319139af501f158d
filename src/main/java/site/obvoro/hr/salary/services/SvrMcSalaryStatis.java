/*
 * Dashboard service that gives salary statistics for the previous calendar month: average pay by
 * education, head counts by pay band, and department pay shares. Each method first checks the
 * salary-compute permission and returns zero-valued rows when it is missing. Otherwise it tries a
 * per-corporation Redis cache entry, queries t_salary_calculate on a miss, and stores the
 * resulting dataset as JSON for five minutes.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.PassportRecord;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
@Scope("prototype")
@Description("薪资管理MC统计")
public class SvrMcSalaryStatis implements IService {
    /**
     * Lifetime of each cached result, in seconds.
     */
    private static final int TIMEOUT_5_MINUTES = 60 * 5; // 5分钟

    /**
     * Shared gate for all three statistics methods, based on the "hr.report.salary.compute"
     * permission.
     */
    private boolean isExecute(IHandle handle) {
        PassportRecord ps = new PassportRecord(handle, "hr.report.salary.compute");
        return ps.isExecute();
    }

    /**
     * @param handle 自动携带corpNo、UserCode
     * @return code_、value_，例如：education_0_为大专员工的平均薪资，education_1_为本科员工平均薪资...
     */
    @Description("统计员工学历（大专）、员工学历（本科）、员工学历（其他）以及员工学历（硕博）")
    public DataSet getData(IHandle handle, DataRow headIn) {
        DataSet dataSet = new DataSet();

        // 检查执行权限
        if (!isExecute(handle)) {
            // Without permission, the same four codes come back with value 0, so the caller gets
            // the same row layout either way.
            dataSet.append().setValue("code_", "education_0_").setValue("value_", 0);
            dataSet.append().setValue("code_", "education_1_").setValue("value_", 0);
            dataSet.append().setValue("code_", "education_2_").setValue("value_", 0);
            dataSet.append().setValue("code_", "education_3_").setValue("value_", 0);
            return dataSet.setOk();
        }

        // 尝试从缓存获取
        String key = MemoryBuffer.buildObjectKey(this.getClass(), String.join(".", "getData", handle.getCorpNo()), 10);
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            dataSet.setJson(json);
            if (dataSet.size() > 0) {
                return dataSet.setOk();
            }
        }

        // Statistics always cover the month before today; a call made in March reads February.
        String ym = new Datetime().inc(Datetime.DateType.Month, -1).getYearMonth();

        MysqlQuery query = new MysqlQuery(handle);
        // Average actual salary per education group, computed as the group's sum divided by its
        // row count.
        query.add("select sum(s.ActualSalary_)/count(*) as ActualSalary_,h.Education_ from %s s", "t_salary_calculate");
        query.add("inner join %s h on s.CorpNo_=h.CorpNo_ and s.HCode_=h.Code_", "p_hr");
        query.addWhere().eq("s.CorpNo_", handle.getCorpNo()).eq("YM_", ym).build();
        query.add("group by Education_");
        query.openReadonly();

        dataSet.append().setValue("code_", "education_0_").setValue("value_", 0);
        // Each append makes the new row current, so the setValue below overwrites the 0 on that
        // row only when the education group exists in the query.
        if (query.locate("Education_", "大专")) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
        }
        dataSet.append().setValue("code_", "education_1_").setValue("value_", 0);
        if (query.locate("Education_", "本科")) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
        }
        dataSet.append().setValue("code_", "education_2_").setValue("value_", 0);
        if (query.locate("Education_", "高中及以下")) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
        }
        dataSet.append().setValue("code_", "education_3_").setValue("value_", 0);
        if (query.locate("Education_", "硕士")) {
            dataSet.setValue("value_", query.getDouble("ActualSalary_", -2));
        }
        // Master's and doctoral groups both feed education_3_. Their two averages are added
        // together, so 15000 and 20000 give 35000.
        if (query.locate("Education_", "博士")) {
            dataSet.setValue("value_", dataSet.getDouble("value_", -2) + query.getDouble("ActualSalary_", -2));
        }

        // 将结果存入 Redis 缓存
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, dataSet.json());
        }

        return dataSet.setOk();
    }

    @Description("薪资登记数据")
    public DataSet getLineData1(IHandle handle, DataRow headIn) {
        DataSet ds = new DataSet();

        // 检查执行权限
        if (!isExecute(handle)) {
            ds.append().setValue("name_", "6k以下").setValue("value_", 0);
            ds.append().setValue("name_", "6k-7k").setValue("value_", 0);
            ds.append().setValue("name_", "7k-8k").setValue("value_", 0);
            ds.append().setValue("name_", "8k-9k").setValue("value_", 0);
            ds.append().setValue("name_", "9k-10k").setValue("value_", 0);
            ds.append().setValue("name_", "10k以上").setValue("value_", 0);
            return ds.setOk();
        }

        // Per-corporation cache key for the pay-band counts.
        String key = MemoryBuffer.buildObjectKey(this.getClass(), String.join(".", "getGrantTotal", handle.getCorpNo()), 10);
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            ds.setJson(json);
            if (ds.size() > 0) {
                return ds.setOk();
            }
        }

        String ym = new Datetime().inc(Datetime.DateType.Month, -1).getYearMonth();
        MysqlQuery query = new MysqlQuery(handle);
        // Bands are half-open: 6000 counts in 6k-7k, 9999 in 9k-10k and 10000 in 10k以上.
        query.add("select sum(case when ActualSalary_<6000 then 1 else 0 end) as t6,");
        query.add("sum(case when ActualSalary_>=6000 and ActualSalary_<7000 then 1 else 0 end) as t5,");
        query.add("sum(case when ActualSalary_>=7000 and ActualSalary_<8000 then 1 else 0 end) as t4,");
        query.add("sum(case when ActualSalary_>=8000 and ActualSalary_<9000 then 1 else 0 end) as t3,");
        query.add("sum(case when ActualSalary_>=9000 and ActualSalary_<10000 then 1 else 0 end) as t2,");
        query.add("sum(case when ActualSalary_>=10000 then 1 else 0 end) as t1");
        query.add("from %s", "t_salary_calculate");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("YM_", ym).build();
        query.openReadonly();

        // Columns t6 down to t1 map to the bands from lowest to highest.
        ds.append().setValue("name_", "6k以下").setValue("value_", query.getInt("t6"));
        ds.append().setValue("name_", "6k-7k").setValue("value_", query.getInt("t5"));
        ds.append().setValue("name_", "7k-8k").setValue("value_", query.getInt("t4"));
        ds.append().setValue("name_", "8k-9k").setValue("value_", query.getInt("t3"));
        ds.append().setValue("name_", "9k-10k").setValue("value_", query.getInt("t2"));
        ds.append().setValue("name_", "10k以上").setValue("value_", query.getInt("t1"));

        // 将结果存入 Redis 缓存
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, ds.json());
        }

        return ds.setState(1);
    }

    /**
     * 取出薪资前4个部门的数值该结果是:(前四+其他)
     *
     * @param handle 自动携带corpNo、UserCode
     */
    @Description("统计各部门薪资占比,(前四+其他)")
    public DataSet getPieData1(IHandle handle, DataRow headIn) {
        DataSet ds = new DataSet();

        // 检查执行权限
        if (!isExecute(handle)) {
            ds.append().setValue("name_", "暂无数据").setValue("value_", "0");
            return ds.setOk();
        }

        String key = MemoryBuffer.buildObjectKey(this.getClass(), String.join(".", "getPieData1", handle.getCorpNo()), 10);
        String json = null;
        try (Jedis redis = JedisFactory.getJedis()) {
            json = redis.get(key);
        }
        if (!Utils.isEmpty(json)) {
            ds.setJson(json);
            if (ds.size() > 0) {
                return ds.setOk();
            }
        }

        String ym = new Datetime().inc(Datetime.DateType.Month, -1).getYearMonth();
        MysqlQuery query = new MysqlQuery(handle);
        // Total actual salary per department, highest first.
        query.add("select d.Name_,sum(s.ActualSalary_) as ActualSalary_ from %s s", "t_salary_calculate");
        query.add("inner join %s d on s.CorpNo_=d.CorpNo_ and s.DeptCode_=d.Code_", "dept");
        query.addWhere().eq("s.CorpNo_", handle.getCorpNo()).eq("YM_", ym).build();
        query.add("group by s.DeptCode_ order by ActualSalary_ desc");
        query.openReadonly();

        // An empty month still produces a single placeholder row, and it is cached like any other
        // result.
        if (query.eof()) {
            ds.append().setValue("name_", "暂无数据").setValue("value_", "0");

            // 将结果存入 Redis 缓存
            try (Jedis redis = JedisFactory.getJedis()) {
                redis.setex(key, TIMEOUT_5_MINUTES, ds.json());
            }

            return ds.setState(1);
        }
        double total = 0;
        query.first();
        // Records up to the fourth position each get their own row, and all later ones are added
        // into one total. Six departments therefore yield four rows plus a 其他 row that holds the
        // sum of the fifth and sixth.
        while (query.fetch()) {
            if (query.recNo() > 4) {
                total += query.getDouble("ActualSalary_", -2);
            } else {
                ds.append().setValue("name_", query.getString("Name_")).setValue("value_", query.getDouble("ActualSalary_", -2));
            }
        }
        // The 其他 row is added only when the remaining departments sum to something other than
        // zero.
        if (total != 0) {
            ds.append().setValue("name_", "其他").setValue("value_", total);
        }

        // 将结果存入 Redis 缓存
        try (Jedis redis = JedisFactory.getJedis()) {
            redis.setex(key, TIMEOUT_5_MINUTES, ds.json());
        }

        return ds.setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrMcSalaryStatis.class);
    }
}
