package site.obvoro.common.finance.entity;

/**
 * Kinds of accounting vouchers.
 */
public enum TAccType {
    记账凭证
}
