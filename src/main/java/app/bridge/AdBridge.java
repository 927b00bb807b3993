/*
 * Declares no methods; its nested Delegate is empty as well, so both serve only as types.
 */
package app.bridge;

/**
 * Link between an ad screen and its presenter; AdPresenter serves as its Delegate.
 */
public interface AdBridge {

    interface Delegate {
    }
}
