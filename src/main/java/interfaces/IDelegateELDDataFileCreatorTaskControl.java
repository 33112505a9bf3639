/*
 * Receives the ELDDataFileResponse of a data file creator task.
 */
package interfaces;

import modelClasses.csv.ELDDataFileResponse;

public interface IDelegateELDDataFileCreatorTaskControl {
    void onResponse(ELDDataFileResponse response);
}
