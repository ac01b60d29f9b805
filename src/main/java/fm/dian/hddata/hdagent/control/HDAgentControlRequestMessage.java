/*
 * The request payload for agent control: only a Start or Stop action, which the service's request
 * handler reads to choose between agentStart and agentStop.
 */
package fm.dian.hddata.hdagent.control;

import android.os.Parcel;
import android.os.Parcelable;

import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * Asks the service to start or stop its agent.
 */
public class HDAgentControlRequestMessage extends HDDataSimpleMessage {

	public static enum HDAgentControlActionType {
		Start, Stop
	}

	private HDAgentControlActionType actionType;

	public HDAgentControlRequestMessage(HDAgentControlActionType actionType) {
		this.actionType = actionType;
	}

	public HDAgentControlActionType getActionType() {
		return actionType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The action goes across as its enum ordinal, so the order Start, Stop must stay the same
		// on both sides.
		dest.writeInt(actionType.ordinal());
	}

	public static final Parcelable.Creator<HDDataSimpleMessage> CREATOR = new Parcelable.Creator<HDDataSimpleMessage>() {
		public HDAgentControlRequestMessage createFromParcel(Parcel source) {
			// Indexes values() with the ordinal writeToParcel wrote: 0 gives Start, 1 gives Stop.
			return new HDAgentControlRequestMessage(HDAgentControlActionType.values()[source.readInt()]);
		}

		public HDAgentControlRequestMessage[] newArray(int size) {
			return new HDAgentControlRequestMessage[size];
		}
	};

	@Override
	public String toString() {
		return "HDAgentControlRequestMessage [actionType=" + actionType + "]";
	}
}
