/*
 * Holds a service type, serial number and room id taken from a Version message, and copies them
 * through a Parcel. HDDataServiceType converts between an int service code and ServiceType in both
 * directions. The constructor uses it to build the enum, and getServiceType uses it to get the int
 * back.
 */
package fm.dian.hddata.business.model;

import android.os.Parcel;

import fm.dian.hddata.util.HDDataServiceType;
import fm.dian.service.heartbeat.HDVersion.Version;
import fm.dian.service.rpc.HDServiceType.ServiceType;

import java.io.Serializable;

public class HDVersion implements Serializable {
	
	private static final long serialVersionUID = -1198494606112516576L;

	public ServiceType serviceType;

    public long serializeNumber;

    public long roomId;

    public HDVersion(){}

    public HDVersion(Version version){
    	// Only the first byte of the encoded service type is used, as a signed value from -128 to
    	// 127. An empty array throws ArrayIndexOutOfBoundsException.
    	byte[] dst = version.getServiceType().toByteArray();
    	int serviceTypeInt = dst[0];
    	this.roomId = version.getRoomId();
    	this.serializeNumber = version.getSerializeNumber();
        this.serviceType = new HDDataServiceType().getServiceType(serviceTypeInt);
    }


    public void writeToParcel(Parcel out) {
        out.writeLong(roomId);
        out.writeLong(serializeNumber);
        // Unlike the constructor, the Parcel carries the enum's ordinal rather than the service
        // code. serviceType must be set, since the no-argument constructor leaves it null and this
        // line then throws NullPointerException.
        out.writeInt(serviceType.ordinal());
    }

    public HDVersion createFromParcel(Parcel in) {
        this.roomId = in.readLong();
        this.serializeNumber = in.readLong();
        this.serviceType = ServiceType.values()[in.readInt()];
        return this;
    }


    @Override
    public String toString() {
        return "HDVersion [serviceType=" + serviceType + ", serializeNumber="
               + serializeNumber + ", roomId=" + roomId + "]";
    }
    
    public int getServiceType() {
    	return new HDDataServiceType().getServiceType(this.serviceType);
    }
}
