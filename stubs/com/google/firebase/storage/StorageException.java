// Stand-in for Firebase Storage's StorageException (not served here): the failure of a local bucket operation.
package com.google.firebase.storage;

public class StorageException extends Exception {

    StorageException(String message, Throwable cause) {
        super(message, cause);
    }

    static StorageException notFound(String path) {
        // No error code is kept, unlike Storage's ERROR_OBJECT_NOT_FOUND.
        return new StorageException("Object does not exist at location: " + path, null);
    }
}
