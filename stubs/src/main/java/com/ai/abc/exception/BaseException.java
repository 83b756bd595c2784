// Stand-in for the BaseException of an outside framework that no package registry serves.
package com.ai.abc.exception;

public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }
}
