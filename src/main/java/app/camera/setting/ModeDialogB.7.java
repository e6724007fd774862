package app.camera.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fills the capture overlay from the location, compass and clock state. In capture mode 2 it saves
 * and exports right away; otherwise it only shows the dialog. Throughout, -99999.0 marks a value
 * that is not available.
 */
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient
{
	public GlobalVariable settings;

	public Dialog dialog;
	public Activity activity;
	public Context context;
	public Resources resources;

	public TextView titleView;
	public TextView statusView;
	public TextView dateView;
	public TextView timeView;
	public TextView latitudeView;
	public TextView longitudeView;
	public TextView elevationView;
	public TextView accuracyView;
	public TextView azimuthView;
	public TextView pitchView;
	public EditText noteField;

	public ImageButton photoPreview;

	public Spinner spinner;
	public Button okButton;

	public TextView hintView;
	public TextView latLabel;
	public TextView accLabel;
	public TextView azimuthLabel;

	public CompassView locationState;
	public b.c.b.a.a.j adHelper;
	public String azimuthName;
	public double latitude, longitude, elevation, altitude, accuracy;
	public long gpsTime, currentTime;
	public int displayMode = 0;
	public String[] dateTimeParts = new String[3];
	public float heading, tilt, roll;
	public byte[] imageBytes;
	public boolean adShown = false;
	public String location = "";

	public String focalLength = null;
	public String subDir = null;
	public String deviceSettingDescription = null;
	public String digitalZoomRatio = null;
	public String fileSource = null;
	public String flashEnergy = null;
	public String gpsAreaInformation = null;
	public String gpsDestLongitude = null;
	public String primaryChromaticities = null;

	/**
	 * Must be called with locationState, settings and all views already set. The numeric fields
	 * set here are read later by the save and export steps, so they are reset or set on every
	 * call.
	 */
	public void updateOverlay(byte[] jpeg, ImageButton imageProcess)
	{
		imageBytes = jpeg;
		photoPreview = imageProcess;
		prepareFileNames();

		// A gpsTime of 0 means no fix time, and the stamp then falls back to the device clock.
		gpsTime = 0;
		currentTime = 0;
		if (locationState.usingGps)
		{
			latitude = locationState.currentLocation.getLatitude();
			longitude = locationState.currentLocation.getLongitude();
			accuracy = locationState.currentLocation.getAccuracy();
			gpsTime = locationState.currentLocation.getTime();

			// In format 6 (UTM) the labels change meaning: the latitude row shows the zone, and
			// the longitude row shows easting and northing. This needs coordinateStrings to hold
			// at least three entries.
			if (settings.coordinateFormat == 6)
			{
				latLabel.setText(context.getString(R.string.Setting_UTM_Zone) + ": ");
				latitudeView.setText(locationState.coordinateStrings[0]);
				titleView.setText(context.getString(R.string.Setting_UTM_LatLon) + ": ");
				longitudeView.setText(locationState.coordinateStrings[1] + "mE " + locationState.coordinateStrings[2] + "mN");
			}
			else
			{
				latLabel.setText(context.getString(R.string.Setting_Latitude) + ": ");
				latitudeView.setText(locationState.coordinateStrings[0]);
				titleView.setText(context.getString(R.string.Setting_Longitude) + ": ");
				longitudeView.setText(locationState.coordinateStrings[1]);
			}

			// An altitude of exactly 0 is treated the same as no altitude.
			if (locationState.currentLocation.hasAltitude() && locationState.currentLocation.getAltitude() != 0)
			{
				// Rounds to two decimals: 123.456 gives 12345.6, which rounds to 12346, giving
				// 123.46.
				altitude = (double) Math.round(locationState.currentLocation.getAltitude() * 100) / 100;
				// Geoid heights of -200 or below count as unknown. Elevation is then marked
				// unavailable, and the plain altitude is shown instead.
				if (locationState.geoidHeight > -200)
				{
					elevation = (double) Math.round((altitude - (double) locationState.geoidHeight) * 100) / 100;
				}
				else
				{
					elevation = -99999.0;
				}

				if (settings.unitSystem == 0)
				{
					if (elevation != -99999.0)
					{
						statusView.setText(context.getString(R.string.Setting_Elevation) + ": ");
						elevationView.setText((double) Math.round(elevation * 100) / 100 + "");
					}
					else
					{
						statusView.setText(context.getString(R.string.Setting_Altitude) + ": ");
						elevationView.setText((double) Math.round(altitude * 100) / 100 + "");
					}
				}
				else
				{
					// Meters to feet
					if (elevation != -99999.0)
					{
						statusView.setText(context.getString(R.string.Setting_Elevation) + ": ");
						// Converts metres to feet with two decimals: 100 m gives 10000 / 0.3048 =
						// 32808.4, which rounds to 32808, giving 328.08.
						elevationView.setText((double) Math.round(elevation * 100 / 0.3048) / 100 + "");
					}
					else
					{
						statusView.setText(context.getString(R.string.Setting_Altitude) + ": ");
						elevationView.setText((double) Math.round(altitude * 100 / 0.3048) / 100 + "");
					}
				}
			}
			else
			{
				elevationView.setText("");
				altitude = -99999.0;
				elevation = -99999.0;
			}

			accLabel.setText(context.getString(R.string.Setting_Accuracy) + ": ");
			// Rounded to one decimal before the feet conversion, so the feet value comes from the
			// rounded metres.
			accuracy = (double) Math.round(accuracy * 10) / 10;
			if (settings.unitSystem == 0)
			{
				accuracyView.setText(accuracy + "");
			}
			else
			{
				accuracyView.setText((double) Math.round(accuracy * 10 / 0.3048) / 10 + "");
			}

			reverseGeocode();
		}
		else
		{
			// Without GPS every position value gets the -99999.0 marker, so the later save and
			// export steps can see it is missing.
			latitudeView.setText("");
			latitude = -99999.0;
			longitudeView.setText("");
			longitude = -99999.0;
			elevationView.setText("");
			altitude = -99999.0;
			elevation = -99999.0;
			accuracyView.setText("");
			accuracy = -99999.0;
		}
		populateAddressSpinner();

		azimuthLabel.setText(context.getString(R.string.Setting_Azimuth) + ": ");
		if (locationState.compassEnabled)
		{
			// Java's float % keeps the sign of the dividend, so a negative sum stays negative
			// here.
			heading = (locationState.orientation[0] + locationState.rotationOffset[0]) % 360;
			// Eight 45° sectors centred on the compass points. North wraps across 0, so it needs
			// the OR test.
			if (heading >= 337.5 || heading < 22.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_N);
			}
			else if (heading >= 22.5 && heading < 67.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_NE);
			}
			else if (heading >= 67.5 && heading < 112.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_E);
			}
			else if (heading >= 112.5 && heading < 157.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_SE);
			}
			else if (heading >= 157.5 && heading < 202.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_S);
			}
			else if (heading >= 202.5 && heading < 247.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_SW);
			}
			else if (heading >= 247.5 && heading < 292.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_W);
			}
			else if (heading >= 292.5 && heading < 337.5)
			{
				azimuthName = resources.getString(R.string.Azimuth_NW);
			}
			
			// 0 shows degrees and name, 1 degrees only, 2 name only. Any other value leaves the
			// previous text.
			switch (settings.azimuthFormat)
			{
				case 0:
					azimuthView.setText(Math.round(heading) + "° (" + azimuthName + ")");
					break;
				case 1:
					azimuthView.setText(Math.round(heading) + "°");
					break;
				case 2:
					azimuthView.setText(azimuthName);
			}
			// Plain assignment, so the location text starts over here whenever the compass is
			// enabled.
			location = "Azimuth: " + Math.round(heading) + "\n";
		}
		else
		{
			azimuthView.setText("");
			heading = -99999.0F;
			azimuthName = null;
		}

		hintView.setText(context.getString(R.string.Setting_Pitch) + ": ");
		// Adding 540 (360 + 180) keeps the % operand positive for sums above -540, and subtracting
		// 180 centres the result in [-180, 180). Example: a sum of 200 gives 740 % 360 = 20, then
		// -160.
		tilt = ((-locationState.orientation[2] + locationState.rotationOffset[2] + 540) % 360) - 180;
		// Rounds to one decimal: 12.34 becomes 123, then 12.3.
		tilt = Math.round(tilt * 10);
		tilt /= 10;
		// Same idea on a 180° range: adding 270 and then subtracting 90 maps into [-90, 90).
		// Example: a sum of 100 gives 370 % 180 = 10, then -80.
		roll = ((locationState.orientation[1] + locationState.rotationOffset[1] + 270) % 180) - 90;
		roll = Math.round(roll * 10);
		roll /= 10;
		location += "Pitch: " + tilt + "\n";
		// The offset is recorded only when it rounds to non-zero, or when gravity[0] is negative.
		if (Math.round(roll) != 0 || locationState.gravity[0] < 0)
		{
			if (locationState.gravity[0] < 0)
			{
				// With negative gravity[0] the roll is mirrored about ±180: 30 becomes 150, -30
				// becomes -150, and 0 becomes -180.
				roll = roll > 0 ? 180 - roll : -180 - roll;
			}
			location += "Offset: " + roll + "\n";
		}
		switch (settings.pitchAngleFormat)
		{
			case 0:
				if (Math.round(roll) != 0 || locationState.gravity[0] < 0)
				{
					pitchView.setText(tilt + "° (" + roll + "°)");
				}
				else
				{
					pitchView.setText(tilt + "°");
				}
				break;
			case 1:
				pitchView.setText(tilt + "°");
				break;
			case 2:
				pitchView.setText(roll + "°");
				break;
		}

		Calendar calendar = Calendar.getInstance();
		// currentTime is always the device clock. The ad interval test below relies on it even
		// when the stamp uses GPS time.
		currentTime = calendar.getTimeInMillis();
		// Time shown on the stamp; the GPS fix time when requested and available
		long stampTime = currentTime;
		if (settings.useGpsTime && gpsTime != 0)
		{
			stampTime = gpsTime;
		}
		String dr = "";
		SimpleDateFormat dateFormat = null;
		try
		{
			// Index 0 means no date. Every index above 36 falls through to the last pattern.
			if (settings.dateFormatIndex != 0)
			{
				if (settings.dateFormatIndex == 1)
				{
					dateFormat = new SimpleDateFormat("yyyy-MM-dd", settings.locale);
				}
				else if (settings.dateFormatIndex == 2)
				{
					dateFormat = new SimpleDateFormat("MM-dd-yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 3)
				{
					dateFormat = new SimpleDateFormat("dd-MM-yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 4)
				{
					dateFormat = new SimpleDateFormat("yyyy/MM/dd", settings.locale);
				}
				else if (settings.dateFormatIndex == 5)
				{
					dateFormat = new SimpleDateFormat("MM/dd/yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 6)
				{
					dateFormat = new SimpleDateFormat("dd/MM/yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 7)
				{
					dateFormat = new SimpleDateFormat("yyyy.MM.dd", settings.locale);
				}
				else if (settings.dateFormatIndex == 8)
				{
					dateFormat = new SimpleDateFormat("MM.dd.yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 9)
				{
					dateFormat = new SimpleDateFormat("dd.MM.yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 10)
				{
					dateFormat = new SimpleDateFormat("yy-MM-dd", settings.locale);
				}
				else if (settings.dateFormatIndex == 11)
				{
					dateFormat = new SimpleDateFormat("MM-dd-yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 12)
				{
					dateFormat = new SimpleDateFormat("dd-MM-yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 13)
				{
					dateFormat = new SimpleDateFormat("yy/MM/dd", settings.locale);
				}
				else if (settings.dateFormatIndex == 14)
				{
					dateFormat = new SimpleDateFormat("MM/dd/yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 15)
				{
					dateFormat = new SimpleDateFormat("dd/MM/yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 16)
				{
					dateFormat = new SimpleDateFormat("yy.MM.dd", settings.locale);
				}
				else if (settings.dateFormatIndex == 17)
				{
					dateFormat = new SimpleDateFormat("MM.dd.yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 18)
				{
					dateFormat = new SimpleDateFormat("dd.MM.yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 19)
				{
					// day month year, 30 Jan 2019
					dateFormat = new SimpleDateFormat("d MMM yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 20)
				{
					// month day year, Jan 30 2019
					dateFormat = new SimpleDateFormat("MMM d yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 21)
				{
					// day month 'year, 30 Jan '19
					dateFormat = new SimpleDateFormat("d MMM ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 22)
				{
					// month day 'year, Jan 30 '19
					dateFormat = new SimpleDateFormat("MMM d ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 23)
				{
					// day month, year, 30 Jan, 2019
					dateFormat = new SimpleDateFormat("d MMM, yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 24)
				{
					// month day, year, Jan 30, 2019
					dateFormat = new SimpleDateFormat("MMM d, yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 25)
				{
					// day month, 'year, 30 Jan, '19
					dateFormat = new SimpleDateFormat("d MMM, ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 26)
				{
					// month day, 'year, Jan 30, '19
					dateFormat = new SimpleDateFormat("MMM d, ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 27)
				{
					// day month year, 30 January 2019
					dateFormat = new SimpleDateFormat("dd MMMM yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 28)
				{
					// month day year, January 30 2019
					dateFormat = new SimpleDateFormat("MMMM dd yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 29)
				{
					// 03 February '19
					dateFormat = new SimpleDateFormat("dd MMMM ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 30)
				{
					// February 03 '19
					dateFormat = new SimpleDateFormat("MMMM dd ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 31)
				{
					// 03 February, 2019
					dateFormat = new SimpleDateFormat("dd MMMM, yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 32)
				{
					// February 03, 2019
					dateFormat = new SimpleDateFormat("MMMM dd, yyyy", settings.locale);
				}
				else if (settings.dateFormatIndex == 33)
				{
					// 03 February, '19
					dateFormat = new SimpleDateFormat("dd MMMM, ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 34)
				{
					// February 03, '19
					dateFormat = new SimpleDateFormat("MMMM dd, ''yy", settings.locale);
				}
				else if (settings.dateFormatIndex == 35)
				{
					dateFormat = new SimpleDateFormat("yyyy MMM dd", settings.locale);
				}
				else if (settings.dateFormatIndex == 36)
				{
					dateFormat = new SimpleDateFormat("''yy MMM d", settings.locale);
				}
				else if (settings.dateFormatIndex == 37)
				{
					dateFormat = new SimpleDateFormat("yyyy MMMMM dd", settings.locale);
				}
				else
				{
					dateFormat = new SimpleDateFormat("''yy MMMMM dd", settings.locale);
				}
				// DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long
				// needs no Date wrapper.
				dr = dateFormat.format(stampTime);
			}
		}
		catch (IllegalArgumentException iae)
		{
			// On a bad pattern or value the part stays empty and the rest of the stamp is still
			// built.
			Toast.makeText(context, "Date error: " + iae.toString(), Toast.LENGTH_LONG).show();
		}
		String weekName = "";
		try
		{
			if (settings.weekFormatIndex != 0)
			{
				// The index mod 3 picks the weekday length (1 one letter, 2 three letters, 0
				// full). (index - 1) / 3 picks the layout in the switch further down: index 5
				// gives "Mon, " before the date.
				if (settings.weekFormatIndex % 3 == 1)
				{
					// One letter, M T W T F S S
					dateFormat = new SimpleDateFormat("EEEEE", settings.locale);
				}
				else if (settings.weekFormatIndex % 3 == 2)
				{
					// Three letters, Mon Tue Wed Thu Fri Sat Sun
					dateFormat = new SimpleDateFormat("E", settings.locale);
				}
				else
				{
					// Full weekday Monday Tuesday Wednesday Thursday Friday Saturday Sunday
					dateFormat = new SimpleDateFormat("EEEE", settings.locale);
				}
				weekName = dateFormat.format(stampTime);
			}
		}
		catch (IllegalArgumentException iae)
		{
			Toast.makeText(context, "Week error: " + iae.toString(), Toast.LENGTH_LONG).show();
		}

		String tr = "";
		try
		{
			if (settings.timeFormat != 0)
			{
				if (settings.timeFormat == 1)
				{
					dateFormat = new SimpleDateFormat("HH:mm:ss", settings.locale);
				}
				else if (settings.timeFormat == 2)
				{
					dateFormat = new SimpleDateFormat("HH:mm", settings.locale);
				}
				else if (settings.timeFormat == 3)
				{
					dateFormat = new SimpleDateFormat("hh:mm:ss a", settings.locale);
				}
				else if (settings.timeFormat == 4)
				{
					dateFormat = new SimpleDateFormat("hh:mm a", settings.locale);
				}
				else if (settings.timeFormat == 5)
				{
					dateFormat = new SimpleDateFormat("H:m:s", settings.locale);
				}
				else if (settings.timeFormat == 6)
				{
					dateFormat = new SimpleDateFormat("H:m", settings.locale);
				}
				else if (settings.timeFormat == 7)
				{
					dateFormat = new SimpleDateFormat("h:m:s a", settings.locale);
				}
				else if (settings.timeFormat == 8)
				{
					dateFormat = new SimpleDateFormat("h:m a", settings.locale);
				}
				tr = dateFormat.format(stampTime);
			}
		}
		catch (IllegalArgumentException iae)
		{
			Toast.makeText(context, "Time error: " + iae.toString(), Toast.LENGTH_LONG).show();
		}

		String timezone = "";
		try
		{
			// Index 0 means no zone. Every index above 10 falls through to the full zone name.
			if (settings.timezoneFormatIndex != 0)
			{
				if (settings.timezoneFormatIndex == 1)
				{
					// ISO 8601 offset, +hh
					dateFormat = new SimpleDateFormat("X", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 2)
				{
					// UTC+hh
					dateFormat = new SimpleDateFormat("'UTC'X", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 3)
				{
					// GMT+hh
					dateFormat = new SimpleDateFormat("'GMT'X", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 4)
				{
					// RFC 822 offset, +hhmm
					dateFormat = new SimpleDateFormat("Z", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 5)
				{
					// UTC+hhmm
					dateFormat = new SimpleDateFormat("'UTC'Z", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 6)
				{
					// GMT+hhmm
					dateFormat = new SimpleDateFormat("'GMT'Z", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 7)
				{
					// ISO 8601 +HH:mm
					dateFormat = new SimpleDateFormat("XXX", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 8)
				{
					// UTC+HH:mm
					dateFormat = new SimpleDateFormat("'UTC'XXX", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 9)
				{
					// GMT+HH:mm
					dateFormat = new SimpleDateFormat("'GMT'XXX", settings.locale);
				}
				else if (settings.timezoneFormatIndex == 10)
				{
					// Short name, e.g. EST
					dateFormat = new SimpleDateFormat("z", settings.locale);
				}
				else
				{
					// Full name, e.g. Atlantic Standard Time
					dateFormat = new SimpleDateFormat("zzzz", settings.locale);
				}
				timezone = dateFormat.format(stampTime);
			}
		}
		catch (IllegalArgumentException iae)
		{
			Toast.makeText(context, "Timezone error: " + iae.toString(), Toast.LENGTH_LONG).show();
		}
		// Counts the extra stamp lines. Only separator 3 for time and separator 3 for timezone can
		// add a line, so the maximum is 2, matching the size of dateTimeParts.
		displayMode = 0;

		// Show date and weekday
		if (settings.weekFormatIndex == 0)
		{
			// With no weekday the date stands alone, even when it is empty.
			dateTimeParts[0] = dr;
		}
		else if (settings.dateFormatIndex == 0)
		{
			dateTimeParts[0] = weekName;
		}
		else
		{
			switch (settings.weekFormatIndex)
			{
				case 1:
				case 2:
				case 3:
					dateTimeParts[0] = weekName + " " + dr;
					break;

				case 4:
				case 5:
				case 6:
					dateTimeParts[0] = weekName + ", " + dr;
					break;

				case 7:
				case 8:
				case 9:
					dateTimeParts[0] = dr + " " + weekName;
					break;

				case 10:
				case 11:
				case 12:
					dateTimeParts[0] = dr + ", " + weekName;
					break;

				case 13:
				case 14:
				case 15:
					// Cases 13-15 put no space before the parenthesis; cases 16-18 do.
					dateTimeParts[0] = dr + "(" + weekName + ")";
					break;

				case 16:
				case 17:
				case 18:
					dateTimeParts[0] = dr + " (" + weekName + ")";
					break;

				default:
					dateTimeParts[0] = " (" + weekName + ") " + dr;
					break;
			}
		}

		// Show time and timezone
		if (settings.timeFormat != 0)
		{
			if (settings.dateFormatIndex == 0 && settings.weekFormatIndex == 0)
			{
				dateTimeParts[0] = tr;
			}
			else
			{
				switch (settings.dateTimeSeparator)
				{
					case 0:
						dateTimeParts[0] += tr;
						break;
					case 1:
						dateTimeParts[0] += " " + tr;
						break;
					case 2:
						dateTimeParts[0] += ", " + tr;
						break;
					case 3:
						// Separator 3 puts the time on its own line.
						dateTimeParts[++displayMode] = tr;
						break;
					case 4:
						dateTimeParts[0] += "T" + tr;
						break;
				}
			}
		}
		if (settings.timezoneFormatIndex != 0)
		{
			// The timezone stands alone only when date, weekday and time are all off. displayMode
			// is still 0 in that case.
			if (settings.dateFormatIndex == 0 && settings.weekFormatIndex == 0 && settings.timeFormat == 0)
			{
				dateTimeParts[displayMode] = timezone;
			}
			else
			{
				switch (settings.timeTimezoneSeparator)
				{
					case 0:
						// Appends to whichever line is current, so the timezone follows the time
						// when the time went to its own line.
						dateTimeParts[displayMode] += timezone;
						break;
					case 1:
						dateTimeParts[displayMode] += " " + timezone;
						break;
					case 2:
						dateTimeParts[displayMode] += ", " + timezone;
						break;
					case 3:
						dateTimeParts[++displayMode] = timezone;
						break;
					case 4:
						dateTimeParts[displayMode] += "Z" + timezone;
						break;
				}
			}
		}

		dateView.setText(context.getString(R.string.Setting_Time) + ": ");
		timeView.setText(dateTimeParts[0]);
		for (int i = 1; i <= displayMode; ++i)
		{
			timeView.append("\n" + dateTimeParts[i]);
		}

		if (settings.latitudeEnabled)
		{
			// Opaque ARGB colours: mid grey when the field is switched on, light grey when it is off.
			latitudeView.setTextColor(0xFF808080);
		}
		else
		{
			latitudeView.setTextColor(0xFFDDDDDD);
		}

		if (settings.longitudeEnabled)
		{
			longitudeView.setTextColor(0xFF808080);
		}
		else
		{
			longitudeView.setTextColor(0xFFDDDDDD);
		}

		if (settings.altitudeEnabled)
		{
			elevationView.setTextColor(0xFF808080);
		}
		else
		{
			elevationView.setTextColor(0xFFDDDDDD);
		}

		if (settings.accuracyEnabled)
		{
			accuracyView.setTextColor(0xFF808080);
		}
		else
		{
			accuracyView.setTextColor(0xFFDDDDDD);
		}

		if (settings.azimuthEnabled)
		{
			azimuthView.setTextColor(0xFF808080);
		}
		else
		{
			azimuthView.setTextColor(0xFFDDDDDD);
		}

		if (settings.pitchAngleEnabled)
		{
			pitchView.setTextColor(0xFF808080);
		}
		else
		{
			pitchView.setTextColor(0xFFDDDDDD);
		}

		if (settings.saveTimeEnabled)
		{
			timeView.setTextColor(0xFF808080);
		}
		else
		{
			timeView.setTextColor(0xFFDDDDDD);
		}

		noteField.setEnabled(settings.noteEnabled);
		// Mode 2 always reuses the stored note, because the dialog where it would be typed is not
		// shown.
		if (settings.comment2Enabled || settings.previewMode == 2)
		{
			noteField.setText(settings.comments[0]);
		}
		else
		{
			noteField.setText("");
		}
		spinner.setEnabled(settings.noteEnabled);

		// Mode 2 saves without the dialog. Any other mode only shows the dialog, at the end.
		if (settings.previewMode == 2)
		{
			// Equal to !externalCaptureMode || externalCaptureSaveData. Extras are skipped only for an
			// external request that did not ask for them.
			if (!settings.externalCaptureMode || settings.externalCaptureMode && settings.externalCaptureSaveData)
			{
				if (settings.originalFileEnabled)
				{
					saveImage();
				}
				adShown = parseExif();
				if (settings.txtPhotoEnabled)
				{
					// Each export has its own try, so one failed file does not stop the others.
					// The IOException is dropped without notice.
					try
					{
						saveTextFile(0);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.txtDayEnabled)
				{
					try
					{
						saveTextFile(1);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.txtMonthEnabled)
				{
					try
					{
						saveTextFile(2);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.csvPhotoEnabled)
				{
					try
					{
						exportRecord(0);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.csvDayEnabled)
				{
					try
					{
						exportRecord(1);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.csvMonthEnabled)
				{
					try
					{
						exportRecord(2);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.csv2PhotoEnabled)
				{
					try
					{
						exportToCsv(0);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.csv2DayEnabled)
				{
					try
					{
						exportToCsv(1);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.csv2MonthEnabled)
				{
					try
					{
						exportToCsv(2);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.kmlPhotoEnabled)
				{
					try
					{
						exportKml(0);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.kmlDayEnabled)
				{
					try
					{
						exportKml(1);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.kmlMonthEnabled)
				{
					try
					{
						exportKml(2);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.kml2DayEnabled)
				{
					try
					{
						exportKml2(1);
					}
					catch (IOException ioe)
					{
					}
				}
				if (settings.kml2MonthEnabled)
				{
					try
					{
						exportKml2(2);
					}
					catch (IOException ioe)
					{
					}
				}
			}

			drawOverlayAndSave();
			// The scanner connection is made only before Android 10 (Q).
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			{
				connectScanner();
			}
			if (settings.previewThumbnail)
			{
				showPhotoPreview();
			}
			// An external request ends the activity after the image has been written.
			if (settings.externalCaptureMode)
			{
				activity.finish();
			}

			SharedPreferences.Editor editor = null;
			// Below the threshold each picture only raises the count. At or above it, the interval
			// test applies.
			if (settings.adPictureCount >= settings.adPictureLimit)
			{
				// A stored timestamp later than now also passes this test, so a clock set back
				// does not block it until the old time is reached.
				if (currentTime > settings.adLastShowTimestamp + settings.adShowInterval || settings.adLastShowTimestamp > currentTime)
				{
					if (adHelper.a())
					{
						adHelper.f();
						settings.adLastShowTimestamp = currentTime;
						editor = activity.getSharedPreferences("UserDefault", 0).edit().putLong("Ad_LastShowTimestamp", settings.adLastShowTimestamp);
					}
				}
			}
			else
			{
				settings.adPictureCount++;
				editor = activity.getSharedPreferences("UserDefault", 0).edit().putInt("Ad_PicCount", settings.adPictureCount);
			}

			if (editor != null)
			{
				// At most one key is written per call. commit() stores it synchronously.
				editor.commit();
			}
		}
		else
		{
			dialog.show();
		}
	}

}
