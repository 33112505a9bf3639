// Stand-in for the Raven ELD SDK's RavenUnidentifiedDriverTripRecordList (com.raven.ravensdk), not served here; only named in callbacks.
package com.raven.ravensdk;

public class RavenUnidentifiedDriverTripRecordList {
}
