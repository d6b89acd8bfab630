package com.ibm.mce.sdk.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.Expandable;
import com.ibm.mce.sdk.api.notification.ExpandableType;
import com.ibm.mce.sdk.api.notification.MceInputNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.api.notification.MceNotificationPayload;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.api.notification.NotificationsPreference;
import com.ibm.mce.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications utility class.
 *
 */
public final class NotificationsUtility {

	/**
	 * Represents a custom action that exists inside a custom layout.
	 */
	public static class CustomAction {
		private static final String SUPPORT_TEXT_KEY = "supportText";

		private static final String VIEW_KEY = "view";

		/**
		 * Creates a new {@code CustomAction} instance from JSON.
		 *
		 * @param json The JSON that represents the action.
		 * @return The constructed {@code CustomAction} instance.
		 * @throws JSONException if there is any problem with the structure of the JSON input.
		 */
		static CustomAction fromJSON(JSONObject json) throws JSONException {
			final int viewId = json.getInt(VIEW_KEY);
			final boolean supportText = json.getBoolean(SUPPORT_TEXT_KEY);

			return new CustomAction(viewId, supportText);
		}

		private int viewId;
		private boolean supportText;

		/**
		 * Base constructor
		 *
		 * @param viewId      Action's layout view id.
		 * @param supportText Flag specifying if text should be set on this action.
		 */
		CustomAction(int viewId, boolean supportText) {
			this.viewId = viewId;
			this.supportText = supportText;
		}

		/**
		 * Gets the action view id.
		 *
		 * @return The action view id.
		 */
		public int getViewId() {
			return this.viewId;
		}

		/**
		 * Checks if text should be set on this action.
		 *
		 * @return The flag representing if text shouuld be set on this action.
		 */
		public boolean isSupportText() {
			return this.supportText;
		}

		/**
		 * Converts the instance to JSON.
		 *
		 * @return The JSON representation of the instance.
		 * @throws JSONException if there is something wrong when creatin the JSON.
		 */
		JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();

			json.put(VIEW_KEY, this.viewId);
			json.put(SUPPORT_TEXT_KEY, this.supportText);

