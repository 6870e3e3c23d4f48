/*
 * Checked exception whose message is the key string given to its constructor.
 */
package com.dalsanix.anywhereworks.exception;

public class AuthTokenException extends Exception {
    public AuthTokenException(String key){
        super(key);
    }
}
