package com.valdelin.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

/*****************************************************************************
 * 
 * 
 * Class to represent a LMU Event
 * 
 *****************************************************************************/
public class CmfLmuEvent implements Parcelable
{
	
	private byte accumCountAndFmt;
	private long[] accums;

	private byte commAndUnit;
	private byte eventCode;
	private byte fixAndSats;
	private int heading;
	private byte inputs;
	private int latitude;
	private int longitude;
	private int speed;
	private long updateTime;
	/**
	 * returns the accumulator count and the format. See masks
	 */
	public byte getAccumCountAndFmt()
	{
		return accumCountAndFmt;
	}
	public boolean isGpsFixTimeValid()
	{
		return (fixAndSats & GPS_INVALID_TIME) != GPS_INVALID_TIME;
	}
	public boolean isGpsFixValid()
	{
		return (fixAndSats & GPS_INVALID_FIX) != GPS_INVALID_FIX;
	}
	final byte GPS_INVALID_TIME = (byte) (1 << 4);
	final byte GPS_INVALID_FIX = (byte) (1 << 5);
	final byte GPS_LAST_KNOWN_FIX = (byte) (1 << 6);
	final byte GPS_HISTORIC_FIX = (byte) (1 << 7);
	// comm and unit masks
	final byte COMM_AVAILABLE = (byte) 1;
	final byte NETWORK_SERVICE = (byte) (1 << 1);
	final byte DATA_SERVICE = (byte) (1 << 2);
	final byte COMM_CONNECTED = (byte) (1 << 3);
	final byte VOICE_CALL = (byte) (1 << 4);
	final byte ROAMING = (byte) (1 << 5);
	final byte GPS_ANTENNA_ERR = (byte) (1 << 6);
	final byte GPS_TRACKING_OFF = (byte) (1 << 7);
	// accumulator count and format masks
	final byte ACCUM_COUNT_MASK = (byte) 63;
	final byte ACCUM_FORMAT_MASK =  (byte) -64;
	
	public static final Parcelable.Creator<CmfLmuEvent> CREATOR
    = new Parcelable.Creator<CmfLmuEvent>() {
        public CmfLmuEvent createFromParcel(Parcel in) {
            return new CmfLmuEvent(in);
        }

        public CmfLmuEvent[] newArray(int size) {
            return new CmfLmuEvent[size];
        }
    };

	/**
	 * returns the number of accumulators
	 */
	public byte getAccumCount()
	{
		return (byte) (accumCountAndFmt & ACCUM_COUNT_MASK);
	}

	
	/**
	 * returns the accumulator format
	 */
	public byte getAccumFormat()
	{
		return (byte) ((accumCountAndFmt & ACCUM_FORMAT_MASK & 0xFF) >> 6);
	}
	
	/**
	 * returns the array of accumulators
	 */
	public long[] getAccums()
	{
		return accums;
	}
	
	/**
	 * returns the byte that represents the Communication Status and Unit status
	 */
	public byte getCommAndUnit()
	{
		return commAndUnit;
	}
	
	/**
	 * returns the Event Code
	 */
	public byte getEventCode()
	{
		return eventCode;
	}
	
	/**
	 * returns the byte that represents the Fix Status and Number of Satellites in view
	 */
	public byte getFixAndSats()
	{
		return fixAndSats;
	}
	
	/**
	 * returns the heading of the LMU Event
	 */
	public int getHeading()
	{
		return heading;
	}
	
	/**
	 * returns the byte that represents the I/O Status of the LMU Event
	 */
	public byte getInputs()
	{
		return inputs;
	}
	
	/**
	 * returns the latitude value of the LMU Event
	 */
	public int getLatitude()
	{
		return latitude;
	}
	
	/**
	 * returns the longitude value of the LMU Event
	 */
	public int getLongitude()
	{
		return longitude;
	}
	
	/**
	 * returns an byte of the number of satellites seen
	 */
	public byte getSatellites()
	{
		return (byte) (fixAndSats & SATELLITES_MASK);
	}
	
	/**
	 * returns the speed of the LMU Event
	 */
	public int getSpeed()
	{
		return speed;
	}
	
	/**
	 * returns the update time of the LMU Event
	 */
	public long getUpdateTime()
	{
		return updateTime;
	}
	
