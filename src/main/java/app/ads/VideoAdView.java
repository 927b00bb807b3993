/*
 * Video-ad view bound to VideoPresenter, adding playback of a file from a start position, pause,
 * state queries and controls.
 */
package app.ads;

import app.presenter.VideoPresenter;

import java.io.File;

public interface VideoAdView extends AdView<VideoPresenter> {

    void playVideo(File file, boolean mute, int position);

    int getVideoPosition();

    void pauseVideo();

    boolean isPlaying();

    boolean isCompleted();

    void setControls(boolean hasCta, boolean isMuted);

}