			return json;
		}
	}

	/**
	 * Represents a custom layout.
	 */
	public static class CustomLayout {
		private static final String ACTIONS_KEY = "actions";

		private static final String IMAGE_VIEW_KEY = "image";

		private static final String LAYOUT_KEY = "layout";

		private static final String TEXT_VIEW_KEY = "text";

		/**
		 * Creates a new {@code CustomLayout} instance from JSON.
		 *
		 * @param json The JSON that represents the layout.
		 * @return The constructed {@code CustomLayout} instance.
		 * @throws JSONException if there is any problem with the structure of the JSON input.
		 */
		public static CustomLayout fromJSON(JSONObject json) throws JSONException {
			final int layoutId = json.getInt(LAYOUT_KEY);
			final int textViewId = json.getInt(TEXT_VIEW_KEY);
			final int imageViewId = json.getInt(IMAGE_VIEW_KEY);

			CustomAction[] actions = null;
			// A missing "actions" key leaves actions null; an empty array gives a zero-length
			// array.
			if (json.has(ACTIONS_KEY)) {
				JSONArray actionsJson = json.getJSONArray(ACTIONS_KEY);
				actions = new CustomAction[actionsJson.length()];
				for (int i = 0; i < actions.length; i++) {
					actions[i] = CustomAction.fromJSON(actionsJson.getJSONObject(i));
				}
			}

			return new CustomLayout(layoutId, textViewId, imageViewId, actions);
		}

		private CustomAction[] actions;

		private int layoutId;

		private int textViewId;

		private int imageViewId;

		/**
		 * Base constructor
		 *
		 * @param layoutId   Layout id.
		 * @param textViewId Text view id.
		 * @param actions    The actions list.
		 */
		CustomLayout(int layoutId, int textViewId, int imageViewId, CustomAction... actions) {
			this.layoutId = layoutId;
			this.textViewId = textViewId;
			this.imageViewId = imageViewId;
			this.actions = actions;
		}

		/**
		 * Gets the avaialable actions in the layout.
		 *
		 * @return The actions.
		 */
		public CustomAction[] getActions() {
			return this.actions;
		}

		/**
		 * Gets the image view id.
		 *
		 * @return The image view id.
		 */
		public int getImageViewId() {
			return this.imageViewId;
		}

		/**
		 * Gets the layout id.
		 *
		 * @return The ilayout id.
		 */
		public int getLayoutId() {
			return this.layoutId;
		}

		/**
		 * Gets the text view id.
		 *
		 * @return The text view id.
		 */
		public int getTextViewId() {
			return this.textViewId;
		}

		/**
		 * Converts the instance to JSON.
		 *
		 * @return The JSON representation of the instance.
		 * @throws JSONException if there is something wrong when creatin the JSON.
		 */
		public JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();

			json.put(LAYOUT_KEY, this.layoutId);
			json.put(TEXT_VIEW_KEY, this.textViewId);
			json.put(IMAGE_VIEW_KEY, this.imageViewId);
			// Actions are written only when non-empty, so an empty array reads back from JSON as
			// null.
			if (this.actions != null && this.actions.length > 0) {
				JSONArray actionsJson = new JSONArray();
				for (int i = 0; i < this.actions.length; i++) {
					actionsJson.put(i, this.actions[i].toJSON());
				}
				json.put(ACTIONS_KEY, actionsJson);
			}

			return json;
		}
	}

	/**
	 * Intent parameter for attribution passed with the input intent.
	 */
	public static final String ATTRIBUTION_EXTRA = "MCE.attribution";

	public static final String COPYRIGHT =
			"\n\n"
					+ "Licensed Materials - Property of Acme Vendor\n"
					+ "5725E28, 5725S01, 5725I03\n"
					+ "\u05b2\u00a9 Copyright Acme Vendor Ltd. 2015, ${YEAR}.\n"
					+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
					+ "restricted by GSA ADP Schedule Contract with Acme Vendor Ltd.\n\n";

	/**
	 * Intent parameter key for the action name.
	 */
	public static final String ACTION_NAME_EXTRA = "MCE.notif.name";

	/**
	 * Intent parameter key for the action payload bundle.
	 */
	public static final String ACTION_PAYLOAD_EXTRA = "MCE.payload";

	/**
	 * Intent parameter key for the action type.
	 */
	public static final String ACTION_TYPE_EXTRA = "MCE.notif.type";

	/**
	 * Intent parameter key for mailingId.
	 */
	public static final String MAILING_ID_EXTRA = "MCE.mailingId";

	private static final int MAX_ACTIONS_PER_EXPANDABLE = 3;

	/**
	 * Old style expandable key for action
	 */
	public static final String OLD_EXPANDABLE_ACTIONS_KEY = "actions";
	/**
	 * Old style aps key for action
	 */
	public static final String OLD_NOTIFICATION_ACTION_KEY = "action";
	private static final String TAG = "NotificationsUtility";

	@TargetApi(16)
	private static Notification.Builder addActionToBuilderApi16To22(Notification.Builder builder, String actionLabel, PendingIntent pendingIntent){
		return builder.addAction(0, actionLabel, pendingIntent);
	}

	@TargetApi(23)
	private static Notification.Builder addActionToBuilderApi23AndAbove(Notification.Builder builder, String actionLabel, PendingIntent pendingIntent, boolean withInput){
		Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, actionLabel, pendingIntent);
		// The remote input is attached only above API 23; at API 23 the action is added without
		// input.
		if (withInput && isAndroidNorAbove()) {
			RemoteInput remoteInput = new RemoteInput.Builder("mce.input.value").setLabel(actionLabel).build();
			actionBuilder.addRemoteInput(remoteInput);
			return builder.addAction(actionBuilder.build());
		}else{
			return builder.addAction(actionBuilder.build());
		}
	}

	@TargetApi(16)
	private static void addExpandable(Notification.Builder builder, Expandable expandable, MceNotificationPayload payload, Context context, Bundle extras, int flags, Class<?> clsObject, UUID sourceId) {
		switch (expandable.getType()) {
			case text: {
				// use big text style
				Logger.d(TAG, "Adding text expandable with: " + expandable.getValue());
				Notification.Style style = new Notification.BigTextStyle().bigText(expandable.getValue());
				builder = builder.setStyle(style);
				break;
			}
			case image: {
				// use big picture style
				Logger.d(TAG, "Adding image expandable with: " + expandable.getValue());
				// getBitmapFromURL returns null on an IO failure, so the big picture can end up
				// empty.
				Notification.Style style = new Notification.BigPictureStyle().bigPicture(getBitmapFromURL(expandable.getValue()));
				builder = builder.setStyle(style);
				break;
			}
			default:
				break;
		}

		if (expandable.getActions() != null) {
			PendingIntent pendingIntent;
			Logger.d(TAG, "Adding " + expandable.getActions().length + " actions");
			for (int i = 0; i < expandable.getActions().length; i++) {
				pendingIntent = createActionPendingIntent(context, extras, expandable.getActions()[i], payload, flags, clsObject, sourceId);
				Logger.d(TAG, "Adding notification #" + i + ".  type: " + expandable.getActions()[i].getType());
				// Above API 23 the action may carry reply input; otherwise the plain
				// label-and-intent form is used.
				if (isAndroidNorAbove()) {
					MceNotificationAction notificationAction = MceNotificationActionRegistry.getNotificationAction(expandable.getActions()[i].getType());
					// instanceof already yields false for null, so the explicit null check does
					// not change the result.
					boolean withInput = (null != notificationAction) && (notificationAction instanceof MceInputNotificationAction);
					builder = addActionToBuilderApi23AndAbove(builder, expandable.getActions()[i].getName(), pendingIntent, withInput);
				}else{
					builder = addActionToBuilderApi16To22(builder, expandable.getActions()[i].getName(), pendingIntent);
				}
			}
		}
	}

	private static void addExpandable(NotificationCompat.Builder builder, Expandable expandable, MceNotificationPayload payload, Context context, Bundle extras, int flags, Class<?> clsObject, UUID sourceId) {
		switch (expandable.getType()) {
			case text: {
				// use big text style
				Logger.d(TAG, "Adding text expandable with: " + expandable.getValue());
				NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(expandable.getValue());
				builder = builder.setStyle(style);
				break;
			}
			case image: {
				// use big picture style
				Logger.d(TAG, "Adding image expandable with: " + expandable.getValue());
				NotificationCompat.Style style = new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(expandable.getValue()));
				builder = builder.setStyle(style);
				break;
			}
			default:
				break;
		}

		if (expandable.getActions() != null) {
			PendingIntent pendingIntent;
			Logger.d(TAG, "Adding " + expandable.getActions().length + " actions");
			for (int i = 0; i < expandable.getActions().length; i++) {
				pendingIntent = createActionPendingIntent(context, extras, expandable.getActions()[i], payload, flags, clsObject, sourceId);
				Logger.d(TAG, "Adding notification #" + i + ".  type: " + expandable.getActions()[i].getType());
				builder = builder.addAction(0, expandable.getActions()[i].getName(), pendingIntent);
			}
		}
	}

	private static PendingIntent createActionPendingIntent(Context context, Bundle extras, Action action, MceNotificationPayload payload, int notificationActionFlags, Class<?> activityClass,
			UUID sourceId) {
		Bundle actionExtras = getActionExtras(extras, action, payload);

		Intent broadcastIntent = new Intent(context, NotifActionReceiver.class);
		broadcastIntent.putExtras(actionExtras);
		broadcastIntent.putExtra("com.ibm.mce.sdk.NOTIF_ACTION_FLAGS", notificationActionFlags);
		broadcastIntent.putExtra("com.ibm.mce.sdk.NOTIF_ACTION_CLASS", activityClass);
		// The receiver gets the same int that showNotification uses as the notification id.
		broadcastIntent.putExtra("mce.notif.id", sourceId.hashCode());
		// The request code is random so each action gets its own PendingIntent. With a fixed code,
		// intents for the same receiver differing only in extras would match one another, and
		// later actions would share an earlier action's extras.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), broadcastIntent, 0);
		return contentIntent;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private static void createGroupsSummary(Context context, NotificationManager notificationManager, String group) {
		int icon = MceSdk.getNotificationsClient().getNotificationsPreference().getIcon(context);
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setGroup(group).setGroupSummary(true);

		Notification notification = builder.build();

		// The summary gets a random id, unrelated to its members' ids, so it is not replaced by
		// later notifications.
		notificationManager.notify(UUID.randomUUID().hashCode(), notification);
	}

	/**
	 * Creates an Android notification from notification details.
	 *
	 * @param context      The app context.
	 * @param extras       The notification data received from GCM.
	 * @param notification The notification details.
	 * @param icon         The icon to use for the notification. This needs to be a small image with transparent background.
	 * @param flags        The extra flags to pass to the activity on notification open.
	 * @param clsObject    The activity to open when sending flags.
	 * @param sourceId     The UUID for the notification.
	 * @return The Android notification object.
	 */
	public static Notification createNotification(Context context, Bundle extras, NotificationDetails notification, int icon, int flags, Class<?> clsObject, UUID sourceId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return createNotificationWithNewAPI(context, extras, notification, icon, flags, clsObject, sourceId);
		} else {
			return createNotificationCompat(context, extras, notification, icon, flags, clsObject, sourceId);
		}
	}

	/**
	 * Creates a compatible notification from notification details.
	 *
	 * @param context      The app context.
	 * @param extras       The notification data received from GCM.
	 * @param notification The notification details.
	 * @param icon         The icon to use for the notification. This needs to be a small image with transparent background.
	 * @param flags        The extra flags to pass to the activity on notification open.
	 * @param clsObject    The activity to open when sending flags.
	 * @param sourceId     The UUID for the notification.
	 * @return The Android notification object.
	 */
	@SuppressWarnings("deprecation")
	public static Notification createNotificationCompat(Context context, Bundle extras, NotificationDetails notification, int icon, int flags, Class<?> clsObject, UUID sourceId) {
		Logger.d(TAG, "calling old API create notification");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon).setContentTitle(notification.getSubject()).setContentText(notification.getMessage());

		if (notification.getAction() != null) {
			Logger.d(TAG, "Adding notification");
			builder = builder.setContentIntent(createActionPendingIntent(context, extras, notification.getAction(), notification.getMceNotificationPayload(), flags, clsObject, sourceId));
		}
		if (notification.getExpandable() != null) {
			// Custom layouts need API 16, so the expandable is converted in place to a regular
			// type before addExpandable handles it.
			if (ExpandableType.custom.equals(notification.getExpandable().getType())) {
				Logger.w(TAG, "Custom notifications can only be used from API level 16 or above.");
				((ExpandableImpl) notification.getExpandable()).convertToRegularTypeFromCustom();
			}
			Logger.d(TAG, "Adding expandable");
			addExpandable(builder, notification.getExpandable(), notification.getMceNotificationPayload(), context, extras, flags, clsObject, sourceId);
		}
		return builder.build();
	}

	/**
	 * Creates a notification details object.
	 *
	 * @param context The app context.
	 * @param aps     The alert GCM extra.
	 * @param mce     The mce GCM extra.
	 * @return The notification details.
	 * @throws JSONException if there is any problem loading the alert and mce extras.
	 */
	public static NotificationDetails createNotificationDetails(Context context, String aps, String mce) throws JSONException {

		Logger.d(TAG, "Notification details: " + aps);
		MceNotificationPayload payload = extractMCEPayload(context, mce);

		final NotificationsPreference notificationsPreference = MceSdk.getNotificationsClient().getNotificationsPreference();
		// With no alert JSON, the details have no action, text or expandable and take sound,
		// vibration and lights from the preferences. showNotification then finds nothing to
		// display.
		if (aps == null) {
			return new NotificationDetailsImpl(null, null, null, null, null, false, false,
					notificationsPreference.isSoundEnabled(context), notificationsPreference.getSound(context),
					notificationsPreference.isVibrateEnabled(context), notificationsPreference.getVibrationPattern(context),
					notificationsPreference.isLightsEnabled(context), notificationsPreference.getLights(context), payload);
		}

		JSONObject apsObj = new JSONObject(aps);

		Expandable expandable = null;
		if (apsObj.has("expandable")) {
			JSONObject expObj = apsObj.getJSONObject("expandable");
			expandable = extractExpandable(expObj);
		}

		Action action = null;
		// The "notification-action" key is read first; the older "action" key is used only when it
		// is absent.
		if (apsObj.has("notification-action")) {
			JSONObject actionObj = apsObj.getJSONObject("notification-action");
			action = extractAction(actionObj, true);
		}else if (apsObj.has(OLD_NOTIFICATION_ACTION_KEY)) {
			JSONObject actionObj = apsObj.getJSONObject(OLD_NOTIFICATION_ACTION_KEY);
			action = extractAction(actionObj, true);
		}

		final String subject = apsObj.optString("subject");
		final String message = apsObj.optString("message");

		final String icon = apsObj.optString("icon");

		boolean soundEnabled = apsObj.optBoolean("soundEnabled", notificationsPreference.isSoundEnabled(context));

		Integer soundResourceId = notificationsPreference.getSound(context);
		// The null fallback is what lets an absent "sound" keep the preference sound. A name that
		// does not resolve to a raw resource (identifier 0) also keeps the preference.
		final String sound = apsObj.optString("sound", null);
		if (sound != null) {
			final int res = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
			if (res > 0) {
				soundResourceId = res;
			}
		}

		boolean vibrateEnabled = apsObj.optBoolean("vibrate", notificationsPreference.isVibrateEnabled(context));
		long[] vibrationPattern = notificationsPreference.getVibrationPattern(context);
		// A pattern given in the payload replaces the preference pattern completely, even when it
		// is empty. setNotificationPreferences then falls back to the default vibration for an
		// empty array.
		final JSONArray vibratePattern = apsObj.optJSONArray("vibratePattern");
		if (vibratePattern != null) {
			vibrationPattern = new long[vibratePattern.length()];
			for (int i = 0; i < vibratePattern.length(); i++) {
				vibrationPattern[i] = vibratePattern.getLong(i);
			}
		}

		boolean lightsEnabled = apsObj.optBoolean("lights", notificationsPreference.isLightsEnabled(context));
		int[] lights = notificationsPreference.getLights(context);
		// Expected as [argb, onMs, offMs]. setNotificationPreferences uses these only when there
		// are at least 3 entries, otherwise it falls back to the default lights.
		final JSONArray lightsPreferences = apsObj.optJSONArray("lightsPreferences");
		if (lightsPreferences != null) {
			lights = new int[lightsPreferences.length()];
			for (int i = 0; i < lightsPreferences.length(); i++) {
				lights[i] = lightsPreferences.getInt(i);
			}
		}

		final boolean isSensitive = apsObj.optBoolean("sensitive", false);
		final boolean isHighPriority = apsObj.optBoolean("highPriority", false);

		return new NotificationDetailsImpl(action, subject, message, icon, expandable, isSensitive, isHighPriority, soundEnabled, soundResourceId, vibrateEnabled, vibrationPattern, lightsEnabled, lights, payload);
	}

	/**
	 * Creates a notification using the new Android Notification features.
	 *
	 * @param context      The app context.
	 * @param extras       The notification data received from GCM.
	 * @param notification The notification details.
	 * @param icon         The icon to use for the notification. This needs to be a small image with transparent background.
	 * @param flags        The extra flags to pass to the activity on notification open.
	 * @param clsObject    The activity to open when sending flags.
	 * @param sourceId     The UUID for the notification.
	 * @return The Android notification object.
	 */
	@TargetApi(16)
	private static Notification createNotificationWithNewAPI(Context context, Bundle extras, NotificationDetails notification, int icon, int flags, Class<?> clsObject, UUID sourceId) {
		Logger.d(TAG, "calling new API create notification");
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(notification.getSubject()).setContentText(notification.getMessage());

		int largeIconRes = MceSdk.getNotificationsClient().getNotificationsPreference().getLargeIcon(context);

		// A large icon id of 0 or less means none is configured, so the small icon is reused as
		// the large icon.
		int toUse = largeIconRes > 0 ? largeIconRes : icon;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Logger.d(TAG, "Setting large icon to " + toUse);
			builder = builder.setLargeIcon(Icon.createWithResource(context, toUse));
		} else {
			Logger.d(TAG, "Setting large icon to " + toUse);
			builder = builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), toUse));
		}
		// An icon URL, when present, overrides the resource large icon just set. The download runs
		// on the calling thread, and a failed download passes a null bitmap.
		if (notification.getIconUrl() != null && !notification.getIconUrl().isEmpty()) {
			builder = builder.setLargeIcon(getBitmapFromURL(notification.getIconUrl()));

		}
		if (notification.getAction() != null) {
			Logger.d(TAG, "Adding notification action");
			builder = builder.setContentIntent(createActionPendingIntent(context, extras, notification.getAction(), notification.getMceNotificationPayload(), flags, clsObject, sourceId));
		} else {
			Logger.d(TAG, "No notification action");
		}
		if (notification.getExpandable() != null) {
			// A custom expandable applies the visibility, priority, channel and group settings
			// itself and returns here. A layout that cannot be built suppresses the notification
			// entirely by returning null.
			if (ExpandableType.custom.equals(notification.getExpandable().getType())) {
				final RemoteViews remoteViews = getCustomNotificationView(context, notification, extras, flags, clsObject, sourceId);
				if (remoteViews != null) {
					Logger.d(TAG, "Adding custom expandable with layout: " + notification.getExpandable().getValue());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						setLolipopNotification(context, builder, notification);
					}
					final Notification result = builder.build();
					// bigContentView is assigned on the built notification because the custom
					// RemoteViews are not passed through the builder.
					result.bigContentView = remoteViews;
					return result;
				} else {
					Logger.d(TAG, "Custom expandable failed.");
					return null;
				}

			} else {
				Logger.d(TAG, "Adding expandable");
				addExpandable(builder, notification.getExpandable(), notification.getMceNotificationPayload(), context, extras, flags, clsObject, sourceId);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setLolipopNotification(context, builder, notification);
		}

		return builder.build();
	}

	private static Action extractAction(JSONObject actionObj, boolean nameOptional) throws JSONException {
		// getString throws JSONException when "type" is absent, so a missing type fails here
		// rather than at the null check.
		final String type = actionObj.getString("type");
		if (type == null) {
			throw new JSONException("Missing notification type in action");
		}
		// optString returns an empty string rather than null when "name" is missing.
		final String name = actionObj.optString("name");
		if (!nameOptional && name == null) {
			throw new JSONException("Missing notification name in action");
		}

		final Iterator<String> keys = actionObj.keys();
		final Map<String, String> payload = new HashMap<String, String>();
		String key = null;
		while (keys.hasNext()) {
			key = keys.next();
			// Every key other than "type" and "name" becomes a payload entry, with its value
			// turned to a string; nested objects are kept as their JSON text.
			if (!"type".equals(key) && !"name".equals(key)) {
				payload.put(key, actionObj.get(key).toString());
			}
		}

		return new ActionImpl(type, name, payload);
	}

	private static Expandable extractExpandable(JSONObject expObj) throws JSONException {
		try {
			final ExpandableType type = ExpandableType.valueOf(expObj.getString("type"));
			final String value = expObj.optString("value");
			Action[] actions = null;
			if (expObj.has("expandable-actions")) {
				actions = getExpandableActions(expObj, "expandable-actions");
			}else if (expObj.has(OLD_EXPANDABLE_ACTIONS_KEY)) {
				actions = getExpandableActions(expObj, OLD_EXPANDABLE_ACTIONS_KEY);
			}

			ExpandableImpl expandable = new ExpandableImpl(type, value, actions);
			if (type == ExpandableType.custom) {
				// Only custom expandables keep the separate text and image fields;
				// getCustomNotificationView reads them back to fill the layout's text and image
				// views.
				expandable.setCustomProperties(expObj.optString("text", null), expObj.optString("image", null));
			}
			return expandable;
		} catch (IllegalArgumentException e) {
			// ExpandableType.valueOf throws IllegalArgumentException for an unknown type name; it
			// is rethrown as JSONException so callers deal with a single exception type.
			throw new JSONException("Illegal expandable type: " + expObj.getString("type"));
		}
	}

	private static MceNotificationPayload extractMCEPayload(Context context, String mceExtra) throws JSONException {

		final MceNotificationPayloadImpl result = new MceNotificationPayloadImpl();

		Logger.d(TAG, "MCE payload: " + mceExtra);

		if (mceExtra != null) {
			final JSONObject mce = new JSONObject(mceExtra);

			String attribution = mce.optString("attribution");
			if (attribution != null && attribution.trim().length() > 0) {
				result.setAttribution(attribution);
			}

			String mailingId = mce.optString("mailingId");
			Logger.v(TAG, "Searching for mailingId in message payload: " + mceExtra + " and found " + mailingId);
			if (mailingId != null && mailingId.trim().length() > 0) {
				Logger.v(TAG, "Setting payload mailingId to: " + mailingId);
				result.setMailingId(mailingId);
			}

			// An explicit group wins. Without one, the attribution becomes the group only when
			// group-by-attribution is enabled.
			String group = mce.optString("group");
			if (group != null && !group.isEmpty()) {
				result.setGroup(group);
			} else {
				// optString never returns null, so this test is decided by the preference, and an
				// empty attribution can be set as the group.
				if (attribution != null && NotificationPreferences.isGroupByAttribution(context)) {
					result.setGroup(attribution);
				}
			}
		}

		return result;
	}

	/**
	 * Creates the notification details object from GCM intent extras.
	 *
	 * @param context The application context.
	 * @param extras  The GCM intent extras.
	 * @return The notification details.
	 * @throws JSONException if there is any problem loading the alert and mce extras.
	 */
	public static NotificationDetails extractNotificationDetails(Context context, Bundle extras) throws JSONException {
		return extractNotificationDetails(context, extras.getString("alert"), extras.getString("mce"));
	}

	/**
	 * Creates a notification details object.
	 *
	 * @param context The app context.
	 * @param aps     The alert GCM extra.
	 * @param mce     The mce GCM extra.
	 * @return The notification details.
	 * @throws JSONException if there is any problem loading the alert and mce extras.
	 */
	public static NotificationDetails extractNotificationDetails(Context context, String aps, String mce) throws JSONException {
		return NotificationsUtility.createNotificationDetails(context, aps, mce);
	}

	private static Bundle getActionExtras(Bundle extras, Action action, MceNotificationPayload payload) {
		// Starts from a copy of the incoming push extras, so action intents carry everything the
		// push carried plus the keys below.
		final Bundle actionExtras = new Bundle(extras);
		actionExtras.putString(ACTION_TYPE_EXTRA, action.getType());
		// Both the name and type keys are set from the action type, so receivers see the type
		// under ACTION_NAME_EXTRA too.
		actionExtras.putString(ACTION_NAME_EXTRA, action.getType());
		final Bundle payloadExtras = new Bundle();
		for (String key : action.getPayloadKeys()) {
			payloadExtras.putString(key, action.getPayloadValue(key));
		}
		actionExtras.putBundle(ACTION_PAYLOAD_EXTRA, payloadExtras);
		if (payload.getAttribution() != null) {
			actionExtras.putString(ATTRIBUTION_EXTRA, payload.getAttribution());
		}
		if (payload.getMailingId() != null) {
			Logger.v(TAG, "Setting mailingId in action extra to " + payload.getMailingId());
			actionExtras.putString(MAILING_ID_EXTRA, payload.getMailingId());
		} else {
			Logger.v(TAG, "No setting for mailingId in action extra");
		}
		return actionExtras;
	}

	private static Bitmap getBitmapFromURL(String url) {
		Bitmap bitmap = null;
		try {
			URL psrcUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) psrcUrl.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			// The result is null on IOException or when the data does not decode as an image.
			try {
				bitmap = BitmapFactory.decodeStream(input);
			} finally {
				input.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static RemoteViews getCustomNotificationView(Context context, NotificationDetails notification, Bundle extras, int flags, Class<?> clsObject, UUID sourceId) {

		try {
			final String layoutName = notification.getExpandable().getValue();

			if (layoutName != null) {
				final CustomLayout layout = NotificationPreferences.getCustomNotificationLayout(context, layoutName);

				if (layout != null) {
					final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout.getLayoutId());

					// A view id of 0 means the layout has no such view, so that part of the
					// payload is skipped.
					if (notification.getExpandable().getCustomBigText() != null && layout.getTextViewId() != 0) {
						remoteViews.setTextViewText(layout.getTextViewId(), notification.getExpandable().getCustomBigText());
					}

					if (notification.getExpandable().getCustomImageUrl() != null && layout.getImageViewId() != 0) {
						remoteViews.setImageViewBitmap(layout.getImageViewId(), NotificationsUtility.getBitmapFromURL(notification.getExpandable().getCustomImageUrl()));
					}

					if (notification.getExpandable().getActions() != null && layout.getActions() != null) {
						PendingIntent pendingIntent;
						Logger.d(TAG, "Adding " + notification.getExpandable().getActions().length + " actions");
						// Only as many actions as both the payload and the layout provide are
						// wired, so extra actions on either side are ignored.
						int actionCount = Math.min(notification.getExpandable().getActions().length, layout.getActions().length);
						for (int i = 0; i < actionCount; i++) {
							pendingIntent = createActionPendingIntent(context, extras, notification.getExpandable().getActions()[i], notification.getMceNotificationPayload(), flags, clsObject,
									sourceId);
							Logger.d(TAG, "Adding action #" + i + ".  type: " + notification.getExpandable().getActions()[i].getType());

							// The text put on an action button is the action type, not its name.
							String name = notification.getExpandable().getActions()[i].getType();
							if (layout.getActions()[i].isSupportText() && name != null && name.trim().length() > 0) {
								Logger.d(TAG, "Setting name of action #" + i + ".  to: " + name);
								remoteViews.setTextViewText(layout.getActions()[i].getViewId(), name);
							}

							remoteViews.setOnClickPendingIntent(layout.getActions()[i].getViewId(), pendingIntent);
							Logger.d(TAG, "Done with action #" + i + ".");
						}
					}

					return remoteViews;
				} else {
					Logger.e(TAG, "Could not find custom layout " + layoutName);
				}
			} else {
				Logger.e(TAG, "No layout name received for custom layout.");
			}
		} catch (Throwable t) {
			// Any failure is logged and no custom view is returned.
			Logger.e(TAG, "Failed to create custom layout.", t);
		}
		return null;
	}

	private static Action[] getExpandableActions(JSONObject expObj, String key) throws JSONException {
		final JSONArray actionsJson = expObj.getJSONArray(key);
		// At most MAX_ACTIONS_PER_EXPANDABLE (3) actions are read; for a 5-element array only the
		// first 3 are parsed and the rest are silently dropped.
		final Action[] actions = new Action[Math.min(actionsJson.length(), MAX_ACTIONS_PER_EXPANDABLE)];
		for (int i = 0; i < actions.length; i++) {
			// Expandable actions are parsed with nameOptional false, while the top-level
			// notification action passes true.
			actions[i] = extractAction(actionsJson.getJSONObject(i), false);
		}
		return actions;
	}

	@TargetApi(20)
	private static String getGroupForApi20Plus(Notification notification) {
		return notification.getGroup();
	}

	static boolean isAndroidNorAbove() {
		// This is true only above API 23, which starts at Android N (24).
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
	}

	/**
	 * Sets the application couston layout which will be used when displaying [Custom] expandable in notifications.
	 *
	 * @param context            The application context.
	 * @param layoutName         The name of the laytout. This will be used in the expandable.value property.
	 * @param resourceLayoutId   The id of the layout resource that cotntains the {@code TextView} and {@code ImageView} to be used as expandables and the actions, if necessary. If actions are present,
	 *                           they should be {@code ImageButton} elements. The layout file should be in the main res/layout folder.
	 * @param resourceTextViewId The id of the {@code TextView} that will be used as expandable.
	 * @param resourceImageViewId The id of the {@code ImageView} that will be used as expandable.
	 * @param resourceActionIds  The ids of the {@code ImageButton} actions that should be inserted in the expandable.
	 * @param resourceSupportTexts The information about if the actions are to support texts.
	 */
	@SuppressWarnings("unused")
	public static void setCustomLayout(Context context, String layoutName, int resourceLayoutId, int resourceTextViewId, int resourceImageViewId, int[] resourceActionIds,
			boolean[] resourceSupportTexts) {
		CustomAction[] actions = null;
		if (resourceActionIds != null && resourceActionIds.length > 0) {
			actions = new CustomAction[resourceActionIds.length];
			for (int i = 0; i < actions.length; i++) {
				// resourceSupportTexts must be at least as long as resourceActionIds, or this
				// throws ArrayIndexOutOfBoundsException.
				actions[i] = new CustomAction(resourceActionIds[i], resourceSupportTexts[i]);
			}
		}
		NotificationPreferences.setCustomNotificationLayout(context, layoutName, new CustomLayout(resourceLayoutId, resourceTextViewId, resourceImageViewId, actions));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void setLolipopNotification(Context context, Notification.Builder builder, NotificationDetails notification) {
		if (notification.isSensitive()) {
			builder.setVisibility(Notification.VISIBILITY_SECRET);
		}

		if (notification.isHighPriority()) {
			builder.setPriority(Notification.PRIORITY_MAX);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			setNotificationChannel(context,builder);
		}

		MceNotificationPayload mceNotificationPayload = notification.getMceNotificationPayload();
		if(mceNotificationPayload != null && mceNotificationPayload.getGroup() != null){
			builder.setGroup(mceNotificationPayload.getGroup());
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static void setNotificationChannel(Context context, Notification.Builder builder){
		String notificationChannelId = NotificationPreferences.getNotificationChannelId(context);
		if(notificationChannelId != null) {
			Logger.d(TAG, "Set notification channel " + notificationChannelId);
			builder.setChannelId(notificationChannelId);
		}
	}

	private static void setNotificationPreferences(Context context, Notification n, NotificationDetails notification) {
		// Sound is gated by the global preference, not by the per-notification soundEnabled value
		// parsed from the payload.
		if (MceSdk.getNotificationsClient().getNotificationsPreference().isSoundEnabled(context)) {
			final Integer soundResourceId = notification.getSoundResourceId();
			if (soundResourceId == null) {
				n.defaults |= Notification.DEFAULT_SOUND;
			} else {
				n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResourceId);
			}
		}
		if (notification.isVibrateEnabled()) {
			final long[] vibrationPattern = notification.getVibratePattern();
			if (vibrationPattern == null || vibrationPattern.length == 0) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			} else {
				n.vibrate = vibrationPattern;
			}
		}

		if (notification.isLightsEnabled()) {
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			final int[] lights = notification.getLights();
			// Fewer than 3 entries cannot supply color, on time and off time, so the system
			// default lights are used.
			if (lights == null || lights.length < 3) {
				n.defaults |= Notification.DEFAULT_LIGHTS;
			} else {
				n.ledARGB = lights[0];
				n.ledOnMS = lights[1];
				n.ledOffMS = lights[2];
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static boolean shouldCreateGroupSummary(NotificationManager notificationManager, String group) {
		// getActiveNotifications requires API 23; callers reach this only above API 23.
		final StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
		if (statusBarNotifications != null) {
			for (StatusBarNotification n : statusBarNotifications) {
				if (group.equals(n.getNotification().getGroup())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Shows a notification from GCM intent extras.
	 *
	 * @param context The application context.
	 * @param extras  The GCM intent extras.
	 * @throws JSONException if there will be any problems in processing the GCM intent extras data.
	 */
	public static void showNotification(Context context, Bundle extras) throws JSONException {
		NotificationsUtility.showNotification(context, extras, 0, null);
	}

	/**
	 * Shows a notification from GCM intent extras.
	 *
	 * @param context     The application context.
	 * @param extras      The GCM intent extras.
	 * @param activityFlags The value to use as default in {@link android.content.Intent#setFlags(int)}. An option is {@link Intent#FLAG_ACTIVITY_CLEAR_TOP}.
	 * @param activityClass The activity to use when creating the notification's intent. If this is <code>null</code>, the notification launch intent will be used, if available.
	 * @throws JSONException if there will be any problems in processing the GCM intent extras data.
	 */
	public static void showNotification(Context context, Bundle extras, int activityFlags, Class<?> activityClass) throws JSONException {
		NotificationDetails notification = extractNotificationDetails(context, extras);
		if (notification == null) {
			return;
		}

		if (notification.getAction() != null) {
			Logger.d(TAG, "Found action in notification: " + notification.getAction().getType());
			MceNotificationAction rule = MceNotificationActionRegistry.getNotificationAction(notification.getAction().getType());
			Logger.d(TAG, "Found action impl : " + rule);
			// An action type with no registered implementation gets the SDK's default action, so
			// the rule is never null.
			if (!rule.shouldDisplayNotification(context, notification, extras)) {
				return;
			}
		}
		if (notification.getExpandable() != null && notification.getExpandable().getActions() != null) {
			Logger.d(TAG, "Found expandable actions in notification");
			boolean display = true;
			int i = 0;
			while (i < notification.getExpandable().getActions().length) {
				MceNotificationAction rule = MceNotificationActionRegistry.getNotificationAction(notification.getExpandable().getActions()[i].getType());
				Logger.d(TAG, "Found expandable action impl for " + notification.getExpandable().getActions()[i].getType() + ": " + rule);
				// The notification is shown only if every expandable action's rule agrees. Each
				// rule is still called after one has refused.
				display = display && rule.shouldDisplayNotification(context, notification, extras);
				i++;
			}
			if (!display) {
				return;
			}
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// show a notification only when at least one of the fields in a notification payload is possible to show
		// or notification is expandable
		if ((notification.getSubject() != null && notification.getSubject().trim().length() > 0) || (notification.getMessage() != null && notification.getMessage().trim().length() > 0)
				|| notification.getExpandable() != null) {
			Logger.d(TAG, "Showing notification...");
			final UUID sourceId = UUID.randomUUID();
			// Extras are written before createNotification because every action PendingIntent
			// copies this bundle; adding the key afterwards would leave it out of the action
			// intents.
			extras.putString("com.ibm.mce.sdk.NOTIF_SOURCE_ID", String.valueOf(sourceId.hashCode()));
			Notification not = NotificationsUtility.createNotification(context, extras, notification, MceSdk.getNotificationsClient().getNotificationsPreference().getIcon(context), activityFlags,
					activityClass, sourceId);
			if (not == null) {
				Logger.d(TAG, "Nothing to show in notification");
				return;
			}
			NotificationsUtility.setNotificationPreferences(context, not, notification);
			// Auto-cancel removes the notification when the user taps it.
			not.flags |= Notification.FLAG_AUTO_CANCEL;

			String group = getGroup(not);
			// A summary is posted only above API 23, only for a non-empty group, and only when no
			// active notification already carries that group, so repeated messages in one group
			// add one summary at most. The check must run before notify below, or the new
			// notification would itself match the group and suppress the summary.
			boolean createDummyNot = isAndroidNorAbove() && (group != null && !group.isEmpty()) && shouldCreateGroupSummary(notificationManager, group);
			// The notification id is the hash of sourceId, the same value stored in the extras as
			// NOTIF_SOURCE_ID and put on each action intent as "mce.notif.id", so receivers can
			// find and cancel this notification.
			notificationManager.notify(sourceId.hashCode(), not);
			if (createDummyNot) {
				createGroupsSummary(context, notificationManager, group);
			}
		} else {
			Logger.d(TAG, "Nothing to show in notification");
		}
	}

	private static String getGroup(Notification notification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return getGroupForApi20Plus(notification);
		}
		return null;
	}

}
