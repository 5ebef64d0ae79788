package ru.draritix.netmonitorpro.utils.sp;

/**
 * Thrown when a stored value cannot be decoded or does not belong to the key it is read with.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
