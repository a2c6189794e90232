/*
 * Unchecked parse failure, thrown for empty input, a missing Body on success, or a null array;
 * callers need not declare it.
 */
package com.pelsanex.pay.mobile.message.respones;

public class ParseJsonException extends IllegalArgumentException {

    private static final long serialVersionUID = 4354647978961792602L;

    public ParseJsonException (String msg){
        super(msg);
    }
}
