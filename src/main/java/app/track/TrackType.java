/*
 * The two track kinds; FormatCollector and TrackValueMap make their per-track choices by these
 * constants.
 */
package app.track;

public enum TrackType {
    VIDEO, AUDIO
}
