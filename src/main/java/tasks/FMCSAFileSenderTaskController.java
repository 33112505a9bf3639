/*
 * Reads a file as text on a background thread and uploads it through one of two web service calls,
 * chosen by the request's web-interface flag. The resulting FMCSAFileSenderResponse goes to the
 * listener. Its code starts at 3, becomes 9 on the second path, and becomes -5 when the service
 * returns nothing; any exception yields null instead.
 */
package tasks;

import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.io.BufferedReader;
import java.io.FileReader;

import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.FMCSAResponse;

import webServices.WebServiceControl;

public class FMCSAFileSenderTaskController extends AsyncTaskExecutorService<FMCSAFileSenderRequest, Void, FMCSAFileSenderResponse> {

    private IDelegateFMCSAFileSenderTaskControl listener;

    public FMCSAFileSenderTaskController() {

    }

    @Override
    public FMCSAFileSenderResponse doInBackground(FMCSAFileSenderRequest request) {
        try {
            FMCSAResponse response = null;
            //null = failed to send the file
            FMCSAFileSenderResponse result = new FMCSAFileSenderResponse(3, null, request.getIsWebInterface());

            BufferedReader br = new BufferedReader(new FileReader(request.getFile()));
            StringBuilder sb = new StringBuilder();
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are rejoined with a carriage return, so the original line endings
                    // become "\r" and one also follows the last line.
                    sb.append(line + "\r");
                }
            } finally {
                br.close();
            }

            if (request.getIsWebInterface()) {
                response = WebServiceControl.sendELDDataFile(request.getFile().getName(), sb.toString(), request.getFileComment());
            } else {
                result.setResponse(9);
                response = WebServiceControl.sendELDDataFileThroughWebInterfaceAndSmtpEmail(request.getFile().getName(), sb.toString(),
                        request.getFileComment(), request.getSubject(), request.getFrom(), request);
            }

            result.setFmcsaResponse(response);
            // A null service reply overrides either 3 or 9 with -5.
            if (result.getFmcsaResponse() == null)
                result.setResponse(-5);
            return result;
        } catch (Exception ex) {
        }
        // Reached only after an exception, so the listener then receives null.
        return null;
    }

    @Override
    public void onPostExecute(FMCSAFileSenderResponse response) {
        if (listener != null)
            listener.onResponse(response);
    }

    public void setListener(IDelegateFMCSAFileSenderTaskControl listener) {
        this.listener = listener;
    }
}
