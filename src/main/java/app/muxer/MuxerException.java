/*
 * Unchecked muxer error whose constructor is usable only inside the app.muxer package.
 */
package app.muxer;

public class MuxerException extends RuntimeException {
    MuxerException(String message) {
        super(message);
    }
}
