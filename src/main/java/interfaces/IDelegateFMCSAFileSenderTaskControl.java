/*
 * Receives the FMCSAFileSenderResponse of an FMCSA file sender task.
 */
package interfaces;

import modelClasses.fmcsa.FMCSAFileSenderResponse;

public interface IDelegateFMCSAFileSenderTaskControl {
    void onResponse(FMCSAFileSenderResponse response);
}
