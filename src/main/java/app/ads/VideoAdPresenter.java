/*
 * Presenter for video ads, paired with VideoAdView, adding seek, mute, volume, dismissal, resource
 * lookup and end-screen calls.
 */
package app.ads;

public interface VideoAdPresenter extends AdPresenter<VideoAdView> {

    void setSeekPosition(int newPos, float percentage);

    void setMuted(boolean muted);

    void dismissAd();

    boolean hasResource(String resource);

    void setVolumeLevel(int status, float percentage);

    void showEndScreen();

}
