// Stand-in for the SunTech SDK's firmware progress message (com.suntechint.library.infrastructure.models.UpdateProgressMessage),
// not served here. It holds only the value its creator gives it.
package com.suntechint.library.infrastructure.models;

public class UpdateProgressMessage {
    private final int progressPercentage;

    public UpdateProgressMessage(int progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public int getProgressPercentage() {
        return progressPercentage;
    }
}
