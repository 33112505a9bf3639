/*
 * Receives a single notification that has no arguments and is named onAdjustedTask.
 */
package interfaces;

public interface IDelegateAdjusterTaskControl {
    void onAdjustedTask();
}
