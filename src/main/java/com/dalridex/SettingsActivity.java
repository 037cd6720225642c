/*
 * Lets the user apply one audio file, whose name with extension arrives in the starting intent, as
 * the device's default ringtone, notification or alarm sound, or as one contact's custom ringtone,
 * and also offers share and more-apps links. onCreate stores the file name in fileName, styles the
 * rows and routes every row click to onClick, which maps a row to a TargetType code for
 * applySetting or starts a share or store intent. applySetting and the contact branch of
 * onActivityResult follow the same sequence: build MediaStore values for the file in the app's
 * external files directory, update rows with a matching title on the external and then the
 * internal volume, and then either insert a new row or find the matching row's id to get the URI
 * that is applied. The contact target first opens a contact picker, and its result arrives in
 * onActivityResult under the same request code. Ad hooks run on entry, resume, set, back and stop.
 */
package com.dalridex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.newAmazingringtones.R;

import ads.AdManager;

import java.io.File;

public class SettingsActivity extends Activity implements OnClickListener
{
	/**
	 * Set only in onCreate from the "ringtoneNameWithExtension" extra, and null if the intent has
	 * no extras. Both applySetting and onActivityResult cut the last four characters to get the
	 * media title, so the name is expected to end in a four-character extension: "Bells.mp3" gives
	 * the title "Bells".
	 */
	String fileName;

	/**
	 * applySetting receives only the int code. It treats the range RINGTONE..ALARM (0..2) as
	 * system defaults and 3 as the contact picker, so these codes must stay contiguous and in this
	 * order.
	 */
	public enum TargetType
	{
		RINGTONE(0), NOTIFICATION(1), ALARM(2), CONTACT(3);

		private final int code;

		TargetType(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		AdManager.getInstance(this).runAction("onEnterSettings");
		AdManager.getInstance(this).showBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));

		MainActivity.initialized = false;
		// Only screens 800 px tall or shorter get compact rows. The heights are changed once,
		// after the first layout pass of the ad holder.
		if (UIApplication.screenHeight <= 800)
		{
			final RelativeLayout adViewHolder, header;
			adViewHolder = (RelativeLayout) findViewById(R.id.rlAdViewHolder);
			header = (RelativeLayout) findViewById(R.id.rlHeader);
			adViewHolder.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
					// Rows are 80 tall for heights 481..800 and 50 for 480 and below. A 720 px
					// screen gives 80, and a 480 px screen gives 50.
					final int minHeight = ((UIApplication.screenHeight > 480) && (UIApplication.screenHeight <= 800)) ? 80 : 50;
					((LinearLayout.LayoutParams) findViewById(R.id.rlSetAsRingtone).getLayoutParams()).height = minHeight;
					((LinearLayout.LayoutParams) findViewById(R.id.rlSetAsContact).getLayoutParams()).height = minHeight;
					((LinearLayout.LayoutParams) findViewById(R.id.rlSetAsNotification).getLayoutParams()).height = minHeight;
					((LinearLayout.LayoutParams) findViewById(R.id.rlSetAsAlarm).getLayoutParams()).height = minHeight;
					((LinearLayout.LayoutParams) findViewById(R.id.rlShareApp).getLayoutParams()).height = minHeight;
					((LinearLayout.LayoutParams) findViewById(R.id.rlMoreApps).getLayoutParams()).height = minHeight;
					// The listener removes itself, so the heights are set only on the first
					// layout. API 16 renamed the removal method, and older versions need the old
					// name.
					final ViewTreeObserver obs = adViewHolder.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= 16)
					{
						obs.removeOnGlobalLayoutListener(this);
					}
					else
					{
						obs.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}

		Intent startIntent = getIntent();
		// Without extras fileName stays null, and the later substring calls then throw.
		if ((startIntent != null) && (startIntent.getExtras() != null))
			fileName = startIntent.getExtras().getString("ringtoneNameWithExtension");

