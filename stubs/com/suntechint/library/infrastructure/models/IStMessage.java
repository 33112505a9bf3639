// Stand-in for the SunTech SDK's message type (com.suntechint.library.infrastructure.models.IStMessage), not served here.
package com.suntechint.library.infrastructure.models;

public interface IStMessage {
}
