/*
 * Declares the presenter side of an ad screen, bound by its type parameter to a view type, and
 * also serving as a bridge delegate.
 */
package app.ads;

import app.bridge.AdBridge;
import app.settings.SettingsStore;

public interface AdPresenter<T extends AdView> extends AdBridge.Delegate {

    boolean isReady();

    void setEventListener(AdEventListener listener);

    void prepare();

    void start();

    void setDisplayMode(int displayMode);

    void setVolume(int percent);

    void setAdConfig(SettingsStore config);

    void updateAdConfig(SettingsStore config);

    void loadAd(T adView, SettingsStore config);

    /**
     * Receives ad events as id, event type and call-to-action strings, and errors along with their
     * id.
     */
    interface AdEventListener {
        void onAdEvent(String id, String eventType, String cta);

        void onAdError(com.vungle.warren.error.VungleException error, String id);
    }

}
