/*
 * Checked exception that SortColumn.unmarshal throws when a string has fewer than three delimited
 * fields; SortColumns catches it and skips that column.
 */
package com.hs.bf.web.bizcove.sort;

public class SortColumnUnmarshalException extends Exception {
    public SortColumnUnmarshalException() {
        super();
    }

    public SortColumnUnmarshalException(String message) {
        super(message);
    }

    public SortColumnUnmarshalException(Throwable cause) {
        super(cause);
    }

    public SortColumnUnmarshalException(String message, Throwable cause) {
        super(message, cause);
    }
}