	/**
	 * @return true if communication is available
	 */
	public boolean isCommAvailable()
	{
		return (commAndUnit & COMM_AVAILABLE) == COMM_AVAILABLE ? true : false;
	}
	public boolean isCommConnected()
	{
		return (commAndUnit & COMM_CONNECTED) == COMM_CONNECTED ? true : false;
	}
	public boolean isDataServiceAvailable()
	{
		return (commAndUnit & DATA_SERVICE) == DATA_SERVICE ? true : false;
	}
	
	/**
	 * @return true if the gps antenna is  operational
	 */
	public boolean isGpsAntennaOperational()
	{
		return (commAndUnit & GPS_ANTENNA_ERR) != GPS_ANTENNA_ERR;
	}
	
	/**
	 * @return true if the fix is historic
	 */
	public boolean isGpsFixHistoric()
	{
		return (fixAndSats & GPS_HISTORIC_FIX) == GPS_HISTORIC_FIX;
	}
	
	/**
	 * 
	 * @return true if the fix is the last known fix
	 */
	public boolean isGpsFixLastKnown()
	{
		return (fixAndSats & GPS_LAST_KNOWN_FIX) == GPS_LAST_KNOWN_FIX;
	}
	
	/**
	 * 
	 * @return  true if the gps tracking is on
	 */
	public boolean isGpsTrackingOn()
	{
		return (commAndUnit & GPS_TRACKING_OFF) !=  GPS_TRACKING_OFF;
	}
	
	/**
	 * @return true if the network service is available
	 */
	public boolean isNetworkServiceAvailable()
	{
		return (commAndUnit & NETWORK_SERVICE) == NETWORK_SERVICE ? true : false;
	}
	
	/**
	 * @return true if  the roaming is on
	 */
	public boolean isRoamingOn()
	{
		return (commAndUnit & ROAMING) == ROAMING ? true : false;
	}

	/**
	 * @return if voice call is on
	 */
	public boolean isVoiceCallOn()
	{
		return (commAndUnit & VOICE_CALL) == VOICE_CALL ? true : false;
	}
	
	/**
	 * constructor
	 */
	public CmfLmuEvent()
	{
		
	}
	
	/**
	 * parcelable constructor
	 * 
	 * @param in parcel to read the event from
	 */
	public CmfLmuEvent(Parcel in)
	{
		updateTime = in.readLong();
		latitude = in.readInt();
		longitude = in.readInt();
		heading = in.readInt();
		speed = in.readInt();

		fixAndSats = in.readByte();	
		commAndUnit = in.readByte();
		inputs = in.readByte();
		eventCode = in.readByte();
		
		accumCountAndFmt = in.readByte();
		accums =  in.createLongArray();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * set accumulator count and format byte
	 */
	public void setAccumCountAndFmt(byte accumCountAndFmt)
	{
		this.accumCountAndFmt = accumCountAndFmt;
	}
	
	/**
	 * sets the array of accumulator values
	 */
	public void setAccums(long[] accums)
	{
		this.accums = accums;
	}
	
	/**
	 * sets the comm and unit byte with the byte
	 */
	public void setCommAndUnit(byte commAndUnit)
	{
		this.commAndUnit = commAndUnit;
	}
	
	/**
	 * sets the event code byte
	 */
	public void setEventCode(byte eventCode)
	{
		this.eventCode = eventCode;
	}
	
	/**
	 * sets the fix and satellite byte with the parameter byte
	 */
	public void setFixAndSats(byte fixAndSats)
	{
		this.fixAndSats = fixAndSats;
	}
	
	/**
	 * sets the heading with the parameter integer value
	 */
	public void setHeading(int heading)
	{
		this.heading = heading;
	}
	
	/**
	 * sets the inputs  byte with the parameter byte
	 */
	public void setInputs(byte inputs)
	{
		this.inputs = inputs;
	}
	
	/**
	 * sets the latitude
	 */
	public void setLatitude(int latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * sets the longitude
	 */
	public void setLongitude(int longitude)
	{
		this.longitude = longitude;
	}
	/**
	 * sets the speed
	 */
	public void setSpeed(int speed)
	{
		this.speed = speed;
	}
	/**
	 * sets the update time
	 */
	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(updateTime);
		out.writeInt(latitude);
		out.writeInt(longitude);
		out.writeInt(heading);
		out.writeInt(speed);
		out.writeByte(fixAndSats);	
		out.writeByte(commAndUnit);
		out.writeByte(inputs);
		out.writeByte(eventCode);
		out.writeByte(accumCountAndFmt);
		out.writeLongArray(accums);
	}
	
	final byte SATELLITES_MASK =  (byte) 15;
}
