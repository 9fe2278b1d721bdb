/*
 * Maps room types 1 and 2 to their labels; any other value, including 0, gets the shared-room
 * label.
 */
package me.onehome.app.bean;

public class DictRoomType {
	public static String getNameByType(int roomType) {
		String roomTypeStr = "";
		
		switch(roomType)
		{
		case 1:
			roomTypeStr = "整套";
			break;
		case 2:
			roomTypeStr = "单间";
			break;
		default:
			roomTypeStr = "合住";
			break;
		}

		return roomTypeStr;

	}
}
