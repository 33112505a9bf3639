package com.valdelin.mdt.cmfapi;

/**
 * Codes of the connected-app (CMF) broadcast protocol. A missing registration result reads as 0,
 * which is neither success code.
 */
public class CmfTypes {
	public enum RegistrationResult {
		REGISTRATION_SUCCESS(1),
		DEREGISTRATION_SUCCESS(2);

		public final int value;

		RegistrationResult(int value) {
			this.value = value;
		}
	}

	public enum AppMsgType {
		LOCAL_LMD_APP_MESSAGE_71(71);

		public final int value;

		AppMsgType(int value) {
			this.value = value;
		}
	}

	public enum MessagePriority {
		UNACKNOWLEDGED((byte) 0);

		private final byte value;

		MessagePriority(byte value) {
			this.value = value;
		}

		public byte MessagePriorityByte() {
			return value;
		}
	}
}
