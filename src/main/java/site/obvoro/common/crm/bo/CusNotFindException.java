/*
 * Exception whose message names the customer code that matched no customer.
 */
package site.obvoro.common.crm.bo;

/**
 * No customer has this code.
 */
public class CusNotFindException extends Exception {
    private static final long serialVersionUID = 1L;

    public CusNotFindException(String cusCode) {
        super(String.format("客户 %s 不存在！", cusCode));
    }
}
