// Stand-in for the Raven ELD SDK's RavenUnidentifiedDriverTrip (com.raven.ravensdk), not served here; only named in callbacks.
package com.raven.ravensdk;

public class RavenUnidentifiedDriverTrip {
}
