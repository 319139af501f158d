/*
 * Evaluates a formula string. It repeatedly finds a bracketed call with no brackets inside it,
 * replaces it with its value, and rescans from the start until no such call remains; what is left
 * is the result. Named functions are registered with addFunction and receive this manager, so they
 * can call process or columnOf themselves. Arithmetic is a small recursive descent parser over + -
 * * / and signed decimals.
 */
package site.obvoro.common.func;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.EntityOne;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;

/**
 * Evaluates salary formulas: the innermost name(arguments) is replaced by its function's value,
 * and so on outwards; math(...) and bare brackets are arithmetic (+ - * /).
 */
public class FunctionManage {
    /**
     * An optional identifier followed by brackets with no brackets inside, so the innermost call
     * always matches first. E.g. in "math(2*(3+1))" the first match is "(3+1)".
     */
    private static final Pattern CALL = Pattern.compile("([A-Za-z_]\\w*)?\\(([^()]*)\\)");
    private final IHandle handle;
    /**
     * Keyed by each function's name, so adding a second function with the same name replaces the
     * first.
     */
    private final Map<String, FunctionAnalyzeImpl> functions = new LinkedHashMap<>();

    public FunctionManage(IHandle handle) {
        this.handle = handle;
    }

    public void addFunction(FunctionAnalyzeImpl function) {
        functions.put(function.name(), function);
    }

    public String process(String formula) {
        String text = formula.trim();
        Matcher m = CALL.matcher(text);
        while (m.find()) {
            String name = m.group(1);
            String args = m.group(2).trim();
            String value;
            // A call without a name and math(...) are both plain arithmetic; any other name must
            // be registered, or the whole formula is rejected with the name in the message.
            if (name == null || "math".equals(name))
                value = format(new Arithmetic(args).parse());
            else if (functions.containsKey(name))
                value = functions.get(name).process(this, args);
            else
                throw new RuntimeException(String.format("公式 %s 中的函数 %s 不存在！", formula, name));
            // The text changes length after each replacement, so a new matcher is needed.
            // Continuing "math(2*(3+1))": the text becomes "math(2*" + the formatted 4 + ")", and
            // the next pass evaluates that. Text with no brackets comes back trimmed but otherwise
            // unchanged.
            text = text.substring(0, m.start()) + value + text.substring(m.end());
            m = CALL.matcher(text);
        }
        return text;
    }

    /** The column of a reference such as #402 (the column's system number): its table and field. */
    public CustomFieldEntity columnOf(String reference) {
        // The leading character is dropped and the rest is matched against Col_, e.g. "#402" looks
        // up "402". An unknown column throws.
        String col = reference.trim().substring(1);
        CustomFieldEntity field = EntityOne.open(handle, CustomFieldEntity.class, where -> where.eq("Col_", col)).get();
        if (field == null)
            throw new RuntimeException(String.format("栏位 %s 不存在！", reference));
        return field;
    }

    static String format(double value) {
        return DataRow.asString(value);
    }

    /** + - * / with brackets already worked out. */
    private static class Arithmetic {
        /**
         * Spaces are removed once, so the parser never has to skip them.
         */
        private final String text;
        private int pos;

        Arithmetic(String text) {
            this.text = text.replace(" ", "");
        }

        /**
         * The input must be fully consumed, so trailing text such as "1+2x" is a format error.
         */
        double parse() {
            double value = sum();
            if (pos < text.length())
                throw new RuntimeException("公式格式有误：" + text);
            return value;
        }

        /**
         * Addition and subtraction are applied left to right over products, e.g. "8-2-1" gives 5
         * and "1+2*3" gives 7.
         */
        private double sum() {
            double value = product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
                value = text.charAt(pos++) == '+' ? value + product() : value - product();
            return value;
        }

        private double product() {
            double value = number();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/'))
                value = text.charAt(pos++) == '*' ? value * number() : value / number();
            return value;
        }

        /**
         * A leading sign is part of the number, so "3*-2" gives -6. An empty or malformed number,
         * as in "3*" or "1..2", turns the parse error into a formula error.
         */
        private double number() {
            int start = pos;
            if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+'))
                pos++;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
                pos++;
            try {
                return Double.parseDouble(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new RuntimeException("公式格式有误：" + text);
            }
        }
    }
}
