package site.obvoro.common.core;

/**
 * Kinds of documents, which head their numbers.
 */
public enum TBType {
    AC
}
