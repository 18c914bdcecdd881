package tordetia.libs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rallalia.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jasypt.util.text.BasicTextEncryptor;

/**
 * General Functions
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public final class GEN {
	private static ProgressDialog dialog;
	private static Context applicationContext = null;
	public static Activity activityObject = null;
	// The list is static, so the ids are shared by all callers and kept for the life of the
	// process.
	private static ArrayList<Long> ids = new ArrayList<Long>();
	private static ContentValues countryCod3toCod2 = null;
	private static ContentValues countryCod2toCod3 = null;

	public static class UserException extends Exception {
		private static final long serialVersionUID = 1L;
		String message;

		/**
		 * User defined Exception carrying a message.
		 * @param message
		 */
		public UserException(String message) {
			super(message);
			// getError and getMessage both return the message given here.
			this.message = message;
		}

		public String getError() {
			return this.message;
		}

		@Override
		public String getMessage() {
			return this.message;
		}
	}

	/**
	 * Encrypt text<br>
	 * <br>
	 * Uses a default password.
	 * @param string to encrypt
	 * @return Encrypted string
	 */
	public static String textEncrypt(String text) {
		// Uses the same fixed password as textDecrypt(String), so output from here decrypts there.
		return textEncrypt(text, "PASSWORD_PLACEHOLDER");
	}

	/**
	 * Text Encrypt
	 * @param string to encrypt
	 * @param Password to use the encryption, to the decryption will use the same password
	 * @return Encrypted string, null if it can not be encrypted
	 */
	public static String textEncrypt(String text, String password) {
		BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
		textEncryptor.setPassword(password);
		try {
			// jasypt salts each encryption randomly, so the same text encrypted twice gives
			// different output; compare values by decrypting them. Any failure returns null.
			text = textEncryptor.encrypt(text);
		} catch (Exception e) {
			text = null;
		}

		return text;
	}

	/**
	 * Decryption of text<br>
	 * <br>
	 * textDecrypt uses the same default password as textEncrypt
	 * @param string to decrypt
	 * @return Deencrypted string
	 */
	public static String textDecrypt(String text) {
		return textDecrypt(text, "PASSWORD_PLACEHOLDER");
	}

	/**
	 * Decryption of text
	 * @param chain to decrypt
	 * @param Password
	 * @return Deencrypted string
	 */
	public static String textDecrypt(String text, String password) {
		BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
		textEncryptor.setPassword(password);
		try {
			// If decryption throws, the input text is returned as given.
			text = textEncryptor.decrypt(text);
		} catch (Exception e) {
		}

		return text;
	}

	public static Bitmap drawableToBitmap(android.graphics.drawable.Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		// Drawables without an intrinsic size report -1. The fallback to 1 keeps createBitmap from
		// throwing on a zero or negative size.
		width = width > 0 ? width : 1;
		int height = drawable.getIntrinsicHeight();
		height = height > 0 ? height : 1;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds match the bitmap, so the drawable is drawn scaled to fill it.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Android API
	 * @return Integer
	 */
	public static Integer dataAndroidAPI() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * ID Android
	 */
	public static String dataAndroidId() {
		// Concatenating with "" means this never returns null; a missing id comes back as the text
		// "null".
		String androidId = "" + Settings.Secure.getString(GEN.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * Get the device ID<br>
	 * Uses the phone line number; if it is not available, the IMEI,<br>
	 * and otherwise the Android ID converted to a positive number.
	 * @return String
	 */
	public static String dataDeviceId() {
		String deviceId;
		// Order of preference is line number, then IMEI, then a number derived from the Android
		// ID. The result is "" when none of them gives a value.
		if (dataTelephonyLineNumber() != null) {
			deviceId = dataTelephonyLineNumber().trim();
			// After trim, compareTo(" ") > 0 holds exactly when the string is not empty.
			if (deviceId.compareTo(" ") > 0) {
				return deviceId;
			}
		}
		if (dataTelephonyIMEI() != null) {
			deviceId = ("" + dataTelephonyIMEI()).trim();
			if (deviceId.compareTo(" ") > 0) {
				return deviceId;
			}
		}
		if (dataAndroidId() != null) {
			// A negative hash code is negated, so -123 becomes "123".
			deviceId = ("" + (dataAndroidId().hashCode() < 0 ? -dataAndroidId().hashCode() : dataAndroidId().hashCode())).trim();
			if (deviceId.compareTo(" ") > 0) {
				return deviceId;
			}
		}
		return "";
	}

	/**
	 * Get the phone number
	 * @return String
	 */
	public static String dataTelephonyLineNumber() {
		TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getLine1Number();
	}

	/**
	 * Get the IMEI
	 * @return String
	 */
	public static String dataTelephonyIMEI() {
		TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();
	}

	/**
	 * Get the height of the window<br>
	 * If the device has buttons and bars not available for the application will not be shown, but as part of the window.
	 * @return Interger
	 */
	public static Integer dataWindowHeight() {
		WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);

		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Get the width of the window
	 * @return Interger
	 */
	public static Integer dataWindowWidth() {
		WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);

		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Get the orientation of the device<br>
	 * If 1 is Portrait (VERTICAL) 2 is Landscape (Horizontal)
	 * @return Interger
	 */
	public static Integer dataConfigurationOrientation() {
		Configuration configuration = applicationContext.getResources().getConfiguration();

		return configuration.orientation;
	}

	/**
	 * Store an identifier in a list
	 * @param id
	 */
	public static void putId(Long id) {
		ids.add(id);
	}

	/**
	 * Retrieve an identifier by its position in the list
	 * @param position
	 * @return Long
	 */
	public static Long getId(Integer index) {
		// Throws IndexOutOfBoundsException for a position outside 0 to sizeIds() - 1.
		return ids.get(index);
	}

	/**
	 * Get complete list of identifiers
	 * @return ArrayList<Long>
	 */
	public static ArrayList<Long> getIds() {
		// Returns the list itself, not a copy, so changes made by the caller change the stored
		// ids.
		return ids;
	}

	/**
	 * Clear the list of identifiers
	 */
	public static void clearIds() {
		ids.clear();
	}

	/**
	 * Obtain the number of identifiers
	 * @return Integer
	 */
	public static int sizeIds() {
		return ids.size();
	}

	/**
	 * Set the current Activity <br>
	 * <br>
	 * For this variable can be imported to any object or program<br>
	 * <br>
	 * Returns true if the given activity differs from the previously set one, false otherwise
	 * @param activityObject
	 * @return Boolean
	 */
	public static Boolean setActivity(Activity activityObject) {
		Boolean first = false;
		// This compares references, so passing the same activity again returns false.
		if (GEN.activityObject != activityObject) {
			first = true;
		}

		GEN.activityObject = activityObject;
		// Every helper that reads applicationContext needs this call first. A null activity throws
		// here.
		applicationContext = activityObject.getApplicationContext();

		return first;
	}

	/**
	 * Returns the current Activity
	 * @return Activity
	 */
	public static Activity getActivity() {
		return activityObject;
	}

	/**
	 * Returns the application Context
	 * @return Context
	 */
	public static Context getContext() {
		return applicationContext;
	}

	/**
	 * Delete a shared variable
	 * @param name
	 */
	public static void preferRemove(String name) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = prefer.edit();
		editor.remove(name);
		// commit() writes synchronously, so the change is stored when this returns.
		editor.commit();
	}

	/**
	 * Returns prefer contains the reported variable
	 * @param variable
	 * @return Boolea
	 */
	public static Boolean preferContains(String name) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		
		return prefer.contains(name);
	}

	/**
	 * Get a Shared Variable string type
	 * @param nombre de la variable
	 * @return String
	 */
	public static String preferGetString(String name) {
		return preferGetString(name, "");
	}

	/**
	 * Get a Shared Variable string type<br>
	 * If no variable exists, returns the default value given
	 * @param nombre de la variable
	 * @param valor por defecto del contenido
	 * @return String
	 */
	public static String preferGetString(String name, String value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);

		return prefer.getString(name, value);
	}

	/**
	 * Get a Shared Interger Variable Type<br>
	 * If no variable exists, sets the value to integer 0
	 * @param name
	 * @return Integer
	 */
	public static Integer preferGetInteger(String name) {
		return preferGetInteger(name, 0);
	}

	/**
	 * Get a Shared Interger Variable Type <br>
	 * If no variable exists, set the value by default given
	 * @param name
	 * @param valor por defecto
	 * @return Integer
	 */
	public static Integer preferGetInteger(String name, Integer value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);

		return prefer.getInt(name, value);
	}

	/**
	 * Get a Shared Variable Long Type<br>
	 * If no variable exists, sets the value to 0
	 * @param name
	 * @return Long
	 */
	public static Long preferGetLong(String name) {
		return preferGetLong(name, 0L);
	}

	/**
	 * Get a Shared Variable Long Type<br>
	 * If no variable exists, set the value by default given
	 * @param name
	 * @param valor por defecto
	 * @return Long
	 */
	public static Long preferGetLong(String name, Long value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);

		return prefer.getLong(name, value);
	}

	/**
	 * Get a Shared Variable Type Boolean<br>
	 * If no variable exists, sets the value to false
	 * @param name
	 * @return boolean
	 */
	public static boolean preferGetBoolean(String name) {
		return preferGetBoolean(name, false);
	}

	/**
	 * Get a Shared Variable Type Boolean<br>
	 * If no variable exists, set the value by default given
	 * @param name
	 * @param valor por defecto
	 * @return boolean
	 */
	public static boolean preferGetBoolean(String name, Boolean value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);

		return prefer.getBoolean(name, value);
	}

	/**
	 * Set a Shared Variable Type String
	 * @param name
	 * @param value
	 */
	public static void preferPut(String name, String value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * Set a Shared Variable Type Integer
	 * @param name
	 * @param value
	 */
	public static void preferPut(String name, Integer value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	/**
	 * Set a Shared Variable Type Long
	 * @param name
	 * @param value
	 */
	public static void preferPutLong(String name, Long value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = prefer.edit();
		// The value is stored with putLong, so read it back with preferGetLong. Reading this key
		// with another getter throws ClassCastException.
		editor.putLong(name, value);
		editor.commit();
	}

	/**
	 * Set a Shared Variable Type boolean
	 * @param name
	 * @param value
	 */
	public static void preferPut(String name, Boolean value) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	/**
	 * Clear all shared variables
	 */
	public static void preferClear() {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = prefer.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * A simple message
	 * @param title
	 */
	public static void message(String title) {
		// The text is shown as the dialog message, with no title and no callback.
		GEN.dialogAlert(null, title, null);
	}

	/**
	 * Short message shown on the screen (Toast)
	 * @param title
	 */
	public static void messageNotice(String title) {
		// Uses the application context, so a toast works without a current activity; the dialog
		// helpers need activityObject instead.
		Toast.makeText(applicationContext, title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Create a notification Sent
	 * @param id in number allows to manipulate the notification
	 * @param title
	 * @param notice
	 * @param texto
	 */
	public static void notification(int id, int icon, String notice, String title, String message) {
		notification(id, icon, notice, title, message, null);
	}

	/**
	 * Create a Notification Sent
	 * @param id in number allows to manipulate the notification
	 * @param icon of the notification
	 * @param notice a visible on items
	 * @param title
	 * @param message
	 * @param process
	 */
	public static void notification(int id, int icon, String notice, String title, String message, Class<?> process) {
		NotificationManager mNotification = (NotificationManager) activityObject.getSystemService(Context.NOTIFICATION_SERVICE);
		long time = System.currentTimeMillis();

		Notification notification = new Notification(icon, notice, time);
		notification.extras.putString(Notification.EXTRA_TITLE, title);
		notification.extras.putString(Notification.EXTRA_TEXT, message);
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Sound, vibration and light are added only when the keys "sonido", "vibracion" and
		// "flash" are true. Missing keys count as false.
		if (GEN.preferGetBoolean("sonido")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (GEN.preferGetBoolean("vibracion")) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (GEN.preferGetBoolean("flash")) {
			// The light is opaque green, on for 300 ms and off for 1000 ms.
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}

		PendingIntent intent;
		if (process != null) {
			Intent runIntent;
			runIntent = new Intent(applicationContext, process);
			// Only a class whose direct superclass is android.app.Service is sent through
			// getService. Every other class is started through getActivity.
			if (process.getSuperclass().getName().compareTo("android.app.Service") == 0) {
				intent = PendingIntent.getService(applicationContext, 0, runIntent, 0);
			} else
				intent = PendingIntent.getActivity(applicationContext, 0, runIntent, 0);
		} else {
			intent = null;
		}

		notification.contentIntent = intent;

		// Notifying again with the same id replaces the earlier notification.
		mNotification.notify(id, notification);
	}

	/**
	 * Create a notification without sending it
	 * @param id in number allows to manipulate the notification
	 * @param title
	 * @param notice
	 * @param texto
	 */
	public static Notification getNotification(int id, int icon, String notice, String title, String message, Class<?> process) {
		long time = System.currentTimeMillis();

		Notification notification = new Notification(icon, notice, time);
		notification.extras.putString(Notification.EXTRA_TITLE, title);
		notification.extras.putString(Notification.EXTRA_TEXT, message);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		if (GEN.preferGetBoolean("sonido")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (GEN.preferGetBoolean("vibracion")) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (GEN.preferGetBoolean("flash")) {
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}

		PendingIntent intent;
		if (process != null) {
			Intent runIntent;
			runIntent = new Intent(applicationContext, process);
			if (process.getSuperclass().getName().compareTo("android.app.Service") == 0) {
				intent = PendingIntent.getService(applicationContext, 0, runIntent, 0);
			} else
				intent = PendingIntent.getActivity(applicationContext, 0, runIntent, 0);
		} else {
			intent = null;
		}

		notification.contentIntent = intent;

		return notification;
	}

	public static class DialogClick {
		protected int select;

		/**
		 * Questions are entered
		 * @param text
		 */
		public void responseInput(String input) {
		}

		/**
		 * Options
		 */
		public void responseOptions(int item, boolean check) {
		}

		public void responseCancel() {
		}
	}

	/**
	 * Get a line of text string do not validate the content
	 * @param title
	 * @param message
	 * @param onClick receives the entered value, may be null
	 */
	public static void dialogInputStringr(String title, final String message, final DialogClick onClick) {
		final EditText input = new EditText(GEN.activityObject);
		dialogInput(title, message, onClick, input);
	}

	/**
	 * Get a line of text integer do not validate the content
	 * @param title
	 * @param message
	 * @param onClick receives the entered value, may be null
	 */
	public static void dialogInputInteger(String title, final String message, final DialogClick onClick) {
		final EditText input = new EditText(GEN.activityObject);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialogInput(title, message, onClick, input);
	}

	private static void dialogInput(String title, final String message, final DialogClick onClick, final EditText input) {
		AlertDialog.Builder alert = new AlertDialog.Builder(GEN.activityObject);

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setView(input);
		alert.setPositiveButton(activityObject.getString(R.string._Accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String value = input.getText().toString();
				if (onClick != null) {
					onClick.responseInput(value);
				}
			}
		});
		alert.setNegativeButton(activityObject.getString(R.string._Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				if (onClick != null) {
					onClick.responseCancel();
				}
			}
		});
		// Cancelling with Back also reports responseCancel, the same as the Cancel button.
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onClick != null) {
					onClick.responseCancel();
				}
			}
		});
		alert.show();
	}

	public interface DialogAlertClick {
		public void responseAccept();
	}

	/**
	 * Error Viewer View Context and alert
	 * @param View view to show
	 */
	public static void dialogAlert(String title, View message, final DialogAlertClick onClick) {
		// The dialog uses the view's own context, not activityObject. The view goes into a new
		// ScrollView so long content scrolls, so it must not already have a parent.
		ScrollView info = new ScrollView(message.getContext());
		info.setPadding(10, 10, 10, 0);
		info.addView(message, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		AlertDialog.Builder alert = new AlertDialog.Builder(message.getContext());
		alert.setTitle(title);
		alert.setView(info);
		alert.setPositiveButton(message.getContext().getString(R.string._Accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ok.
				if (onClick != null) {
					onClick.responseAccept();
				}
			}
		});
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Canceling counts as accepting.
				if (onClick != null) {
					onClick.responseAccept();
				}
			}
		});

		alert.show();
	}

	public static void dialogAlert(String title, String message, final DialogAlertClick onClick) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activityObject);
		// A null title or message is left unset rather than passed on.
		if (title != null) {
			alert.setTitle(title);
		}
		if (message != null) {
			alert.setMessage(message);
		}
		alert.setPositiveButton(activityObject.getString(R.string._Accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ok.
				if (onClick != null) {
					onClick.responseAccept();
				}
			}
		});
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Canceling counts as accepting.
				if (onClick != null) {
					onClick.responseAccept();
				}
			}
		});

		alert.show();
	}

	public static void dialogAlert(String title, Spanned message, final DialogAlertClick onClick) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activityObject);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(activityObject.getString(R.string._Accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ok.
				if (onClick != null) {
					onClick.responseAccept();
				}
			}
		});
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Canceling counts as accepting.
				if (onClick != null) {
					onClick.responseAccept();
				}
			}
		});

		alert.show();
	}

	public interface DialogAcceptClick {
		public void responseAccept();

		public void responseCancel();
	}

	/**
	 * Information keys accepted
	 * @param title
	 * @param message
	 */
	public static void dialogAccept(String title, String message, final DialogAcceptClick onClick) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activityObject);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(activityObject.getString(R.string._Accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes.
				if (onClick != null) {
					onClick.responseAccept();
				}
			}
		});
		// There is no negative button, so only cancelling reaches responseCancel.
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Canceled.
				if (onClick != null) {
					onClick.responseCancel();
				}
			}
		});
		alert.show();
	}

	public interface DialogConfirmClick {
		public void responseConfirm(boolean accepted);
	}

	/**
	 * Confirm<br>
	 * Canceling the dialog answers false
	 * @param title
	 * @param message
	 */
	public static void dialogConfirm(String title, String message, final DialogConfirmClick onClick) {
		dialogConfirm(title, message, false, onClick);
	}

	/**
	 * Confirm
	 * @param title
	 * @param message
	 * @param cancel Canceled is equal to Onfirm (true) or not (false)
	 */
	public static void dialogConfirm(String title, String message, final boolean cancel, final DialogConfirmClick onClick) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activityObject);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(activityObject.getString(R.string._Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes.
				if (onClick != null) {
					onClick.responseConfirm(true);
				}
			}
		});
		alert.setNegativeButton(activityObject.getString(R.string._No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No.
				if (onClick != null) {
					onClick.responseConfirm(false);
				}
			}
		});
		// Cancelling answers the value given as cancel; the overload without it answers false.
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Canceled, answers the given cancel value.
				if (onClick != null) {
					onClick.responseConfirm(cancel);
				}
			}
		});
		alert.show();
	}

	public static abstract class DialogSelectClick {
		private int select;

		public void setChoice(int item) {
			select = item;
		}

		public int getChoice() {
			return select;
		}

		public abstract void responseSelect(int choice);

		public abstract void responseCancel();
	}

	/**
	 * Choise from a list of options, with none marked
	 * @param title
	 * @param options
	 */
	public static void dialogSelect(Context context, String title, String[] items, final DialogSelectClick onClick) {
		dialogSelect(context, title, items, -1, onClick);
	}

	/**
	 * Choise from a list of options
	 * @param title
	 * @param options
	 * @param current option, is to show as marked
	 */
	public static void dialogSelect(Context context, String title, String[] items, final int selectDefault, final DialogSelectClick onClick) {
		// If default value, take the default
		if (onClick != null) {
			onClick.setChoice(selectDefault);
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);

		alert.setSingleChoiceItems(items, selectDefault, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (onClick != null) {
					onClick.setChoice(item);
				}
			}
		});

		alert.setPositiveButton(context.getString(R.string._Accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (onClick != null) {
					onClick.responseSelect(onClick.getChoice());
				}
			}
		});
		alert.setNegativeButton(context.getString(R.string._Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (onClick != null) {
					onClick.responseCancel();
				}
			}
		});
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Canceled.
				if (onClick != null) {
					onClick.responseCancel();
				}
			}
		});

		alert.show();
	}

	/**
	 * Take the options
	 * @param title
	 * @param options
	 */
	public static void dialogOptions(String title, String[] items, final DialogClick onClick) {
		dialogOptions(title, items, null, onClick);
	}

	/**
	 * Take the options
	 * @param title
	 * @param options
	 * @param selected options
	 */
	public static void dialogOptions(String title, String[] items, boolean[] select, final DialogClick onClick) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activityObject);

		alert.setTitle(title);

		alert.setMultiChoiceItems(items, select, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int item, boolean isChecked) {
				if (onClick != null) {
					onClick.responseOptions(item, isChecked);
				}
			}
		});

		// No buttons are set. Each toggle is reported at once through responseOptions, and
		// cancelling reports nothing.
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		alert.show();
	}

	/**
	 * Initialize the progress
	 * @param icon
	 * @param title
	 * @param message
	 * @param indeterminate true shows a spinner, false a horizontal bar
	 * @param cancelProcess if null the dialog can not be canceled
	 */
	public static void progressStart(Context context, Integer icon, String title, final String message, Boolean indeterminate, final DialogInterface.OnCancelListener cancelProcess) {
		// One static dialog is shared. progressTotal, progressAdvance and progressEnd act on the
		// latest one started and throw NullPointerException if none was started.
		dialog = new ProgressDialog(context);

		// indeterminate is unboxed here, so it must not be null.
		if (indeterminate == true) {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		if (icon != null) {
			dialog.setIcon(icon);
		}
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		dialog.setIndeterminate(indeterminate);
		if (cancelProcess == null) {
			dialog.setCancelable(false);
		} else {
			dialog.setCancelable(true);
			dialog.setOnCancelListener(cancelProcess);
			// The dialog can be cancelled with Back but not by touching outside it.
			dialog.setCanceledOnTouchOutside(false);
		}

		dialog.show();
	}

	/**
	 * Set the maximum of the progress
	 * @param total
	 * @param message
	 */
	public static void progressTotal(Integer total, final String message) {
		// The progress bar dialog.
		dialog.setMax(total);

		if (message != null) {
			dialog.setMessage(message);
		}
	}

	/**
	 * Advance the progress
	 * @param advance
	 * @param message
	 */
	public static void progressAdvance(Integer advance, final String message) {
		// The progress bar dialog.
		dialog.setProgress(advance);
		if (message != null) {
			dialog.setMessage(message);
		}
	}

	/**
	 * Finish progress
	 * @param message At the end of the process, a message is displayed
	 */
	public static void progressEnd(final String message) {
		dialog.dismiss();
		if (message != null) {
			GEN.message(message);
		}
	}


	/**
	 * Take a photo
	 * @param photoName not used
	 * @return Photo route, null if external storage is not mounted
	 */
	public static String callPhoto(Context context, String photoName) {
		String s = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// context must be an Activity, because it is cast for startActivityForResult. The path
			// is returned before the photo is taken; the camera writes to it, and the result
			// arrives with request code GENedit.CALL_PHOTO.
			File photo = FILphone.getFile(context, Memory.EXTERNAL, context.getString(R.string._photos), null, "jpg");
			Log.e("error", photo.getAbsolutePath());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			((Activity) context).startActivityForResult(intent, GENedit.CALL_PHOTO);
			s = photo.getPath();
		} else {
			Log.e("GEN/callPhoto", context.getString(R.string._CanNotFindTheCamera));
		}

		return s;
	}


	/**
	 *open a photo
	 * @param context
	 * @param filename
	 */
	public static void callImage(android.app.Activity context, String filename) {
		Uri path = Uri.parse("file://" + filename);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(path, "image/*");
		context.startActivityForResult(intent, GENedit.CALL_IMAGE);
	}

	/**
	 * Open Maps
	 * @param title
	 * @param address
	 */
	public static void callMap(Activity context, String title, String address) {
		Uri ubicacion;
		if (title != null) {
			// address and title go into the geo query as given, and z=14 sets the zoom level.
			ubicacion = Uri.parse("geo:0,0?q=" + address + " (" + title + ")&z=14");
		} else {
			ubicacion = Uri.parse("geo:0,0?q=" + address + "&z=14");
		}
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, ubicacion);
		// If no maps application can handle the intent, the exception is caught and a message is
		// shown instead.
		try {
			context.startActivityForResult(intent, GENedit.CALL_MAP);
		} catch (Exception e) {
			GEN.message(context.getString(R.string._MapsApplicationNotFound));
		}
	}

	/**
	 * Send mail
	 * @param email1
	 * @param email2
	 * @param subject
	 * @param text
	 * @param filename Attach the file, if null do nothing
	 */
	public static void callMail(Activity context, String email1, String email2, String subject, String text, String filename) {
		// An address that is empty or a single space is treated as absent. With neither address
		// set, nothing is sent and only a log line is written.
		if (email1 != null && (email1.compareTo(" ") <= 0)) {
			email1 = null;
		}
		if (email2 != null && (email2.compareTo(" ") <= 0)) {
			email2 = null;
		}

		if (email1 != null) {
			if (email2 != null) {
				callMail(context, new String[] { email1, email2 }, subject, text, filename);
			} else {
				callMail(context, new String[] { email1 }, subject, text, filename);
			}
		} else {
			if (email2 != null) {
				callMail(context, new String[] { email2 }, subject, text, filename);
			} else {
				Log.e("GEN/callMail", context.getString(R.string._NotIndicatedShippingAddress));
			}
		}
	}

	/**
	 * E-mail
	 * @param email
	 * @param subject
	 * @param text
	 * @param filename Attach the file, if null do nothing
	 */
	public static void callMail(Activity context, String[] email, String subject, String text, String filename) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
			if (subject != null) {
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			}
			if (text != null) {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			}
			if (filename != null) {
				// filename names a file in the app's private files directory, resolved with
				// getFileStreamPath.
				File internalFile = context.getFileStreamPath(filename);
				Uri internal = Uri.fromFile(internalFile);
				intent.putExtra(android.content.Intent.EXTRA_STREAM, internal);
			}
			context.startActivityForResult(intent, GENedit.CALL_MAIL);
		} catch (Exception e) {
			Log.e("GEN/callMail", context.getString(R.string._ErrorSendingMail) + ": " + e.getMessage());
		}
	}

	/**
	 * open a web page
	 * @param url
	 */
	public static void callURL(Activity context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			context.startActivityForResult(intent, GENedit.CALL_URL);
		} catch (Exception e) {
			GEN.message(e.getMessage());
		}
	}

	/**
	 * Phone Call
	 * @param number
	 */
	public static void callPhone(Activity context, String phone) {
		try {
			Uri uri = Uri.parse("tel: " + phone);
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
			Intent intent = new Intent(android.content.Intent.ACTION_CALL, uri);
			context.startActivityForResult(intent, GENedit.CALL_PHONE);
		} catch (Exception e) {
			GEN.message(GEN.activityObject.getString(R.string._FailedToMakeCall) + ": " + e.getMessage());
		}
	}

	/**
	 * Send SMS
	 * @param phoneNumber
	 * @param text of the message, or null
	 */
	public static void callSMS(Activity context, String phone, String text) {
		try {
			Uri uri = Uri.parse("smsto:" + phone);
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
			if (text != null) {
				// "sms_body" prefills the message text in the messaging application.
				intent.putExtra("sms_body", text);
			}
			context.startActivityForResult(intent, GENedit.CALL_SMS);
		} catch (Exception e) {
			GEN.message(GEN.activityObject.getString(R.string._FailedToSendMessage) + ": " + e.getMessage());
		}
	}

	public static String decimal(String pattern, Double value) {
		DecimalFormat f = new DecimalFormat(pattern);
		String output = f.format(value);
		return (output);
	}

	/**
	 * Decimal format to string show<br>
	 * To display more than two decimals, use example: #,##0.00### or #,##0.000
	 * @param string pattern
	 * @param string value
	 * @return String pattern
	 */
	public static String decimal(String pattern, String value) {
		DecimalFormat f = new DecimalFormat(pattern);
		// Double.valueOf throws NumberFormatException for non-numeric text. DecimalFormat uses the
		// default locale, so "#,##0.00" with "1234.5" gives "1,234.50" in an English locale.
		String output = f.format(Double.valueOf(value));
		return (output);
	}

	/**
	 * SQL time from string
	 * @param string hh: mm: ss
	 * @return string hh:mm:ss (00-23)
	 */
	public static String timeSQL(String hh_mm_ss) {
		int[] nn = string2Int(hh_mm_ss);

		// Missing parts default to 0, so "9:30" gives "09:30:00".
		return timeSQL(nn[0], nn[1], nn[2]);
	}

	/**
	 * SQL time from numbers
	 * @param hour
	 * @param minute
	 * @param second
	 * @return string hh:mm:ss (00-23)
	 */
	public static String timeSQL(int hh, int mm, int ss) {
		Calendar date = Calendar.getInstance();
		// Only the time fields reach the output. Calendar is lenient, so hour 25 prints as
		// "01:00:00" and second 60 carries into the next minute.
		date.set(2000, 12, 31, hh, mm, ss);

		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String dateText = dateFormat.format(date.getTime());

		return dateText;
	}

	/**
	 * Current date
	 * @return string yyyy-mm-dd
	 */
	public static String dateSQL() {
		Calendar date = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateText = dateFormat.format(date.getTime());

		return dateText;
	}

	/**
	 * Date SQL obtained from dd-mm-yyyy
	 * @param dd_mm_aaaa
	 * @return date format sql
	 */
	public static String dateSQL(String dd_mm_aaaa) {
		String s;

		// Only the empty string takes this branch; a null argument throws NullPointerException.
		if (dd_mm_aaaa.compareTo("") <= 0) {
			s = "";
		} else {
			// Input order is day, month, year, so nn[2] holds the year.
			int[] nn = string2Int(dd_mm_aaaa);
			// Two-digit years pivot at 50: 0 to 49 become 2000 to 2049, and 50 to 99 become 1950
			// to 1999. Years of 100 or more are kept as given.
			if (nn[2] < 50) {
				nn[2] += 2000;
			} else {
				if (nn[2] < 100) {
					nn[2] += 1900;
				}
			}
			s = dateSQL(nn[2], nn[1], nn[0]);
		}
		
		return s;
	}

	/**
	 * SQL date from numbers
	 * @param year
	 * @param month 1 to 12
	 * @param day
	 * @return string yyyy-mm-dd
	 */
	public static String dateSQL(int aa, int mm, int dd) {
		Calendar date = Calendar.getInstance();
		// The month argument is 1-based and is converted to Calendar's 0-based month. Calendar is
		// lenient, so out-of-range values roll over: month 13 gives January of the next year.
		date.set(aa, mm - 1, dd);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateText = dateFormat.format(date.getTime());

		return dateText;
	}

	/**
	 * Removes the characters at positions 6 and 7<br>
	 * e.g. dd-MM-yyyy becomes dd-MM-yy
	 * @param date
	 * @return shortened date
	 */
	public static String dateFormShort(String date) {
		// The input needs at least 8 characters, or substring throws
		// StringIndexOutOfBoundsException.
		return date.substring(0, 6) + date.substring(8);
	}

	/**
	 * Current date
	 * @return date format dd-mm-yyyy
	 */
	public static String dateForm() {
		Calendar date = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String dateText = dateFormat.format(date.getTime());

		return dateText;
	}

	/**
	 * Returns the date format requested
	 * @param yyyy_mm_dd
	 * @return date format dd-mm-yyyy
	 */
	public static String dateForm(String aaaa_mm_dd) {
		String s;

		if (aaaa_mm_dd.compareTo("") <= 0) {
			s = "";
		} else {
			int[] nn = string2Int(aaaa_mm_dd);
			s = dateForm(nn[0], nn[1], nn[2]);
		}

		return s;
	}

	/**
	 * Returns the format of the given date.
	 * @param yyyy
	 * @param mm
	 * @param dd
	 * @return correct date
	 */
	public static String dateForm(int aa, int mm, int dd) {
		Calendar date = Calendar.getInstance();
		date.set(aa, mm - 1, dd);

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String dateText = dateFormat.format(date.getTime());

		return dateText;
	}

	/**
	 * Today, the date returns you the format by the day from January 1, 1970
	 * @return integer
	 */
	public static Long dateDays() {
		return dateDays(dateSQL());
	}

	/**
	 * Days Obtained
	 * @param date in format yyyy-mm-dd
	 * @return Number of days since January 1, 1970
	 */
	public static Long dateDays(String aaaa_mm_dd) {
		Calendar date = Calendar.getInstance();

		// A null date counts today.
		if (aaaa_mm_dd != null) {
			int[] amd = string2Int(aaaa_mm_dd);
			date.set(amd[0], amd[1] - 1, amd[2]);
		}

		// 24 * 3600000 = 86,400,000 ms per day, and the division truncates. set(y, m, d) keeps the
		// current time of day in the Calendar.
		return date.getTimeInMillis() / (24 * 3600000);
	}

	public static void countryLoad(Context context) {
		// The null check on countryCod3toCod2 keeps the resource from being read again. Both maps
		// are created before reading so the callbacks can fill them.
		if (countryCod3toCod2 == null) {
			countryCod3toCod2 = new ContentValues();
			countryCod2toCod3 = new ContentValues();

			new ReadResource(context, R.raw.paises, new ReadResource.Process() {
				@Override
				public void onRead(Integer numero, String line) {
					String[] data = line.split(";");
					// Lines with fewer than three ";"-separated fields (COI, ISO3, ISO2) are
					// skipped.
					if (data.length >= 3) {
						String COI = data[0];
						String ISO3 = data[1];
						String ISO2 = data[2];
						// Fields are not trimmed. compareTo(" ") > 0 rejects an empty field and a
						// field that is exactly one space.
						if (ISO2.compareTo(" ") > 0) {
							if (COI.compareTo(" ") > 0) {
								countryCod3toCod2.put(COI, ISO2);
								countryCod2toCod3.put(ISO2, COI);
							}
							// ISO3 is put after COI, so when a line has both, the reverse map
							// keeps ISO3 for that ISO2. A later line with the same key overwrites
							// an earlier one.
							if (ISO3.compareTo(" ") > 0) {
								countryCod3toCod2.put(ISO3, ISO2);
								countryCod2toCod3.put(ISO2, ISO3);
							}
						}
					}
				}

				@Override
				public void onClose() {
				}
			});
		}
	}

	public static String countryGetCod2(Context context, String cod3) {
		String responded = "";
		countryLoad(context);
		if (countryCod3toCod2.containsKey(cod3)) {
			responded = countryCod3toCod2.getAsString(cod3);
		}

		return responded;
	}

	public static String countryGetCod3(Context context, String cod2) {
		String responded = "";
		countryLoad(context);
		if (countryCod2toCod3.containsKey(cod2)) {
			responded = countryCod2toCod3.getAsString(cod2);
		}

		return responded;
	}

	public static Integer countryGetFlag(Context context, String cod3) {
		Integer responded = 0;

		// Load the country table on first use
		countryLoad(context);
		// Codes shorter than three characters return 0. Longer codes are upper-cased and cut to
		// three characters, so "abcd" is looked up as "ABC".
		if (cod3.length() >= 3) {
			// Obtain the flag drawable from the 2-letter code of the country
			cod3 = cod3.toUpperCase().substring(0, 3);
			if (countryCod3toCod2.containsKey(cod3)) {
				String cod2 = countryCod3toCod2.getAsString(cod3);
				// Drawable names are "flag_" plus the lower-case two-letter code. getIdentifier
				// returns 0 when no such drawable exists, so 0 means "no flag" in every case.
				responded = context.getResources().getIdentifier("flag_" + cod2.toLowerCase(), "drawable", context.getPackageName());
			} else {
				Log.e("GEN/countryGetFlag", "Not found " + cod3);
			}
		} else {
			Log.e("GEN/countryGetFlag", "Not lenght " + cod3);
		}

		return responded;
	}

	/**
	 * Function to cut a part of array of bytes
	 * @param old array
	 * @param start position
	 * @param lenght
	 * @return array of len lenght bytes
	 */
	public static byte[] subBytes(byte[] old, int start, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			// Throws ArrayIndexOutOfBoundsException when start + len runs past the end of old.
			bytes[i] = old[start + i];
		}

		return bytes;
	}

	/**
	 * Convertimos un vector de bytes a String hexadecimal, p.ej. {0x0A, 0x0B} en "0A0B"
	 * @param bytes
	 * @return Retornamos un String hexadecimal
	 */
	public static String bytes2hex(byte[] bytes) {
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF maps negative bytes to 0..255, so byte -1 becomes 255, written
			// "FF".
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v / 16];
			hexChars[j * 2 + 1] = hexArray[v % 16];
		}

		return new String(hexChars);
	}

	/**
	 * Convertimos una string Hexadecimal a Byte[], p.ej. "0A0B" en {0x0A, 0x0B}
	 * @param s String hexadecimal a convertir en byte[].
	 * @return Retornamos un Byte[]
	 */
	public static byte[] hex2bytes(String s) {
		// Null or odd-length input throws. Upper- and lower-case hex digits are both accepted.
		if (s == null || s.length() % 2 == 1)
			throw new IllegalArgumentException();

		char[] chars = s.toCharArray();
		int len = chars.length;
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(chars[i], 16) << 4) + Character.digit(chars[i + 1], 16));
		}

		return data;
	}

	/**
	 * Codificamos from a String en UTF-16 a Bytes
	 * @param string
	 * @return Retornamos el valor de los bytes
	 */
	public static byte[] string2bytesUTF16(String str) {
		char[] buffer = str.toCharArray();
		byte[] b = new byte[buffer.length << 1];
		for (int i = 0; i < buffer.length; i++) {
			int bpos = i << 1;
			// Output is big-endian, two bytes per char, with no byte order mark: 'A' (0x0041)
			// becomes {0x00, 0x41}.
			b[bpos] = (byte) ((buffer[i] & 0xFF00) >> 8);
			b[bpos + 1] = (byte) (buffer[i] & 0x00FF);
		}

		return b;
	}

	/**
	 * Decoding to a String from UTF-16 Bytes
	 * @param bytes
	 * @return Assemble a String in UTF-16 bytes of the provided
	 */
	public static String bytes2stringUTF16(byte[] bytes) {
		// An odd trailing byte is dropped.
		char[] buffer = new char[bytes.length >> 1];
		for (int i = 0; i < buffer.length; i++) {
			int bpos = i << 1;
			char c = (char) (((bytes[bpos] & 0x00FF) << 8) + (bytes[bpos + 1] & 0x00FF));
			buffer[i] = c;
		}

		return new String(buffer);
	}

	/**
	 * Encode for ASCII and take the String from the same
	 * @param str
	 * @return Retornamos el valor de la String en ASCII
	 */
	public static String string2stringASCII(String str) {
		return bytes2stringASCII(string2bytesASCII(str));
	}

	/**
	 * Codificamos from a String en ASCII a Bytes
	 * @param str
	 * @return Retornamos el valor de los bytes ASCII
	 */
	public static byte[] string2bytesASCII(String str) {
		byte[] b = new byte[str.length()];
		for (int i = 0; i < b.length; i++) {
			// Only the low 8 bits of each char are kept, so characters above 0xFF lose their high
			// byte.
			b[i] = (byte) str.charAt(i);
		}
		return b;
	}

	/**
	 * Decode from ASCII Bytes a String
	 * @param bytes
	 * @return String
	 */
	public static String bytes2stringASCII(byte[] bytes) {
		// Decodes with the platform default charset.
		return new String(bytes);
	}

	/**
	 * Rounded decimal to the value passed<br>
	 * The number of passed by parameter decimal, is checked to be between 0 and 10, if not between 0 and 10, rounded to 0 decimal places
	 * @param value to be rounded
	 * @param number of decimal places (a minimum of zero (0) and a maximum of ten (10)
	 * @return String, empty for zero; rounded("50.528563", 5) returns 50.52856
	 */
	public static String rounded(String value, int decimal) {
		// An out-of-range decimal count falls back to 0, not to the nearest limit: 12 rounds to
		// whole numbers.
		if (decimal < 0 || decimal > 10) {
			decimal = 0;
		}

		if (value == null) {
			value = "0";
		} else if (value.compareTo("") == 0) {
			value = "0";
		}

		// Zero, null and "" all return an empty string, not "0". Non-numeric text throws
		// NumberFormatException.
		if (Double.valueOf(value) == 0) {
			value = "";
		} else {
			// The value is scaled, rounded and scaled back. For example, "50.528563" with 5
			// decimals gives 5052856.3, which rounds to 5052856 and then becomes 50.52856.
			value = String.valueOf(Math.round(Double.valueOf(value) * Math.pow(10, decimal)) / Math.pow(10, decimal));
		}

		// Trailing zeros are stripped, then a trailing point. With 2 decimals 2.50 becomes "2.5";
		// with 0 decimals 3 becomes "3.0" and then "3".
		while (value.lastIndexOf(".") > 0) {
			if (value.lastIndexOf("0") == (value.length() - 1)) {
				value = value.substring(0, value.length() - 1);
			} else {
				if (value.lastIndexOf(".") == (value.length() - 1)) {
					value = value.substring(0, value.length() - 1);
				}
				break;
			}
		}

		return value;
	}

	/**
	 * Static Resize
	 */
	public static class Resize {
		private int width;
		private int height;
		private int max;
		private int newWidth;
		private int newHeight;

		/**
		 * Resize is done using a resource
		 * @param context
		 * @param resource drawable id
		 * @param maxima size allowed
		 */
		public Resize(Context context, int resource, int max) {
			Drawable drawable = context.getResources().getDrawable(resource);
			this.height = drawable.getIntrinsicHeight();
			this.width = drawable.getIntrinsicWidth();
			this.max = max;
			calc();
		}

		/**
		 * Resize is performed using the dimensions of a rectangle
		 * @param width original
		 * @param height original
		 * @param maximum allowed
		 */
		public Resize(int width, int height, int max) {
			this.width = width;
			this.height = height;
			this.max = max;
			calc();
		}

		private void calc() {
			// The longer side is scaled to max and the aspect ratio is kept with integer division.
			// 400 x 300 with max 100 gives 100 x 75, and 300 x 600 with max 200 gives 100 x 200. A
			// square takes the else branch and becomes max x max.
			if (this.height > this.width) {
				this.newHeight = this.max;
				this.newWidth = this.width * this.newHeight / this.height;
				if (this.newWidth > this.max) {
					this.newWidth = this.max;
				}
			} else {
				this.newWidth = this.max;
				this.newHeight = this.height * this.newWidth / this.width;
				if (this.newHeight > this.max) {
					this.newHeight = this.max;
				}
			}
		}

		/**
		 * Get the new Width
		 * @return
		 */
		public int getNewWidth() {
			return this.newWidth;
		}

		/**
		 * Get the new Height
		 */
		public int getNewHeight() {
			return this.newHeight;
		}
	}

	/**
	 * Static Read Resources<br>
	 * Read line by line a resource, required, it has to be of type Raw<br>
	 * Sample usage<br>
	 * GEN.ReadResource read = new GEN.ReadResource(getActivity().getBaseContext(), R.raw.paises, new GEN.ReadResource.Process() {<br>
	 * public void onRead(Integer number, String line) {<br>
	 * String[] splited = line.split(";");<br>
	 * Log.e("Line=",splited[0]+"|");<br>
	 * }<br>
	 * });
	 */
	public static class ReadResource extends Thread {
		private Context context;
		private Integer resource;
		private Process process;

		/**
		 * Read the file line by line from res/raw, in the calling thread
		 * @param Context
		 * @param resource according to the name
		 * @param process() object to the function on Read
		 */
		public ReadResource(Context context, int resource, Process process) {
			this.context = context;
			this.resource = resource;
			this.process = process;
			// run() is called directly, not start(), so the whole resource is read in the caller's
			// thread before the constructor returns. countryLoad relies on its maps being filled
			// by then.
			this.run();
		}

		@Override
		public void run() {
			InputStreamReader isr;
			try {
				// The resource bytes are decoded as UTF-8.
				isr = new InputStreamReader(context.getResources().openRawResource(resource), "UTF8");
			} catch (Exception e) {
				Log.e("GEN/ReadResource", "ERROR1 " + e.getMessage());
				return;
			}

			BufferedReader br;
			try {
				br = new BufferedReader(isr);
			} catch (Exception e) {
				Log.e("GEN/ReadResource", "ERROR2 " + e.getMessage());
				return;
			}
			try {
				Integer number = 0;
				while (true) {
					String line;
					line = br.readLine();
					if (line == null) {
						break;
					}
					// Line numbers passed to onRead start at 1.
					number++;
					process.onRead(number, line);
				}
				br.close();
				isr.close();

				// onClose is reached only when every line was read without an IOException. On any
				// error the failure is only logged and onClose is not called.
				process.onClose();
			} catch (IOException e) {
				Log.e("GEN/ReadResource", "ERROR3 " + e.getMessage());
			} finally {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Callbacks to override, passed to ReadResource(Context, int, Process)
		 */
		public static class Process {
			/**
			 * Override to process each line read
			 * @param number of the line, starting at 1
			 * @param line
			 */
			public void onRead(Integer number, String line) {
			}

			/**
			 * When finished reading a file
			 */
			public void onClose() {
			}
		}
	}

	public enum Memory {
		INTERNAL, INTERNALDB, EXTERNAL
	}

	/**
	 * Process string to integer
	 * @param string a process
	 * @return array of 3 integers. Default 0
	 */
	public static int[] string2Int(String date) {
		// Reads up to three runs of digits, each ended by any non-digit, into nn[0], nn[1] and
		// nn[2]. cyc is odd while inside a run and even between runs. "7:05:3" gives {7, 5, 3},
		// "12-3" gives {12, 3, 0}, and a string with no digits gives {0, 0, 0}.
		int[] nn = new int[3];
		int pos = 0;
		int cyc = 0;
		String chr;

		for (int i = 0; i < date.length(); i++) {
			chr = date.substring(i, i + 1);
			// This compares one-character strings, so it holds only for the characters 0 to 9.
			if (chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0) {
				switch (cyc) {
					case 0:
						cyc = 1;
						pos = 0;
						break;
					case 2:
						cyc = 3;
						pos = 1;
						break;
					case 4:
						cyc = 5;
						pos = 2;
						break;
					case 1:
					case 3:
					case 5:
						break;
					// The third run is already closed, so further digits are skipped and never
					// added to nn[2].
					case 6:
						continue;
				}
				nn[pos] = (nn[pos] * 10) + Integer.parseInt(chr.trim());
			} else {
				// A non-digit moves the state only when it closes a run. Repeated separators, as
				// in "12 - 3", leave the state unchanged.
				switch (cyc) {
					case 1:
						cyc = 2;
						break;
					case 3:
						cyc = 4;
						break;
					case 5:
						cyc = 6;
						break;
				}
			}
		}

		return nn;
	}
}
