/*
 * Carries a list of CrmInfo messages across a Parcel. writeToParcel writes the count, then each
 * message text and agent name. The Parcel constructor reads them back in that same order into new
 * CrmInfo objects.
 */
package ee.velvonor.sm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChatMessageListCrm implements Parcelable {
	
	public static final Parcelable.Creator<ChatMessageListCrm> CREATOR = new Parcelable.Creator<ChatMessageListCrm>() {
		public ChatMessageListCrm createFromParcel(Parcel in) {
			return new ChatMessageListCrm(in);
		}

		public ChatMessageListCrm[] newArray(int size) {
			return null;
		}
	};

	private ArrayList<CrmInfo> messages;
		
	public ChatMessageListCrm() {
		messages = new ArrayList<CrmInfo>();
	}
	
	public ChatMessageListCrm(Parcel in) {
		messages = new ArrayList<CrmInfo>();
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		messages.clear();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			CrmInfo c = new CrmInfo(null);
			c.setMeaasge(in.readString());
			// The agent name goes through Utils.deCode on reading but is written as stored, so a
			// round trip yields the decoded form.
			c.setAgentname(Utils.deCode(in.readString()));
			messages.add(c);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int size = messages.size();
		dest.writeInt(size);
		for (int i = 0; i < size; i++) {
			CrmInfo c = messages.get(i);
			dest.writeString(c.getMeaasge());
			dest.writeString(c.getAgentname());
		}
	}
	
	/**
	 * Returns the live list, so changes to it alter what is later written.
	 */
	public ArrayList<CrmInfo> getMessages() {
		return messages;
	}
}
