/*
 * Maps Android permission names to readable group labels, and saves a requested permission list to
 * shared preferences. toPermissionGroups returns each group at most once, in order of first
 * appearance, and drops permissions that match no case. save stores the list as one comma-joined
 * string and replaces any earlier value.
 */
package com.zalbezo.gp.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final public class PermissionStore {
	/**
	 * Map from single permissions to their respective group
	 */
	@SuppressLint("InlinedApi")
	public static List<String> toPermissionGroups(Context context, List<String> permissions) {
		// List of permission groups
		ArrayList<String> permissionGroups = new ArrayList<String>();
		
		// For example, [CAMERA, READ_CONTACTS, CAMERA, INTERNET] yields ["Camera", "Contacts"]:
		// the contains check skips the second CAMERA, and INTERNET matches no case. A null entry
		// makes the String switch throw NullPointerException.
		for (String permission: permissions){
			switch (permission){
				case Manifest.permission.READ_CALENDAR:
				case Manifest.permission.WRITE_CALENDAR:
					// Each case guards with contains, so several permissions in one group add the
					// label only once. The list holds at most nine labels, so the linear scan
					// stays cheap.
					if (!permissionGroups.contains("Calendar"))
						permissionGroups.add("Calendar");
					break;
				case Manifest.permission.CAMERA:
					if (!permissionGroups.contains("Camera"))
						permissionGroups.add("Camera");
					break;
				case Manifest.permission.READ_CONTACTS:
				case Manifest.permission.WRITE_CONTACTS:
				case Manifest.permission.GET_ACCOUNTS:
					if (!permissionGroups.contains("Contacts"))
						permissionGroups.add("Contacts");
					break;
				case Manifest.permission.ACCESS_FINE_LOCATION:
				case Manifest.permission.ACCESS_COARSE_LOCATION:
					if (!permissionGroups.contains("Location"))
						permissionGroups.add("Location");
					break;
				case Manifest.permission.RECORD_AUDIO:
					if (!permissionGroups.contains("Microphone"))
						permissionGroups.add("Microphone");
					break;
				case Manifest.permission.READ_PHONE_STATE:
				case Manifest.permission.CALL_PHONE:
				case Manifest.permission.READ_CALL_LOG:
				case Manifest.permission.WRITE_CALL_LOG:
				case Manifest.permission.USE_SIP:
				case Manifest.permission.PROCESS_OUTGOING_CALLS:
					if (!permissionGroups.contains("Phone"))
						permissionGroups.add("Phone");
					break;
				case Manifest.permission.BODY_SENSORS:
					if (!permissionGroups.contains("Body Sensors"))
						permissionGroups.add("Body Sensors");
					break;
				case Manifest.permission.SEND_SMS:
				case Manifest.permission.RECEIVE_SMS:
				case Manifest.permission.READ_SMS:
				case Manifest.permission.RECEIVE_WAP_PUSH:
				case Manifest.permission.RECEIVE_MMS:
					if (!permissionGroups.contains("SMS"))
						permissionGroups.add("SMS");
					break;
				case Manifest.permission.READ_EXTERNAL_STORAGE:
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
					if (!permissionGroups.contains("Storage"))
						permissionGroups.add("Storage");
					break;
			}
		}
		
		// An empty input, or one with no recognized permissions, returns an empty list rather than
		// null.
		return permissionGroups;
	}

	/**
	 * 保存本次申请的权限列表（以逗号分隔存入 "eyou_permission" 的 "permissions"），新的列表替换旧的
	 */
	public static void save(Context context, List<String> permissions) {
		// commit() blocks the calling thread until the write finishes. Joining with commas means a
		// name that contains a comma could not be told apart from two names.
		context.getSharedPreferences("eyou_permission", Context.MODE_PRIVATE).edit()
				.putString("permissions", android.text.TextUtils.join(",", permissions)).commit();
	}

	
}
