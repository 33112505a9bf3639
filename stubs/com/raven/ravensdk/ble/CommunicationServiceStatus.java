// Stand-in for the Raven ELD SDK's link state (com.raven.ravensdk.ble.CommunicationServiceStatus), not served here.
package com.raven.ravensdk.ble;

public enum CommunicationServiceStatus {
    Disconnected, Connecting, Connected
}
