package site.obvoro.common.func.impl;

import site.obvoro.common.func.FunctionManage;

/**
 * A function of salary formulas, called as name(arguments).
 */
public interface FunctionAnalyzeImpl {

    String name();

    String description();

    /** The value of the call; formula is the text of its arguments, already evaluated. */
    String process(FunctionManage manage, String formula);
}
