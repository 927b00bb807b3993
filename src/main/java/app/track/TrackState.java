/*
 * Three states; isActive treats PASS_THROUGH and COMPRESSING alike and excludes only ABSENT.
 */
package app.track;

/**
 * What happens to a track: absent tracks are not written, the others reach the muxer.
 */
public enum TrackState {
    ABSENT, PASS_THROUGH, COMPRESSING;

    public boolean isActive() {
        return this != ABSENT;
    }
}
