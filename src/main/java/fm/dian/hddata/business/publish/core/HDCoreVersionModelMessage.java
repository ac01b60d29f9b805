/*
 * Parcelable carrier for one core version: its version, serial number, room, admins and ignores.
 * The parcel layout is a null flag int, serializeNumber, room, admins list, ignores list, then
 * version. writeToParcel and CREATOR must keep this exact order.
 */
package fm.dian.hddata.business.publish.core;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.message.HDDataPublishMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

import java.util.ArrayList;
import java.util.List;

public class HDCoreVersionModelMessage extends HDDataPublishMessage {
	
	private HDVersion version;
	/**
	 * Carried beside version; HDCoreVersionPublish fills it from the same service version's serial
	 * number.
	 */
	private long serializeNumber;
	private HDRoom room;
	private List<HDRoomUserAdmin> admins;
	private List<HDRoomUserIgnore> ignores;
	
	@Override
	public boolean isNull() {
		// Only room decides nullness, and the inherited flag stays true once set.
		if (room==null) {
			isNull = true;
		}
		return isNull;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isNull()?1:0);
		// A null message writes just the flag 1, and the reader returns an empty model with null
		// room.
		if (isNull) {
			return;
		}
		dest.writeLong(serializeNumber);
		room.writeToParcel(dest);
		if (admins==null) {
			// Null lists are replaced in the object itself, so after writing, getAdmins returns an
			// empty list, not null.
			admins = new ArrayList<HDRoomUserAdmin>();
		}
		dest.writeList(admins);
		if (ignores==null) {
			ignores = new ArrayList<HDRoomUserIgnore>();
		}
		// Writing an empty list lets the reader always get a list back rather than null.
		dest.writeList(ignores);
		// Version is not covered by isNull, yet it must be set here, since it is the last field
		// read back.
		version.writeToParcel(dest);
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {  
        @Override  
        public HDCoreVersionModelMessage createFromParcel(Parcel source) {  
        	HDCoreVersionModelMessage model = new HDCoreVersionModelMessage();
        	boolean isModelNull = source.readInt()==1;
        	if (isModelNull) {
        		return model;
        	}
        	// The read order mirrors writeToParcel; reading room before the long would misalign
        	// every later field.
        	model.setSerializeNumber(source.readLong());
        	HDRoom room = new HDRoom();
        	room.createFromParcel(source);
        	model.setRoom(room);
        	// The element class loader lets the Parcel rebuild HDRoomUserAdmin items; ignores use
        	// their own class below.
        	ArrayList<HDRoomUserAdmin> admins = source.readArrayList(
        		HDRoomUserAdmin.class.getClassLoader()
            );
        	model.setAdmins(admins);
        	ArrayList<HDRoomUserIgnore> ignores = source.readArrayList(
        		HDRoomUserIgnore.class.getClassLoader()
        	);
        	model.setIgnores(ignores);
            HDVersion version = new HDVersion();
            version.createFromParcel(source);
            model.setVersion(version);
            return model;  
        }  
  
        @Override  
        public HDCoreVersionModelMessage[] newArray(int size) {  
            return new HDCoreVersionModelMessage[size];  
        }  
    };  
	
	public long getSerializeNumber() {
		return serializeNumber;
	}

	public void setSerializeNumber(long serializeNumber) {
		this.serializeNumber = serializeNumber;
	}

	public HDRoom getRoom() {
		return room;
	}

	public void setRoom(HDRoom room) {
		this.room = room;
	}

	public List<HDRoomUserAdmin> getAdmins() {
		return admins;
	}

	public void setAdmins(List<HDRoomUserAdmin> admins) {
		this.admins = admins;
	}

	public List<HDRoomUserIgnore> getIgnores() {
		return ignores;
	}

	public void setIgnores(List<HDRoomUserIgnore> ignores) {
		this.ignores = ignores;
	}

	public HDVersion getVersion() {
		return version;
	}

	public void setVersion(HDVersion version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "HDCoreVersionModelMessage [version=" + version
				+ ", serializeNumber=" + serializeNumber + ", room=" + room
				+ ", admins=" + admins + ", ignores=" + ignores + "]";
	}
	
}