		final TextView titleText = (TextView) findViewById(R.id.txtTitle);
		titleText.setText(getString(R.string.app_name).toUpperCase());
		titleText.setTypeface(UIApplication.titleFont);
		((TextView) findViewById(R.id.txtSetAsRingtone)).setTypeface(UIApplication.titleFont, Typeface.ITALIC);
		((TextView) findViewById(R.id.txtSetAsContact)).setTypeface(UIApplication.titleFont, Typeface.ITALIC);
		((TextView) findViewById(R.id.txtSetAsNotification)).setTypeface(UIApplication.titleFont, Typeface.ITALIC);
		((TextView) findViewById(R.id.txtSetAsAlarm)).setTypeface(UIApplication.titleFont, Typeface.ITALIC);
		((TextView) findViewById(R.id.txtShareApp)).setTypeface(UIApplication.titleFont, Typeface.ITALIC);
		((TextView) findViewById(R.id.txtMoreApps)).setTypeface(UIApplication.titleFont, Typeface.ITALIC);
		// All six rows share this activity's onClick, which tells them apart by view id.
		findViewById(R.id.rlSetAsRingtone).setOnClickListener(this);
		findViewById(R.id.rlSetAsContact).setOnClickListener(this);
		findViewById(R.id.rlSetAsNotification).setOnClickListener(this);
		findViewById(R.id.rlSetAsAlarm).setOnClickListener(this);
		findViewById(R.id.rlShareApp).setOnClickListener(this);
		findViewById(R.id.rlMoreApps).setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// setUpActions is called again on every resume, including the return after onStop.
		AdManager.getInstance(this).setUpActions();
	}

	@Override
	protected void onActivityResult(final int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
		// Only request code 73729 is handled. It must match the code applySetting passes to
		// startActivityForResult for the contact picker.
		switch (reqCode)
		{
		case (73729):
			if (resultCode == Activity.RESULT_OK)
			{
				Cursor contactCursor = null;
				try
				{
					// The picked contact's URI. Its last path segment becomes the id written as
					// raw_contact_id below.
					final Uri result = data.getData();
					final String dataName = fileName.substring(0, fileName.length() - 4);

					String id = result.getLastPathSegment();
					String[] projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER };
					String where = null;
					// The query targets the picked contact's own URI. moveToFirst places the
					// cursor on that row, which is read later for _ID and DISPLAY_NAME.
					contactCursor = getContentResolver().query(result, projection, where, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
					contactCursor.moveToFirst();

					// All three flags are set, so the media row for this file serves as ringtone,
					// notification and alarm alike.
					File ringtoneFile = new File(getExternalFilesDir(null), fileName);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, dataName);
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
					values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
					values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, true);

					Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

					ContentResolver resolver = getContentResolver();

					// Counts of media rows whose TITLE equals dataName on each volume. If either
					// count is above zero, an existing row is reused instead of inserting a
					// duplicate.
					int updatedEx = 0, updatedIn = 0;
					try
					{
						updatedEx = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.TITLE
								+ "=?", new String[] { dataName });
						updatedIn = resolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.TITLE
								+ "=?", new String[] { dataName });
					}
					catch (Exception ex)
					{
						// Only updatedIn is cleared: the internal update, assigned last, is the
						// one that threw or was not reached, and the external count stands.
						updatedIn = 0;
					}

					boolean rowsUpdated = ((updatedIn > 0) || (updatedEx > 0));

					if (!rowsUpdated)
					{
						// The new row goes to the volume that getContentUriForPath picks for the
						// file's path. Its URI becomes the contact's custom_ringtone.
						Uri uri = resolver.insert(contentUri, values);
						// The contact's _ID is appended to Contacts.CONTENT_URI to address the
						// update. A picked contact with _ID 12 gives .../contacts/12.
						String lookupKey = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Contacts._ID));
						String name = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
						Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, lookupKey);
						ContentValues ringtoneValues = new ContentValues();
						ringtoneValues.put("raw_contact_id", id);
						ringtoneValues.put("custom_ringtone", uri.toString());
						int success = 0;
						try
						{
							// An exception here leaves success at 0, so the user sees the error
							// toast instead of a crash.
							success = getContentResolver().update(contactUri, ringtoneValues, null, null);
						}
						catch (Exception ex)
						{
						}

						if (success > 0)
							Toast.makeText(
									this,
									getString(R.string.successfully_assign_to_1) + " " + dataName + " "
											+ getString(R.string.successfully_assign_to_2) + " " + name, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT)
									.show();
					}
					else
					{
						Uri ringtoneUri = null;

						new RingtoneManager(getApplicationContext());
						String title;
						Cursor c = null;
						Uri base = null;
						// The volume whose update found rows is scanned for the first row with
						// this title.
						if (updatedEx > 0)
						{
							// With no projection or selection the whole volume is returned, and
							// the title match is done on the client while walking the cursor.
							c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
							base = Uri.parse("content://media/external/audio/media");
						}
						else if (updatedIn > 0)
						{
							c = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
							base = Uri.parse("content://media/internal/audio/media");
						}
						c.moveToFirst();
						int ringtoneDataColumn = c.getColumnIndex(MediaStore.MediaColumns.TITLE);
						while (!c.isAfterLast())
						{
							title = c.getString(ringtoneDataColumn);
							if (dataName.compareToIgnoreCase(title) == 0)
							{
								ringtoneUri = Uri.withAppendedPath(base, c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID)) + "");
								break;
							}
							c.moveToNext();
						}
						c.close();

						if (ringtoneUri != null)
						{
							int success = 0;
							String name = "";
							try
							{
								String lookupKey = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Contacts._ID));
								name = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
								Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, lookupKey);
								ContentValues ringtoneValues = new ContentValues();
								ringtoneValues.put("raw_contact_id", id);
								ringtoneValues.put("custom_ringtone", ringtoneUri.toString());
								success = getContentResolver().update(contactUri, ringtoneValues, null, null);
							}
							catch (Exception ex)
							{
							}

							if (success > 0)
								Toast.makeText(
										this,
										getString(R.string.successfully_assign_to_1) + " " + dataName + " "
												+ getString(R.string.successfully_assign_to_2) + " " + name, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT)
										.show();
						}
						else
							Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT)
									.show();
					}
				}
				catch (Exception ex)
				{
					// Any exception in this path, including one from a null intent data or a null
					// fileName, ends in a log line and the error toast. The finally block still
					// closes the contact cursor.
					Log.d("on onActivityResult: ", ex.toString());
					Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
				}
				finally
				{
					if (contactCursor != null)
						contactCursor.close();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The exit action runs before super, while the activity is still active.
		AdManager.getInstance(SettingsActivity.this).runAction("onExitSettings");
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case (R.id.rlSetAsRingtone):
		{
			applySetting(TargetType.RINGTONE.getCode());
			break;
		}
		case (R.id.rlSetAsContact):
		{
			applySetting(TargetType.CONTACT.getCode());
			break;
		}
		case (R.id.rlSetAsNotification):
		{
			applySetting(TargetType.NOTIFICATION.getCode());
			break;
		}
		case (R.id.rlSetAsAlarm):
		{
			applySetting(TargetType.ALARM.getCode());
			break;
		}
		case (R.id.rlShareApp):
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The shared text is a store link built from this app's package name.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
			try
			{
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_txt)));
			}
			catch (Exception ex)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case (R.id.rlMoreApps):
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market: scheme is tried first. If no app handles it, startActivity throws and
			// the web search URL is tried. The toast shows only when both fail.
			intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsChannel)));
			try
			{
				startActivity(intent);
			}
			catch (Exception ex)
			{
				try
				{
					intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.moreAppsChannel)));
					startActivity(intent);
				}
				catch (Exception ex1)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	void applySetting(int code)
	{
		// This action fires for every target, including the contact picker, and before the storage
		// check.
		AdManager.getInstance(SettingsActivity.this).runAction("onSetRingtone");

		// When this returns false nothing is written, and only the sdcard_error toast appears.
		boolean isWriteable = MainActivity.isExternalStorageWritable(true);
		if (isWriteable)
		{
			String displayName;
			final String dataName = fileName.substring(0, fileName.length() - 4);
			String message = "";

			// type chooses which system default changes, and message holds the success text for
			// that target.
			int type = RingtoneManager.TYPE_RINGTONE;
			if ((code >= TargetType.RINGTONE.getCode()) && (code <= TargetType.ALARM.getCode()))
			{
				File ringtoneFile = new File(getExternalFilesDir(null), fileName);
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, dataName);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
				values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
				values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

				if (code == TargetType.RINGTONE.getCode())
				{
					type = RingtoneManager.TYPE_RINGTONE;
					displayName = dataName;
					message = "'" + displayName + "' " + getString(R.string.successfully_set_ringtone);
				}
				else if (code == TargetType.NOTIFICATION.getCode())
				{
					type = RingtoneManager.TYPE_NOTIFICATION;
					displayName = dataName;
					message = "'" + displayName + "' " + getString(R.string.successfully_set_notification);
				}
				else if (code == TargetType.ALARM.getCode())
				{
					type = RingtoneManager.TYPE_ALARM;
					displayName = dataName;

					message = "'" + displayName + "' " + getString(R.string.successfully_set_alarm);
				}

				// Whatever the target, the same three flags are written, so one media row can back
				// all three defaults.
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, true);

				MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

				int updatedEx = 0, updatedIn = 0;
				ContentResolver resolver = getContentResolver();
				try
				{
					// External is updated before internal, as in the contact path, so an internal
					// volume that refuses the app leaves the external count standing.
					updatedEx = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.TITLE
							+ "=?", new String[] { dataName });
					updatedIn = resolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.TITLE
							+ "=?", new String[] { dataName });
				}
				catch (Exception ex)
				{
					updatedIn = 0;
				}

				boolean rowsUpdated = ((updatedIn > 0) || (updatedEx > 0));

				if (!rowsUpdated)
				{
					// Insertion falls back in order: the volume derived from the path, then
					// internal, then external. The first non-null URI is used.
					Uri newUri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath()), values);
					if (newUri == null)
						newUri = resolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
					if (newUri == null)
						newUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

					if (newUri != null)
						try
						{
							// Any Throwable from writing the default, or from the toast, is turned
							// into the error toast.
							RingtoneManager.setActualDefaultRingtoneUri(SettingsActivity.this, type, newUri);

							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
						catch (Throwable t)
						{
							Log.d("RINGTONES", "catch exception");
							Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT)
									.show();
						}
					else
						Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The whole lookup and apply sits in one try, so a failing query or a missing
					// column ends in the error toast.
					try
					{
						Uri ringtoneUri = null;

						new RingtoneManager(getApplicationContext());
						Cursor c = null;
						Uri base = null;
						// As in the contact path, the volume whose update found rows is scanned.
						if (updatedEx > 0)
						{
							c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
							base = Uri.parse("content://media/external/audio/media");
						}
						else if (updatedIn > 0)
						{
							c = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
							base = Uri.parse("content://media/internal/audio/media");
						}
						// Same client-side title scan as the contact path. If no title matches
						// case-insensitively, ringtoneUri stays null and the error toast shows.
						c.moveToFirst();
						int ringtoneDataColumn = c.getColumnIndex(MediaStore.MediaColumns.TITLE);
						while (!c.isAfterLast())
						{
							String title = c.getString(ringtoneDataColumn);
							if (dataName.compareToIgnoreCase(title) == 0)
							{
								ringtoneUri = Uri.withAppendedPath(base, c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID)) + "");
								break;
							}
							c.moveToNext();
						}
						c.close();
						if (ringtoneUri != null)
						{
							RingtoneManager.setActualDefaultRingtoneUri(SettingsActivity.this, type, ringtoneUri);
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
						else
							Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
					}
					catch (Throwable t)
					{
						Log.d("RINGTONES", "catch exception");
						Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if (code == TargetType.CONTACT.getCode())
			{
				// The contact target writes nothing yet. The picked contact comes back in
				// onActivityResult under request code 73729.
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
				contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				startActivityForResult(contactPickerIntent, 73729);
			}
		}
		else
			Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The ad manager's onDestroy hook runs from onStop, so it fires each time this screen
		// leaves view, not only when it is destroyed.
		AdManager.getInstance(this).onDestroy();
	}
}
