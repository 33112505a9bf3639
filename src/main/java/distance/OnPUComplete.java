package distance;

/**
 * Told when the personal-use distance of the day has reached its limit.
 */
public interface OnPUComplete {
    void PUDistanceCompleteForTheDay();
}
