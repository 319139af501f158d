package site.obvoro.common.finance.core;

/**
 * The sides of an accounting line: debit and credit.
 */
public interface AccBaseImpl {
    int accDr = 1;
    int accCr = -1;
}
