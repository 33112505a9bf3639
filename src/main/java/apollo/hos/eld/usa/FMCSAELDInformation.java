/*
 * Fills an ELDInformation with the USA device name, model identifier and registration id, in that
 * order, each taken from its own lookup of the app identifier path.
 */
package apollo.hos.eld.usa;

import modelClasses.ELDInformation;

import services.ApolloLogger;

import utils.Utils;

public class FMCSAELDInformation {
    private static final String TAG="FMCSAELDInformation";
    public static void fillForUSA(ELDInformation eldInformation){
        try {
            eldInformation.setDeviceName(FMCSARegistrationName.getELDRegistrationName());
            eldInformation.setModelIdentifier(FMCSAModelIdentifier.getModelIdentifier());
            eldInformation.setRegistrationId(FMCSARegistrationId.getRegistrationId());
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("FMCSAELDInformation.fillForUSA: ",e.getMessage());
            ApolloLogger.getInstance().e(TAG,"fillForUSA",e);
        }
    }
}
