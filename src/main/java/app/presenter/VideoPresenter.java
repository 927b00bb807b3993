package app.presenter;

import app.ads.AdPresenter;
import app.ads.VideoAdView;

/**
 * Presenter type of VideoAdView.
 */
public interface VideoPresenter extends AdPresenter<VideoAdView> {
}
