/*
 * Checked exception whose errorCode constructors build the message as code, colon, text, so
 * ("100001", "bad param") reads "100001:bad param"; the others pass the message and cause to
 * Exception unchanged.
 */
package com.melrorix.seal.exception;

/**
 * @Description 异常处理
 **/
public class HashSignException extends Exception{
    public HashSignException(){
        super();
    }
    public HashSignException(String message){
        super(message);
    }
    public HashSignException(String errorCode, String message) {
        super(errorCode + ":" + message);
    }
    public HashSignException(String message, Throwable cause) {
        super(message, cause);
    }
    public HashSignException(String errorCode, String message, Throwable cause){
        super(errorCode + ":" + message, cause);
    }
}
