package com.valdelin.mdt.cmfapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

/**
 * @brief This class is used to register for, send request to
 *        and manage a connected app service.
 * 
 *        To use a connected app service build a controller with the service identifier and device index
 *        and call register(). When the onRegistrationSuccess() callback is received start sending / receiving app
 *        messages.
 * 
 *        When finished sending / receiving app messages: call unRegister().
 */
public class CmfCAServiceController
{
	private static final String TAG = "CmfCAServiceController";
	
	private static final char CR = '\r';
	private static final char LF = '\n';
	private static String echoReqTag = "E_REQ:";
	private static String echoRespTag = "E_RESP:";
	private static final String unregMsgString = "HCLOSE:";
	private static final String regAckAppMsgTag = "HREGACK:";
	
	private final Context context;
	private CmfCAServiceCallbackListener listener;
	
	private boolean isSessionInProgress;
	private String sessionToken;
	private int serviceType;
	private int deviceIdx;
	
	private BroadcastReceiver registrationAckReceiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive (Context context, Intent intent)
		{
			int service = intent.getIntExtra("com.valdelin.mdt.cmf.extra.SERVICE_TYPE", Integer.MIN_VALUE);
			int device = intent.getIntExtra("com.valdelin.mdt.cmf.extra.DEVICE_IDX", Integer.MIN_VALUE);
			
			Log.d(TAG,"REGISTRATION ACK RECEIVED");
			if (serviceType == service && deviceIdx == device)
			{
				// If the desired service and device index response is received
				int regResult = intent.getIntExtra("com.valdelin.mdt.cmf.extra.EXTRA_REGISTRATION_RESULT", 0);
				
				if(regResult==CmfTypes.RegistrationResult.REGISTRATION_SUCCESS.value)
				{
					String token = intent.getStringExtra("com.valdelin.mdt.cmf.extra.TOKEN");
					String dataName = intent.getStringExtra("com.valdelin.mdt.cmf.extra.DATA_NAME");
					
					Log.d(TAG,"REGISTRATION SUCCESS");
					// Registration Success
					if(!isSessionInProgress)
					{
						Log.d(TAG,"SESSION IN PROGRESS");
						isSessionInProgress = true;
					}
					
					if(listener!=null)
					{
						sessionToken = token;
						
						// set up the service message filters
						ContextCompat.registerReceiver(context, appMsgReceiver, new IntentFilter("com.valdelin.mdt.cmf.action.ACTION_RECEIVED_APP_MSG"), ContextCompat.RECEIVER_EXPORTED);
						ContextCompat.registerReceiver(context, statusMsgReceiver, new IntentFilter("com.valdelin.mdt.cmf.action.ACTION_RECIEVED_STATUS_UPDATE_APP_MSG"), ContextCompat.RECEIVER_EXPORTED);
						ContextCompat.registerReceiver(context, echoMsgReceiver, new IntentFilter("com.valdelin.mdt.cmf.action.ACTION_RECIEVED_ECHO_MSG"), ContextCompat.RECEIVER_EXPORTED);

						// notify service registration listener
						listener.onRegistrationSuccess(dataName);
					}
				}
				else if(regResult==CmfTypes.RegistrationResult.DEREGISTRATION_SUCCESS.value)
				{
					// Unregistering from CA Service Successful
					Log.d(TAG,"DE-REGISTRATION SUCCESS");
					if (listener!=null)
					{
						listener.onUnregisteredService(false);
						
						context.unregisterReceiver(registrationAckReceiver);
						context.unregisterReceiver(appMsgReceiver);
						unregisterReceiverSafely(statusMsgReceiver);
						unregisterReceiverSafely(echoMsgReceiver);
						
						Log.d(TAG,"Service Unregistered");
						sessionToken=null;
						isSessionInProgress=false;
					}
				}
				else
				{
					// Failure scenario
					int reason = intent.getIntExtra("com.valdelin.mdt.cmf.extra.REASON", ErrorCode.SYSTEM_ISSUE.value);
					Log.d(TAG,"REG/DEREG FAILED");
					if(isSessionInProgress)
					{
						
						if(listener!=null)
						{
							listener.onUnregisteredService(true);
						}
					}
					else if(listener!=null)
					{
						listener.onRegistrationFailed(reason);
					}
					
					isSessionInProgress=false;
					Log.d(TAG,"Session Ended for service " + service + " device ID " + device + " Reason: " + reason);

					sessionToken=null;
				}
			}
			else
			{
				Log.d(
					TAG,
					"WRONG SERVICE AND DEVICE IDX RECEIVED: " + "\n" +
					"EXPECTED: serviceId = " + service + ";" + " deviceIdx = " + device + "\n" +
					"RECEIVED: serviceId = " + serviceType + ";" + " deviceIdx = " + deviceIdx);
			}
		}
	};
	
	private BroadcastReceiver appMsgReceiver = new BroadcastReceiver()
	{
		/**
		 * @brief Receiver: Receives raw data from Mobile as registered filter ACTION_RECEIVED_APP_MSG
		 *        and passes it on to CmfCAServiceCallbackListener
		 */
		@Override
		public void onReceive (Context context, Intent intent)
		{
			Parcelable parcelable = intent.getParcelableExtra("com.valdelin.mdt.cmf.extra.DATA_NAME");
			if ((parcelable instanceof CmfAppMsg) && (intent.hasExtra("com.valdelin.mdt.cmf.extra.TOKEN")))
			{
				String token = intent.getStringExtra("com.valdelin.mdt.cmf.extra.TOKEN");
				if (sessionToken != null && sessionToken.equals(token))
				{
					CmfAppMsg appMsg = (CmfAppMsg) parcelable;
					// Only deliver when a listener is set
					if (listener != null)
					{
						// Check if it is a disconnect request
						if(isUnRegRequest(appMsg.getData()))
						{
							listener.onUnregisteredService(true);
							isSessionInProgress = false;
							sessionToken=null;
						}
						// Else it is some other app message
						else
						{
							listener.onRecievedServiceAppMessage(appMsg);
						}
					}
				}
			}
		}
	};
	
	private BroadcastReceiver statusMsgReceiver = new BroadcastReceiver()
	{
		/**
		 * @brief Receiver: Receives location status and velocity from Mobile and passes it to
		 *        CmfCAServiceCallbackListener
		 */
		@Override
		public void onReceive (Context context, Intent intent)
		{
			if (intent.hasExtra("com.valdelin.mdt.cmf.extra.TOKEN"))
			{
				String token = intent.getStringExtra("com.valdelin.mdt.cmf.extra.TOKEN");
				if (isSessionInProgress && sessionToken.equals(token))
				{
					Parcelable parcelable = intent.getParcelableExtra("com.valdelin.mdt.cmf.extra.LMU_LOCATE_STATUS");

					float vbusSpeed = intent.getFloatExtra("com.valdelin.mdt.cmf.extra.LMU_VBUS_SPEED", -1);
					if (parcelable instanceof CmfLmuStatus)
					{
						listener.onStatusUpdate((CmfLmuStatus) parcelable, vbusSpeed);
					}
				}
			}
		}
	};

	private BroadcastReceiver echoMsgReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.hasExtra("com.valdelin.mdt.cmf.extra.TOKEN"))
			{
				String token = intent.getStringExtra("com.valdelin.mdt.cmf.extra.TOKEN");
				boolean isEchoReq = intent.getBooleanExtra("com.valdelin.mdt.cmf.extra.ECHO_TYPE",false); //false for echo response, true for echo request
				if (sessionToken!=null && sessionToken.equals(token))
				{
					int seqNo = intent.getIntExtra("com.valdelin.mdt.cmf.extra.SEQUENCE_NUMBER", -1);
					if(isEchoReq)
					{
						// Respond automatically to echo service
						echoResponseService(seqNo);
					}
					else
					{
						// Echo response received: inform the listener of the sequence number
						listener.onEchoResponse(seqNo);
					}
				}
			}
		}
	};
	
	/***
	 * Builder to be used to initialize the CmfCAServiceController
	 *
	 */
	public static class CmfCAServiceControllerBuilder
	{
		private CmfCAServiceController controller;

		/**
		 * @brief Constructor
		 * 
		 * @param context context of the controller, needed to send broadcasts and register Broadcast Receivers
		 * 
		 */
		public CmfCAServiceControllerBuilder (Context context)
		{
			controller = new CmfCAServiceController(context);
		}
		
		/**
		 * @brief Sets the service identifier that the controller registers with
		 * 
		 * @param serviceType the service identifier which registers with a corresponding connected service
		 * 
		 * @return Builder object for controller
		 * 
		 */
		public CmfCAServiceControllerBuilder setServiceIdentifier(int serviceType)
		{
			controller.serviceType = serviceType;
			return this;
		}
		
		public CmfCAServiceControllerBuilder setServiceIdentifier(ServiceType serviceType)
		{
			controller.serviceType = serviceType.getValue();
			return this;
		}
		/**
		 * @brief Sets the device index that the controller registers with
		 * 
		 * @param deviceIdx the index which specifies which device to register to
		 * 
		 * @return Builder object for controller
		 * 
		 */
		public CmfCAServiceControllerBuilder setDeviceIdx(int deviceIdx)
		{
			controller.deviceIdx = deviceIdx;
			return this;
		}
		
		/**
		 * @brief Sets the listener which receives the callbacks of the controller
		 * 
		 * @param listener callback for service registered status
		 * 
		 * @return Builder object for controller
		 * 
		 */
		public CmfCAServiceControllerBuilder setCmfCAServiceCallbackListener(CmfCAServiceCallbackListener listener)
		{
			controller.listener = listener;
			return this;
		}
		
		public CmfCAServiceController build()
		{
			return controller;
		}
	}
	
	private CmfCAServiceController(Context context)
	{
		this.context = context;
		serviceType = -1;
		deviceIdx = -1;
	}

	private void unregisterReceiverSafely(BroadcastReceiver receiver)
	{
		try
		{
			context.unregisterReceiver(receiver);
		}
		catch (IllegalArgumentException e)
		{
			// receiver was not registered
		}
	}

	private void echoResponseService(int seqNum)
	{
		Log.d(TAG, "AppMsgEchoResponse Sending: " + seqNum);
		
		// Send an echo response and sequence number back to the mobile
		if(sessionToken!=null && isSessionInProgress)
		{
			String message =  echoRespTag + seqNum + CR + LF;
			CmfAppMsg appMsg = new CmfAppMsg();
			appMsg.setType(CmfTypes.AppMsgType.LOCAL_LMD_APP_MESSAGE_71.value);
			appMsg.setData(message.getBytes());
			sendCAServiceAppMessage(appMsg, CmfTypes.MessagePriority.UNACKNOWLEDGED.MessagePriorityByte());
		}
	}
	
	/**
	 * @brief Statically checks whether the byte array contains an echo request.
	 * 
	 * @param data Message to check if it is an echo request.
	 * 
	 */
	public static boolean isEchoRequest(byte[] data)
	{
		byte[] tag = echoReqTag.getBytes();
		return Arrays.equals(tag, Arrays.copyOf(data, tag.length));
	}
	
	/**
	 * @brief Statically checks whether the byte array contains an echo response.
	 * 
	 * @param data Message to check if it is an echo response.
	 * 
	 */
	public static boolean isEchoResp(byte[] data)
	{
		byte[] tag = echoRespTag.getBytes();
		return Arrays.equals(tag, Arrays.copyOf(data, tag.length));
	}
	/**
	 * @brief Statically checks whether the byte array contains a registration acknowledgement.
	 * 
	 * @param data Message to check if it is a registration acknowledgement.
	 * 
	 */
	public static boolean isRegistractionAck(byte[] data)
	{
		byte[] tag = regAckAppMsgTag.getBytes();
		return Arrays.equals(tag, Arrays.copyOf(data, tag.length));
	}
	
	/**
	 * @brief Statically checks whether the byte array contains an unregister request.
	 * 
	 * @param data Message to check if it is an unregister request.
	 * 
	 */
	public static boolean isUnRegRequest(byte[] data)
	{
		byte[] tag = unregMsgString.getBytes();
		return Arrays.equals(tag, Arrays.copyOf(data, tag.length));
	}
	
	/**
	 * @brief Sends an echo request message with a given sequence number to
	 *        the Connected App service
	 * @param seqNum Sequence number sent with the echo request
	 * 
	 * @see CmfCAServiceCallbackListener
	 */
	public void echoCAService(int seqNum)
	{
		Log.d(TAG,"AppMsgEchoRequestReceiver");
		
		// Send an echo request and sequence number to the mobile
		if(sessionToken!=null)
		{
			String message = echoReqTag + seqNum + CR + LF;
			CmfAppMsg appMsg = new CmfAppMsg();
			appMsg.setType(CmfTypes.AppMsgType.LOCAL_LMD_APP_MESSAGE_71.value);
			appMsg.setData(message.getBytes());
			sendCAServiceAppMessage(appMsg, CmfTypes.MessagePriority.UNACKNOWLEDGED.MessagePriorityByte());
		}
	}
	
	/**
	 * @brief Sends a heartbeat to the underlying connected application service to notify that this controller is alive. 
	 * 
	 */
	public void heartbeat()
	{
		Intent intent = new Intent("com.valdelin.mdt.cmf.action.ACTION_IOV_HEARTBEAT");
		context.sendBroadcast(intent);
	}
	
	/**
	 *
	 * @return whether the current application is registered or not
	 *
	 */
	public boolean isRegistered()
	{
		return isSessionInProgress;
	}
	
	/**
	 * @brief Destroys the current service controller and deregisters callbacks
	 * 
	 */
	public void onDestroy()
	{
		// Reset the session state if a session is ongoing
		if(isSessionInProgress)
		{
			sessionToken = null;
			isSessionInProgress = false;
		}
		unregisterReceiverSafely(registrationAckReceiver);
		unregisterReceiverSafely(appMsgReceiver);
		unregisterReceiverSafely(statusMsgReceiver);
		unregisterReceiverSafely(echoMsgReceiver);
		listener = null;
		serviceType = -1;
		deviceIdx = -1;
	}
	
	public void register()
	{
		if(serviceType==-1 || deviceIdx==-1)
		{
			Log.d(TAG,"Invalid service type or device index.");
			if(listener!=null)
			{
				listener.onRegistrationFailed(-1);
			}
		}
		
		else
		{
			Intent intent = new Intent("com.valdelin.mdt.cmf.action.ACTION_SEND_REGISTRATION_REQ_APP_MSG");
					
			intent.putExtra("com.valdelin.mdt.cmf.extra.SERVICE_TYPE", serviceType);
			intent.putExtra("com.valdelin.mdt.cmf.extra.DEVICE_IDX", deviceIdx);
			intent.putExtra("com.valdelin.mdt.cmf.extra.REGISTER", true);
			context.sendBroadcast(intent);
			
			// start the registration ack filter
			ContextCompat.registerReceiver(context, registrationAckReceiver, new IntentFilter("com.valdelin.mdt.cmf.action.ACTION_SEND_REGISTRATION_RESP_APP_MSG"), ContextCompat.RECEIVER_EXPORTED);
			
			Log.d(TAG,"Registration request sent : " + serviceType + "," + deviceIdx);
		}
	}
	
	
	/**
	 * @brief Requests status updates from the mobile.
	 * 
	 * @param minGpsFixes Value sent with the status request; negative values are sent as 0
	 * @param MessagePriorityByte Priority of message to send to service
	 * 
	 * @see CmfCAServiceCallbackListener onStatusUpdate(CmfLmuStatus locateStat, float vbusSpeed)
	 * 
	 */
	public void requestCAServiceStatusUpdates(long minGpsFixes, byte MessagePriorityByte)
	{
		Log.d(TAG, "AppMsgStatusUpdateRequestReceiver");
		
		// negative values are clamped to 0
		if (minGpsFixes < 0)
		{
			minGpsFixes = 0;
		}
		
		// Send a status update request to the mobile
		if (sessionToken != null)
		{
			String message = "PSTATR:" + minGpsFixes + CR + LF;
			CmfAppMsg appMsg = new CmfAppMsg();
			appMsg.setType(CmfTypes.AppMsgType.LOCAL_LMD_APP_MESSAGE_71.value);
			appMsg.setData(message.getBytes());
			sendCAServiceAppMessage(appMsg, MessagePriorityByte);
		}
	}
	
	/**
	 * @brief Sends a message to the corresponding connected application service for the current app
	 * 
	 * @param appMsg The message to be sent to the mobile
	 * @param MessagePriorityByte The priority of the message sent to the mobile
	 * 
	 */
	public void sendCAServiceAppMessage(CmfAppMsg appMsg, byte MessagePriorityByte)
	{
		if(sessionToken==null)
		{
			Log.d(TAG,"Service token missing. Register to a service.");
		}
		else
		{
			Intent intent = new Intent("com.valdelin.mdt.cmf.action.ACTION_SEND_APP_MSG");
			intent.putExtra("com.valdelin.mdt.cmf.extra.DATA_NAME", appMsg);
			intent.putExtra("com.valdelin.mdt.cmf.extra.TOKEN", sessionToken);
			intent.putExtra("com.valdelin.mdt.cmf.extra.PRIORITY", MessagePriorityByte);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * @brief Sends a deregistration request for the current service if a session is in progress
	 * 
	 */
	public void unRegister()
	{
		if(isSessionInProgress)
		{
			Intent intent = new Intent("com.valdelin.mdt.cmf.action.ACTION_SEND_REGISTRATION_REQ_APP_MSG");
					
			intent.putExtra("com.valdelin.mdt.cmf.extra.SERVICE_TYPE", serviceType);
			intent.putExtra("com.valdelin.mdt.cmf.extra.DEVICE_IDX", deviceIdx);
			intent.putExtra("com.valdelin.mdt.cmf.extra.REGISTER", false);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * @brief The callback interface for a CmfCAServiceController
	 * 
	 * @see CmfCAServiceControllerBuilder
	 */
	public interface CmfCAServiceCallbackListener
	{
		/**
		 * @brief Callback that is sent to listener upon receiving an echo response from a service
		 *
		 * @param seqNum the sequence number associated with the response of the connected app service
		 * 
		 * @see CmfCAServiceControllerBuilder
		 * @see CmfCAServiceController CmfCAServiceController.echoCAService(int seqNum)
		 */
		void onEchoResponse(int seqNum);
		
		/**
		 * @brief Callback executed by an internal broadcast receiver upon receiving an app message from a connect application
		 * 		  service
		 * 
		 * @param appMsg the application message that was received
		 * 
		 */
		void onRecievedServiceAppMessage(CmfAppMsg appMsg);
		
		/**
		 * @brief Callback executed upon a failed registration
		 * 
		 * @param reason Error code
		 */
		void onRegistrationFailed(int reason);
		
		/**
		 * @brief Callback executed by an internal broadcast receiver upon receiving a registration success message
		 * 
		 * @param serviceEventName Name of the app service that was registered to
		 */
		void onRegistrationSuccess(String serviceEventName);
		
		/**
		 * @brief Callback executed by an internal broadcast receiver when a status update is received
		 * 
		 * @param locateStat status of the LMU
		 * @param vbusSpeed vehicle bus speed, -1 if not present
		 * 
		 */
		void onStatusUpdate(CmfLmuStatus locateStat, float vbusSpeed);
		
		/**
		 * @brief Callback executed by an internal broadcast receiver when the connected app service
		 *        has been terminated
		 * 
		 * @param remoteRequest true if the termination was not requested by this controller's deregistration
		 */
		void onUnregisteredService(boolean remoteRequest);
	}
	
	public static class CmfCAServiceRegResponse
	{
		private int serviceType;
		private int deviceIdx;
		private int result;
		private int port;
		private int reason;
		
		public CmfCAServiceRegResponse(byte[] respAppMessage)
		{	
			String[] response = (new String(respAppMessage)).substring(8).split(",");
			try
			{
				serviceType = Integer.parseInt( response[ 0 ].trim() );
				deviceIdx = Integer.parseInt( response[ 1 ].trim() );
				result = Integer.parseInt( response[ 2 ].trim() );
				port = Integer.parseInt( response[ 3 ].trim() );
				reason = Integer.parseInt( response[4].trim());
			} 
			catch( Exception e )
			{
			} 
		}

		public int getDeviceIdx()
		{
			return deviceIdx;
		}

		public int getPort()
		{
			return port;
		}

		public int getReason()
		{
			return reason;
		}

		public int getResult()
		{
			return result;
		}

		public int getServiceType()
		{
			return serviceType;
		}
		
		public void setPort(int port)
		{
			this.port = port;
		}
		
		public void setResult(int result)
		{
			this.result = result;
		}
	}
	
	/**
	 * @brief These are all the possible errors which can result in the Application Registration process.
	 */
	public enum ErrorCode
	{
		/**
		 * Value corresponding to error
		 */
		NO_SERVICE(0),
		AUTH_FAILURE(1),
		TABLE_FULL(2),
		SYSTEM_ISSUE(3),
		DUPLICATE(4),
		RECORD_NOT_FOUND(5);
		
		public int value;
		
		ErrorCode(int value)
		{
			this.value = value;
		}
	}
	
	/**
	 * @brief General,  registered service type that this controller will register to.
	 */
	public enum ServiceType
	{
		/**
		 * Value corresponding to Service Type
		 */
		IOV( 4 );
		private final int value;
		
		private ServiceType(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return this.value;
		}
	}
}
