/*
 * Runs the confirm-and-save step for a captured photo. updateOverlay takes the encoded image,
 * picks all output names through prepareFileNames, fills the dialog views from CompassView data
 * and the clock, then either shows the dialog or, with previewMode 2, saves at once. Saving
 * optionally stores the original bytes, reads their EXIF tags, appends text, CSV and KML records,
 * then draws the overlay and stores the stamped JPEG with the tags copied back. The public fields
 * carry state between these steps, so names come first and drawOverlayAndSave, which clears
 * imageBytes, comes last. On API 29 and later output goes through MediaStore, earlier to paths.
 */
package app.camera.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.util.text.MessageUtils;
import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;
import java.io.IOException;
import java.util.List;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import androidx.exifinterface.media.ExifInterface;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements MediaScannerConnectionClient so this same object receives the scanner callbacks:
 * onMediaScannerConnected queues the saved files for scanning and onScanCompleted disconnects. A
 * connection is only made before API 29, where the images are written straight to file paths and
 * the media index would not otherwise pick them up; from API 29 the MediaStore inserts register
 * the files themselves.
 */
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * True only after parseExif has read the image bytes without an IOException. saveTextFile
	 * appends the describeExif lines only when it is set, and drawOverlayAndSave calls
	 * write_exif_tags only when it is set, so a failed read leaves both the text export and the
	 * stamped JPEG without any copied tags.
	 */
	public boolean exifRead = false;

	// Photo bitmap
	public Bitmap photoBitmap, overlayBitmap;
	/**
	 * Index of the last slot of dateTimeParts that updateOverlay filled, 0 to 2.
	 * drawOverlayAndSave reserves displayMode + 1 text lines for the time and picks its time
	 * layout from this value, so the count and the layout both depend on the same updateOverlay
	 * call having run just before.
	 */
	public int displayMode = 0;
	/**
	 * Pixel size of the decoded photo while drawOverlayAndSave lays out the crosshairs and text
	 * panel; after an optional rotation they hold the rotated size. Near the end of that method
	 * they are overwritten with the widget thumbnail size, so once it returns they no longer
	 * describe the photo.
	 */
	public int imageWidth2, imageHeight;

	// Preference data.
	public GlobalVariable settings;

	// Current time.
	public long currentTime, gpsTime;
	/**
	 * Holds up to three display parts of the capture time. Slot 0 always receives the date,
	 * weekday and anything joined to them; a separator setting of 3 moves the time or the time
	 * zone into the next slot and raises displayMode. Slots are not cleared between captures, so
	 * only those up to displayMode carry this capture's text.
	 */
	public String dateTimeParts[] = new String[3];

	// Data hold in preference dialog.
	public Dialog dialog;
	public Button okButton, cancelButton;
	public EditText noteField;
	public Spinner spinner;
	public ImageButton photoPreview;
	/**
	 * Caption views beside the values. updateOverlay rewrites their text on each capture, and the
	 * latitude and longitude captions switch to UTM wording when coordinateFormat is 6, matching
	 * what the value views then hold.
	 */
	public TextView lonLabel, latLabel, altLabel, accLabel, azimuthLabel, pitchLabel, timeLabel;
	/**
	 * Value views. Every exporter and the overlay treat an empty text as "value not known" and
	 * leave that field out, so updateOverlay empties a view whenever its value is unavailable.
	 * Their text, not the stored numbers, is also what the text export and the display-text CSV
	 * copy.
	 */
	public TextView latitudeView, longitudeView, elevationView, accuracyView, azimuthView, pitchView, timeView;
	public Context context;
	public CameraPreview camera;
	public Activity activity;
	/**
	 * Source of the live position, orientation angles, rotation offsets, gravity, geoid height,
	 * declination, coordinate strings and the text paints. All of these are read at capture time
	 * in updateOverlay and again while saving.
	 */
	public CompassView locationState;
	public b.c.b.a.a.j adHelper;
	public Resources resources;

	// Location data.
	/**
	 * -99999.0 (and -99999.0F for the floats tilt, heading and roll) means "not set" for latitude,
	 * longitude, altitude, elevation and the orientation fields. Export code tests for it before
	 * using them.
	 */
	public double latitude, longitude, altitude, accuracy, distance, elevation;
	public float azimuthAngle, pitchAngle, rollAngle;

	// EXIF data.
	// Every tag field starts as null and stays null when the image lacks that tag. null means the
	// tag is absent, and describeExif leaves that tag out. An empty string is not null, so it
	// still prints a line with nothing after the colon. write_exif_tags leaves a null tag unchanged.
	public String dateTime;
	public String imageWidth;
	public String imageLength;
	public String make;
	public String model;
	public String orientation;
	public String whiteBalance;
	public String gpsAltitude;
	public String gpsAltitudeRef;
	public String gpsDateStamp;
	public String gpsLatitude;
	public String gpsLatitudeRef;
	public String gpsLongitude;
	public String gpsLongitudeRef;
	public String gpsProcessingMethod;
	public String gpsTimeStamp;
	public String flash;
	public String focalLength;
	public String exposureTime;
	public String dateTimeDigitized;
	public String subSecTime;

	public String apertureValue;
	public String artist;
	public String bitsPerSample;
	public String brightnessValue;
	public String cfaPattern;
	public String colorSpace;
	public String componentsConfiguration;
	public String compressedBitsPerPixel;
	public String compression;
	public String contrast;
	public String copyright;
	public String customRendered;
	public String dateTimeOriginal;
	public String deviceSettingDescription;
	public String digitalZoomRatio;
	public String exifVersion;
	public String exposureBiasValue;
	public String exposureIndex;
	public String exposureMode;
	public String exposureProgram;
	public String fileSource;
	public String flashpixVersion;
	public String flashEnergy;
	public String focalLengthIn35mmFilm;
	public String focalPlaneResolutionUnit;
	public String focalPlaneXResolution;
	public String focalPlaneYResolution;
	public String fNumber;
	public String gainControl;
	public String gpsAreaInformation;
	public String gpsDestBearing;
	public String gpsDestBearingRef;
	public String gpsDestDistance;
	public String gpsDestDistanceRef;
	public String gpsDestLatitude;
	public String gpsDestLatitudeRef;
	public String gpsDestLongitude;
	public String gpsDestLongitudeRef;
	public String gpsDifferential;
	public String gpsDop;
	public String gpsImgDirection;
	public String gpsImgDirectionRef;
	public String gpsMapDatum;
	public String gpsMeasureMode;
	public String gpsSatellites;
	public String gpsSpeed;
	public String gpsSpeedRef;
	public String gpsStatus;
	public String gpsTrack;
	public String gpsTrackRef;
	public String gpsVersionId;
	public String imageDescription;
	public String imageUniqueId;
	public String interoperabilityIndex;
	public String isoSpeedRatings;
	public String jpegInterchangeFormat;
	public String jpegInterchangeFormatLength;
	public String lightSource;
	public String makerNote;
	public String maxApertureValue;
	public String meteringMode;
	public String oecf;
	public String photometricInterpretation;
	public String pixelXDimension;
	public String pixelYDimension;
	public String planarConfiguration;
	public String primaryChromaticities;
	public String referenceBlackWhite;
	public String relatedSoundFile;
	public String resolutionUnit;
	public String rowsPerStrip;
	public String samplesPerPixel;
	public String saturation;
	public String sceneCaptureType;
	public String sceneType;
	public String sensingMethod;
	public String sharpness;
	public String shutterSpeedValue;
	public String software;
	public String spatialFrequencyResponse;
	public String spectralSensitivity;
	public String stripByteCounts;
	public String stripOffsets;
	public String subjectArea;
	public String subjectDistance;
	public String subjectDistanceRange;
	public String subjectLocation;
	public String subSecTimeDigitized;
	public String subSecTimeOriginal;
	public String thumbnailImageLength;
	public String thumbnailImageWidth;
	public String transferFunction;
	public String userComment;
	public String whitePoint;
	public String xResolution;
	public String yCbCrCoefficients;
	public String yCbCrPositioning;
	public String yCbCrSubSampling;
	public String yResolution;

// DNG specific EXIF
	public String defaultCropSize;
	public String dngVersion;
	public String newSubfileType;
	public String aspectFrame;
	public String previewImageLength;
	public String previewImageStart;
	public String thumbnailImage;
	public String iso;
	public String jpgFromRaw;
	public String sensorBottomBorder;
	public String sensorLeftBorder;
	public String sensorRightBorder;
	public String sensorTopBorder;
	public String subfileType;
	public String xmp;

	// File paths.
	public String folderPath = "";
	/**
	 * Relative subfolder with a trailing slash, or empty. On API 29 and later it starts with
	 * folderName and is appended to DCIM or Downloads in MediaStore relative paths; before that it
	 * is appended to folderPath. prepareFileNames sets it, and a format number outside its switch
	 * leaves the value from the previous call.
	 */
	public String subDir = "";
	// These names are filled in by prepareFileNames and stay null until it first runs. filePath is
	// the small widget image (thumbnail.png) that drawOverlayAndSave writes and showPhotoPreview shows.
	public String filePath;
	public String dailyTxtName ,baseFileName2;
	/**
	 * azimuthName is the compass point word, null when the compass is off. heading, tilt and roll
	 * are rounded degrees computed in updateOverlay; heading is set to -99999 when the compass is
	 * off, which makes the CSV, KML and EXIF writers leave it out.
	 */
	public String azimuthName; public float tilt, heading, roll;
	/**
	 * fileNameMonth is the monthly KML name, month digits plus .kml, set by prepareFileNames and
	 * read by exportKml for its monthly file and record name.
	 */
	public String fileNameAll, fileNameMonth;
	public String csvName, kmlName;
	/**
	 * timeStamp is the capture instant as ISO 8601 text from prepareFileNames, written into each
	 * KML placemark's TimeStamp element by both KML exporters.
	 */
	public String timeStamp, dailyKmlName, dailyValKmlName;
	public String txtName, dailyCsvName, dailyValCsvName, dailyConnKmlName;
	public String infoText;
	/**
	 * Must never be null: write_exif_tags calls length() on it.
	 */
	public String comment = "";
	public String extraComment = "";

	// Stores image bytes.
	/**
	 * The encoded image that parseExif reads tags from. It must be assigned before parseExif runs.
	 * saveImage writes it to storage byte for byte, with no re-encoding.
	 */
	public byte[] imageBytes;

	// Stores all locational data.
	public List<Address> addresses = null;
	/**
	 * Number of address entries after the geocoder header, set by populateAddressSpinner.
	 * Stays 0 while addresses is null; 0 disables the second reset position in
	 * spinnerSelectionListener.
	 */
	public int addressCount = 0;

	// Superuser.
	public boolean hasSuperuser = false;

	/**
	 * Connection created for each save before API 29. It is the object onMediaScannerConnected and
	 * onScanCompleted act on, so creating a new connection replaces the reference to the previous
	 * one.
	 */
	public MediaScannerConnection mediaScanner;
	/**
	 * defaultImageFile is the name of the stamped JPEG and alternateImagePath the name of the
	 * untouched original with an _Original suffix, both set by prepareFileNames. orientationText
	 * collects the azimuth, pitch and offset lines built in updateOverlay.
	 */
	public String defaultImageFile, alternateImagePath, valCsvName, monthlyCsvName, monthlyValCsvName, monthlyConnKmlName, monthlyTxtName, orientationText = "";

	// Click event of Ok button in the photo preview dialog.
	public android.view.View.OnClickListener saveClickListener = new android.view.View.OnClickListener() {
		// Saves the capture when the user confirms. The order is: remember the note, clear every
		// tag field, store the original, read its tags, write each enabled export, then draw and
		// store the stamped image, request a scan, refresh the preview, unlock the camera, update
		// the counters and close the dialog.
		@Override
		public void onClick(View v) {
			// Get caption.
			String caption = noteField.getText().toString();

			// Add caption to list of recently entered data.
			pushRecentComment(caption);

			// Cleared first so that nothing in this click depends on a previous capture's tag
			// read; parseExif assigns it again further down.
			exifRead = false;

			// Resets all EXIF data.
			comment = "";
			// Every tag field is reset because parseExif assigns them only when the read succeeds,
			// and the GPS altitude pair only when the location carries an altitude. Without the
			// reset a failed read, or a location without altitude, would carry the previous
			// photo's values into this photo's text export and EXIF block. comment is reset so
			// parseExif starts the note text from empty.
			subSecTime = null;
			dateTimeDigitized = null;
			exposureTime = null;
			gpsAltitudeRef = null;
			gpsAltitude = null;
			whiteBalance = null;
			orientation = null;
			model = null;
			make = null;
			imageWidth = null;
			imageLength = null;
			gpsTimeStamp = null;
			gpsProcessingMethod = null;
			gpsLongitudeRef = null;
			gpsLongitude = null;
			gpsLatitudeRef = null;
			gpsLatitude = null;
			gpsDateStamp = null;
			focalLength = null;
			flash = null;
			dateTime = null;

			apertureValue = null;
			artist = null;
			bitsPerSample = null;
			brightnessValue = null;
			cfaPattern = null;
			colorSpace = null;
			componentsConfiguration = null;
			compressedBitsPerPixel = null;
			compression = null;
			contrast = null;
			copyright = null;
			customRendered = null;
			dateTimeOriginal = null;
			deviceSettingDescription = null;
			digitalZoomRatio = null;
			exifVersion = null;
			exposureBiasValue = null;
			exposureIndex = null;
			exposureMode = null;
			exposureProgram = null;
			fileSource = null;
			flashpixVersion = null;
			flashEnergy = null;
			focalLengthIn35mmFilm = null;
			focalPlaneResolutionUnit = null;
			focalPlaneXResolution = null;
			focalPlaneYResolution = null;
			fNumber = null;
			gainControl = null;
			gpsAreaInformation = null;
			gpsDestBearing = null;
			gpsDestBearingRef = null;
			gpsDestDistance = null;
			gpsDestDistanceRef = null;
			gpsDestLatitude = null;
			gpsDestLatitudeRef = null;
			gpsDestLongitude = null;
			gpsDestLongitudeRef = null;
			gpsDifferential = null;
			gpsDop = null;
			gpsImgDirection = null;
			gpsImgDirectionRef = null;
			gpsMapDatum = null;
			gpsMeasureMode = null;
			gpsSatellites = null;
			gpsSpeed = null;
			gpsSpeedRef = null;
			gpsStatus = null;
			gpsTrack = null;
			gpsTrackRef = null;
			gpsVersionId = null;
			imageDescription = null;
			imageUniqueId = null;
			interoperabilityIndex = null;
			isoSpeedRatings = null;
			jpegInterchangeFormat = null;
			jpegInterchangeFormatLength = null;
			lightSource = null;
			makerNote = null;
			maxApertureValue = null;
			meteringMode = null;
			oecf = null;
			photometricInterpretation = null;
			pixelXDimension = null;
			pixelYDimension = null;
			planarConfiguration = null;
			primaryChromaticities = null;
			referenceBlackWhite = null;
			relatedSoundFile = null;
			resolutionUnit = null;
			rowsPerStrip = null;
			samplesPerPixel = null;
			saturation = null;
			sceneCaptureType = null;
			sceneType = null;
			sensingMethod = null;
			sharpness = null;
			shutterSpeedValue = null;
			software = null;
			spatialFrequencyResponse = null;
			spectralSensitivity = null;
			stripByteCounts = null;
			stripOffsets = null;
			subjectArea = null;
			subjectDistance = null;
			subjectDistanceRange = null;
			subjectLocation = null;
			subSecTimeDigitized = null;
			subSecTimeOriginal = null;
			thumbnailImageLength = null;
			thumbnailImageWidth = null;
			transferFunction = null;
			userComment = null;
			whitePoint = null;
			xResolution = null;
			yCbCrCoefficients = null;
			yCbCrPositioning = null;
			yCbCrSubSampling = null;
			yResolution = null;

			// DNG-specific EXIF
			defaultCropSize = null;
			dngVersion = null;
			newSubfileType = null;
			aspectFrame = null;
			previewImageLength = null;
			previewImageStart = null;
			thumbnailImage = null;
			iso = null;
			jpgFromRaw = null;
			sensorBottomBorder = null;
			sensorLeftBorder = null;
			sensorRightBorder = null;
			sensorTopBorder = null;
			subfileType = null;
			xmp = null;

			// True unless the capture was requested by another app and that request did not ask
			// for data to be saved. In that case the original, the tag read and every text, CSV
			// and KML export are skipped, and drawOverlayAndSave also skips storing the JPEG,
			// although it still draws and then discards the overlay.
			if (!settings.externalCaptureMode || (settings.externalCaptureMode && settings.externalCaptureSaveData)){
				// Saves image into memory card.
				if (settings.originalFileEnabled) saveImage();

				// Parse exif data from JPEG.
				exifRead = parseExif();

				// Export to text.
				if (settings.txtPhotoEnabled) {
					// Each export sits in its own try so one failing file does not stop the
					// others. The export methods pass failures out through rethrow unchanged, so
					// an IOException lands in this catch; an unchecked exception is not caught
					// here and ends the handler before drawOverlayAndSave runs.
					try {
						saveTextFile(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				// Daily text file: type 1 appends this photo's entry to one file per date, with a
				// blank line after each entry.
				if (settings.txtDayEnabled) {
					try {
						saveTextFile(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				// Monthly text file: type 2 appends to one file per month in the same entry format
				// as the daily file.
				if (settings.txtMonthEnabled) {
					try {
						saveTextFile(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}

				// Export records.
				if (settings.csvPhotoEnabled) {
					try {
						// Display-text CSV for this photo alone; mode 0 always starts a new file
						// with its header row.
						exportRecord(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csvDayEnabled) {
					try {
						// Daily display-text CSV; the header row is written only when the day's
						// file or record is new.
						exportRecord(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csvMonthEnabled) {
					try {
						// Monthly display-text CSV, one row per photo for the whole month.
						exportRecord(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}

				// Export to CSV.
				if (settings.csv2PhotoEnabled) {
					try {
						// exportToCsv writes the numeric values CSV, stored under the _val names
						// so it never shares a file with the display-text CSV; the same 0, 1, 2
						// meaning applies.
						exportToCsv(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csv2DayEnabled) {
					// Daily values CSV; its stored record is kept separately from the daily
					// display-text record.
					try {
						exportToCsv(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csv2MonthEnabled) {
					// Monthly values CSV, appended per month.
					try {
						exportToCsv(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}

				// Export to KML.
				if (settings.kmlPhotoEnabled) {
					try {
						// Per-photo KML; exportKml returns without writing anything when no usable
						// position is available.
						exportKml(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.kmlDayEnabled) {
					try {
						// Daily KML with one placemark per photo, rewritten with each new
						// placemark added before the closing tags.
						exportKml(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.kmlMonthEnabled) {
					try {
						// Monthly KML, same layout as the daily file.
						exportKml(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}

				if (settings.kml2DayEnabled) {
					try {
						// The connection KML exists only in daily and monthly form; each call adds
						// the new point and, from the second photo on, a line from the previous
						// point with running distance totals.
						exportKml2(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.kml2MonthEnabled) {
					try {
						// Monthly connection KML, whose running totals continue across all photos
						// of the month.
						exportKml2(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
			}

			// Runs after every export because it recycles the bitmaps and sets imageBytes to null,
			// while saveImage and parseExif above need those bytes. It is called even when the
			// save condition above failed; then it only draws the overlay and discards it.
			drawOverlayAndSave();

			// Let Android know about the new file, in order for media query to see it.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
				// Before API 29 the files were written straight to paths, so a scan is requested;
				// the connection then calls onMediaScannerConnected, which queues the files. From
				// API 29 the MediaStore inserts already make them visible.
				mediaScanner = new MediaScannerConnection(context, ModeDialogB.this);
				mediaScanner.connect();
			}

			// showPhotoPreview loads the thumbnail file that drawOverlayAndSave writes under the
			// same previewThumbnail setting; if none was written, the preview button keeps its old
			// image.
			if (settings.previewThumbnail) {
				showPhotoPreview();
			}

			// Releases the camera lock.
			camera.locked = false;
			// A capture requested by another app closes the activity after saving. finish does not
			// return early from this method, so the counter update and dismiss below still run.
			if (settings.externalCaptureMode){
				activity.finish();
			}

			// Once enough photos are counted, show the ad if it is loaded and the show interval has passed.
			if (settings.adPictureCount >= settings.adPictureLimit) {
				// The time check passes when the interval has elapsed or when the stored time lies
				// ahead of now, so a timestamp stored before the clock was set back cannot block
				// it forever. Example: last 1000, interval 500: now 1600 passes, now 1400 does
				// not, now 900 passes because the stored time is ahead.
				if (currentTime > (settings.adLastShowTimestamp + settings.adShowInterval) || settings.adLastShowTimestamp > currentTime) {
					if (adHelper.a()) {
						adHelper.f();

						// The new timestamp is stored at once so the interval also holds across
						// restarts; commit writes synchronously.
						settings.adLastShowTimestamp = currentTime;
						SharedPreferences.Editor editor =
								activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
										.putLong("Ad_LastShowTimestamp", settings.adLastShowTimestamp);
						editor.commit();
					}
				}
			} else {
				// Below the limit the count goes up by one for each saved photo and is stored;
				// once it reaches the limit it is no longer incremented, so every later photo goes
				// through the time check above.
				settings.adPictureCount++;
				SharedPreferences.Editor editor =
						activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
								.putInt("Ad_PicCount", settings.adPictureCount);
				editor.commit();
			}

			// Closes dialog.
			dialog.dismiss();
		}
	};

	// Click event of Cancel button in the photo preview dialog.
	public android.view.View.OnClickListener cancelClickListener = new android.view.View.OnClickListener() {
		// Closes without saving anything. File names and serial numbers were already taken by
		// prepareFileNames inside updateOverlay, so a cancelled capture has still advanced the
		// serial counter.
		@Override
		public void onClick(View v) {
			// Releases the camera lock.
			camera.locked = false;

			// Closes dialog.
			dialog.cancel();
		}
	};

	// Drop down list on the photo preview dialog.
	public AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
		// The list built by populateAddressSpinner is a geocoder header, addressCount address
		// entries, a recent-notes header, then the recent notes; without addresses it starts at
		// the recent-notes header. Example with addressCount 3: positions 0 and 4 are headers, 1
		// to 3 are addresses and 5 onward are notes.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The first item and the item right after the address entries restore the default comment.
			if (position == 0 || (addressCount > 0 && position == (addressCount + 1))) {
				// With comment2Enabled off, the field is cleared rather than filled.
				noteField.setText(settings.comment2Enabled ? settings.comments[0] : "");
			} else {
				// Any other entry, whether an address or a recent note, replaces the whole note
				// text, including any newlines it contains.
				noteField.setText(spinner.getSelectedItem().toString());
			}
		}

		// Nothing to do; the note field keeps its current text.
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// Calculate distances between two points - Vincenty's formula.
	public static double vincentyDistance(double longitude1, double latitude1, double altitude1, double longitude2, double latitude2, double altitude2) {

		// Ellipsoid constants: polarRadius is the polar semi-axis in metres, flat the flattening
		// and oneMinusFlat is 1 − flat. The uSq ratio further down belongs to the same ellipsoid,
		// so these values only give consistent results when they are changed together.
		double polarRadius = 6356752.314245;
		double flat = 0.0033528106647474805;
		double oneMinusFlat = 0.9966471893352525;

		// L is the longitude difference and U1, U2 are the reduced latitudes, tan U = (1 − f) tan
		// φ. Arguments come in longitude, latitude, altitude order for each point, matching the
		// lon,lat,height text that exportKml2 parses from its file.
		double L = Math.toRadians(longitude2 - longitude1);
		double U1 = Math.atan(Math.tan(Math.toRadians(latitude1)) * oneMinusFlat);
		double U2 = Math.atan(Math.tan(Math.toRadians(latitude2)) * oneMinusFlat);
		double sU1 = Math.sin(U1);
		double cU1 = Math.cos(U1);
		double sU2 = Math.sin(U2);
		double cU2 = Math.cos(U2);

		// Given start values only because Java requires them to be definitely assigned after the
		// loop; the first pass overwrites every one of them.
		double sigma = 0.0;
		double cosSqAlpha = 0.0;
		double cos2SigmaM = 0.0;
		double sinSigma = 0.0;
		double cosSigma = 0.0;
		// lambda starts as the plain longitude difference and is refined each pass until it stops
		// changing.
		double lambda = L;
		double lambdaP;
		// Counts down from 100 in steps of 1.0, which are exact in binary, so the == 0.0 test
		// after the loop reliably detects that all passes were used.
		double iterationLimit = 100.0;
		do {
			double sLambda = Math.sin(lambda);
			double cLambda = Math.cos(lambda);
			sinSigma = Math.sqrt((cU2 * sLambda) * (cU2 * sLambda) + (cU1 * sU2 - sU1 * cU2 * cLambda) * (cU1 * sU2 - sU1 * cU2 * cLambda));
			// Coincident points give zero at once. The altitude difference is not added on this
			// path, so two readings at the same position but different heights return 0.
			if (sinSigma == 0) {
				return 0;
			}
			// sigma is the angular distance on the auxiliary sphere; atan2 of its sine and cosine
			// keeps it in 0 to π.
			cosSigma = sU1 * sU2 + cU1 * cU2 * cLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			// sinAlpha is the sine of the geodesic's azimuth where it crosses the equator;
			// cosSqAlpha is derived from it for the terms below.
			double sinAlpha = cU1 * cU2 * sLambda / sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			// cosSqAlpha is 0 for a line along the equator, which turns this into a division by
			// zero and a NaN result; the code sets cos2SigmaM to 0 in that case.
			cos2SigmaM = cosSigma - 2 * sU1 * sU2 / cosSqAlpha;
			if (Double.isNaN(cos2SigmaM)) {
				cos2SigmaM = 0;
			}
			// C is the correction factor of the iteration; the new lambda is L plus the
			// ellipsoidal term computed from the current sigma values.
			double C = flat / 16 * cosSqAlpha * (4 + flat * (4 - 3 * cosSqAlpha));
			lambdaP = lambda;
			lambda = L + (1 - C) * flat * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
			// Stops when lambda moves by 1e-12 radians or less. Written as !(a > b) so that a NaN
			// difference also ends the loop instead of running all remaining passes.
			if (!(Math.abs(lambda - lambdaP) > 1e-12)) {
				break;
			}
			// Only reached when the loop continues; a break leaves the counter above zero, so the
			// NaN return below is not taken.
			iterationLimit -= 1.0;
		} while (iterationLimit > 0.0);
		// All 100 passes used without converging, which happens for nearly antipodal points,
		// returns NaN. exportKml2 rounds through Math.round(NaN * 100), which is 0, so such a leg
		// is counted as 0 metres.
		if (iterationLimit == 0.0) {
			return Double.NaN;
		}

		// (a² - b²) / b² of the WGS-84 ellipsoid.
		double uSq = cosSqAlpha * 2.7233160610984375E11 / 4.040829998465916E13;
		// Series terms of the inverse formula in uSq: A scales the arc length and B drives the
		// correction deltaSigma2 on the next line.
		double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		double deltaSigma2 = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		// The result is in the unit of polarRadius, which is also the unit the altitude difference
		// is taken in.
		double s = polarRadius * A * (sigma - deltaSigma2);


		// The ellipsoid distance s and the height difference are combined as the two sides of a
		// right triangle. Example: s = 300 and a height change of 400 give 500.
		double S = Math.pow(s, 2.0);
		double H = Math.pow(Math.abs(altitude2 - altitude1), 2.0);
		double distance = Math.pow(S + H, 0.5);

		return distance;
	}

	// Converts a value to a fraction string by continued fractions; negative values get a leading "-".
	public String toFraction(double value) {

		if (value < 0) {			// If the degrees is below 0, then convert it into a positive degree.
			return MessageUtils.newBuilder("-").append(toFraction(-value)).toString();
		}

		double eps = 0.000001d; 	// Relative accuracy of the fraction.
		// Continued-fraction expansion: current is the next partial quotient, b the reciprocal of
		// the remaining fraction, and the Prev and Prev2 pairs hold the last two convergents,
		// seeded as 1/0 and 0/1. Each pass forms numerator = current × numeratorPrev +
		// numeratorPrev2, and likewise for the denominator.
		double b = value;
		double numeratorPrev2 = 0.0;
		double denominatorPrev = 0.0;
		double numeratorPrev = 1.0;
		double denominatorPrev2 = 1.0;

		while (true) {
			double current = Math.floor(b);
			double numerator = current * numeratorPrev + numeratorPrev2;
			double denominator = current * denominatorPrev + denominatorPrev2;
			// b becomes the reciprocal of what is left after removing the whole part; when the
			// remainder is 0 this is infinity, but the exact match then returns before b is used
			// again.
			b = 1.0 / (b - current);

			// Returns the first convergent within eps × value. Trace for 0.75: 0/1, then 1/1, then
			// 3/4, returned as "3.0/4.0" since the parts are doubles. For 0 the first pass gives
			// "0.0/1.0" and for 5 it gives "5.0/1.0". This text is what write_exif_tags stores as
			// a rational tag.
			if (!(Math.abs(value - numerator / denominator) > eps * value)) {
				return numerator + "/" + denominator;
			}
			// The convergent history shifts only when another pass is needed, so each pass sees
			// the two convergents before it.
			denominatorPrev2 = denominatorPrev;
			denominatorPrev = denominator;
			numeratorPrev2 = numeratorPrev;
			numeratorPrev = numerator;
		}
	}

	// Constructor.
	public ModeDialogB(Dialog _dialog, Context _context, CompassView stateView, CameraPreview _camera, Activity _activity, b.c.b.a.a.j _adHelper) {
		// Stores the collaborators the save steps rely on. settings is the application object cast
		// to GlobalVariable, so the application class must be that type or construction fails with
		// a ClassCastException.
		dialog = _dialog;
		context = _context;
		locationState = stateView;
		camera = _camera;
		activity = _activity;
		adHelper = _adHelper;

		// Get resources.
		resources = _context.getResources();

		// Get application variables.
		settings = (GlobalVariable) _context.getApplicationContext();

		// Prepares dialog.
		dialog.setTitle(resources.getString(R.string.Setting_Photo_Standard));
		// Back and outside touches cannot close the dialog, so it closes only through OK or
		// Cancel, and both handlers clear camera.locked.
		dialog.setCancelable(false);
		// The layout must be set before the findViewById calls below; before that the dialog has
		// no views to find.
		dialog.setContentView(R.layout.preview_standard);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		// Maps all GUIs.
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK2);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel2);
		noteField = (EditText) dialog.findViewById(R.id.Dlg_Comment_EditText);
		spinner = (Spinner) dialog.findViewById(R.id.Dlg_Comment_Spinner);

		latLabel = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView1);
		lonLabel = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView1);
		altLabel = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView1);
		accLabel = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView1);
		azimuthLabel = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView1);
		pitchLabel = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView1);
		timeLabel = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView1);

		latitudeView = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView2);
		longitudeView = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView2);
		elevationView = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView2);
		accuracyView = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
		azimuthView = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView2);
		pitchView = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView2);
		timeView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView2);

		// Associates button click events with handler functions.
		okButton.setOnClickListener(saveClickListener);
		// Listeners are attached once here; updateOverlay later replaces the spinner adapter and
		// the view texts without attaching them again.
		cancelButton.setOnClickListener(cancelClickListener);
		spinner.setOnItemSelectedListener(spinnerSelectionListener);

		// Checks for the superuser marker file.
		String filePath = Environment.getExternalStorageDirectory() + "/AngleCam.superuser";

		// The superuser marker file is checked only once, at construction. hasSuperuser raises the
		// number of recent notes offered in populateAddressSpinner from 10 to 30.
		if (MessageUtils.fileExists(filePath)) {
			hasSuperuser = true;
		}
	}

    /**
     * Turns an EXIF Flash value into text for describeExif. Only the listed combinations have
     * names; any other value comes back as its decimal digits, so 25 gives "Auto, Fired" and 2
     * gives "2".
     */
    public final String getFlashModeName(int flashmode){
        switch(flashmode){
            case 0: return "No Flash";// No Flash=0x0000.
            case 1: return "Fired";// Fired=0x0001
            case 5: return "Fired, Return not detected";// Fired, Return not detected=0x0005
            case 7: return "Fired, Return detected";// Fired, Return detected=0x0007
            case 8: return "On, Did not fire";// On, Did not fire=0x0008
            case 9: return "On, Fired";// On, Fired=0x0009
            case 13: return "On, Return not detected";// On, Return not detected=0x000D
            case 15: return "On, Return detected";// On, Return detected=0x000F
            case 16: return "Off, Did not fire";// Off, Did not fire=0x0010
            case 20: return "Off, Did not fire, Return not detected";// Off, Did not fire, Return not detected=0x0014
            case 24: return "Auto, Did not fire";// Auto, Did not fire=0x0018
            case 25: return "Auto, Fired";// Auto, Fired=0x0019
            case 29: return "Auto, Fired, Return not detected";// Auto, Fired, Return not detected=0x001D
            case 31: return "Auto, Fired, Return detected";// Auto, Fired, Return detected=0x001F
            case 32: return "No flash function";// No flash function=0x0020
            case 48: return "Off, No flash function";// Off, No flash function=0x0030
            case 65: return "Fired, Red-eye reduction";// Fired, Red-eye reduction=0x0041
            case 69: return "Fired, Red-eye reduction, Return not detected";// Fired, Red-eye reduction, Return not detected=0x0045
            case 71: return "Fired, Red-eye reduction, Return detected";// Fired, Red-eye reduction, Return detected=0x0047
            case 73: return "On, Red-eye reduction";// On, Red-eye reduction=0x0049
            case 77: return "On, Red-eye reduction, Return not detected";// On, Red-eye reduction, Return not detected=0x004D
            case 79: return "On, Red-eye reduction, Return detected";// On, Red-eye reduction, Return detected=0x004F
            case 80: return "Off, Red-eye reduction";// Off, Red-eye reduction=0x0050
            case 88: return "Auto, Did not fire, Red-eye reduction";// Auto, Did not fire, Red-eye reduction=0x0058
            case 89: return "Auto, Fired, Red-eye reduction";// Auto, Fired, Red-eye reduction=0x0059
            case 93: return "Auto, Fired, Red-eye reduction, Return not detected";// Auto, Fired, Red-eye reduction, Return not detected=0x005D
            case 95: return "Auto, Fired, Red-eye reduction, Return detected";// Auto, Fired, Red-eye reduction, Return detected=0x005F
            default: return flashmode+"";
        }
    }

    /**
     * Works out, from one clock reading, the subfolder, the ISO timestamp and every output name:
     * stamped and original JPEG, per-photo text, CSV and KML, and the daily and monthly files. It
     * must run before any writer, which is why updateOverlay calls it first. In serial modes it
     * probes storage for a free name and advances the stored counter; before API 29 it also
     * creates the target folder, falling back to DCIM when that fails.
     */
    public void prepareFileNames() {
        // A single Calendar is read for all names, so the daily, monthly and per-photo names
        // cannot straddle midnight between two formatting calls.
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat yearFormat=new SimpleDateFormat("yyyy" );
        SimpleDateFormat ym=new SimpleDateFormat("yyyyMM" );
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd" );
        SimpleDateFormat timeStampFormat=new SimpleDateFormat("yyyyMMdd'_'HHmmss" );
        //サブディレクトリの作成
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Format 0 puts files directly in DCIM or Downloads; 1 to 4 add folderName and
            // optionally a date, month or year folder. For example, format 3 gives folderName, a
            // slash, the month digits and a trailing slash.
            switch(settings.subDirectoryFormatA10) {
                case 0:
                    subDir = "";
                    break;
                case 1:
                    subDir = settings.folderName + "/";
                    break;
                case 2:
                    subDir = settings.folderName + "/" + dateFormat.format(calendar.getTime()) + "/";
                    break;
                case 3:
                    subDir = settings.folderName + "/" + ym.format(calendar.getTime()) + "/";
                    break;
                case 4:
                    subDir= settings.folderName + "/"+yearFormat.format(calendar.getTime())+"/";
                    break;
            }
        }else{
            // Before API 29 the base is the absolute storageDirectory path from settings, and the
            // date-based subfolders are placed directly under it.
            folderPath = settings.storageDirectory + "/";
            switch(settings.subDirectoryFormat) {
                case 0:
                    subDir = "";
                    break;
                case 1:
                    subDir = dateFormat.format(calendar.getTime()) + "/";
                    break;
                case 2:
                    subDir = ym.format(calendar.getTime()) + "/";
                    break;
                case 3:
                    subDir=yearFormat.format(calendar.getTime())+"/";
                    break;
            }
        }

        SimpleDateFormat isoFormat;

        // ISO 8601 timestamp; a literal 'Z' is used where the XXX offset pattern is rejected
        try {
            // XXX prints the offset with a colon, such as +09:00. If the pattern is rejected, the
            // fallback prints a literal Z and formats in UTC, so the text is a valid ISO 8601
            // instant either way.
            isoFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", settings.locale);
        } catch (IllegalArgumentException e){
            isoFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", settings.locale);
            isoFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }

        // Used only as the KML TimeStamp value.
        timeStamp = isoFormat.format(calendar.getTime());

        String baseFileJpeg = "";
        switch(settings.fileNameMode) {
            case 0:
                // Mode 0 names files by the second of capture, yyyyMMdd_HHmmss, and makes no
                // existence check.
                baseFileJpeg = timeStampFormat.format(calendar.getTime());
                defaultImageFile = baseFileJpeg + ".jpg"; alternateImagePath = baseFileJpeg + "_Original.jpg";
                txtName = baseFileJpeg + ".txt";
                csvName = baseFileJpeg + ".csv";
                valCsvName = baseFileJpeg + "_val.csv";
                kmlName = baseFileJpeg + ".kml";
                break;
            case 1:
                // prefix plus zero-padded serial number, skipping names that already exist
                while (true) {
                    // Widths 3 to 8 pad to that many digits; any other setting pads to 9. Example:
                    // prefix P, width 4, serial 7 gives P0007.
                    switch (settings.serialDigits) {
                        case 3:
                            baseFileJpeg = settings.fileNamePrefix + String.format("%03d", settings.serialNumber);
                            break;
                        case 4:
                            baseFileJpeg = settings.fileNamePrefix + String.format("%04d", settings.serialNumber);
                            break;
                        case 5:
                            baseFileJpeg = settings.fileNamePrefix + String.format("%05d", settings.serialNumber);
                            break;
                        case 6:
                            baseFileJpeg = settings.fileNamePrefix + String.format("%06d", settings.serialNumber);
                            break;
                        case 7:
                            baseFileJpeg = settings.fileNamePrefix + String.format("%07d", settings.serialNumber);
                            break;
                        case 8:
                            baseFileJpeg = settings.fileNamePrefix + String.format("%08d", settings.serialNumber);
                            break;
                        default:
                            baseFileJpeg = settings.fileNamePrefix + String.format("%09d", settings.serialNumber);
                            break;
                    }
                    // Incremented before the existence check, so after the loop serialNumber is
                    // one past the name chosen and the next capture starts from there. Example:
                    // P0007 taken and P0008 free: the loop ends on P0008 with the counter at 9.
                    settings.serialNumber = settings.serialNumber + 1;
                    defaultImageFile = baseFileJpeg + ".jpg";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver contentResolver = context.getContentResolver();
                        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
                        String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?";
                        // The separator plus subDir's own trailing slash give a relative path of
                        // the form DCIM/x/, or DCIM/ for an empty subDir. The query looks for an
                        // image with this display name in that folder.
                        String[] selectionArgs = {Environment.DIRECTORY_DCIM + File.separator + subDir, defaultImageFile};
                        Cursor cursor;
                        // Volume index 0 queries the primary external store; other indexes look up
                        // a volume name, so the index has to lie within storageVolumeNames.
                        if (settings.storageVolumeIndex == 0) {
                            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                        } else {
                            cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]), projection, selection, selectionArgs, null);
                        }
                        // No matching row means the name is free. A null cursor ends the search
                        // with a toast and keeps the current name without a check.
                        if (cursor != null) {
                            int count = cursor.getCount();
                            cursor.close();
                            if (count == 0) {
                                break;
                            }
                        } else {
                            Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } else {
                        // Before API 29 the check is a plain file existence test in the target
                        // folder.
                        if (!new File(folderPath + subDir + defaultImageFile).exists()) {
                            break;
                        }
                    }
                }
                // All sibling names share the chosen base, so the text, CSV and KML files written
                // for a photo carry its serial number.
                defaultImageFile = baseFileJpeg + ".jpg";
                alternateImagePath = baseFileJpeg + "_Original.jpg";
                txtName = baseFileJpeg + ".txt";
                csvName = baseFileJpeg + ".csv";
                valCsvName = baseFileJpeg + "_val.csv";
                kmlName = baseFileJpeg + ".kml";
                break;
            case 2:
                // date plus daily serial number, skipping names that already exist
                if (!dateFormat.format(calendar.getTime()).equals("19700101")) {
                    // For any date other than 19700101 the daily counter restarts at 1, and the
                    // loop below climbs until it finds a free name. Example: D_001 and D_002
                    // already exist, so the photo becomes D_003 and the counter ends at 4.
                    settings.dailySerialNumber = 1;
                }
                while (true) {
                    // _%03d pads to three digits; beyond 999 the number simply grows wider.
                    baseFileJpeg = dateFormat.format(calendar.getTime()) + String.format("_%03d", settings.dailySerialNumber);
                    settings.dailySerialNumber = settings.dailySerialNumber + 1;
                    defaultImageFile = baseFileJpeg + ".jpg";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentResolver contentResolver = context.getContentResolver();
                        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
                        String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?";
                        String[] selectionArgs = {Environment.DIRECTORY_DCIM + File.separator + subDir, defaultImageFile};
                        Cursor cursor;
                        if (settings.storageVolumeIndex == 0) {
                            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                        } else {
                            cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]), projection, selection, selectionArgs, null);
                        }
                        if (cursor != null) {
                            int count = cursor.getCount();
                            cursor.close();
                            if (count == 0) {
                                break;
                            }
                        } else {
                            Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
                            break;
                        }
                    } else {
                        if (!new File(folderPath + subDir + defaultImageFile).exists()) {
                            break;
                        }
                    }
                }
                defaultImageFile = baseFileJpeg + ".jpg";
                alternateImagePath = baseFileJpeg + "_Original.jpg";
                txtName = baseFileJpeg + ".txt";
                csvName = baseFileJpeg + ".csv";
                valCsvName = baseFileJpeg + "_val.csv";
                kmlName = baseFileJpeg + ".kml";
                break;
            // Any other mode leaves the per-photo names from the previous call, or null on the
            // first call.
            default:
                break;
        }

        // Day and month file names use the date alone and ignore fileNameMode, so every photo of a
        // day shares one daily file.
        dailyTxtName = dateFormat.format(calendar.getTime())+".txt";
        monthlyTxtName = ym.format(calendar.getTime())+".txt";

        dailyCsvName = dateFormat.format(calendar.getTime())+".csv";
        monthlyCsvName = ym.format(calendar.getTime())+".csv";

        dailyValCsvName = dateFormat.format(calendar.getTime())+"_val.csv";
        monthlyValCsvName = ym.format(calendar.getTime())+"_val.csv";

        dailyKmlName = dateFormat.format(calendar.getTime())+".kml";
        // The monthly KML name is held in fileNameMonth rather than in a monthly-prefixed field;
        // exportKml reads it under that name.
        fileNameMonth = ym.format(calendar.getTime())+".kml";

        // Connection KML names carry a _conn suffix so they never collide with the plain daily and
        // monthly KML files in the same folder.
        dailyConnKmlName = dateFormat.format(calendar.getTime())+"_conn.kml";
        monthlyConnKmlName =  ym.format(calendar.getTime())+"_conn.kml";

        // The widget thumbnail lives in app-private storage and is overwritten by each capture.
        filePath = this.context.getFilesDir() + "/thumbnail.png";

        // Folder creation is needed only for path-based writing; on API 29 and later MediaStore
        // creates the folders named in RELATIVE_PATH itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // With storage not mounted nothing is created here and the later writers fail with
            // their own errors.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final File mediaActionDir = new File(folderPath + subDir);
                if (!mediaActionDir.exists()) {
                    // The mkdirs result is not used; the existence test further down decides
                    // whether the fallback folder is needed.
                    mediaActionDir.mkdirs();
                    // a new folder restarts the serial number when requested
                    if (settings.fileNameMode == 1 && settings.filenameSequenceReset) {
                        // A folder that did not exist yet starts a new sequence: the serial
                        // restarts at 1 and the names chosen above are replaced. Example: counter
                        // at 42 and a new date folder created, so the photo becomes prefix plus
                        // 001 at width 3.
                        settings.serialNumber = 1;
                        while (true) {
                            switch (settings.serialDigits) {
                                case 3:
                                    baseFileJpeg = settings.fileNamePrefix + String.format("%03d", settings.serialNumber);
                                    break;
                                case 4:
                                    baseFileJpeg = settings.fileNamePrefix + String.format("%04d", settings.serialNumber);
                                    break;
                                case 5:
                                    baseFileJpeg = settings.fileNamePrefix + String.format("%05d", settings.serialNumber);
                                    break;
                                case 6:
                                    baseFileJpeg = settings.fileNamePrefix + String.format("%06d", settings.serialNumber);
                                    break;
                                case 7:
                                    baseFileJpeg = settings.fileNamePrefix + String.format("%07d", settings.serialNumber);
                                    break;
                                case 8:
                                    baseFileJpeg = settings.fileNamePrefix + String.format("%08d", settings.serialNumber);
                                    break;
                                default:
                                    baseFileJpeg = settings.fileNamePrefix + String.format("%09d", settings.serialNumber);
                                    break;
                            }
                            settings.serialNumber = settings.serialNumber + 1;
                            // Probes only the folder just created, so normally the first name is
                            // already free.
                            if (!new File(folderPath + subDir + baseFileJpeg + ".jpg").exists()) break;
                        }
                        defaultImageFile = baseFileJpeg + ".jpg";
                        alternateImagePath = baseFileJpeg + "_Original.jpg";
                        txtName = baseFileJpeg + ".txt";
                        csvName = baseFileJpeg + ".csv";
                        valCsvName = baseFileJpeg + "_val.csv";
                        kmlName = baseFileJpeg + ".kml";
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // the chosen folder could not be created: fall back to DCIM on the primary storage
                        if (!mediaActionDir.exists()) {
                            // The chosen folder still does not exist after mkdirs: the user is
                            // told which path failed, and folderPath switches to DCIM plus
                            // folderName on the primary external storage, while subDir is kept.
                            Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath) + " (" + folderPath + subDir + ")", Toast.LENGTH_LONG).show();

                            folderPath = Environment.getExternalStorageDirectory() + "/DCIM/" + settings.folderName + "/";
                            // All three cases assign the same names from the unchanged
                            // baseFileJpeg; only folderPath has changed, so the photo keeps its
                            // chosen name in the new location.
                            switch (settings.fileNameMode) {
                                case 0:
                                    defaultImageFile = baseFileJpeg + ".jpg";
                                    alternateImagePath = baseFileJpeg + "_Original.jpg";
                                    txtName = baseFileJpeg + ".txt";
                                    csvName = baseFileJpeg + ".csv";
                                    valCsvName = baseFileJpeg + "_val.csv";
                                    kmlName = baseFileJpeg + ".kml";
                                    break;
                                case 1:
                                    defaultImageFile = baseFileJpeg + ".jpg";
                                    alternateImagePath = baseFileJpeg + "_Original.jpg";
                                    txtName = baseFileJpeg + ".txt";
                                    csvName = baseFileJpeg + ".csv";
                                    valCsvName = baseFileJpeg + "_val.csv";
                                    kmlName = baseFileJpeg + ".kml";
                                    break;
                                case 2:
                                    defaultImageFile = baseFileJpeg + ".jpg";
                                    alternateImagePath = baseFileJpeg + "_Original.jpg";
                                    txtName = baseFileJpeg + ".txt";
                                    csvName = baseFileJpeg + ".csv";
                                    valCsvName = baseFileJpeg + "_val.csv";
                                    kmlName = baseFileJpeg + ".kml";
                                    break;
                                default:
                                    break;
                            }

                            // Day and month names are recomputed from the same calendar and so
                            // keep the values set earlier.
                            dailyTxtName = dateFormat.format(calendar.getTime()) + ".txt";
                            monthlyTxtName = ym.format(calendar.getTime()) + ".txt";

                            dailyCsvName = dateFormat.format(calendar.getTime()) + ".csv";
                            monthlyCsvName = ym.format(calendar.getTime()) + ".csv";

                            dailyValCsvName = dateFormat.format(calendar.getTime()) + "_val.csv";
                            monthlyValCsvName =  ym.format(calendar.getTime()) + "_val.csv";

                            dailyKmlName = dateFormat.format(calendar.getTime()) + ".kml";
                            fileNameMonth = ym.format(calendar.getTime()) + ".kml";

                            dailyConnKmlName = dateFormat.format(calendar.getTime()) + "_conn.kml";
                            monthlyConnKmlName = ym.format(calendar.getTime()) + "_conn.kml";

                            filePath = this.context.getFilesDir() + "/thumbnail.png";

                            // When the fallback folder can be created it becomes the stored
                            // storageDirectory, so later captures write there directly.
                            final File mediaActionDir2 = new File(folderPath + subDir);
                            mediaActionDir2.mkdirs();
                            if (mediaActionDir2.exists()) {
                                Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
                                settings.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/" + settings.folderName;
                                // commit rather than apply, so the new path is written to
                                // preferences before the method returns.
                                activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("UserDefault_StorageDirectory", settings.storageDirectory).commit();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves latestComment to the front of settings.comments, the most-recent-first list that
     * populateAddressSpinner shows under its recent-notes header and that updateOverlay uses as
     * the default note.
     */
    public void pushRecentComment(String latestComment){
        // If the note is already first, nothing changes. A null latestComment throws here, while
        // null entries in the list are harmless.
        if (!latestComment.equals(settings.comments[0])) {
            // Walking down from slot 29 moves each entry one slot toward the end, so comments
            // needs at least 31 slots, because i + 1 and j + 1 both reach 30. Slot 30 ends up
            // holding the entry that falls off the end.
            for (int i = 29; i >= 0; i--) {
                // When the new note is already in the list, this inner loop pulls everything
                // after it back one slot, so the old copy is overwritten rather than duplicated.
                // For example, pushing C onto [A, B, C, D] gives [C, A, B, D].
                if (latestComment.equals(settings.comments[i])) {
                    for (int j = i; j < 30 ; j++) {
                        settings.comments[j] = settings.comments[j + 1];
                    }
                } else {
                    settings.comments[i + 1] = settings.comments[i];
                }
            }
            // Written last, after the shifting loop has freed slot 0.
            settings.comments[0] = latestComment;
        }
    }

    /**
     * Used by the immediate save in updateOverlay; the OK handler builds the same connection
     * inline. Scanning starts in onMediaScannerConnected once the connection is up.
     */
    public void connectScanner() {
        mediaScanner = new MediaScannerConnection(context, this);
        mediaScanner.connect();
    }

    /**
     * Prepares free text for a double-quoted CSV field: quotes are doubled and newlines become
     * tabs so a record stays on one line. Example: a"b, newline, c becomes a""b, tab, c. Callers
     * add the surrounding quotes, and a null value throws.
     */
    public final String escapeCsvField(String value) {
        return value.replace("\"", "\"\"").replace('\n', '\t');
    }

    public final String escapeXml(String s) {
        // "&" must be replaced first, otherwise the "&" inside the entities added below would be
        // escaped again. For example, a<b&c becomes a&lt;b&amp;c. A null argument throws.
        if (s.contains("&")) {
            s = s.replace("&", "&amp;");
        }
        if (s.contains("\"")) {
            s = s.replace("\"", "&quot;");
        }
        if (s.contains("'")) {
            s = s.replace("'", "&apos;");
        }
        if (s.contains("<")) {
            s = s.replace("<", "&lt;");
        }
        if (s.contains(">")) {
            s = s.replace(">", "&gt;");
        }
        return s;
    }

    // Builds the note text from the input fields and reads the EXIF tags of the captured image.
    public final boolean parseExif() {
        StringBuilder stringBuilder;

        // comment is built from the note, azimuth and pitch views and later written by
        // write_exif_tags as UserComment, and as ImageDescription when the photo has none. Each
        // later part is added after a newline to whatever comment already holds, which is why the
        // OK handler empties it before calling.
        if (noteField.getText().length() > 0) {
            stringBuilder = new StringBuilder();
            MessageUtils.appendResourceText(resources, R.string.Note, stringBuilder, ": ");
            comment = MessageUtils.appendAndBuild(noteField, stringBuilder);
        }
        // Example: note "bridge" and azimuth "90° (E)" give the Note label, ": bridge", a newline,
        // then the Azimuth label and ": 90° (E)".
        if (azimuthView.getText().length() > 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(comment);
            stringBuilder.append("\n");
            MessageUtils.appendResourceText(resources, R.string.Azimuth, stringBuilder, ": ");
            stringBuilder.append((Object) azimuthView.getText());
            comment = stringBuilder.toString();
        }
        if (pitchView.getText().length() > 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(comment);
            stringBuilder.append("\n");
            MessageUtils.appendResourceText(resources, R.string.Pitch, stringBuilder, ": ");
            stringBuilder.append((Object) pitchView.getText());
            comment = stringBuilder.toString();
        }

        try {
            // Tags come from the in-memory original, not from a stored file, so this works whether
            // or not saveImage wrote one. imageBytes must be set; drawOverlayAndSave clears it, so
            // this call has to come first.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imageBytes);
            ExifInterface exifInterface = new ExifInterface(byteArrayInputStream);
            dateTime = exifInterface.getAttribute("DateTime");
            flash = exifInterface.getAttribute("Flash");
            focalLength = exifInterface.getAttribute("FocalLength");
            // The GPS altitude pair is taken only when the current location has an altitude;
            // otherwise those two fields keep what they held, which is null after the OK handler's
            // reset.
            if (locationState.usingGps && locationState.currentLocation.hasAltitude()) {
                gpsAltitude = exifInterface.getAttribute("GPSAltitude");
                gpsAltitudeRef = exifInterface.getAttribute("GPSAltitudeRef");
            }
            gpsDateStamp = exifInterface.getAttribute("GPSDateStamp");
            gpsLatitude = exifInterface.getAttribute("GPSLatitude");
            gpsLatitudeRef = exifInterface.getAttribute("GPSLatitudeRef");
            gpsLongitude = exifInterface.getAttribute("GPSLongitude");
            gpsLongitudeRef = exifInterface.getAttribute("GPSLongitudeRef");
            gpsProcessingMethod = exifInterface.getAttribute("GPSProcessingMethod");
            gpsTimeStamp = exifInterface.getAttribute("GPSTimeStamp");
            imageLength = exifInterface.getAttribute("ImageLength");
            imageWidth = exifInterface.getAttribute("ImageWidth");
            make = exifInterface.getAttribute("Make");
            model = exifInterface.getAttribute("Model");
            orientation = exifInterface.getAttribute("Orientation");
            whiteBalance = exifInterface.getAttribute("WhiteBalance");
            exposureTime = exifInterface.getAttribute("ExposureTime");
            fNumber = exifInterface.getAttribute("FNumber");
            isoSpeedRatings = exifInterface.getAttribute("ISOSpeedRatings");
            dateTimeDigitized = exifInterface.getAttribute("DateTimeDigitized");
            subSecTime = exifInterface.getAttribute("SubSecTime");
            subSecTimeDigitized = exifInterface.getAttribute("SubSecTimeDigitized");
            subSecTimeOriginal = exifInterface.getAttribute("SubSecTimeOriginal");
            apertureValue = exifInterface.getAttribute("ApertureValue");
            artist = exifInterface.getAttribute("Artist");
            bitsPerSample = exifInterface.getAttribute("BitsPerSample");
            brightnessValue = exifInterface.getAttribute("BrightnessValue");
            cfaPattern = exifInterface.getAttribute("CFAPattern");
            colorSpace = exifInterface.getAttribute("ColorSpace");
            componentsConfiguration = exifInterface.getAttribute("ComponentsConfiguration");
            compressedBitsPerPixel = exifInterface.getAttribute("CompressedBitsPerPixel");
            compression = exifInterface.getAttribute("Compression");
            contrast = exifInterface.getAttribute("Contrast");
            copyright = exifInterface.getAttribute("Copyright");
            customRendered = exifInterface.getAttribute("CustomRendered");
            dateTimeOriginal = exifInterface.getAttribute("DateTimeOriginal");
            deviceSettingDescription = exifInterface.getAttribute("DeviceSettingDescription");
            digitalZoomRatio = exifInterface.getAttribute("DigitalZoomRatio");
            exifVersion = exifInterface.getAttribute("ExifVersion");
            exposureBiasValue = exifInterface.getAttribute("ExposureBiasValue");
            exposureIndex = exifInterface.getAttribute("ExposureIndex");
            exposureMode = exifInterface.getAttribute("ExposureMode");
            exposureProgram = exifInterface.getAttribute("ExposureProgram");
            fileSource = exifInterface.getAttribute("FileSource");
            flashpixVersion = exifInterface.getAttribute("FlashpixVersion");
            flashEnergy = exifInterface.getAttribute("FlashEnergy");
            focalLengthIn35mmFilm = exifInterface.getAttribute("FocalLengthIn35mmFilm");
            focalPlaneResolutionUnit = exifInterface.getAttribute("FocalPlaneResolutionUnit");
            focalPlaneXResolution = exifInterface.getAttribute("FocalPlaneXResolution");
            focalPlaneYResolution = exifInterface.getAttribute("FocalPlaneYResolution");
            gainControl = exifInterface.getAttribute("GainControl");
            gpsAreaInformation = exifInterface.getAttribute("GPSAreaInformation");
            gpsDestBearing = exifInterface.getAttribute("GPSDestBearing");
            gpsDestBearingRef = exifInterface.getAttribute("GPSDestBearingRef");
            gpsDestDistance = exifInterface.getAttribute("GPSDestDistance");
            gpsDestDistanceRef = exifInterface.getAttribute("GPSDestDistanceRef");
            gpsDestLatitude = exifInterface.getAttribute("GPSDestLatitude");
            gpsDestLatitudeRef = exifInterface.getAttribute("GPSDestLatitudeRef");
            gpsDestLongitude = exifInterface.getAttribute("GPSDestLongitude");
            gpsDestLongitudeRef = exifInterface.getAttribute("GPSDestLongitudeRef");
            gpsDifferential = exifInterface.getAttribute("GPSDifferential");
            gpsDop = exifInterface.getAttribute("GPSDOP");
            gpsImgDirection = exifInterface.getAttribute("GPSImgDirection");
            gpsImgDirectionRef = exifInterface.getAttribute("GPSImgDirectionRef");
            gpsMapDatum = exifInterface.getAttribute("GPSMapDatum");
            gpsMeasureMode = exifInterface.getAttribute("GPSMeasureMode");
            gpsSatellites = exifInterface.getAttribute("GPSSatellites");
            gpsSpeed = exifInterface.getAttribute("GPSSpeed");
            gpsSpeedRef = exifInterface.getAttribute("GPSSpeedRef");
            gpsStatus = exifInterface.getAttribute("GPSStatus");
            gpsTrack = exifInterface.getAttribute("GPSTrack");
            gpsTrackRef = exifInterface.getAttribute("GPSTrackRef");
            gpsVersionId = exifInterface.getAttribute("GPSVersionID");
            imageDescription = exifInterface.getAttribute("ImageDescription");
            imageUniqueId = exifInterface.getAttribute("ImageUniqueID");
            interoperabilityIndex = exifInterface.getAttribute("InteroperabilityIndex");
            jpegInterchangeFormat = exifInterface.getAttribute("JPEGInterchangeFormat");
            jpegInterchangeFormatLength = exifInterface.getAttribute("JPEGInterchangeFormatLength");
            lightSource = exifInterface.getAttribute("LightSource");
            makerNote = exifInterface.getAttribute("MakerNote");
            maxApertureValue = exifInterface.getAttribute("MaxApertureValue");
            meteringMode = exifInterface.getAttribute("MeteringMode");
            oecf = exifInterface.getAttribute("OECF");
            photometricInterpretation = exifInterface.getAttribute("PhotometricInterpretation");
            pixelXDimension = exifInterface.getAttribute("PixelXDimension");
            pixelYDimension = exifInterface.getAttribute("PixelYDimension");
            planarConfiguration = exifInterface.getAttribute("PlanarConfiguration");
            primaryChromaticities = exifInterface.getAttribute("PrimaryChromaticities");
            referenceBlackWhite = exifInterface.getAttribute("ReferenceBlackWhite");
            relatedSoundFile = exifInterface.getAttribute("RelatedSoundFile");
            resolutionUnit = exifInterface.getAttribute("ResolutionUnit");
            rowsPerStrip = exifInterface.getAttribute("RowsPerStrip");
            samplesPerPixel = exifInterface.getAttribute("SamplesPerPixel");
            saturation = exifInterface.getAttribute("Saturation");
            sceneCaptureType = exifInterface.getAttribute("SceneCaptureType");
            sceneType = exifInterface.getAttribute("SceneType");
            sensingMethod = exifInterface.getAttribute("SensingMethod");
            sharpness = exifInterface.getAttribute("Sharpness");
            shutterSpeedValue = exifInterface.getAttribute("ShutterSpeedValue");
            software = exifInterface.getAttribute("Software");
            spatialFrequencyResponse = exifInterface.getAttribute("SpatialFrequencyResponse");
            spectralSensitivity = exifInterface.getAttribute("SpectralSensitivity");
            stripByteCounts = exifInterface.getAttribute("StripByteCounts");
            stripOffsets = exifInterface.getAttribute("StripOffsets");
            subjectArea = exifInterface.getAttribute("SubjectArea");
            subjectDistance = exifInterface.getAttribute("SubjectDistance");
            subjectDistanceRange = exifInterface.getAttribute("SubjectDistanceRange");
            subjectLocation = exifInterface.getAttribute("SubjectLocation");
            thumbnailImageLength = exifInterface.getAttribute("ThumbnailImageLength");
            thumbnailImageWidth = exifInterface.getAttribute("ThumbnailImageWidth");
            transferFunction = exifInterface.getAttribute("TransferFunction");
            userComment = exifInterface.getAttribute("UserComment");
            whitePoint = exifInterface.getAttribute("WhitePoint");
            xResolution = exifInterface.getAttribute("XResolution");
            yCbCrCoefficients = exifInterface.getAttribute("YCbCrCoefficients");
            yCbCrPositioning = exifInterface.getAttribute("YCbCrPositioning");
            yCbCrSubSampling = exifInterface.getAttribute("YCbCrSubSampling");
            yResolution = exifInterface.getAttribute("YResolution");
            defaultCropSize = exifInterface.getAttribute("DefaultCropSize");
            dngVersion = exifInterface.getAttribute("DNGVersion");
            newSubfileType = exifInterface.getAttribute("NewSubfileType");
            aspectFrame = exifInterface.getAttribute("AspectFrame");
            previewImageLength = exifInterface.getAttribute("PreviewImageLength");
            previewImageStart = exifInterface.getAttribute("PreviewImageStart");
            thumbnailImage = exifInterface.getAttribute("ThumbnailImage");
            iso = exifInterface.getAttribute("ISO");
            jpgFromRaw = exifInterface.getAttribute("JpgFromRaw");
            sensorBottomBorder = exifInterface.getAttribute("SensorBottomBorder");
            sensorLeftBorder = exifInterface.getAttribute("SensorLeftBorder");
            sensorRightBorder = exifInterface.getAttribute("SensorRightBorder");
            sensorTopBorder = exifInterface.getAttribute("SensorTopBorder");
            subfileType = exifInterface.getAttribute("SubfileType");
            xmp = exifInterface.getAttribute("Xmp");
            // Each tag absent from the image stays null, which describeExif and write_exif_tags
            // both treat as "leave out".
            return true;
        } catch (IOException e) {
            // A read failure reports false, so exifRead stays false and the tags are neither
            // printed nor copied.
            return false;
        }
    }

    /**
     * Appends one row of display texts to a CSV file, writing the header first when the file is
     * new. Mode 0 is a file per photo, 1 the daily file and any other value the monthly file,
     * though only 1 and 2 reuse a stored MediaStore record. Each field is wrapped in double
     * quotes, and the row and the header must keep the same column order.
     */
    public void exportRecord(int Mode) throws IOException {
        try {
            BufferedWriter writer = null;

            // Build the record line
            String recordString = "\"";
            // The file name column goes in as it is, without escaping.
            recordString = recordString + defaultImageFile + "\",\"";

            // Check coordinate system and current location coordinate text length
            if(settings.coordinateFormat == 6) {	// UTM
                // UTM rows put the zone and the easting/northing text in one column, then the
                // numeric latitude and longitude when known; the header writes three matching
                // columns.
                if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                    recordString = recordString + escapeCsvField(latitudeView.getText().toString()) + " " + escapeCsvField(longitudeView.getText().toString());
                }
                recordString = recordString + "\",\"";
                if (latitude != -99999.0) {
                    recordString = recordString + latitude;
                }
                recordString = recordString + "\",\"";
                if (longitude != -99999.0) {
                    recordString = recordString + longitude;
                }
            }
            else if (settings.coordinateSystem == 1 || settings.coordinateSystem == 2) {    // gcj02 or bd09
                // For GCJ-02 and BD-09 the view texts fill the first coordinate pair and the
                // stored latitude and longitude the second; the header labels the first pair with
                // the system name and the second plainly.
                if (latitudeView.getText().length() > 0) {
                    recordString = recordString + escapeCsvField(latitudeView.getText().toString());
                }
                recordString = recordString + "\",\"";
                if (longitudeView.getText().length() > 0) {
                    recordString = recordString + escapeCsvField(longitudeView.getText().toString());
                }

                recordString = recordString + "\",\"";
                if (latitude != -99999.0) {
                    recordString = recordString + latitude;
                }
                recordString = recordString + "\",\"";
                if (longitude != -99999.0) {
                    recordString = recordString + longitude;
                }
            }
            else {
                // Other systems write only the view texts, giving two coordinate columns, as the
                // header does.
                if(latitudeView.getText().length() > 0) {
                    recordString = recordString + escapeCsvField(latitudeView.getText().toString());
                }
                recordString = recordString + "\",\"";
                if (longitudeView.getText().length() > 0) {
                    recordString = recordString + escapeCsvField(longitudeView.getText().toString());
                }
            }

            recordString = recordString + "\",\"";
            // Elevation and WGS altitude share this block. With a known geoid height the view
            // holds elevation, so the row gets the view text plus unit, then the stored altitude
            // plus unit. Otherwise the view holds altitude, the elevation column stays empty and
            // the view text goes into the altitude column with the unit.
            if (elevationView.getText().length() > 0) {
                // Elevation
                if(settings.unitSystem == 0) {	// Meter
                    if (locationState.geoidHeight > -200.0F) {	// Geoid height known: elevation and ellipsoidal altitude in separate columns
                        recordString = recordString + elevationView.getText() + " " + resources.getString(R.string.Unit_meters) + "\",\"" + altitude;
                    }
                    else {
                        recordString = recordString + "\",\"" + elevationView.getText();
                    }

                    recordString = recordString + " " + resources.getString(R.string.Unit_meters);
                }
                else {	// Feet
                    if (locationState.geoidHeight > -200.0F) {	// Geoid height known: elevation and ellipsoidal altitude in separate columns
                        // The stored metre altitude goes through roundScaled with scale 100 and
                        // factor 0.3048 and is divided by 100, while the elevation column reuses
                        // the view text, which updateOverlay already wrote in feet.
                        double feetAltitude = MessageUtils.roundScaled(altitude, 100.0, 0.3048);
                        feetAltitude /= 100;

                        recordString = recordString + elevationView.getText() + " " + resources.getString(R.string.Unit_feet) + "\",\"" + feetAltitude;
                    }
                    else {
                        recordString = recordString + "\",\"" + elevationView.getText();
                    }

                    recordString = recordString + " " + resources.getString(R.string.Unit_feet);
                }
            }
            else {
                // No elevation text: this separator plus the next one leave both height columns
                // empty and keep the column count.
                recordString = recordString + "\",\"";
            }

            recordString = recordString + "\",\"";
            // Accuracy is copied as displayed; unitSystem only chooses the unit string that
            // follows it.
            if (accuracyView.getText().length() > 0) {
                // Accuracy
                if(settings.unitSystem == 0) {	// Meter
                    recordString = recordString + accuracyView.getText() + " " + resources.getString(R.string.Unit_meters);
                }
                else {	// Feet
                    recordString = recordString + accuracyView.getText() + " " + resources.getString(R.string.Unit_feet);
                }
            }
            recordString = recordString + "\",\"";
            if (azimuthView.getText().length() > 0) {
                recordString = recordString + escapeCsvField(azimuthView.getText().toString());
            }
            recordString = recordString + "\",\"";
            if (pitchView.getText().length() > 0) {
                recordString = recordString + escapeCsvField(pitchView.getText().toString());
            }
            recordString = recordString + "\",\"";
            if (timeView.getText().length() > 0) {
                recordString = recordString + escapeCsvField(timeView.getText().toString());
            }
            recordString = recordString + "\",\"";

            // Address
            if(addresses != null) {
                if(!addresses.isEmpty()) {
                    // Only the first line of the first geocoder result is exported.
                    String address = addresses.get(0).getAddressLine(0);
                    if(address != null)
                        recordString = recordString + escapeCsvField(address);
                }
            }

            recordString = recordString + "\",\"";
            if (noteField.getText().length() > 0) {
                recordString = recordString + escapeCsvField(noteField.getText().toString());
            }

            // The closing quote and newline end the record; every field above was opened and
            // closed by the shared quote-comma-quote separators.
            recordString = recordString + "\"\n";

            // Check if the file (or MediaStore record) already exists
            boolean fileExists = false;

            // Header line
            String dataHeader = "";

            // The header is built on every call but written only when the target file or record is
            // new.
            dataHeader = "\"";
            dataHeader = dataHeader + resources.getString(R.string.Filename);
            dataHeader = dataHeader + "\",";

            // One UTM column, or a labelled pair for GCJ-02 or BD-09, comes before the latitude
            // and longitude columns that every system has.
            if(settings.coordinateFormat == 6) {	// UTM
                dataHeader = dataHeader + "\"" + resources.getString(R.string.UTM_Zone_s) + "\",";
            }
            else if (settings.coordinateSystem == 1) {    // gcj02
                dataHeader = dataHeader + "\"" + resources.getString(R.string.Latitude) + "(GCJ02)\",";
                dataHeader = dataHeader + "\"" + resources.getString(R.string.Longitude) + "(GCJ02)\",";
            }
            else if (settings.coordinateSystem == 2) {    // bd09
                dataHeader = dataHeader + "\"" + resources.getString(R.string.Latitude) + "(BD09)\",";
                dataHeader = dataHeader + "\"" + resources.getString(R.string.Longitude) +"(BD09)\",";
            }

            dataHeader = dataHeader + "\"" + resources.getString(R.string.Latitude) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Longitude) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Elevation) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Altitude_WGS) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Accuracy) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Azimuth) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Pitch) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Time) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Address) + "\",";
            dataHeader = dataHeader + "\"" + resources.getString(R.string.Note) + "\"\n";	// Newline at the end

            // On API 29 and later rows go into a MediaStore Downloads record. Daily and monthly
            // records are found again through the Uri stored when they were created; per-photo
            // rows always get a new record.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final String OUTPUT_CSV_MIME_TYPE = "text/csv";

                // Declare MediaStore-related classes
                ContentResolver resolver = context.getContentResolver();
                Uri collectionUri = null;
                ContentValues cvContent = null;
                Cursor cursor = null;
                Uri uri = null;	// Content Uri that allows you to get the output stream
                OutputStream stream = null;
                boolean newFile = true;

                // Get URI
                if (Mode == 1) {	// Daily file
                    // The stored record is reused only while its stored name, which was saved as
                    // subDir plus the file name, matches today's; a new day, month or subfolder
                    // leads to a new record.
                    if ((settings.csvDayFilename == null) == false && (MessageUtils.concatEquals(new StringBuilder().append(subDir), dailyCsvName, settings.csvDayFilename))) {
                        fileExists = true;
                        uri = Uri.parse(settings.csvDayUri);
                    }
                }
                else if(Mode == 2) {	// Monthly file
                    if ((settings.csvMonthFilename == null) == false && (MessageUtils.concatEquals(new StringBuilder().append(subDir), monthlyCsvName, settings.csvMonthFilename))) {
                        fileExists = true;
                        uri = Uri.parse(settings.csvMonthUri);
                    }
                }

                if(fileExists) {
                    // The stored Uri may point to a record deleted since; this query confirms a
                    // row still exists before rows are appended to it.
                    cursor = resolver.query(uri, new String[] {
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.RELATIVE_PATH,
                            MediaStore.Files.FileColumns.DISPLAY_NAME,
                            MediaStore.Files.FileColumns.SIZE}, null, null, null);

                    // Query
                    if (cursor != null) {   // Successfully executed
                        // Exactly one row: append without a header. Any other count drops the Uri
                        // so a new record is made.
                        if(cursor.getCount() == 1) {
                            newFile = false;
                        }
                        else {	// New file created
                            uri = null;	// Content Uri for output stream
                        }

                        cursor.close();
                    }
                    else {  // Error
                        uri = null;
                        Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }

                // Creates a record in Downloads under subDir with a display name chosen by Mode;
                // for Modes 1 and 2 the new Uri and name are stored in settings and preferences so
                // the next photo appends to it.
                if (uri == null) {	// If there is no corresponding file (create a new MediaStore file)
                    // Create MediaStore record
                    cvContent = new ContentValues();
                    cvContent.put(MediaStore.Files.FileColumns.MIME_TYPE, OUTPUT_CSV_MIME_TYPE);
                    cvContent.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subDir);

                    // Save location
                    if(settings.storageVolumeIndex == 0) {
                        collectionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    }
                    else {
                        // A nonzero storageVolumeIndex picks the matching entry in storageVolumeNames; index
                        // 0 uses the primary external volume.
                        collectionUri = MediaStore.Downloads.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);
                    }

                    String filename;
                    if(Mode == 0) {	// Current file
                        filename = csvName;
                    }
                    else if(Mode == 1) {	// Daily file
                        filename = dailyCsvName;
                    }
                    else {	// Monthly file
                        filename = monthlyCsvName;
                    }

                    cvContent.put(MediaStore.Files.FileColumns.DISPLAY_NAME, filename);

                    // Get a content Uri that allows you to access the file
                    uri = resolver.insert(collectionUri, cvContent);

                    // Set default file name in preferences. A failed insert is reported below.
                    if(Mode == 1 && uri != null) {
                        settings.csvDayFilename = subDir + dailyCsvName;	// Including folders and extensions
                        settings.csvDayUri = uri.toString();

                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_CSV_Day_Filename", settings.csvDayFilename).putString("FileNameA10_CSV_Day_Uri", settings.csvDayUri).commit();
                    }
                    else if(Mode == 2 && uri != null) {
                        settings.csvMonthFilename = subDir + monthlyCsvName;	// Including folders and extensions
                        settings.csvMonthUri = uri.toString();

                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_CSV_Month_Filename", settings.csvMonthFilename).putString("FileNameA10_CSV_Month_Uri", settings.csvMonthUri).commit();
                    }
                }

                if(uri == null) {
                    Toast.makeText(this.context, "[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Open a stream that references a URI
                try {
                    // Mode "wa" opens the record for appending, so rows accumulate in an existing
                    // record.
                    stream = resolver.openOutputStream(uri, "wa");	// Write / Add

                    if (stream != null) {
                        try{
                            // Only a new record gets the header row ahead of the data row.
                            if(newFile) {   // Add new row (with header)
                                stream.write(dataHeader.getBytes(StandardCharsets.UTF_8)); // Header line
                            }

                            stream.write(recordString.getBytes(StandardCharsets.UTF_8)); // Content line
                        }
                        catch (IOException e) {
                            Toast.makeText(this.context, "[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(this.context, "[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    }
                } finally {
                    // Close stream
                    if (stream != null) {
                        try {
                            // Flush
                            stream.flush();

                            // Close stream
                            stream.close();
                        }catch(IOException e) {}
                    }
                }
            }
            else {
                // Before API 29 the row goes to a path under folderPath plus subDir; an existing
                // file is appended to, a missing one is created with the header first.
                String fullPath = "";

                if(Mode == 0) {	// Current file
                    fullPath = folderPath + subDir + csvName;
                }
                else if(Mode == 1) {	// Daily file
                    fullPath = folderPath + subDir + dailyCsvName;
                }
                else {  // Monthly file
                    fullPath = folderPath + subDir + monthlyCsvName;
                }

                if (MessageUtils.fileExists(fullPath)) {
                    fileExists = true;
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(fullPath, true), "UTF-8"));
                } else {
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(fullPath), "UTF-8"));

                    writer.write(dataHeader);
                }

                // The writer is closed after the single row, so each call leaves a complete file
                // on disk.
                writer.write(recordString); // New line
                writer.close();
            }
        } catch (Throwable undeclared) {
            // Every failure, checked or not, goes to rethrow, which throws it on unchanged, so an
            // IOException reaches the caller's catch (IOException).
            throw rethrow(undeclared);
        }
    }

    // Appends one data row to the CSV file selected by csvType, writing the header row first when the file is new.
    public void exportToCsv(int csvType) throws IOException {

        // -99999 marks a value that is not available.
        String csvValues = MessageUtils.appendString(MessageUtils.concatToBuilder("", "\""), defaultImageFile, "\",\"");

        // The values CSV writes numbers rather than display text. In UTM mode the three coordinate
        // strings from CompassView, zone, easting and northing, fill three columns; if the third
        // is missing, three empty fields keep the layout.
        if (settings.coordinateFormat == 6) {
            if (locationState.coordinateStrings[2] != null && locationState.coordinateStrings[2].length() > 0) {
                csvValues = new StringBuilder(csvValues).append(locationState.coordinateStrings[0]).append("\",\"").append(locationState.coordinateStrings[1]).append("\",\"").append(locationState.coordinateStrings[2]).append("\",\"").toString();
            } else {
                // The appended text closes the open field and leaves three empty fields, so the
                // following columns stay aligned with the header.
                csvValues = new StringBuilder(csvValues).append("\",\"\",\"\",\"").toString();
            }
        } else if (settings.coordinateSystem == 1 || settings.coordinateSystem == 2) {
            if (latitudeView.getText().length() > 0) {
                csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(latitudeView.getText().toString())).append("").toString();
            }
            csvValues = MessageUtils.concat(csvValues, "\",\"");
            if (longitudeView.getText().length() > 0) {
                csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(longitudeView.getText().toString())).append("").toString();
            }
            csvValues = new StringBuilder(csvValues).append("\",\"").toString();
        }

        // Latitude and longitude follow for every coordinate system, written only when the view
        // shows a value and the stored number is set.
        if (latitudeView.getText().length() > 0 && latitude != -99999.0) {
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), latitude, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");
        if (longitudeView.getText().length() > 0 && longitude != -99999.0) {
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), longitude, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (elevationView.getText().length() > 0 && elevation != -99999.0) {
            // Elevation and altitude in metres, or in feet through roundScaled with scale 100 and
            // factor 0.3048, then divided by 100.
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), settings.unitSystem == 0 ? elevation : MessageUtils.roundScaled(elevation, 100.0, 0.3048) / 100.0, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");
        if (elevationView.getText().length() > 0 && altitude != -99999.0) {
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), settings.unitSystem == 0 ? altitude : MessageUtils.roundScaled(altitude, 100.0, 0.3048) / 100.0, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (accuracyView.getText().length() > 0 && accuracy != -99999.0) {
            // Accuracy in feet keeps one decimal, using scale 10 and a division by 10.
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), settings.unitSystem == 0 ? accuracy : MessageUtils.roundScaled(accuracy, 10.0, 0.3048) / 10.0, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        // Heading is rounded to whole degrees; Math.round of a float yields an int, so 359.6
        // becomes 360.
        if (azimuthView.getText().length() > 0 && heading != -99999.0f) {
            csvValues = new StringBuilder(csvValues).append(Math.round(heading)).append("").toString();
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        // The compass point word from updateOverlay goes in its own column after the numeric
        // heading.
        if (azimuthView.getText().length() > 0 && azimuthName != null) {
            csvValues = MessageUtils.appendString(MessageUtils.toBuilder(csvValues), azimuthName, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (pitchView.getText().length() > 0 && tilt != -99999.0f) {
            csvValues = MessageUtils.appendFloat(MessageUtils.toBuilder(csvValues), tilt, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (pitchView.getText().length() > 0 && roll != -99999.0f) {
            csvValues = MessageUtils.appendFloat(MessageUtils.toBuilder(csvValues), roll, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (timeView.getText().length() > 0) {
            // Epoch milliseconds of the capture: the location time when useGpsTime is set and a
            // location time exists, otherwise the device time.
            csvValues = new StringBuilder(csvValues).append((settings.useGpsTime && gpsTime != 0) ? gpsTime : currentTime).append("").toString();
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        // The formatted time as shown, escaped because the view text contains newlines when the
        // time is split over several slots.
        if (timeView.getText().length() > 0) {
            csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(timeView.getText().toString())).append("").toString();
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (addresses != null && !addresses.isEmpty()) {
            String addressLine = addresses.get(0).getAddressLine(0);
            if (addressLine != null) {
                csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(addressLine)).append("").toString();
            }
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (noteField.getText().length() > 0) {
            csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(noteField.getText().toString())).append("").toString();
        }
        csvValues = MessageUtils.concat(csvValues, "\"\n");

        // Header columns must match the row above in order: file, system-specific coordinate
        // columns, latitude, longitude, elevation, altitude, accuracy, azimuth, direction, pitch,
        // offset, time in milliseconds, time text, address, note.
        String headerRow = MessageUtils.appendResource(this.resources, R.string.Filename, MessageUtils.concatToBuilder("", "\""), "\",");

        if (settings.coordinateFormat == 6) {
            headerRow = MessageUtils.appendResource(this.resources, R.string.UTM_Zone, MessageUtils.concatToBuilder(headerRow, "\""), "\",");
            headerRow = MessageUtils.appendResource(this.resources, R.string.UTM_Easting, MessageUtils.concatToBuilder(headerRow, "\""), "\",");
            StringBuilder northingBuilder = MessageUtils.concatToBuilder(headerRow, "\"");
            MessageUtils.appendResourceToBuilder(this.resources, R.string.UTM_Northing, northingBuilder, "\",");
            headerRow = northingBuilder.toString();
        } else if (settings.coordinateSystem == 1) {
            headerRow = MessageUtils.appendResource(this.resources, R.string.Latitude, MessageUtils.concatToBuilder(headerRow, "\""), "(GCJ02)\",");
            headerRow = MessageUtils.concatToBuilder(headerRow, "\"").append(this.resources.getString(R.string.Longitude)).append("(GCJ02)\",").toString();
        } else if (settings.coordinateSystem == 2) {
            headerRow = MessageUtils.appendResource(this.resources, R.string.Latitude, MessageUtils.concatToBuilder(headerRow, "\""), "(BD09)\",");
            headerRow = MessageUtils.concatToBuilder(headerRow, "\"").append(this.resources.getString(R.string.Longitude)).append("(BD09)\",").toString();
        }

        headerRow = MessageUtils.appendResource(this.resources, R.string.Latitude, MessageUtils.concatToBuilder(headerRow, "\""), "\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Longitude, MessageUtils.concatToBuilder(headerRow, "\""), "\",");

        StringBuilder headerBuilder = MessageUtils.concatToBuilder(headerRow, "\"");
        // unitId remembers the distance unit chosen here so the accuracy column further down
        // reuses it.
        int unitId;
        if (settings.unitSystem == 0) {
            MessageUtils.appendResourceToBuilder(this.resources, R.string.Elevation, headerBuilder, " [");
            unitId = R.string.Unit_meters;
            headerBuilder = MessageUtils.concatToBuilder(MessageUtils.appendResource(this.resources, R.string.Unit_meters, headerBuilder, "]\","), "\"");
            MessageUtils.appendResourceToBuilder(this.resources, R.string.Altitude_WGS, headerBuilder, " [");
            headerRow = MessageUtils.appendResource(this.resources, R.string.Unit_meters, headerBuilder, "]\",");
        } else {
            MessageUtils.appendResourceToBuilder(this.resources, R.string.Elevation, headerBuilder, " [");
            unitId = R.string.Unit_feet;
            headerBuilder = MessageUtils.concatToBuilder(MessageUtils.appendResource(this.resources, R.string.Unit_feet, headerBuilder, "]\","), "\"");
            MessageUtils.appendResourceToBuilder(this.resources, R.string.Altitude_WGS, headerBuilder, " [");
            headerRow = MessageUtils.appendResource(this.resources, R.string.Unit_feet, headerBuilder, "]\",");
        }

        // A fresh builder continues from headerRow for the accuracy and angle columns.
        headerBuilder = new StringBuilder();
        headerBuilder.append(headerRow);
        headerBuilder.append("\"");
        MessageUtils.appendResourceToBuilder(this.resources, R.string.Accuracy, headerBuilder, " [");
        headerRow = MessageUtils.appendResource(this.resources, unitId, headerBuilder, "]\",");

        headerRow = MessageUtils.appendResource(this.resources, R.string.Azimuth, MessageUtils.concatToBuilder(headerRow, "\""), " [°]\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Direction, MessageUtils.concatToBuilder(headerRow, "\""), "\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Pitch, MessageUtils.concatToBuilder(headerRow, "\""), " [°]\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Offset, MessageUtils.concatToBuilder(headerRow, "\""), " [°]\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Time, MessageUtils.concatToBuilder(headerRow, "\""), " [Long]\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Time, MessageUtils.concatToBuilder(headerRow, "\""), "\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Address, MessageUtils.concatToBuilder(headerRow, "\""), "\",");
        headerRow = MessageUtils.appendResource(this.resources, R.string.Note, MessageUtils.concatToBuilder(headerRow, "\""), "\"\n");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = this.context.getContentResolver();
                Uri contentUri = null;
                boolean isNewFile = false;

                // Get target file Uri.
                if (csvType == 1 && settings.csv2DayFilename != null && MessageUtils.compareFileName(new StringBuilder().append(subDir), dailyValCsvName, settings.csv2DayFilename)) {
                    // Same reuse rule as the display-text CSV but with its own stored name and
                    // Uri, so the two CSV kinds never share a record.
                    contentUri = Uri.parse(settings.csv2DayUri);
                } else if (csvType == 2 && settings.csv2MonthFilename != null && MessageUtils.compareFileName(new StringBuilder().append(subDir), monthlyValCsvName, settings.csv2MonthFilename)) {
                    contentUri = Uri.parse(settings.csv2MonthUri);
                }

                // Keep the stored Uri only if it still refers to exactly one record.
                if (contentUri != null) {
                    // Confirms the stored record still exists; a deleted target, or any count
                    // other than one, drops the Uri.
                    Cursor cursor = resolver.query(contentUri,
                            new String[]{MediaStore.MediaColumns._ID, MediaStore.Images.ImageColumns.RELATIVE_PATH, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE},
                            null, null, null);

                    if (cursor != null) {
                        if (cursor.getCount() != 1) {
                            contentUri = null;
                        }
                        cursor.close();
                    } else {
                        Toast.makeText(this.context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                        contentUri = null;
                    }
                }

                // Create a new content record if we could not find existing one.
                if (contentUri == null) {
                    // New record in Downloads under subDir, named by csvType from the three _val
                    // names.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "text/csv");
                    values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subDir);

                    Uri collectionUri = settings.storageVolumeIndex == 0 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Downloads.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);

                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, csvType == 0 ? valCsvName : csvType == 1 ? dailyValCsvName : monthlyValCsvName);
                    contentUri = resolver.insert(collectionUri, values);

                    // Remember the file name and Uri so later rows are appended to the same record. A
                    // failed insert is reported below.
                    if (csvType == 1 && contentUri != null) {
                        settings.csv2DayFilename = subDir + dailyValCsvName;
                        settings.csv2DayUri = contentUri.toString();

                        this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Day_Filename", settings.csv2DayFilename)
                                .putString("FileNameA10_CSV_Scalar_Day_Uri", settings.csv2DayUri)
                                .commit();
                    } else if (csvType == 2 && contentUri != null) {
                        settings.csv2MonthFilename = subDir + monthlyValCsvName;
                        settings.csv2MonthUri = contentUri.toString();

                        this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Month_Filename", settings.csv2MonthFilename)
                                .putString("FileNameA10_CSV_Scalar_Month_Uri", settings.csv2MonthUri)
                                .commit();
                    }

                    // Marks the header as due; if the insert failed, the check just below returns
                    // before anything is written.
                    isNewFile = true;
                }

                if (contentUri == null) {
                    Toast.makeText(this.context, "[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show(); return;
                }

                // Write to Uri.
                OutputStream stream = resolver.openOutputStream(contentUri, "wa");
                // No stream: nothing is written, and a record created just now stays empty.
                if (stream == null) {
                    Toast.makeText(this.context, "[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show(); return;
                }

                try {
                    // The header goes in before the values only for a record created in this call.
                    if (isNewFile) {
                        // Write header row first.
                        stream.write(headerRow.getBytes(StandardCharsets.UTF_8));
                    }
                    stream.write(csvValues.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Toast.makeText(this.context, "[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            } else {
                // Before API 29 the per-photo, daily or monthly _val file is chosen by path and
                // appended to when it exists.
                String csvPath = csvType == 0 ? this.folderPath + this.subDir + this.valCsvName : csvType == 1 ? this.folderPath + this.subDir + this.dailyValCsvName : this.folderPath + this.subDir + this.monthlyValCsvName ;
                BufferedWriter writer;
                if (MessageUtils.fileExists(csvPath)) {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvPath, true), "UTF-8"));
                } else {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvPath), "UTF-8"));
                    writer.write(headerRow);
                }

                // Write values.
                writer.write(csvValues);
                writer.close();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }

    }

    /**
     * Builds and stores the stamped image: decodes imageBytes, optionally rotates, draws
     * crosshairs, the text panel with the enabled fields and a watermark line, compresses to JPEG
     * at photoQuality and stores it, then copies the EXIF tags and writes a square thumbnail. The
     * bitmaps are recycled and imageBytes set to null at the end, so it must be the last step that
     * needs the original bytes.
     */
    public void drawOverlayAndSave() {

        // Create Paint objects for text with background and without
        Paint textPaint = new Paint(locationState.primaryTextPaint);
        // Paints are copied from CompassView so changing their size here leaves its on-screen
        // drawing unchanged. Text size is fontSize times textSizeFactor.
        float textSize = settings.fontSize * locationState.textSizeFactor;
        textPaint.setTextSize(textSize);
        // The stroke paint draws an outline pass under each fill pass when textOutline is above 0.
        Paint textPaint2 = new Paint(locationState.strokePaint);
        textPaint2.setTextSize(settings.fontSize * locationState.textSizeFactor);
        // Background paint for the panel, also copied so CompassView's own paint is untouched.
        Paint backgroundPaint = new Paint(locationState.textBackgroundPaint);

        // For title
        Paint titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(0xffff5000);
        // The watermark uses 1.2 × fontSize truncated to an int, a slant from the negative skew,
        // and a shadow with a radius of one tenth of fontSize.
        titlePaint.setTextSize((int) (settings.fontSize * 1.2));
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        titlePaint.setTextSkewX(-0.25f);
        titlePaint.setShadowLayer((float) (settings.fontSize * 0.1), 0, 0, 0xff0000ff);

        // Create a Paint for drawing a red symbol for the optical center of the image
        final Paint redCrossPaint = new Paint();
        redCrossPaint.setAntiAlias(true);
        redCrossPaint.setColor(Color.RED);

        // Create a Paint for drawing a yellow symbol for far center of the image
        final Paint yellowCrossPaint = new Paint();
        yellowCrossPaint.setAntiAlias(true);
        yellowCrossPaint.setColor(Color.YELLOW);

        // Get a Bitmap object that contains the picture
        photoBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // imageBytes must hold a decodable image; decodeByteArray returns null otherwise and
        // getWidth then throws.
        imageWidth2 = photoBitmap.getWidth();
        imageHeight = photoBitmap.getHeight();

        // Rotate the picture if requested
        if (settings.rotationBug && camera.rotation != 0) {
            // With rotationBug the pixels are turned by camera.rotation here, and write_exif_tags
            // then does not copy the original Orientation tag, so viewers do not turn the result a
            // second time. The size is read again because 90 and 270 swap width and height.
            Matrix rotation = new Matrix();
            rotation.postRotate(camera.rotation);
            photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, imageWidth2, imageHeight, rotation, true);
            // Set width and height accordingly
            imageWidth2 = photoBitmap.getWidth();
            imageHeight = photoBitmap.getHeight();
        }

        // A new mutable bitmap of the same size and config; the photo is painted onto it first and
        // everything else on top.
        overlayBitmap = Bitmap.createBitmap(imageWidth2, imageHeight, photoBitmap.getConfig());

        // Create canvas
        Canvas Canvas = new Canvas(overlayBitmap);

        // Draw photo on canvas
        Canvas.drawBitmap(photoBitmap, 0, 0, null);

        // No crosshairs if a value of 0
        if (settings.crosshairSize > 0) {
            // crosshairSize 1 to 6 gives 0.25 to 1.5 times the long side in steps of 0.25, 7 to 10
            // gives 2 to 5, and any larger value falls back to 1.0.
            float twrRatio = 1.0f;
            // Set ratio of the crosshairs to overall image
            if (settings.crosshairSize >= 1 && settings.crosshairSize <= 6) {
                twrRatio = settings.crosshairSize * 0.25f;
            } else if (settings.crosshairSize >= 7 && settings.crosshairSize <= 10) {
                twrRatio = (settings.crosshairSize - 5) * 1.0f;
            }

            // For determining the crosshairs' size, based on the longer side
            int TWRImageLength = imageWidth2;
            if (imageWidth2 <= imageHeight) TWRImageLength = imageHeight;

            // Example: long side 4000 at ratio 1.0 gives an outer size of 100 and an inner size of
            // 80 pixels. Below 24 the sizes are forced to 24 and 16 so the mark stays visible on
            // small images.
            double twrLength = TWRImageLength * twrRatio;
            // Define radii for crosshairs
            int outerRadius = (int) (twrLength * 0.025);
            int innerRadius = (int) (twrLength * 0.02);

            if (outerRadius < 24) {
                outerRadius = 24;
                innerRadius = 16;
            }

            // Draw yellow cross for far center
            Canvas.drawRect(imageWidth2 / 2 - outerRadius / 2,
                    imageHeight / 2 - outerRadius / 8,
                    imageWidth2 / 2 + outerRadius / 2,
                    imageHeight / 2 + outerRadius / 8,
                    yellowCrossPaint);
            // Yellow: two bars forming a plus sign, outerRadius long and a quarter of it thick,
            // centred on the image. With 100 that is 100 by 24 pixels, each half rounded down by
            // integer division.
            Canvas.drawRect(imageWidth2 / 2 - outerRadius / 8,
                    imageHeight / 2 - outerRadius / 2,
                    imageWidth2 / 2 + outerRadius / 8,
                    imageHeight / 2 + outerRadius / 2,
                    yellowCrossPaint);

            // Draw red cross for principal point
            Canvas.drawRect(imageWidth2 / 2 - (int) (outerRadius * 0.48),
                    imageHeight / 2 - innerRadius / 8,
                    imageWidth2 / 2 + (int) (outerRadius * 0.48),
                    imageHeight / 2 + innerRadius / 8,
                    redCrossPaint);
            // Red: a slightly shorter plus, 0.96 × outerRadius long and a quarter of innerRadius
            // thick, drawn over the yellow so a yellow rim shows around it.
            Canvas.drawRect(imageWidth2 / 2 - innerRadius / 8,
                    imageHeight / 2 - (int) (outerRadius * 0.48),
                    imageWidth2 / 2 + innerRadius / 8,
                    imageHeight / 2 + (int) (outerRadius * 0.48),
                    redCrossPaint);
        }

        // First, need to know how many lines there are to display:
        // a field counts only if it is to be displayed and is not blank.

        int numberLines = 0;
        // Lines are counted before drawing because the panel height and position depend on the
        // count; each drawing block below then uses one slot from it.
        if (settings.latitudeEnabled && latitudeView.getText().length() > 0) numberLines += 1;
        if (settings.longitudeEnabled && longitudeView.getText().length() > 0) numberLines += 1;
        if (settings.altitudeEnabled && elevationView.getText().length() > 0) numberLines += 1;
        if (settings.accuracyEnabled && accuracyView.getText().length() > 0) numberLines += 1;
        if (settings.azimuthEnabled && azimuthView.getText().length() > 0) numberLines += 1;
        if (settings.pitchAngleEnabled && pitchView.getText().length() > 0) numberLines += 1;
        // The time can take up to three lines, one per filled dateTimeParts slot.
        if (settings.saveTimeEnabled && timeView.getText().length() > 0) numberLines += displayMode + 1;
        if (settings.noteEnabled && noteField.getText().length() > 0) {
            // noteLines 0 sizes the panel to the note, capped at three lines; any other value
            // reserves exactly that many lines.
            if (settings.noteLines == 0) {
                String [] linesOfText = noteField.getText().toString().split("\n");
                if (linesOfText.length >= 3) numberLines += 3;
                else numberLines += linesOfText.length;
            }
            else numberLines += settings.noteLines;
        }

        // Rectangle size and location variables
        float rectangleWidth;
        // Width scales with text size and backgroundWidth and is wider when GPS time labels are
        // used. Example: textSize 40, backgroundWidth 9, no GPS time: 40 × 12 × 1.0 + 10 = 490
        // pixels.
        if (settings.useGpsTime) {
            rectangleWidth = (float) (textSize * 13.5 * (settings.backgroundWidth + 1) * 0.1 + 10);
        }
        else rectangleWidth = (float) (textSize * 12 * (settings.backgroundWidth + 1) * 0.1 + 10);
        // Each line is 3 pixels taller than the text and the panel adds 8 pixels. Example: 5 lines
        // of 43 pixels give 223.
        float lineHeight = textSize + 3;
        float rectangleHeight = numberLines * lineHeight + 8;
        float rectangleTop;
        float rectangleLeft;

        // This "if" statement determines where on the image to place the black background rectangle

        if (settings.overlayPosition == 0) {
            // rectangleTop is the bottom edge: the panel spans rectangleTop − rectangleHeight to
            // rectangleTop. Positions 0 to 2 are the top row, 8 pixels from the top, 3 to 5 the
            // middle and 6 to 8 the bottom; within a row they are left, centre and right. Any
            // other value is bottom left.
            rectangleTop = rectangleHeight + 8;
            rectangleLeft = 8;
        }
        else if (settings.overlayPosition == 1) {
            rectangleTop = rectangleHeight + 8;
            rectangleLeft = (imageWidth2 - rectangleWidth) / 2;
        }
        else if (settings.overlayPosition == 2) {
            rectangleTop = rectangleHeight + 8;
            rectangleLeft = imageWidth2 - 8 - rectangleWidth;
        }
        else if (settings.overlayPosition == 3) {
            rectangleTop = (imageHeight + rectangleHeight) / 2;
            rectangleLeft = 8;
        }
        else if (settings.overlayPosition == 4) {
            rectangleTop = (imageHeight + rectangleHeight) / 2;
            rectangleLeft = (imageWidth2 - rectangleWidth) / 2;
        }
        else if (settings.overlayPosition == 5) {
            rectangleTop = (imageHeight + rectangleHeight) / 2;
            rectangleLeft = imageWidth2 - 8 - rectangleWidth;
        }
        else if (settings.overlayPosition == 6) {
            rectangleTop = imageHeight - 5;
            rectangleLeft = 8;
        }
        else if (settings.overlayPosition == 7) {
            rectangleTop = imageHeight - 5;
            rectangleLeft = (imageWidth2 - rectangleWidth) / 2;
        }
        else if (settings.overlayPosition == 8) {
            rectangleTop = imageHeight - 5;
            rectangleLeft = imageWidth2 - 8 - rectangleWidth;
        }
        else {
            rectangleTop = imageHeight - 5;
            rectangleLeft = 8;
        }

        // Don't allow rectangle to go completely off the left side or bottom edge of the image
        if (rectangleLeft < 8) rectangleLeft = 8;
        // Only the left edge and the bottom are clamped, 8 pixels from the left and 5 from the
        // bottom.
        if (rectangleTop > imageHeight - 5) rectangleTop = imageHeight - 5;

        // Draw the black background rectangle on the canvas
        Canvas.drawRect(rectangleLeft, rectangleTop - rectangleHeight, rectangleLeft + rectangleWidth, rectangleTop, backgroundPaint);

        // Lines are drawn top down by decrementing numberLines first. The direct drawText calls
        // further down place a line at rectangleTop − (numberLines × lineHeight + 10); with 3
        // lines, lineHeight 43 and a bottom edge at 1000 they land at 904, 947 and 990.
        if (settings.latitudeEnabled && latitudeView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.coordinateFormat == 6) {	// UTM
                // The outline pass is drawn first with the stroke paint so the fill pass sits on
                // top of it.
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.UTM_Zone_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.UTM_Zone_s, lineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
            else {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Latitude_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Latitude_s, lineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.longitudeEnabled && longitudeView.getText().length() > 0) {
            numberLines -= 1;
            // In UTM mode the second line shows easting and northing, with a label followed by a
            // space instead of a colon.
            if (settings.coordinateFormat == 6) {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.UTM_LatLon_s, outlineText, " ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.UTM_LatLon_s, lineText, " ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
            else {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Longitude_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Longitude_s, lineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.altitudeEnabled && elevationView.getText().length() > 0) {
            numberLines -= 1;
            // The label follows what the view holds: a known elevation, which requires a geoid
            // height, gets the elevation label, otherwise the altitude label. The unit strings
            // Unit_meters2 or Unit_feet2 follow the number directly.
            if (settings.unitSystem == 0) {	// meters
                if (elevation != -99999) {	// Elevation
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Elevation_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_meters2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Elevation_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_meters2)).toString(), rectangleLeft + 2, textPaint);
                }
                else {	// Altitude
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Altitude_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_meters2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Altitude_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_meters2)).toString(), rectangleLeft + 2, textPaint);
                }
            }
            else {	// feet
                if (elevation != -99999) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Elevation_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_feet2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Elevation_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_feet2)).toString(), rectangleLeft + 2, textPaint);
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Altitude_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_feet2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Altitude_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_feet2)).toString(), rectangleLeft + 2, textPaint);
                }
            }
        }

        if (settings.accuracyEnabled && accuracyView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.unitSystem == 0) {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Accuracy_s, outlineText, ": ");
                    outlineText.append(accuracyView.getText());
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_meters2, outlineText), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Accuracy_s, lineText, ": ");
                lineText.append(accuracyView.getText());
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(resources.getString(R.string.Unit_meters2)).toString(), rectangleLeft + 2, textPaint);
            }
            else {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Accuracy_s, outlineText, ": ");
                    outlineText.append(accuracyView.getText());
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_feet2, outlineText), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Accuracy_s, lineText, ": ");
                lineText.append(accuracyView.getText());
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(resources.getString(R.string.Unit_feet2)).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.azimuthEnabled && azimuthView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.textOutline > 0) {
                StringBuilder outlineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Azimuth_s, outlineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(azimuthView.getText()).toString(), rectangleLeft + 2, textPaint2);
            }
            StringBuilder lineText = new StringBuilder();
            MessageUtils.appendResource(resources, R.string.Azimuth_s, lineText, ": ");
            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(azimuthView.getText()).toString(), rectangleLeft + 2, textPaint);
        }

        if (settings.pitchAngleEnabled && pitchView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.textOutline > 0) {
                StringBuilder outlineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Pitch_s, outlineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(pitchView.getText()).toString(), rectangleLeft + 2, textPaint2);
            }
            StringBuilder lineText = new StringBuilder();
            MessageUtils.appendResource(resources, R.string.Pitch_s, lineText, ": ");
            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(pitchView.getText()).toString(), rectangleLeft + 2, textPaint);
        }

        if (settings.saveTimeEnabled && timeView.getText().length() > 0) {
            numberLines -= 1;
            // displayMode 0 puts the whole time text on one line; the GPS label is used when the
            // stamp time came from the location.
            if (displayMode == 0) {
                if (settings.useGpsTime && gpsTime != 0) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder lineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s_GPS, lineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint);
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder lineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s, lineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint);
                }
            }
            else if (displayMode == 1) {
                // displayMode 1: with dateTimeSeparator 3 the two slots are drawn as date and
                // time; otherwise as time and time zone, the layout produced when only the zone
                // was moved to its own slot.
                if (settings.dateTimeSeparator == 3) {	// date and time
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Date_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder dateText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Date_s, dateText, ": ");
                    // Drawn directly at rectangleTop − (numberLines × lineHeight + 10), after
                    // which numberLines drops for the next part of the time.
                    Canvas.drawText(dateText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                    numberLines -= 1;
                    if (settings.useGpsTime && gpsTime != 0) {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        StringBuilder lineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, lineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint);
                    }
                    else {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        StringBuilder lineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, lineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint);
                    }
                }
                else {	// time and timezone
                    StringBuilder timeText;
                    if (settings.useGpsTime && gpsTime != 0) {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        timeText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, timeText, ": ");
                    }
                    else {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        timeText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, timeText, ": ");
                    }
                    Canvas.drawText(timeText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                    numberLines -= 1;
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Timezone_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder zoneText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Timezone_s, zoneText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, zoneText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint);
                }
            }
            else {	// date, time and timezone
                // displayMode 2: date, time and time zone each on their own line, using all three
                // slots.
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Date_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder dateText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Date_s, dateText, ": ");
                Canvas.drawText(dateText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                numberLines -= 1;
                StringBuilder timeText;
                if (settings.useGpsTime && gpsTime != 0) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    timeText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s_GPS, timeText, ": ");
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    timeText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s, timeText, ": ");
                }
                Canvas.drawText(timeText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                numberLines -= 1;
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Timezone_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[2]).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder zoneText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Timezone_s, zoneText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, zoneText.append(dateTimeParts[2]).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.noteEnabled && noteField.getText().length() > 0) {
            numberLines -= 1;
            // Any noteLines value other than 1 splits the note at newlines and gives each line a
            // slot while slots remain.
            if (settings.noteLines != 1) {	// may display multiple lines
                String noteString = noteField.getText().toString();
                // A note that is exactly the text 3.1415926535 is drawn as the pi sign; every
                // other note is drawn as typed.
                if (noteString.equals(String.valueOf(3.1415926535))) {
                    noteString = "\u03c0";	// unicode pi (greek letter)
                }
                // Create an array of strings separated by "Enter"
                String[] linesOfText = noteString.split("\n");
                String firstLine;
                if (settings.showNoteLabel) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Note_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(linesOfText[0]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder lineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Note_s, lineText, ": ");
                    firstLine = lineText.append(linesOfText[0]).toString();
                }
                else {
                    if (settings.textOutline > 0)
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, linesOfText[0], rectangleLeft + 2, textPaint2);
                    firstLine = linesOfText[0];
                }
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, firstLine, rectangleLeft + 2, textPaint);

                // Each further note line takes a slot while slots remain. Example with two slots
                // and four lines: the first line takes the first slot, and lines two to four are
                // joined onto the last slot.
                for (int lineIndex = 1; lineIndex < linesOfText.length; lineIndex++) {
                    numberLines -= 1;
                    if (numberLines > 0) {
                        String lineText;
                        if (settings.showNoteLabel) {
                            if (settings.textOutline > 0)
                                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.newBuilder(" ").append(linesOfText[lineIndex]).toString(), rectangleLeft + 2, textPaint2);
                            lineText = MessageUtils.newBuilder(" ").append(linesOfText[lineIndex]).toString();
                        }
                        else {
                            if (settings.textOutline > 0)
                                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, linesOfText[lineIndex], rectangleLeft + 2, textPaint2);
                            lineText = linesOfText[lineIndex];
                        }
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText, rectangleLeft + 2, textPaint);
                    }
                    else {
                        // No lines left: the remaining lines are joined, separated by a space
                        String remainingText;
                        // With the label shown, the joined text keeps the one-space indent the
                        // other continuation lines use.
                        if (settings.showNoteLabel) {
                            remainingText = " ";
                        }
                        else {
                            remainingText = "";
                        }
                        for (; lineIndex < linesOfText.length; lineIndex++) {
                            remainingText = MessageUtils.appendPair(MessageUtils.newBuilder(remainingText), linesOfText[lineIndex], " ");
                        }
                        if (settings.textOutline > 0)
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, remainingText, rectangleLeft + 2, textPaint2);
                        MessageUtils.drawTextLine(lineHeight, numberLines, 10, rectangleTop, Canvas, remainingText, rectangleLeft + 2, textPaint);
                        break;
                    }
                }
            }
            else {	// single line holding the whole note
                // noteLines 1: the whole note on one line after the optional label.
                StringBuilder noteText;
                if (settings.showNoteLabel) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Note_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendEditText(noteField, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    noteText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Note_s, noteText, ": ");
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = MessageUtils.newBuilder("");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendEditText(noteField, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    noteText = MessageUtils.newBuilder("");
                }
                MessageUtils.drawTextLine(lineHeight, numberLines, 10, rectangleTop, Canvas, MessageUtils.appendEditText(noteField, noteText), rectangleLeft + 2, textPaint);
            }
        }

        // "Powered by" in the lower right corner of the image
        int yOffset = settings.fontSize;
        // Watermark in the lower right: x is width − 13 × fontSize and the baseline sits fontSize
        // / 2 above the bottom. Example: fontSize 40 on a 4000 × 3000 image gives 3480, 2980.
        Canvas.drawText("Powered by AngleCam", imageWidth2 - (yOffset * 13), imageHeight - (yOffset / 2), titlePaint);

        // Convert the Canvas bitmap to a JPEG
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        // The stamped image is re-encoded at photoQuality, which leaves out the original's EXIF
        // block; write_exif_tags restores the tags after the file is stored.
        overlayBitmap.compress(Bitmap.CompressFormat.JPEG, settings.photoQuality, bitmapStream);

        // Save the JPEG
        if (!settings.externalCaptureMode || (settings.externalCaptureMode && settings.externalCaptureSaveData)) {
            // API 29 and later: insert a DCIM record under subDir, then write the JPEG bytes
            // through its output stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri imageUri = null;
                // Add a new record without the bitmap data
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, defaultImageFile);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + subDir);

                // Volume 0 is the primary external storage
                Uri store;
                // Volume index 0 is the primary external store; other indexes name a volume from
                // storageVolumeNames.
                if (settings.storageVolumeIndex == 0) {
                    store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else
                    store = MediaStore.Images.Media.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);
                OutputStream imageOutputStream = null;
                try {
                    // Get the Uri where the image will be saved into MediaStore
                    imageUri = resolver.insert(store, contentValues);
                    // A failed insert only shows a toast; imageUri stays null, so no tags are
                    // written afterwards.
                    if (imageUri == null) {
                        Toast.makeText(context, "Failed to create new MediaStore record. [Com]", Toast.LENGTH_LONG).show();
                    }
                    else {
                        imageOutputStream = resolver.openOutputStream(imageUri, "w");
                        if (imageOutputStream == null) {
                            Toast.makeText(context, "Failed to get output stream. [Com]", Toast.LENGTH_LONG).show();
                        }
                        else {
                            try {
                                imageOutputStream.write(bitmapStream.toByteArray());
                                // lastImagePath holds the content Uri text on this path and a file
                                // path on the path-based branch.
                                settings.lastImagePath = imageUri.toString();
                            } catch (IOException e) {
                                // A failed write deletes the half-made record and nulls imageUri
                                // so the tag step is skipped.
                                resolver.delete(imageUri, null, null);
                                imageUri = null;
                                Toast.makeText(context, "Error in Stream.write. [Com]", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Opening the stream threw: the inserted record is removed so no empty image
                    // entry remains.
                    if (imageUri != null) {
                        resolver.delete(imageUri, null, null);
                    }
                    Toast.makeText(context, "Error #15 [Com]", Toast.LENGTH_SHORT).show();
                } finally {
                    if (imageOutputStream != null) {
                        try {
                            imageOutputStream.flush();
                            imageOutputStream.close();
                        } catch (IOException ee) {
                        }
                    }
                }
                // Runs after the finally block has flushed and closed the stream, so ExifInterface
                // opens a complete file.
                if (exifRead && imageUri != null) {
                    write_exif_tags(null, imageUri);
                }
            }
            else {
                // Save file directly to folder
                try {
                    // Before API 29 the JPEG is written to folderPath plus subDir under
                    // defaultImageFile, then tagged by that path.
                    FileOutputStream fileOutputStream = new FileOutputStream(folderPath + subDir + defaultImageFile);
                    fileOutputStream.write(bitmapStream.toByteArray());
                    fileOutputStream.close();
                    settings.lastImagePath = folderPath + subDir + defaultImageFile;
                    if (exifRead) {
                        write_exif_tags(settings.lastImagePath, null);
                    }
                } catch (IOException e) {
                    Toast.makeText(context, "Error in Stream.write. [Com]", Toast.LENGTH_SHORT).show();
                }
            }

            // Create a smaller sized version of the final image for the widget.
            float widgetLength = (int) (settings.displayScale * 50);

            // Get the scales that will be used for making the widget image.
            float widthScale = widgetLength / imageWidth2;
            // The widget side is 50 × displayScale, truncated to whole pixels; each scale maps one
            // image side onto it.
            float heightScale = widgetLength / imageHeight;

            // Set up a matrix that will be used to resize the bitmap, and crop the
            // longer side so that the center square is kept.
            Matrix widgetMatrix = new Matrix();
            int widgetStartingX, widgetStartingY, widgetWidth, widgetHeight;
            // The larger scale belongs to the shorter side, so scaling by it makes the shorter
            // side widgetLength and a centred square is cut from the longer side. widthScale ≥
            // heightScale means width ≤ height.
            if (widthScale >= heightScale) {
                widgetMatrix.postScale(widthScale, widthScale);
                widgetWidth = imageWidth2;
                widgetStartingY = (imageHeight - imageWidth2) / 2;
                widgetHeight = imageHeight - (widgetStartingY * 2);
                widgetStartingX = 0;
            }
            else {
                // Landscape example: 4000 × 3000 with widgetLength 150 gives heightScale 0.05; the
                // crop starts at x = 500, is 3000 × 3000 and is scaled to 150 × 150. An odd size
                // difference leaves the crop one pixel longer than square.
                widgetMatrix.postScale(heightScale, heightScale);
                widgetHeight = imageHeight;
                widgetStartingX = (imageWidth2 - imageHeight) / 2;
                widgetStartingY = 0;
                widgetWidth = imageWidth2 - (widgetStartingX * 2);
            }

            // Resize the bitmap & create its canvas.
            Bitmap widgetBitmap = Bitmap.createBitmap(overlayBitmap, widgetStartingX, widgetStartingY, widgetWidth, widgetHeight, widgetMatrix, true);
            Canvas widgetCanvas = new Canvas(widgetBitmap);
            // From here imageWidth2 and imageHeight hold the thumbnail size, which the frame lines
            // use.
            imageWidth2 = widgetBitmap.getWidth();
            imageHeight = widgetBitmap.getHeight();

            // Create a frame around the edges of the widget photo.
            Paint framePainter = new Paint();
            // The frame is four lines along the edges, as wide as displayScale, drawn without
            // antialiasing.
            framePainter.setAntiAlias(false);
            framePainter.setColor(0x88ffffff);
            framePainter.setStrokeWidth(settings.displayScale);
            widgetCanvas.drawLine(0, 0, imageWidth2, 0, framePainter);
            widgetCanvas.drawLine(imageWidth2, 0, imageWidth2, imageHeight, framePainter);
            widgetCanvas.drawLine(0, imageHeight, imageWidth2, imageHeight, framePainter);
            widgetCanvas.drawLine(0, 0, 0, imageHeight, framePainter);

            widgetCanvas.setBitmap(widgetBitmap);

            // Save the widget image (with frame) without exif information
            if (settings.previewThumbnail) {
                // The thumbnail is written only when the preview will show it. PNG is lossless, so
                // the quality argument has no effect on it.
                ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
                widgetBitmap.compress(Bitmap.CompressFormat.PNG, settings.photoQuality, thumbnailStream);
                try {
                    // The path comes from prepareFileNames; each capture overwrites the same file.
                    FileOutputStream fileOutStream = new FileOutputStream(filePath);
                    fileOutStream.write(thumbnailStream.toByteArray());
                    fileOutStream.close();
                } catch (IOException ignored) {
                }
            }
            widgetBitmap.recycle();
        }

        // Both full-size bitmaps are released and imageBytes cleared, so nothing after this point
        // can reuse the original image of this capture.
        photoBitmap.recycle();
        overlayBitmap.recycle();
        imageBytes = null;
    }

	/**
	 * Entry point for a new capture. It stores the image and preview button, picks the file names,
	 * fills every dialog view from the location, compass and clock, rebuilds the note spinner, and
	 * then either opens the dialog or, in previewMode 2, runs the whole save sequence at once.
	 */
	public void updateOverlay(byte[] jpeg, ImageButton thumbnailButton)
	{
		imageBytes = jpeg;
		photoPreview = thumbnailButton;
		// Names are chosen before anything else so both the dialog path and the immediate save
		// path have them.
		prepareFileNames();

		// Reset first so a location time from a previous capture is never used when GPS is off.
		gpsTime = 0;
		currentTime = 0;
		if (locationState.usingGps)
		{
			latitude = locationState.currentLocation.getLatitude();
			longitude = locationState.currentLocation.getLongitude();
			accuracy = locationState.currentLocation.getAccuracy();
			gpsTime = locationState.currentLocation.getTime();

			// In UTM mode the latitude view holds the zone and the longitude view the easting and
			// northing with mE and mN suffixes, so exports that read these views get UTM text.
			if (settings.coordinateFormat == 6)
			{
				latLabel.setText(context.getString(R.string.Setting_UTM_Zone) + ": ");
				latitudeView.setText(locationState.coordinateStrings[0]);
				lonLabel.setText(context.getString(R.string.Setting_UTM_LatLon) + ": ");
				longitudeView.setText(locationState.coordinateStrings[1] + "mE " + locationState.coordinateStrings[2] + "mN");
			}
			else
			{
				latLabel.setText(context.getString(R.string.Setting_Latitude) + ": ");
				latitudeView.setText(locationState.coordinateStrings[0]);
				lonLabel.setText(context.getString(R.string.Setting_Longitude) + ": ");
				longitudeView.setText(locationState.coordinateStrings[1]);
			}

			// An altitude of exactly 0 is treated as missing, the same as a location without
			// altitude.
			if (locationState.currentLocation.hasAltitude() && locationState.currentLocation.getAltitude() != 0)
			{
				// Rounded to centimetres. Example: 48.347 becomes 48.35.
				altitude = (double) Math.round(locationState.currentLocation.getAltitude() * 100) / 100;
				// A geoid height above −200 counts as known, and elevation is altitude minus geoid
				// height. Example: 48.35 − 36.70 = 11.65. Otherwise elevation is marked unknown
				// and the view shows the raw altitude.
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
						altLabel.setText(context.getString(R.string.Setting_Elevation) + ": ");
						elevationView.setText((double) Math.round(elevation * 100) / 100 + "");
					}
					else
					{
						altLabel.setText(context.getString(R.string.Setting_Altitude) + ": ");
						elevationView.setText((double) Math.round(altitude * 100) / 100 + "");
					}
				}
				else
				{
					// Meters to feet
					if (elevation != -99999.0)
					{
						altLabel.setText(context.getString(R.string.Setting_Elevation) + ": ");
						// Feet divide metres by 0.3048 and round to two decimals. Example: 11.65 m
						// gives 38.22.
						elevationView.setText((double) Math.round(elevation * 100 / 0.3048) / 100 + "");
					}
					else
					{
						altLabel.setText(context.getString(R.string.Setting_Altitude) + ": ");
						elevationView.setText((double) Math.round(altitude * 100 / 0.3048) / 100 + "");
					}
				}
			}
			else
			{
				// No usable altitude: both heights are marked unknown, and the empty view makes
				// the exporters and the overlay skip them.
				elevationView.setText("");
				altitude = -99999.0;
				elevation = -99999.0;
			}

			accLabel.setText(context.getString(R.string.Setting_Accuracy) + ": ");
			// Accuracy is rounded to 0.1 m before it is displayed and before the values CSV reads
			// it. Example in feet: 5.0 m gives 16.4.
			accuracy = (double) Math.round(accuracy * 10) / 10;
			if (settings.unitSystem == 0)
			{
				accuracyView.setText(accuracy + "");
			}
			else
			{
				accuracyView.setText((double) Math.round(accuracy * 10 / 0.3048) / 10 + "");
			}

			// Geocoding runs only on this GPS path; it fills addresses for the spinner and the
			// exports.
			reverseGeocode();
		}
		else
		{
			// Without GPS all position values get the unknown marker and empty views, so every
			// exporter leaves them out and both KML exporters return without writing.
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
		// Rebuilt for every capture, with or without GPS, since the recent-notes part does not
		// depend on location.
		populateAddressSpinner();

		azimuthLabel.setText(context.getString(R.string.Setting_Azimuth) + ": ");
		if (locationState.compassEnabled)
		{
			// CompassView adds whole turns to rotationOffset[0], so the sum is positive and the
			// heading lies in 0..360.
			heading = (locationState.orientation[0] + locationState.rotationOffset[0]) % 360;
			// Eight 45° sectors centred on the compass points, with north wrapping across 0.
			// Example: 100° falls in 67.5 to 112.5, east.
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
			
			// 0 shows degrees and the point name, 1 degrees only, 2 the name only; any other value
			// leaves the view text from the previous call.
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
			// Plain assignment, so the orientation text starts over here; without the compass the
			// else branch empties it.
			orientationText = "Azimuth: " + Math.round(heading) + "\n";
		}
		else
		{
			// Compass off: the empty view and the -99999 heading keep the azimuth out of every
			// export and out of the EXIF bearing tags.
			azimuthView.setText("");
			heading = -99999.0F;
			azimuthName = null;
			orientationText = "";
		}

		pitchLabel.setText(context.getString(R.string.Setting_Pitch) + ": ");
		// Tilt from the third orientation angle: adding 540, taking the remainder by 360 and
		// subtracting 180 maps it into −180 up to 180. Example: angle −30 with offset 0: (30 +
		// 540) % 360 = 210, minus 180 gives 30.
		tilt = ((-locationState.orientation[2] + locationState.rotationOffset[2] + 540) % 360) - 180;
		// Multiplying by 10, rounding and dividing by 10 keeps one decimal: 30.26 becomes 30.3.
		tilt = Math.round(tilt * 10);
		tilt /= 10;
		// Roll from the second angle, folded into −90 up to 90 the same way with 270 and 180.
		// Example: 10 gives 280 % 180 = 100, minus 90 = 10.
		roll = ((locationState.orientation[1] + locationState.rotationOffset[1] + 270) % 180) - 90;
		roll = Math.round(roll * 10);
		roll /= 10;
		orientationText += "Pitch: " + tilt + "\n";
		// The offset is reported when it rounds to nonzero or when gravity[0] is negative. In the
		// negative case it is mirrored: 10 becomes 170, −10 becomes −170 and 0 becomes −180.
		if (Math.round(roll) != 0 || locationState.gravity[0] < 0)
		{
			if (locationState.gravity[0] < 0)
			{
				roll = roll > 0 ? 180 - roll : -180 - roll;
			}
			orientationText += "Offset: " + roll + "\n";
		}
		// 0 shows pitch with the offset in brackets when the offset is reported, 1 pitch only, 2
		// the offset only.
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

		// currentTime is the device clock at capture; it feeds the CSV time column and the
		// interval check after saving.
		Calendar calendar = Calendar.getInstance();
		currentTime = calendar.getTimeInMillis();
		// Time shown on the stamp; the GPS fix time when requested and available
		long stampTime = currentTime;
		// The stamp uses the location time only when asked for and when one exists; gpsTime is 0
		// otherwise.
		if (settings.useGpsTime && gpsTime != 0)
		{
			stampTime = gpsTime;
		}
		String dr = "";
		SimpleDateFormat dateFormat = null;
		try
		{
			// Index 0 means no date. 1 to 37 pick the listed patterns and any higher value uses
			// the last one. Month-name patterns follow settings.locale.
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
				// DateFormat.format accepts a Number and treats it as epoch milliseconds, so the
				// long is passed directly.
				dr = dateFormat.format(stampTime);
			}
		}
		catch (IllegalArgumentException iae)
		{
			// A rejected pattern leaves dr empty and shows the message, so the date part is blank
			// on the stamp.
			Toast.makeText(context, "Date error: " + iae.toString(), Toast.LENGTH_LONG).show();
		}
		String weekName = "";
		try
		{
			if (settings.weekFormatIndex != 0)
			{
				// The week setting repeats in groups of three: remainder 1 gives one letter, 2 the
				// short name, 0 the full name. The switch further down uses the group to place the
				// weekday.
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
				// weekName is formatted from the same stampTime as the date, so both describe the
				// same day.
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
			// 0 means no time. 1 to 4 are padded 24-hour and 12-hour forms, 5 to 8 the same
			// without zero padding.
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
			// 0 means no zone; the other values print an ISO offset, an RFC 822 offset or a zone
			// name, optionally after a UTC or GMT word.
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
		// displayMode restarts at 0, and only separator setting 3 moves it up.
		displayMode = 0;

		// Show date and weekday
		if (settings.weekFormatIndex == 0)
		{
			// Week off: slot 0 holds the date text alone, which is empty when the date is off too.
			dateTimeParts[0] = dr;
		}
		else if (settings.dateFormatIndex == 0)
		{
			dateTimeParts[0] = weekName;
		}
		else
		{
			// Groups of three week settings choose where the weekday goes; with W the weekday and
			// D the date, 1 to 3 give W D, 4 to 6 W, D, 7 to 9 D W, 10 to 12 D, W, 13 to 15 D(W),
			// 16 to 18 D (W), and higher values " (W) D".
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
			// With date and week both off the time stands alone in slot 0; otherwise it is joined
			// by the chosen separator or, with 3, moved to slot 1.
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
						dateTimeParts[++displayMode] = tr;
						break;
					case 4:
						dateTimeParts[0] += "T" + tr;
						break;
				}
			}
		}
		// The zone attaches to the current last slot, so with both separators at 3 the date, time
		// and zone occupy slots 0, 1 and 2 and displayMode ends at 2.
		if (settings.timezoneFormatIndex != 0)
		{
			if (settings.dateFormatIndex == 0 && settings.weekFormatIndex == 0 && settings.timeFormat == 0)
			{
				// Nothing else is shown, so the zone alone goes into the current slot, which is
				// slot 0.
				dateTimeParts[displayMode] = timezone;
			}
			else
			{
				switch (settings.timeTimezoneSeparator)
				{
					case 0:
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
						// Separator 4 joins with a letter Z, next to the T joiner used for the
						// time.
						dateTimeParts[displayMode] += "Z" + timezone;
						break;
				}
			}
		}

		timeLabel.setText(context.getString(R.string.Setting_Time) + ": ");
		// Further slots are appended on new lines, so the view text spans as many lines as
		// displayMode + 1.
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

		// The note and its spinner are disabled together when notes are switched off.
		noteField.setEnabled(settings.noteEnabled);
		// The last used note is prefilled when comment2Enabled is on, and always in previewMode 2,
		// where no dialog is shown to type into.
		if (settings.comment2Enabled || settings.previewMode == 2)
		{
			noteField.setText(settings.comments[0]);
		}
		else
		{
			noteField.setText("");
		}
		spinner.setEnabled(settings.noteEnabled);

		// previewMode 2 saves at once with the same steps as the OK handler, from storing the
		// original to the counter update, without showing the dialog.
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
				// Tags are read after the original is stored and before the text export, in the
				// same order as the OK handler.
				exifRead = parseExif();
				if (settings.txtPhotoEnabled)
				{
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

			// Last for the same reason as in the OK handler: it recycles the bitmaps and clears
			// imageBytes.
			drawOverlayAndSave();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			{
				// Same scan request as the OK handler, made through connectScanner.
				connectScanner();
			}
			if (settings.previewThumbnail)
			{
				showPhotoPreview();
			}
			if (settings.externalCaptureMode)
			{
				activity.finish();
			}

			// The editor is created only when something changed and is committed once below.
			SharedPreferences.Editor editor = null;
			if (settings.adPictureCount >= settings.adPictureLimit)
			{
				if (currentTime > settings.adLastShowTimestamp + settings.adShowInterval || settings.adLastShowTimestamp > currentTime)
				{
					if (adHelper.a())
					{
						adHelper.f();
						settings.adLastShowTimestamp = currentTime;
						editor = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putLong("Ad_LastShowTimestamp", settings.adLastShowTimestamp);
					}
				}
			}
			else
			{
				settings.adPictureCount++;
				editor = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Ad_PicCount", settings.adPictureCount);
			}

			if (editor != null)
			{
				editor.commit();
			}
		}
		else
		{
			// Otherwise the dialog opens and saving waits for the OK button.
			dialog.show();
		}
	}

    /**
     * Maintains the daily or monthly connection KML: each call adds the new photo placemark and,
     * when an earlier point exists, a line placemark from that point to this one with leg distance
     * and running totals. Existing content is read back up to the Document end tag, the last point
     * and totals are recovered from it, and the whole file is rewritten. conn_time_type 1 is
     * daily; any other value uses the monthly names.
     */
    public void exportKml2(int conn_time_type) throws IOException {
        try {
            // baro_altitude holds the WGS altitude and serves as the fallback height when no
            // elevation is known.
            double baro_altitude = -99999.0;
            double latitude2;
            double longitude2;
            // Both coordinates must be enabled and shown; otherwise no file is touched.
            if (settings.latitudeEnabled && latitudeView.getText().length() > 0 && settings.longitudeEnabled
                    && longitudeView.getText().length() > 0) {
                // Only decimal view text can be parsed; other formats start unknown. The stored
                // numbers replace either result when set, so the views matter only when stored
                // values are missing.
                if (settings.coordinateFormat == 0) {
                    latitude2 = -99999.0;
                    try {
                        latitude2 = Double.valueOf(latitudeView.getText().toString()).doubleValue();
                        longitude2 = Double.valueOf(longitudeView.getText().toString()).doubleValue();
                    } catch (NumberFormatException e) {
                        longitude2 = -99999.0;
                    }
                } else {
                    latitude2 = -99999.0;
                    longitude2 = -99999.0;
                }
                if (latitude != -99999.0 && longitude != -99999.0) {
                    latitude2 = latitude;
                    longitude2 = longitude;
                }
            } else {
                latitude2 = -99999.0;
                longitude2 = -99999.0;
            }

            // No position means no placemark and no write.
            if (latitude2 != -99999.0 && longitude2 != -99999.0) {
                double elevation2;
                if (settings.altitudeEnabled && elevationView.getText().length() > 0) {
                    double baro_altitude2;
                    try {
                        if (settings.unitSystem == 0) {
                            // With a known geoid height the view holds elevation, otherwise
                            // altitude; feet are converted back to metres with 0.3048.
                            if (locationState.geoidHeight > -200.0F) {
                                elevation2 = Double.valueOf(elevationView.getText().toString()).doubleValue();
                                baro_altitude2 = -99999.0;
                            } else {
                                baro_altitude2 = Double.valueOf(elevationView.getText().toString()).doubleValue();
                                elevation2 = -99999.0;
                            }
                        } else {
                            // convert from ft to m
                            if (locationState.geoidHeight > -200.0F) {
                                elevation2 = 0.3048 * Double.valueOf(elevationView.getText().toString()).doubleValue();
                                baro_altitude2 = -99999.0;
                            } else {
                                baro_altitude2 = 0.3048 * Double.valueOf(elevationView.getText().toString()).doubleValue();
                                elevation2 = -99999.0;
                            }
                        }
                    } catch (NumberFormatException e) {
                        baro_altitude2 = -99999.0;
                        elevation2 = -99999.0;
                    }

                    // Prefer the stored values when they are set
                    baro_altitude = altitude != -99999.0 ? altitude : baro_altitude2;
                    // Stored metre values take precedence over what was parsed from the view.
                    if (elevation != -99999.0) {
                        elevation2 = elevation;
                    }
                } else {
                    elevation2 = -99999.0;
                }

                // The file header: XML prolog, Document, the weekday placemark styles and the line
                // styles. It is written only when a new file is created; existing files keep their
                // own header.
                String kml3 = "";
                kml3 = MessageUtils.concat(kml3, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                kml3 = MessageUtils.concat(kml3, "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");
                kml3 = MessageUtils.concat(kml3, "<Document>\n");
                // Seven colours for the placemark-w0 to w6 styles; each placemark picks one by
                // weekday.
                String[] color_code3 = new String[7];
                color_code3[0] = "ff334fd9";
                color_code3[1] = "ffd73e30";
                color_code3[2] = "ff30c9d7";
                color_code3[3] = "ffd7309f";
                color_code3[4] = "ff30d768";
                color_code3[5] = "ff902fd6";
                color_code3[6] = "fff7bb30";
                for (int i = 0; i < 7; i++) {
                    kml3 = kml3 + "\t<Style id=\"placemark-w" + i + "\">\n";
                    kml3 = MessageUtils.concat(kml3, "\t\t<IconStyle>\n");
                    kml3 = MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(kml3, "\t\t\t<color>"), color_code3[i]), "</color>\n"), "\t\t\t<scale>1</scale>\n"), "\t\t\t<Icon>\n");
                    kml3 = MessageUtils.toBuilder(MessageUtils.concat(kml3, "\t\t\t\t<href>http://")).append(settings.hostPrefix).append(".kmlhost.example/placemarks/place_w").append(i).append(".png</href>\n").toString();
                    kml3 = MessageUtils.concat(MessageUtils.concat(kml3, "\t\t\t</Icon>\n"), "\t\t</IconStyle>\n");
                    kml3 = MessageUtils.concat(kml3, "\t</Style>\n");
                }
                // Ten colours, each with a normal and a thicker highlight line style joined in a
                // StyleMap; connection n uses line-w(n % 10).
                String[] color_code4 = new String[10];
                color_code4[0] = "ffff5252";
                color_code4[1] = "ff097138";
                color_code4[2] = "ffffd600";
                color_code4[3] = "ff3949ab";
                color_code4[4] = "fff57c00";
                color_code4[5] = "ff9c27b0";
                color_code4[6] = "ff7cb342";
                color_code4[7] = "ff0288ce";
                color_code4[8] = "ffafb42b";
                color_code4[9] = "ff673ab7";
                for (int i2 = 0; i2 < 10; i2++) {
                    kml3 = kml3 + "\t<Style id=\"line-w" + i2 + "-normal\">\n";
                    kml3 = MessageUtils.concat(kml3, "\t\t<LineStyle>\n");
                    kml3 = MessageUtils.concat(MessageUtils.concat(kml3, "\t\t\t<color>"), color_code4[i2]);
                    kml3 = MessageUtils.concat(MessageUtils.concat(kml3, "</color>\n"), "\t\t\t<width>1.2</width>\n");
                    kml3 = MessageUtils.concat(kml3, "\t\t</LineStyle>\n");
                    kml3 = MessageUtils.concat(kml3, "\t</Style>\n");
                    kml3 = kml3 + "\t<Style id=\"line-w" + i2 + "-highlight\">\n";
                    kml3 = MessageUtils.concat(kml3, "\t\t<LineStyle>\n");
                    kml3 = MessageUtils.concat(MessageUtils.concat(kml3, "\t\t\t<color>"), color_code4[i2]);
                    kml3 = MessageUtils.concat(MessageUtils.concat(kml3, "</color>\n"), "\t\t\t<width>1.8</width>\n");
                    kml3 = MessageUtils.concat(kml3, "\t\t</LineStyle>\n");
                    kml3 = MessageUtils.concat(kml3, "\t</Style>\n");
                    kml3 = kml3 + "\t<StyleMap id=\"line-w" + i2 + "\">\n";
                    kml3 = MessageUtils.concat(kml3, "\t\t<Pair>\n");
                    kml3 = kml3 + "\t\t\t<key>normal</key>\n";
                    kml3 = kml3 + "\t\t\t<styleUrl>#line-w" + i2 + "-normal</styleUrl>\n";
                    kml3 = MessageUtils.concat(kml3, "\t\t</Pair>\n");
                    kml3 = MessageUtils.concat(kml3, "\t\t<Pair>\n");
                    kml3 = kml3 + "\t\t\t<key>highlight</key>\n";
                    kml3 = kml3 + "\t\t\t<styleUrl>#line-w" + i2 + "-highlight</styleUrl>\n";
                    kml3 = MessageUtils.concat(kml3, "\t\t</Pair>\n");
                    kml3 = MessageUtils.concat(kml3, "\t</StyleMap>\n");
                }
                String kml_file_name = "";
                // The document name is the connection file name without its extension, an
                // underscore and nameSuffix. lastIndexOf relies on the dot that prepareFileNames
                // puts in the name.
                if (conn_time_type == 1) {
                    kml_file_name = MessageUtils.toBuilder(kml_file_name + dailyConnKmlName.substring(0, dailyConnKmlName.lastIndexOf("."))).append("_").append(settings.nameSuffix).toString();
                } else {
                    kml_file_name = MessageUtils.toBuilder(kml_file_name + monthlyConnKmlName.substring(0, monthlyConnKmlName.lastIndexOf("."))).append("_").append(settings.nameSuffix).toString();
                }
                String kml_file_name2 = MessageUtils.toBuilder(MessageUtils.concat(kml3, "\t<name>")).append(escapeXml(kml_file_name)).append("</name>\n").toString();
                String kml_file_name3 = MessageUtils.concat(kml_file_name2, "\t<visibility>1</visibility>\n");
                String kml4 = MessageUtils.concat(kml_file_name3, "\t<ExtendedData xmlns:mwm=\"https://");
                String kml5 = MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(kml4, settings.hostPrefix), ".kmlhost.example/\">\n"), "\t\t<mwm:name>\n"), "\t\t\t<mwm:lang code=\"default\">");
                String kml6 = MessageUtils.toBuilder(kml5).append(escapeXml(kml_file_name)).append("</mwm:lang>\n").toString();
                String kml7 = MessageUtils.concat(kml6, "\t\t</mwm:name>\n");
                // Written only when the file is created
                String kml_header = MessageUtils.concat(kml7, "\t</ExtendedData>\n");

                // DAY_OF_WEEK runs from 1 for Sunday to 7, so this yields 0 to 6 for the style
                // index.
                int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                String kml8 = MessageUtils.concat("", "\t<Placemark>\n");

                /* set Kml name and description */
                String[] lines = null;
                String kml9;
                if (settings.noteEnabled && noteField.getText().length() > 0) {
                    lines = noteField.getText().toString().split("\n");
                    StringBuilder kml_name;
                    // A note whose first line is empty, or that split into nothing, names the
                    // placemark by its coordinates instead.
                    if (lines.length == 0 || lines[0].length() < 1) {
                        // No title line in the note: name the placemark by its coordinates
                        kml_name = new StringBuilder().append(kml8).append("\t\t<name>").append(latitude2).append(", ").append(longitude2);
                    } else {
                        kml_name = MessageUtils.concatToBuilder(kml8, "\t\t<name>").append(escapeXml(lines[0]));
                    }
                    kml9 = MessageUtils.concat(kml_name.append("</name>\n").toString(), "\t\t<description><![CDATA[");
                } else {
                    kml9 = MessageUtils.concat(MessageUtils.appendDoubleAndBuild(new StringBuilder().append(kml8).append("\t\t<name>").append(latitude2).append(", "), longitude2, "</name>\n"), "\t\t<description><![CDATA[");
                }

                // The image stays inside an XML comment when it is not to be shown
                String kml10 = MessageUtils.concat(!settings.showImage ? MessageUtils.concat(kml9, "<!--") : kml9, "<img src=\"");
                String image_path = settings.useAlternateImage ? alternateImagePath : defaultImageFile;
                String kml11 = MessageUtils.concat(MessageUtils.toBuilder(kml10).append(settings.imageBaseUrl).append(image_path).toString(), "\" height=\"auto\" width=\"auto\" />");
                if (!settings.showImage) {
                    kml11 = MessageUtils.concat(kml11, "-->");
                }
                // Multi-line notes add every line, the first included, after the image as
                // br-separated text.
                if (lines != null && lines.length > 1) {
                    for (int j = 0; j < lines.length; j++) {
                        kml11 = MessageUtils.concatToBuilder(kml11, "<br>").append(escapeXml(lines[j])).toString();
                    }
                }
                if (settings.showImageLink) {
                    StringBuilder kml_link = MessageUtils.concatToBuilder(kml11, "<br><a href=\"");
                    kml_link.append(settings.imageBaseUrl);
                    kml_link.append(image_path);
                    kml_link.append("\" target=\"_blank\">");
                    kml_link.append(settings.imageBaseUrl);
                    kml11 = MessageUtils.appendAndBuild(kml_link, image_path, "</a>");
                }

                // TimeStamp from prepareFileNames, then the weekday style.
                String kml12 = MessageUtils.appendAndBuild(MessageUtils.concatToBuilder(MessageUtils.toBuilder(kml11).append("]]></description>\n").toString(), "\t\t<TimeStamp><when>"), timeStamp, "</when></TimeStamp>\n")
                        + "\t\t<styleUrl>#placemark-w" + day_of_week + "</styleUrl>\n";
                // With a known elevation the point uses relativeToGround; otherwise the altitude
                // is used without a mode, and with no height at all 0.
                if (elevation2 != -99999.0) {
                    kml12 = MessageUtils.concat(kml12, "\t\t<altitudeMode>relativeToGround</altitudeMode>\n");
                } else if (baro_altitude != -99999.0) {
                    elevation2 = baro_altitude;
                } else {
                    elevation2 = 0.0;
                }
                // Coordinates in lon,lat,height order. This exact text is what the next call
                // parses back as the previous point.
                String kml_camera_coordinate = longitude2 + "," + latitude2 + "," + elevation2;
                String kml15 = kml12 + "\t\t<Point><coordinates>" + kml_camera_coordinate + "</coordinates></Point>\n";
                // Camera angles are added only when their view shows a value and the stored number
                // is set.
                if (azimuthView.getText().length() > 0 && heading != -99999.0F) {
                    kml15 = MessageUtils.appendFloatAndBuild(MessageUtils.concatToBuilder(kml15, "\t\t<heading>"), heading, "</heading>\n");
                }
                if (pitchView.getText().length() > 0 && tilt != -99999.0F) {
                    kml15 = MessageUtils.appendFloatAndBuild(MessageUtils.concatToBuilder(kml15, "\t\t<tilt>"), tilt, "</tilt>\n");
                }
                if (pitchView.getText().length() > 0 && roll != -99999.0F) {
                    kml15 = MessageUtils.appendFloatAndBuild(MessageUtils.concatToBuilder(kml15, "\t\t<roll>"), roll, "</roll>\n");
                }
                // Address from the first line of the first geocoder result, escaped and wrapped in
                // CDATA.
                if (!(this.addresses == null || this.addresses.isEmpty())) {
                    String addressLine = this.addresses.get(0).getAddressLine(0);
                    if (addressLine != null) {
                        kml15 = MessageUtils.concatToBuilder(kml15, "\t\t<address><![CDATA[").append(escapeXml(addressLine)).append("]]></address>\n").toString();
                    }
                }
                String placemarkKml = MessageUtils.concat(kml15, "\t</Placemark>\n");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri mediaFileUri = null;
                    ContentResolver resolver = this.context.getContentResolver();
                    // A stored record is reused only while its stored name matches subDir plus the
                    // current file name.
                    if (conn_time_type == 1 && this.settings.dailyConnKmlFilename != null && MessageUtils.matchesFile(new StringBuilder().append(subDir), dailyConnKmlName, this.settings.dailyConnKmlFilename)) {
                        mediaFileUri = Uri.parse(this.settings.dailyConnKmlUri);
                    } else if (conn_time_type == 2 && this.settings.monthlyConnKmlFilename != null && MessageUtils.matchesFile(new StringBuilder().append(subDir), monthlyConnKmlName, this.settings.monthlyConnKmlFilename)) {
                        mediaFileUri = Uri.parse(this.settings.monthlyConnKmlUri);
                    }
                    if (mediaFileUri != null) {
                        // The stored Uri must still resolve to exactly one row; otherwise a new
                        // record is made.
                        Cursor cursor = resolver.query(mediaFileUri, new String[]{"_id", "relative_path", "_display_name", "_size"}, null, null, null);
                        if (cursor != null) {
                            if (cursor.getCount() != 1) {
                                mediaFileUri = null;
                            }
                            cursor.close();
                        } else {
                            Toast.makeText(this.context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                            mediaFileUri = null;
                        }
                    }
                    boolean createdNewRecord = false;
                    if (mediaFileUri == null) {
                        ContentValues newMedia_Values = new ContentValues();
                        // New KML records go to Downloads under subDir with the KML MIME type.
                        newMedia_Values.put("mime_type", "application/vnd.google-earth.kml+xml");
                        newMedia_Values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + File.separator + subDir);
                        Uri collection = this.settings.storageVolumeIndex == 0 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Downloads.getContentUri(this.settings.storageVolumeNames[this.settings.storageVolumeIndex]);
                        if (conn_time_type == 1) {
                            newMedia_Values.put("_display_name", dailyConnKmlName);
                        } else {
                            newMedia_Values.put("_display_name", monthlyConnKmlName);
                        }
                        mediaFileUri = resolver.insert(collection, newMedia_Values);
                        // The Uri and name are stored only after a successful insert.
                        if (mediaFileUri != null) {
                            if (conn_time_type == 1) {
                                this.settings.dailyConnKmlFilename = subDir + dailyConnKmlName;
                                this.settings.dailyConnKmlUri = mediaFileUri.toString();
                                this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_KML_Conn_Day_Filename", this.settings.dailyConnKmlFilename).putString("FileNameA10_KML_Conn_Day_Uri", this.settings.dailyConnKmlUri).commit();
                            } else if (conn_time_type == 2) {
                                this.settings.monthlyConnKmlFilename = subDir + monthlyConnKmlName;
                                this.settings.monthlyConnKmlUri = mediaFileUri.toString();
                                this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_KML_Conn_Month_Filename", this.settings.monthlyConnKmlFilename).putString("FileNameA10_KML_Conn_Month_Uri", this.settings.monthlyConnKmlUri).commit();
                            }
                        }
                        // Set even when the insert failed; the null check just below then reports
                        // the failure and nothing is written.
                        createdNewRecord = true;
                    }
                    if (mediaFileUri == null) {
                        Toast.makeText(this.context, "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    } else {
                        String initializing_kml_heading = kml_header;
                        double TotalDistance = 0.0;
                        double TotalAscent = 0.0;
                        double TotalDescent = 0.0;
                        String tmp_coordinate2 = null;
                        int placemark_counter = 0;
                        // Reads the existing record: each Point line counts one earlier photo and
                        // its coordinates become the previous point, the total tags keep the last
                        // values seen, and lines are kept up to the Document end tag, which is
                        // dropped so new placemarks go before a fresh end.
                        if (!createdNewRecord) {
                            // Keep the existing content up to </Document> and pick up the last point and totals
                            initializing_kml_heading = "";
                            InputStream inputStream = resolver.openInputStream(mediaFileUri);
                            if (inputStream != null) {
                                try {
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                    while (reader.ready()) {
                                        String kml_str = reader.readLine();
                                        // indexOf > 0 rather than ≥ 0 works because these tags are
                                        // always written after leading tabs. 20 is the length of
                                        // the opening Point and coordinates tags, so the slice is
                                        // the text between them.
                                        if (kml_str.indexOf("<Point><coordinates>") > 0) {
                                            int i_from = kml_str.indexOf("<Point><coordinates>");
                                            int i_to = kml_str.indexOf("</coordinates></Point>");
                                            if (i_to > i_from + 20) {
                                                placemark_counter++;
                                                tmp_coordinate2 = kml_str.substring(i_from + 20, i_to);
                                            }
                                        }
                                        // 15, 13 and 14 are the lengths of the TotalDistance,
                                        // TotalAscent and TotalDescent opening tags; a value that
                                        // does not parse leaves the previous total.
                                        if (kml_str.indexOf("<TotalDistance>") > 0) {
                                            int i_from2 = kml_str.indexOf("<TotalDistance>");
                                            int i_to2 = kml_str.indexOf("</TotalDistance>");
                                            if (i_to2 > i_from2 + 15) {
                                                try {
                                                    TotalDistance = Double.valueOf(kml_str.substring(i_from2 + 15, i_to2)).doubleValue();
                                                } catch (NumberFormatException e4) {
                                                }
                                            }
                                        }
                                        if (kml_str.indexOf("<TotalAscent>") > 0) {
                                            int i_from3 = kml_str.indexOf("<TotalAscent>");
                                            int i_to3 = kml_str.indexOf("</TotalAscent>");
                                            if (i_to3 > i_from3 + 13) {
                                                try {
                                                    TotalAscent = Double.valueOf(kml_str.substring(i_from3 + 13, i_to3)).doubleValue();
                                                } catch (NumberFormatException e5) {
                                                }
                                            }
                                        }
                                        if (kml_str.indexOf("<TotalDescent>") > 0) {
                                            int i_from4 = kml_str.indexOf("<TotalDescent>");
                                            int i_to4 = kml_str.indexOf("</TotalDescent>");
                                            if (i_to4 > i_from4 + 14) {
                                                try {
                                                    TotalDescent = Double.valueOf(kml_str.substring(i_from4 + 14, i_to4)).doubleValue();
                                                } catch (NumberFormatException e6) {
                                                }
                                            }
                                        }
                                        // The closing Document line ends the copy; the kml end tag
                                        // after it is not kept either.
                                        if (kml_str.length() >= 11 && kml_str.substring(0, 11).equals("</Document>")) {
                                            break;
                                        }
                                        initializing_kml_heading = initializing_kml_heading + kml_str + "\n";
                                    }
                                } catch (IOException e8) {
                                    // Only part of the record was read; rewriting it would lose
                                    // the rest, so it is left as it is.
                                    Toast.makeText(this.context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                                    // A read error stops without writing, leaving the record as it
                                    // was.
                                    return;
                                } finally {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            } else {
                                Toast.makeText(this.context, "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Mode "w" truncates, so the record is rewritten in full: kept content,
                        // optional connection, new placemark, closing tags.
                        OutputStream outputStream = resolver.openOutputStream(mediaFileUri, "w");
                        if (outputStream != null) {
                            try {
                                outputStream.write(initializing_kml_heading.getBytes(StandardCharsets.UTF_8));
                                /* No connection line for the first point */
                                if (tmp_coordinate2 != null) {
                                    double distance;
                                    // The previous point's text is split back into lon, lat and
                                    // height in the order it was written.
                                    String[] old_coordinate = tmp_coordinate2.split(",");
                                    try {
                                        double old_longitude = Double.valueOf(old_coordinate[0]).doubleValue();
                                        double old_latitude = Double.valueOf(old_coordinate[1]).doubleValue();
                                        double old_altitude = Double.valueOf(old_coordinate[2]).doubleValue();
                                        // Leg length in metres, rounded to centimetres, then added
                                        // to the running total. A NaN from vincentyDistance rounds
                                        // to 0.
                                        distance = ((double) Math.round(vincentyDistance(old_longitude, old_latitude, old_altitude, longitude2, latitude2, elevation2) * 100.0d)) / 100.0d;
                                        TotalDistance = ((double) Math.round((distance + TotalDistance) * 100.0d)) / 100.0d;
                                        // Climb and descent count only when both heights are
                                        // nonzero; a point saved without height carries 0, so it
                                        // never adds to them. Example: 100 to 112.5 adds 12.5 to
                                        // the ascent.
                                        if (!(elevation2 == 0.0d || old_altitude == 0.0d)) {
                                            if (elevation2 - old_altitude > 0.0d) {
                                                TotalAscent = ((double) Math.round((TotalAscent + (elevation2 - old_altitude)) * 100.0d)) / 100.0d;
                                            } else if (elevation2 - old_altitude < 0.0d) {
                                                TotalDescent = ((double) Math.round((TotalDescent - (elevation2 - old_altitude)) * 100.0d)) / 100.0d;
                                            }
                                        }
                                    } catch (NumberFormatException e9) {
                                        // Unparsable previous coordinates give a 0 leg, and the
                                        // totals keep the values read from the file.
                                        distance = 0.0;
                                    }
                                    // Connections are numbered by the count of earlier photo
                                    // points, so the first line drawn is number 1.
                                    String initializing_kml_kml_front2 = "\t<Placemark>\n\t\t<name>" + this.resources.getString(R.string.Connection) + " " + placemark_counter + "</name>\n";
                                    initializing_kml_kml_front2 = initializing_kml_kml_front2 + "\t\t<description><![CDATA[";
                                    if (this.settings.unitSystem == 0) {
                                        initializing_kml_kml_front2 = initializing_kml_kml_front2 + this.resources.getString(R.string.Distance) + " (" + this.resources.getString(R.string.Unit_meters) + "): " + distance
                                                + "<br>" + this.resources.getString(R.string.Total_Distance) + " (" + this.resources.getString(R.string.Unit_meters) + "): " + TotalDistance;
                                    } else {
                                        // Feet output converts both the leg and the total for
                                        // display; the totals kept in the file stay in metres.
                                        double distance_ft1 = ((double) MessageUtils.convertUnits(distance, 10.0d, 0.3048)) / 10.0d;
                                        double distance_ft2 = ((double) Math.round(TotalDistance * 10.0d / 0.3048)) / 10.0d;
                                        initializing_kml_kml_front2 = initializing_kml_kml_front2 + this.resources.getString(R.string.Distance) + " (" + this.resources.getString(R.string.Unit_feet) + "): " + distance_ft1
                                                + "<br>" + this.resources.getString(R.string.Total_Distance) + " (" + this.resources.getString(R.string.Unit_feet) + "): " + distance_ft2;
                                    }
                                    // Climb and descent are shown only once either total exceeds
                                    // 100, compared in metres whichever unit is displayed.
                                    if (TotalAscent > 100.0d || TotalDescent > 100.0d) {
                                        if (this.settings.unitSystem == 0) {
                                            initializing_kml_kml_front2 = initializing_kml_kml_front2 + "<br>" + this.resources.getString(R.string.Total_Ascent) + " (" + this.resources.getString(R.string.Unit_meters) + "): " + TotalAscent
                                                    + "<br>" + this.resources.getString(R.string.Total_Descent) + " (" + this.resources.getString(R.string.Unit_meters) + "): " + TotalDescent;
                                        } else {
                                            double TotalAscent_ft2 = ((double) MessageUtils.convertUnits(TotalAscent, 10.0d, 0.3048)) / 10.0d;
                                            double TotalDescent_ft2 = ((double) Math.round(TotalDescent * 10.0d / 0.3048)) / 10.0d;
                                            initializing_kml_kml_front2 = initializing_kml_kml_front2 + "<br>" + this.resources.getString(R.string.Total_Ascent) + " (" + this.resources.getString(R.string.Unit_feet) + "): " + TotalAscent_ft2
                                                    + "<br>" + this.resources.getString(R.string.Total_Descent) + " (" + this.resources.getString(R.string.Unit_feet) + "): " + TotalDescent_ft2;
                                        }
                                    }
                                    // The totals are also written as their own tags, which is how
                                    // the next call reads them back.
                                    String initializing_kml_kml_end_kml = initializing_kml_kml_front2 + "]]></description>\n"
                                            + "\t\t<TotalDistance>" + TotalDistance + "</TotalDistance>\n"
                                            + "\t\t<TotalAscent>" + TotalAscent + "</TotalAscent>\n"
                                            + "\t\t<TotalDescent>" + TotalDescent + "</TotalDescent>\n"
                                            + "\t\t<styleUrl>#line-w" + (placemark_counter % 10) + "</styleUrl>\n"
                                            + "\t\t<LineString>\n"
                                            + "\t\t\t<tessellate>1</tessellate>\n"
                                            + "\t\t\t<coordinates>\n"
                                            + "\t\t\t\t" + tmp_coordinate2 + "\n"
                                            + "\t\t\t\t" + kml_camera_coordinate + "\n"
                                            + "\t\t\t</coordinates>\n"
                                            + "\t\t</LineString>\n";
                                    outputStream.write((initializing_kml_kml_end_kml + "\t</Placemark>\n").getBytes(StandardCharsets.UTF_8));
                                }
                                // The new photo placemark follows its connection line, so it
                                // becomes the last Point in the file.
                                outputStream.write(placemarkKml.getBytes(StandardCharsets.UTF_8));
                                outputStream.write("</Document>\n</kml>\n".getBytes(StandardCharsets.UTF_8));
                            } catch (IOException e11) {
                                Toast.makeText(this.context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                            } finally {
                                try {
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (IOException e13) {
                                }
                            }
                        } else {
                            Toast.makeText(this.context, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Before API 29 the same procedure works on a file path under folderPath plus
                    // subDir.
                    double last_TotalAscent = 0.0;
                    double last_TotalDescent = 0.0;
                    double last_TotalDistance = 0.0;
                    int last_counter = 0;
                    String kml_heading = kml_header;
                    String fileName;
                    String tmp_coordinate = null;
                    if (conn_time_type == 1) {
                        fileName = folderPath + subDir + MessageUtils.toBuilder(dailyConnKmlName).append("").toString();
                    } else {
                        fileName = folderPath + subDir + MessageUtils.toBuilder(monthlyConnKmlName).append("").toString();
                    }
                    // An existing file is read first; a new file starts with the full header.
                    if (MessageUtils.fileExists(fileName)) {
                        // Keep the existing content up to </Document> and pick up the last point and totals
                        kml_heading = "";
                        InputStream ins = null;
                        try {
                            ins = new FileInputStream(fileName);
                            BufferedReader in = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
                            while (in.ready()) {
                                String kml_str2 = in.readLine();
                                if (kml_str2.indexOf("<Point><coordinates>") > 0) {
                                    int i_from = kml_str2.indexOf("<Point><coordinates>");
                                    int i_to = kml_str2.indexOf("</coordinates></Point>");
                                    if (i_to > i_from + 20) {
                                        last_counter++;
                                        tmp_coordinate = kml_str2.substring(i_from + 20, i_to);
                                    }
                                }
                                if (kml_str2.indexOf("<TotalDistance>") > 0) {
                                    int i_from2 = kml_str2.indexOf("<TotalDistance>");
                                    int i_to2 = kml_str2.indexOf("</TotalDistance>");
                                    if (i_to2 > i_from2 + 15) {
                                        try {
                                            last_TotalDistance = Double.valueOf(kml_str2.substring(i_from2 + 15, i_to2)).doubleValue();
                                        } catch (NumberFormatException e15) {
                                        }
                                    }
                                }
                                if (kml_str2.indexOf("<TotalAscent>") > 0) {
                                    int i_from3 = kml_str2.indexOf("<TotalAscent>");
                                    int i_to3 = kml_str2.indexOf("</TotalAscent>");
                                    if (i_to3 > i_from3 + 13) {
                                        try {
                                            last_TotalAscent = Double.valueOf(kml_str2.substring(i_from3 + 13, i_to3)).doubleValue();
                                        } catch (NumberFormatException e16) {
                                        }
                                    }
                                }
                                if (kml_str2.indexOf("<TotalDescent>") > 0) {
                                    int i_from4 = kml_str2.indexOf("<TotalDescent>");
                                    int i_to4 = kml_str2.indexOf("</TotalDescent>");
                                    if (i_to4 > i_from4 + 14) {
                                        try {
                                            last_TotalDescent = Double.valueOf(kml_str2.substring(i_from4 + 14, i_to4)).doubleValue();
                                        } catch (NumberFormatException e17) {
                                        }
                                    }
                                }
                                if (kml_str2.length() >= 11 && kml_str2.substring(0, 11).equals("</Document>")) {
                                    break;
                                }
                                kml_heading = kml_heading + kml_str2 + "\n";
                            }
                        } catch (IOException e18) {
                            // As above: a partly read file is not truncated.
                            Toast.makeText(this.context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                            return;
                        } finally {
                            if (ins != null) {
                                try {
                                    ins.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }

                    // Opened without append, so the file is rewritten from the kept content.
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
                    out.write(kml_heading);

                    /* No connection line for the first point */
                    if (tmp_coordinate != null) {
                        double distance;
                        String[] old_coordinate2 = tmp_coordinate.split(",");
                        try {
                            double old_longitude2 = Double.valueOf(old_coordinate2[0]).doubleValue();
                            double old_latitude2 = Double.valueOf(old_coordinate2[1]).doubleValue();
                            double old_altitude2 = Double.valueOf(old_coordinate2[2]).doubleValue();
                            distance = ((double) Math.round(vincentyDistance(old_longitude2, old_latitude2, old_altitude2, longitude2, latitude2, elevation2) * 100.0d)) / 100.0d;
                            last_TotalDistance = ((double) Math.round((distance + last_TotalDistance) * 100.0d)) / 100.0d;
                            if (!(elevation2 == 0.0d || old_altitude2 == 0.0d)) {
                                if (elevation2 - old_altitude2 > 0.0d) {
                                    last_TotalAscent = ((double) Math.round((last_TotalAscent + (elevation2 - old_altitude2)) * 100.0d)) / 100.0d;
                                } else if (elevation2 - old_altitude2 < 0.0d) {
                                    last_TotalDescent = ((double) Math.round((last_TotalDescent - (elevation2 - old_altitude2)) * 100.0d)) / 100.0d;
                                }
                            }
                        } catch (NumberFormatException e19) {
                            distance = 0.0;
                        }
                        String kml_Placemark2 = MessageUtils.concat(MessageUtils.concatToBuilder("\t<Placemark>\n", "\t\t<name>").append(this.resources.getString(R.string.Connection)).append(" ").append(last_counter).append("</name>\n").toString(), "\t\t<description><![CDATA[");
                        StringBuilder kml_desc;
                        if (this.settings.unitSystem == 0) {
                            kml_desc = MessageUtils.toBuilder(kml_Placemark2);
                            MessageUtils.appendString(this.resources, R.string.Distance, kml_desc, " (");
                            MessageUtils.appendString(this.resources, R.string.Unit_meters, kml_desc, "): ");
                            kml_desc.append(distance);
                            kml_desc.append("<br>");
                            MessageUtils.appendString(this.resources, R.string.Total_Distance, kml_desc, " (");
                            MessageUtils.appendString(this.resources, R.string.Unit_meters, kml_desc, "): ");
                            kml_desc.append(last_TotalDistance);
                        } else {
                            // Same feet conversion as on the API 29 path, with the division by 10
                            // applied when appending.
                            double distance_ft12 = MessageUtils.convertUnits(distance, 10.0d, 0.3048);
                            double last_TotalDistance_ft22 = MessageUtils.convertUnits(last_TotalDistance, 10.0d, 0.3048);
                            kml_desc = MessageUtils.toBuilder(kml_Placemark2);
                            MessageUtils.appendString(this.resources, R.string.Distance, kml_desc, " (");
                            MessageUtils.appendString(this.resources, R.string.Unit_feet, kml_desc, "): ");
                            kml_desc.append(distance_ft12 / 10.0d);
                            kml_desc.append("<br>");
                            MessageUtils.appendString(this.resources, R.string.Total_Distance, kml_desc, " (");
                            MessageUtils.appendString(this.resources, R.string.Unit_feet, kml_desc, "): ");
                            kml_desc.append(last_TotalDistance_ft22 / 10.0d);
                        }
                        String kml2 = kml_desc.toString();
                        if (last_TotalAscent > 100.0d || last_TotalDescent > 100.0d) {
                            if (this.settings.unitSystem == 0) {
                                StringBuilder kml_Placemark6 = MessageUtils.concatToBuilder(kml2, "<br>");
                                MessageUtils.appendString(this.resources, R.string.Total_Ascent, kml_Placemark6, " (");
                                MessageUtils.appendString(this.resources, R.string.Unit_meters, kml_Placemark6, "): ");
                                kml_Placemark6.append(last_TotalAscent);
                                kml_Placemark6.append("<br>");
                                MessageUtils.appendString(this.resources, R.string.Total_Descent, kml_Placemark6, " (");
                                MessageUtils.appendString(this.resources, R.string.Unit_meters, kml_Placemark6, "): ");
                                kml2 = kml_Placemark6.append(last_TotalDescent).toString();
                            } else {
                                double last_TotalAscent_ft2 = MessageUtils.convertUnits(last_TotalAscent, 10.0d, 0.3048);
                                double last_TotalDescent_ft2 = MessageUtils.convertUnits(last_TotalDescent, 10.0d, 0.3048);
                                StringBuilder kml_Placemark9 = MessageUtils.concatToBuilder(kml2, "<br>");
                                MessageUtils.appendString(this.resources, R.string.Total_Ascent, kml_Placemark9, " (");
                                MessageUtils.appendString(this.resources, R.string.Unit_feet, kml_Placemark9, "): ");
                                kml_Placemark9.append(last_TotalAscent_ft2 / 10.0d);
                                kml_Placemark9.append("<br>");
                                MessageUtils.appendString(this.resources, R.string.Total_Descent, kml_Placemark9, " (");
                                MessageUtils.appendString(this.resources, R.string.Unit_feet, kml_Placemark9, "): ");
                                kml2 = kml_Placemark9.append(last_TotalDescent_ft2 / 10.0d).toString();
                            }
                        }
                        String kml_Placemark12 = MessageUtils.concat(kml2, "]]></description>\n") + "\t\t<TotalDistance>" + last_TotalDistance + "</TotalDistance>\n";
                        String kml_Placemark13 = kml_Placemark12 + "\t\t<TotalAscent>" + last_TotalAscent + "</TotalAscent>\n";
                        String kml_Placemark14 = kml_Placemark13 + "\t\t<TotalDescent>" + last_TotalDescent + "</TotalDescent>\n";
                        String kml_Placemark15 = MessageUtils.concatToBuilder(kml_Placemark14, "\t\t<styleUrl>#line-w").append(last_counter % 10).append("</styleUrl>\n").toString();
                        String kml_Placemark16 = MessageUtils.concat(kml_Placemark15, "\t\t<LineString>\n");
                        String kml_Placemark17 = MessageUtils.concat(kml_Placemark16, "\t\t\t<tessellate>1</tessellate>\n");
                        String kml_Placemark18 = MessageUtils.concat(kml_Placemark17, "\t\t\t<coordinates>\n") + "\t\t\t\t" + tmp_coordinate + "\n";
                        String kml_Placemark19 = MessageUtils.concat(MessageUtils.concat(kml_Placemark18 + "\t\t\t\t" + kml_camera_coordinate + "\n", "\t\t\t</coordinates>\n"), "\t\t</LineString>\n") + "\t</Placemark>\n";

                        out.write(kml_Placemark19);
                    }

                    out.write(placemarkKml);
                    out.write("</Document>\n</kml>\n");

                    out.close();
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Stores the camera's original image under alternateImagePath next to the stamped one, in DCIM
     * under subDir. It runs only when originalFileEnabled is set, and before drawOverlayAndSave
     * clears imageBytes.
     */
    public void saveImage() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, this.alternateImagePath);
                cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // Original and stamped images share the DCIM folder and subDir.
                cv.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + this.subDir);


                java.io.OutputStream fos = null;
                Uri newItemUri = null;
                try {
                    Uri volumeUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Index 0 means the primary external volume. Any other index must be a valid
                    // position in storageVolumeNames, or the lookup throws.
                    if (settings.storageVolumeIndex != 0) {
                        volumeUri = android.provider.MediaStore.Images.Media.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);
                    }
                    // A null record ends the method with a toast; nothing was written.
                    newItemUri = this.context.getContentResolver().insert(volumeUri, cv);
                    if (newItemUri == null) {
                        Toast.makeText(this.context, "Failed to create new MediaStore record. [Orig.]", Toast.LENGTH_LONG).show();
                        return;
                    }

                    fos = this.context.getContentResolver().openOutputStream(newItemUri, "w");

                    if (fos == null) {
                        Toast.makeText(this.context, "Failed to get output stream. [Orig.]", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        fos.write(this.imageBytes);
                    } catch (IOException iOException) {
                        // A failed write removes the empty record and reports it.
                        this.context.getContentResolver().delete(newItemUri, null, null);
                        Toast.makeText(this.context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException ie) {
                    // The record was inserted before the stream was opened. Deleting it when
                    // opening or writing fails keeps an empty image entry out of the MediaStore.
                    if (newItemUri != null)
                        this.context.getContentResolver().delete(newItemUri, null, null);
                    Toast.makeText(this.context, "Error 15 [Orig.]", Toast.LENGTH_SHORT).show();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException iOException) {
                        }
                    }
                }
            } else {
                // Before API 29, the bytes go straight to a file path.
                try (FileOutputStream fos = new FileOutputStream(this.folderPath + this.subDir + this.alternateImagePath)) {
                    // try-with-resources closes the stream even when the write fails; the toast is
                    // the only report.
                    fos.write(this.imageBytes);
                } catch (IOException iOException) {
                    Toast.makeText(this.context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Throwable thrown) {
            // The method declares no checked exceptions, so whatever rethrow returns must
            // be unchecked for this throw to compile.
            throw rethrow(thrown);
        }
    }

    /**
     * Queues the stamped file and, when enabled, the original for scanning, using the same paths
     * the writers used before API 29.
     */
    @Override
    public void onMediaScannerConnected() {
        // Scanning is skipped only when externalCaptureMode is on and externalCaptureSaveData is off.
        if (!settings.externalCaptureMode || settings.externalCaptureMode && settings.externalCaptureSaveData) {
            File f = new File(folderPath + subDir + this.defaultImageFile);
            this.mediaScanner.scanFile(f.getAbsolutePath(), null);
            if (settings.originalFileEnabled) {
                File f1 = new File(folderPath + subDir + this.alternateImagePath);
                this.mediaScanner.scanFile(f1.getAbsolutePath(), null);
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects once a scan has finished.
        this.mediaScanner.disconnect();
    }

    /**
     * txtType 0 writes a per-image file named txtName. Type 1 appends to the daily file
     * dailyTxtName. Any other value writes to the file named by monthlyTxtName, but only type 2 has
     * its record remembered for reuse.
     */
    public void saveTextFile(int txtType) throws IOException {
        try {
            String log = "";
            // Each entry starts with a marker and the stamped image name; fields follow as label:
            // value lines, then the EXIF lines and an empty line.
            log = MessageUtils.appendSuffixed(MessageUtils.concat(log, "\u25A0 "), this.defaultImageFile, "\n");
            // -99999 marks a coordinate that is not known
            if (settings.coordinateFormat == 6) {
                // UTM text needs both views; the numeric WGS values follow when known.
                if (this.latitudeView.getText().length() > 0 && this.longitudeView.getText().length() > 0) {
                    StringBuilder sb = MessageUtils.newBuilder(log);
                    MessageUtils.appendLabel(resources, R.string.UTM_Zone_s, sb, ": ");
                    log = sb.append(this.latitudeView.getText()).append(" ").append(this.longitudeView.getText()).append("\n").toString();
                    if (this.latitude != -99999) {
                        sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Latitude, sb, ": ");
                        log = MessageUtils.appendDouble(sb, this.latitude, "\n");
                    }
                    if (this.longitude != -99999) {
                        sb = MessageUtils.newBuilder(log);
                        sb.append(this.resources.getString(R.string.Longitude));
                        sb.append(": ");
                        sb.append(this.longitude);
                        log = sb.append("\n").toString();

                    }
                }
            } else {
                // GCJ-02 and BD-09 print the converted view text under a labelled name, then the
                // WGS numbers.
                if (settings.coordinateSystem == 1) {
                    if (this.latitudeView.getText().length() > 0 && this.longitudeView.getText().length() > 0) {
                        StringBuilder sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Latitude, sb, "(GCJ02): ");
                        log = sb.append(this.latitudeView.getText()).append("\n").toString();
                        sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Longitude, sb, "(GCJ02): ");
                        log = sb.append(this.longitudeView.getText()).append("\n").toString();
                        if (this.latitude != -99999) {
                            sb = MessageUtils.newBuilder(log);
                            MessageUtils.appendLabel(resources, R.string.Latitude, sb, ": ");
                            log = MessageUtils.appendDouble(sb, this.latitude, "\n");
                        }
                        if (this.longitude != -99999) {
                            sb = new StringBuilder();
                            sb.append(log);
                            sb.append(this.resources.getString(R.string.Longitude));
                            sb.append(": ");
                            sb.append(this.longitude);
                            log = sb.append("\n").toString();
                        }
                    }
                } else if (settings.coordinateSystem == 2) {
                    if (this.latitudeView.getText().length() > 0 && this.longitudeView.getText().length() > 0) {
                        StringBuilder sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Latitude, sb, "(BD09): ");
                        log = sb.append(this.latitudeView.getText()).append("\n").toString();
                        sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Longitude, sb, "(BD09): ");
                        log = sb.append(this.longitudeView.getText()).append("\n").toString();
                        if (this.latitude != -99999) {
                            sb = MessageUtils.newBuilder(log);
                            MessageUtils.appendLabel(resources, R.string.Latitude, sb, ": ");
                            log = MessageUtils.appendDouble(sb, this.latitude, "\n");
                        }
                        if (this.longitude != -99999) {
                            sb = new StringBuilder();
                            sb.append(log);
                            sb.append(this.resources.getString(R.string.Longitude));
                            sb.append(": ");
                            sb.append(this.longitude);
                            log = sb.append("\n").toString();
                        }
                    }
                } else {
                    // Other systems print the view texts only.
                    if (this.latitudeView.getText().length() > 0) {
                        StringBuilder sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Latitude, sb, ": ");
                        log = sb.append(this.latitudeView.getText()).append("\n").toString();
                    }
                    if (this.longitudeView.getText().length() > 0) {
                        StringBuilder sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Longitude, sb, ": ");
                        sb.append(this.longitudeView.getText());
                        log = sb.append("\n").toString();
                    }
                }
            }
            // In metres the elevation line appears only with a known geoid height, followed by a
            // line with the stored WGS altitude; in feet the same lines appear with the altitude
            // put through scaleValue with scale 100 and factor 0.3048 and divided by 100.
            if (this.elevationView.getText().length() > 0) {
                int distUnit = this.settings.unitSystem;
                StringBuilder sb;
                if (distUnit == 0) {
                    // A geoid height above −200 means elevation was derived, so the view holds
                    // elevation rather than altitude.
                    if (this.locationState.geoidHeight > -200) {
                        sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Elevation, sb, ": ");
                        sb = sb.append(this.elevationView.getText()).append(" ");
                        log = MessageUtils.appendLabelLine(resources, R.string.Unit_meters, sb, "\n");
                    }
                }
                if (distUnit == 0) {
                    sb = MessageUtils.newBuilder(log);
                    MessageUtils.appendLabel(resources, R.string.Altitude_WGS, sb, ": ");
                    sb.append(this.altitude);
                    sb.append(" ");
                    log = MessageUtils.appendSuffixed(sb, this.resources.getString(R.string.Unit_meters), "\n");
                } else {
                    if (this.locationState.geoidHeight > -200) {
                        sb = MessageUtils.newBuilder(log);
                        MessageUtils.appendLabel(resources, R.string.Elevation, sb, ": ");
                        sb = sb.append(this.elevationView.getText()).append(" ");
                        log = MessageUtils.appendLabelLine(resources, R.string.Unit_feet, sb, "\n");
                    }
                    sb = MessageUtils.newBuilder(log);
                    MessageUtils.appendLabel(resources, R.string.Altitude_WGS, sb, ": ");
                    sb.append((((double) MessageUtils.scaleValue(this.altitude, 100.0d, 0.3048d)) / 100.0d));
                    sb.append(" ");
                    log = MessageUtils.appendSuffixed(sb, this.resources.getString(R.string.Unit_feet), "\n");
                }
            }
            if (this.accuracyView.getText().length() > 0) {
                int distUnit = this.settings.unitSystem;
                StringBuilder sb = MessageUtils.newBuilder(log);
                // The view text is copied unchanged; unitSystem only picks the unit label.
                if (distUnit == 0) {
                    MessageUtils.appendLabel(resources, R.string.Accuracy, sb, ": ");
                    sb.append(this.accuracyView.getText());
                    sb.append(" ");
                    log = MessageUtils.appendSuffixed(sb, this.resources.getString(R.string.Unit_meters), "\n");
                } else {
                    MessageUtils.appendLabel(resources, R.string.Accuracy, sb, ": ");
                    sb.append(this.accuracyView.getText());
                    sb.append(" ");
                    log = MessageUtils.appendSuffixed(sb, this.resources.getString(R.string.Unit_feet), "\n");
                }
            }
            if (this.azimuthView.getText().length() > 0) {
                StringBuilder sb = MessageUtils.newBuilder(log);
                MessageUtils.appendLabel(resources, R.string.Azimuth, sb, ": ");
                log = sb.append(this.azimuthView.getText()).append("\n").toString();
            }
            if (this.pitchView.getText().length() > 0) {
                StringBuilder sb = MessageUtils.newBuilder(log);
                MessageUtils.appendLabel(resources, R.string.Pitch, sb, ": ");
                log = sb.append(this.pitchView.getText()).append("\n").toString();
            }
            if (this.timeView.getText().length() > 0) {
                StringBuilder sb = MessageUtils.newBuilder(log);
                MessageUtils.appendLabel(resources, R.string.Time, sb, ": ");
                log = sb.append(this.timeView.getText()).append("\n").toString();
            }
            // First line of the first geocoder result, copied without escaping since this is plain
            // text.
            if (this.addresses != null && !this.addresses.isEmpty()) {
                String address = this.addresses.get(0).getAddressLine(0);
                if (address != null) {
                    log = MessageUtils.newBuilder(log).append(this.resources.getString(R.string.Address)).append(": ").append(address).append("\n").toString();
                }
            }

            if (this.noteField.getText().length() > 0) {
                StringBuilder sb = MessageUtils.newBuilder(log);
                MessageUtils.appendLabel(resources, R.string.Note, sb, ": ");
                log = sb.append(this.noteField.getText()).append("\n").toString();
            }
            // EXIF details are appended only when exifRead is set.
            if (exifRead) {
                String exifText;
                exifText = describeExif();
                if (exifText != "")
                    log = MessageUtils.appendText(log, exifText);
            }
            // The trailing newline leaves an empty line between entries in the daily and monthly
            // files.
            log = MessageUtils.appendText(log, "\n");

            // On API 29 and later daily and monthly text records are reused while their stored
            // name matches, otherwise a new Downloads record is created; type 0 always gets a new
            // record.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = this.context.getContentResolver();
                Uri existingUri = null;
                Uri itemUri = null;
                // Reuse the day or month file from an earlier save while its name still matches
                if (txtType == 1 && this.settings.dayTxtFileName != null && MessageUtils.matchesFileName(new StringBuilder().append(this.subDir), this.dailyTxtName, this.settings.dayTxtFileName)) {
                    existingUri = Uri.parse(this.settings.dayTxtUri);
                } else if (txtType == 2 && this.settings.monthTxtFileName != null && MessageUtils.matchesFileName(new StringBuilder().append(this.subDir), this.monthlyTxtName, this.settings.monthTxtFileName)) {
                    existingUri = Uri.parse(this.settings.monthTxtUri);
                }
                if (existingUri != null) {

                    Cursor cursor = resolver.query(existingUri, new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE}, null, null, null);
                    if (cursor != null) {
                        int count = cursor.getCount();
                        // Exactly one row means the stored record still exists.
                        if (count == 1) {
                            itemUri = existingUri;
                        }
                        cursor.close();
                    } else {
                        Toast.makeText(this.context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }
                if (itemUri == null) {
                    ContentValues cv = new ContentValues();
                    cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    cv.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + this.subDir);
                    Uri volumeUri = android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    if (settings.storageVolumeIndex != 0) {
                        volumeUri = android.provider.MediaStore.Downloads.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);
                    }
                    if (txtType == 0) {
                        cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, this.txtName);
                    } else if (txtType == 1) {
                        cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, this.dailyTxtName);
                    } else {
                        cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, this.monthlyTxtName);
                    }
                    // Name, Uri and preferences are updated only for a successful daily or monthly
                    // insert.
                    itemUri = resolver.insert(volumeUri, cv);
                    if (txtType == 1 && itemUri != null) {
                        this.settings.dayTxtFileName = this.subDir + this.dailyTxtName;
                        this.settings.dayTxtUri = itemUri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_TXT_Day_Filename", this.settings.dayTxtFileName).putString("FileNameA10_TXT_Day_Uri", this.settings.dayTxtUri).commit();
                    } else if (txtType == 2 && itemUri != null) {
                        this.settings.monthTxtFileName = this.subDir + this.monthlyTxtName;
                        this.settings.monthTxtUri = itemUri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_TXT_Month_Filename", this.settings.monthTxtFileName).putString("FileNameA10_TXT_Month_Uri", this.settings.monthTxtUri).commit();
                    }
                }
                if (itemUri == null) {
                    Toast.makeText(this.context, "[TXT] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Append mode, so entries accumulate in a reused record.
                java.io.OutputStream fos = this.context.getContentResolver().openOutputStream(itemUri, "wa");

                if (fos == null) {
                    Toast.makeText(this.context, "[TXT] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    fos.write(log.getBytes(StandardCharsets.UTF_8));
                } catch (IOException iOException) {
                    Toast.makeText(this.context, "[TXT] Error in OutputStream.write", Toast.LENGTH_SHORT).show();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException iOException) {
                        }
                    }
                }
            } else {
                BufferedWriter fw;
                // Before API 29 the per-photo file is created fresh while the day and month files
                // are opened for appending.
                if (txtType == 0) {
                    fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.folderPath + this.subDir + this.txtName), "UTF-8"));
                } else if (txtType == 1) {
                    fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.folderPath + this.subDir + this.dailyTxtName, true), "UTF-8"));
                } else
                    fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.folderPath + this.subDir + this.monthlyTxtName, true), "UTF-8"));
                fw.write(log);
                fw.close();
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

  /**
   * Rebuilds the note spinner list: with addresses, a geocoder header, two formatted forms of the
   * first result and every distinct address line of all results; then a recent-notes header and
   * the stored notes up to the first empty slot. addressCount counts the address entries so
   * spinnerSelectionListener can find the second header.
   */
  public void populateAddressSpinner()
  {
    addressCount = 0;
    List<String> note = new ArrayList<String>();
    if (addresses != null)
      if (!addresses.isEmpty())
      {
        note.add("[" + resources.getString(R.string.Address_Geocoder) + "]");
        Address address = addresses.get(0);          // start with just the current location's address
        // The formatted forms need a country and at least one finer part.
        if ((address.getCountryName() != null) && ((address.getAdminArea() != null) || (address.getLocality() != null) || (address.getThoroughfare() != null) || (address.getFeatureName() != null)))
        {
          String myAddress = "";
          // isFirst records whether anything was written yet, so later parts are preceded by a
          // newline. Example with every part: F, T, "L P", A, C on separate lines for feature,
          // street, locality with postal code, admin area and country.
          boolean isFirst = false;
          if (address.getFeatureName() != null)
          {
            myAddress = "" + address.getFeatureName();
            isFirst = true;
          }
          if (address.getThoroughfare() != null)
            if (isFirst)
              myAddress += "\n" + address.getThoroughfare();
            else
            {
              isFirst = true;
              myAddress += "" + address.getThoroughfare();
            }
          if (address.getLocality() != null)   // not an "else if": street and city are both included
          {
            if (isFirst)
              myAddress += "\n" + address.getLocality();
            else
            {
              isFirst = true;
              myAddress += "" + address.getLocality();
            }
            if (address.getPostalCode() != null)
              myAddress += " " + address.getPostalCode();
          }
          if (address.getAdminArea() != null)
          {
            if (isFirst)
              myAddress += "\n" + address.getAdminArea();
            else
            {
              myAddress += "" + address.getAdminArea();
            }
          }
          myAddress += "\n" + address.getCountryName();
          note.add(myAddress);
          // Counted so the spinner positions stay aligned; the reversed form that follows starts
          // with postal code and country, then admin area, locality, street and feature name.
          ++addressCount;
          // the same address again, from the country down to the feature name
          if (address.getPostalCode() != null)
            myAddress = address.getPostalCode() + " " + address.getCountryName();
          else
            myAddress = address.getCountryName();
          if (address.getAdminArea() != null)
            myAddress += "\n" + address.getAdminArea();
          if (address.getLocality() != null)
            myAddress += "\n" + address.getLocality();
          if (address.getThoroughfare() != null)
            myAddress += "\n" + address.getThoroughfare();
          if (address.getFeatureName() != null)
            myAddress += "\n" + address.getFeatureName();
          note.add(myAddress);
          ++addressCount;
        }
        // Every address line of every result is listed once; getMaxAddressLineIndex is −1 when a
        // result has no lines, which skips it.
        for (int i=0; i<addresses.size(); ++i)
        {
          address = addresses.get(i);
          for (int ii=0; ii<=address.getMaxAddressLineIndex(); ++ii)
          {
            String newLine = address.getAddressLine(ii);
            if (newLine != null)
            {
              boolean dupe = false;
              // Compared against all entries after the header, including the two formatted forms,
              // so a line equal to one of them is not repeated.
              for (int iii=1; iii<note.size(); ++iii)
                if (newLine.equals(note.get(iii).toString()))   // skip lines that are already listed
                  dupe = true;
              if (!dupe)
              {
                note.add(newLine);
                ++addressCount;
              }
            }
          }
        }
      }
    note.add("[" + resources.getString(R.string.Setting_Photo_Comment_Last10) + "]");
    // Shows up to 10 recent notes, 30 with hasSuperuser, stopping at the first empty slot;
    // settings.comments needs at least that many slots.
    int count = 10;
    if (hasSuperuser)
      count = 30;
    for (int i=0; i<count; ++i)
      if (settings.comments[i] == null)  // if entry is empty
        break;
      else
        note.add(settings.comments[i]);  // add non-null strings to the freetext list
    // Freetext comment spinner
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, note);
    adapter.setDropDownViewResource(R.layout.spinner_item);
    spinner.setAdapter(adapter);
    // Selects the recent-notes header at position 1 + addressCount, whose selection restores the
    // default note; without addresses the spinner starts at position 0, which is that header.
    if (addressCount > 0)
      spinner.setSelection(1+addressCount);
  }

  /**
   * Shows the thumbnail written by drawOverlayAndSave on the preview button; if the file is
   * missing the button keeps its old image.
   */
  public void showPhotoPreview()
  {
    File imgFile = new  File(filePath);
    if (imgFile.exists())
    {
      photoPreview.setImageDrawable(null);    // erase the previous bitmap to ensure refresh
      // decodeFile reads the whole file each time; a decode failure yields null, which leaves the
      // button without an image.
      Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
      photoPreview.setImageBitmap(myBitmap);    // display the new bitmap
    }
  }

  /**
   * Copies the tag values read from the original into the stored stamped JPEG, which was
   * re-encoded without them, and adds values derived here: digital zoom, bearing and image
   * direction from the compass, and the note as description and comment. Before API 29 it opens
   * the file by path, later the MediaStore record. Returns false on an IOException.
   */
  public final boolean write_exif_tags(String filePathString, Uri mediaStoreUri)
  {
    ParcelFileDescriptor photoFile = null;
    try
    {
      ExifInterface oldexif;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      {
        // The record is opened read-write through a file descriptor because saveAttributes
        // rewrites the file in place.
        photoFile = context.getContentResolver().openFileDescriptor(mediaStoreUri, "rw");
        oldexif = new ExifInterface(photoFile.getFileDescriptor());
      }
      else
        oldexif = new ExifInterface(filePathString);
      // A null field means the original had no such tag and is skipped.
      if (dateTime != null)
        oldexif.setAttribute("DateTime", dateTime);
      if (flash != null)
        oldexif.setAttribute("Flash", flash);
      if (focalLength != null)
        oldexif.setAttribute("FocalLength", focalLength);
      if (gpsAltitude != null)
        oldexif.setAttribute("GPSAltitude", gpsAltitude);
      if (gpsAltitudeRef != null)
        oldexif.setAttribute("GPSAltitudeRef", gpsAltitudeRef);
      if (gpsDateStamp != null)
        oldexif.setAttribute("GPSDateStamp", gpsDateStamp);
      if (gpsLatitude != null)
        oldexif.setAttribute("GPSLatitude", gpsLatitude);
      if (gpsLatitudeRef != null)
        oldexif.setAttribute("GPSLatitudeRef", gpsLatitudeRef);
      if (gpsLongitude != null)
        oldexif.setAttribute("GPSLongitude", gpsLongitude);
      if (gpsLongitudeRef != null)
        oldexif.setAttribute("GPSLongitudeRef", gpsLongitudeRef);
      if (gpsProcessingMethod != null)
        oldexif.setAttribute("GPSProcessingMethod", gpsProcessingMethod);
      if (gpsTimeStamp != null)
        oldexif.setAttribute("GPSTimeStamp", gpsTimeStamp);
      if (imageLength != null)
        oldexif.setAttribute("ImageLength", imageLength);
      if (imageWidth != null)
        oldexif.setAttribute("ImageWidth", imageWidth);
      if (make != null)
        oldexif.setAttribute("Make", make);
      if (model != null)
        oldexif.setAttribute("Model", model);
      // rotationBug suppresses the tag even when a value is set, leaving the file's
      // existing orientation.
      if ((orientation != null) && (!settings.rotationBug))
        oldexif.setAttribute("Orientation", orientation);
      if (whiteBalance != null)
        oldexif.setAttribute("WhiteBalance", whiteBalance);
      if (exposureTime != null)
        oldexif.setAttribute("ExposureTime", exposureTime);
      if (fNumber != null)
        oldexif.setAttribute("FNumber", fNumber);
      if (isoSpeedRatings != null)
        oldexif.setAttribute("ISOSpeedRatings", isoSpeedRatings);
      if (dateTimeDigitized != null)
        oldexif.setAttribute("DateTimeDigitized", dateTimeDigitized);
      if (subSecTime != null)
        oldexif.setAttribute("SubSecTime", subSecTime);
      if (subSecTimeDigitized != null)
        oldexif.setAttribute("SubSecTimeDigitized", subSecTimeDigitized);
      if (subSecTimeOriginal != null)
        oldexif.setAttribute("SubSecTimeOriginal", subSecTimeOriginal);
      if (apertureValue != null)
        oldexif.setAttribute("ApertureValue", apertureValue);
      if (artist != null)
        oldexif.setAttribute("Artist", artist);
      if (bitsPerSample != null)
        oldexif.setAttribute("BitsPerSample", bitsPerSample);
      if (brightnessValue != null)
        oldexif.setAttribute("BrightnessValue", brightnessValue);
      if (cfaPattern != null)
        oldexif.setAttribute("CFAPattern", cfaPattern);
      if (colorSpace != null)
        oldexif.setAttribute("ColorSpace", colorSpace);
      if (componentsConfiguration != null)
        oldexif.setAttribute("ComponentsConfiguration", componentsConfiguration);
      if (compressedBitsPerPixel != null)
        oldexif.setAttribute("CompressedBitsPerPixel", compressedBitsPerPixel);
      if (compression != null)
        oldexif.setAttribute("Compression", compression);
      if (contrast != null)
        oldexif.setAttribute("Contrast", contrast);
      if (copyright != null)
        oldexif.setAttribute("Copyright", copyright);
      if (customRendered != null)
        oldexif.setAttribute("CustomRendered", customRendered);
      if (dateTimeOriginal != null)
        oldexif.setAttribute("DateTimeOriginal", dateTimeOriginal);
      if (deviceSettingDescription != null)
        oldexif.setAttribute("DeviceSettingDescription", deviceSettingDescription);
      // Always written: the original's value when present, otherwise camera.zoomRatio as decimal
      // text.
      oldexif.setAttribute("DigitalZoomRatio", (digitalZoomRatio != null ? digitalZoomRatio : (""+camera.zoomRatio)));
      if (exifVersion != null)
        oldexif.setAttribute("ExifVersion", exifVersion);
      if (exposureBiasValue != null)
        oldexif.setAttribute("ExposureBiasValue", exposureBiasValue);
      if (exposureIndex != null)
        oldexif.setAttribute("ExposureIndex", exposureIndex);
      if (exposureMode != null)
        oldexif.setAttribute("ExposureMode", exposureMode);
      if (exposureProgram != null)
        oldexif.setAttribute("ExposureProgram", exposureProgram);
      if (fileSource != null)
        oldexif.setAttribute("FileSource", fileSource);

      if (flashpixVersion != null)
        oldexif.setAttribute("FlashpixVersion", flashpixVersion);
      if (flashEnergy != null)
        oldexif.setAttribute("FlashEnergy", flashEnergy);
      if (focalLengthIn35mmFilm != null)
        oldexif.setAttribute("FocalLengthIn35mmFilm", focalLengthIn35mmFilm);
      if (focalPlaneResolutionUnit != null)
        oldexif.setAttribute("FocalPlaneResolutionUnit", focalPlaneResolutionUnit);
      if (focalPlaneXResolution != null)
        oldexif.setAttribute("FocalPlaneXResolution", focalPlaneXResolution);
      if (focalPlaneYResolution != null)
        oldexif.setAttribute("FocalPlaneYResolution", focalPlaneYResolution);
      if (gainControl != null)
        oldexif.setAttribute("GainControl", gainControl);
      if (this.gpsAreaInformation != null)
        oldexif.setAttribute("GPSAreaInformation", this.gpsAreaInformation);
      // The original bearing pair is kept only when both parts exist; otherwise a bearing is built
      // from the compass heading when it is set.
      if ((gpsDestBearing != null) && (this.gpsDestBearingRef != null))
      {
        oldexif.setAttribute("GPSDestBearing", gpsDestBearing);
        oldexif.setAttribute("GPSDestBearingRef", gpsDestBearingRef);
      }
      else
      if (heading != -99999.0f)
      {
        if (locationState.declination == -9999.0f)   // declination unknown: report the heading as true north
        {
          // The heading goes in as a fraction string from toFraction, such as 45.0/1.0 for 45
          // degrees.
          oldexif.setAttribute("GPSDestBearing", toFraction(heading));
          oldexif.setAttribute("GPSDestBearingRef", "T");
        }
        else
        {
          float adjustedHeading = heading - locationState.declination;    // otherwise convert to a magnetic bearing
          // Wraps into 0 to 360. Example: heading 10 with declination 15 gives −5, stored as 355
          // with reference M.
          if (adjustedHeading < 0.0f)
            adjustedHeading += 360.0f;
          else if (adjustedHeading >= 360.0f)
            adjustedHeading -= 360.0f;
          oldexif.setAttribute("GPSDestBearing", toFraction(adjustedHeading));
          oldexif.setAttribute("GPSDestBearingRef", "M");
        }
      }
      if (gpsDestDistance != null)
        oldexif.setAttribute("GPSDestDistance", gpsDestDistance);
      if (gpsDestDistanceRef != null)
        oldexif.setAttribute("GPSDestDistanceRef", gpsDestDistanceRef);
      if (gpsDestLatitude != null)
        oldexif.setAttribute("GPSDestLatitude", gpsDestLatitude);
      if (gpsDestLatitudeRef != null)
        oldexif.setAttribute("GPSDestLatitudeRef", gpsDestLatitudeRef);
      if (gpsDestLongitude != null)
        oldexif.setAttribute("GPSDestLongitude", gpsDestLongitude);
      if (gpsDestLongitudeRef != null)
        oldexif.setAttribute("GPSDestLongitudeRef", gpsDestLongitudeRef);
      if (gpsDifferential != null)
        oldexif.setAttribute("GPSDifferential", gpsDifferential);
      if (gpsDop != null)
        oldexif.setAttribute("GPSDOP", gpsDop);
      if ((gpsImgDirection != null) && (gpsImgDirectionRef != null))
      {
        oldexif.setAttribute("GPSImgDirection", gpsImgDirection);
        oldexif.setAttribute("GPSImgDirectionRef", gpsImgDirectionRef);
      }
      else
      if (heading != -99999.0f)        // default to true north
      {
        // Image direction uses the heading unchanged with reference T.
        oldexif.setAttribute("GPSImgDirection", toFraction(heading));
        oldexif.setAttribute("GPSImgDirectionRef", "T");
      }
      if (gpsMapDatum != null)
        oldexif.setAttribute("GPSMapDatum", gpsMapDatum);
      if (gpsMeasureMode != null)
        oldexif.setAttribute("GPSMeasureMode", gpsMeasureMode);
      if (gpsSatellites != null)
        oldexif.setAttribute("GPSSatellites", gpsSatellites);
      if (gpsSpeed != null)
        oldexif.setAttribute("GPSSpeed", gpsSpeed);
      if (gpsSpeedRef != null)
        oldexif.setAttribute("GPSSpeedRef", gpsSpeedRef);
      if (gpsStatus != null)
        oldexif.setAttribute("GPSStatus", gpsStatus);
      if (gpsTrack != null)
        oldexif.setAttribute("GPSTrack", gpsTrack);
      if (gpsTrackRef != null)
        oldexif.setAttribute("GPSTrackRef", gpsTrackRef);
      if (gpsVersionId != null)
        oldexif.setAttribute("GPSVersionID", gpsVersionId);
      // The original's description wins; otherwise the note text built in parseExif, if any.
      if (imageDescription != null)
        oldexif.setAttribute("ImageDescription", imageDescription);
      else
      if (comment.length() > 0)
        oldexif.setAttribute("ImageDescription", comment);
      if (imageUniqueId != null)
        oldexif.setAttribute("ImageUniqueID", imageUniqueId);
      if (interoperabilityIndex != null)
        oldexif.setAttribute("InteroperabilityIndex", interoperabilityIndex);
      if (jpegInterchangeFormat != null)
        oldexif.setAttribute("JPEGInterchangeFormat", jpegInterchangeFormat);
      if (jpegInterchangeFormatLength != null)
        oldexif.setAttribute("JPEGInterchangeFormatLength", jpegInterchangeFormatLength);
      if (lightSource != null)
        oldexif.setAttribute("LightSource", lightSource);
      if (makerNote != null)
        oldexif.setAttribute("MakerNote", makerNote);
      if (maxApertureValue != null)
        oldexif.setAttribute("MaxApertureValue", maxApertureValue);
      if (meteringMode != null)
        oldexif.setAttribute("MeteringMode", meteringMode);
      if (oecf != null)
        oldexif.setAttribute("OECF", oecf);
      if (photometricInterpretation != null)
        oldexif.setAttribute("PhotometricInterpretation", photometricInterpretation);
      if (pixelXDimension != null)
        oldexif.setAttribute("PixelXDimension", pixelXDimension);
      if (pixelYDimension != null)
        oldexif.setAttribute("PixelYDimension", pixelYDimension);
      if (planarConfiguration != null)
        oldexif.setAttribute("PlanarConfiguration", planarConfiguration);
      if (primaryChromaticities != null)
        oldexif.setAttribute("PrimaryChromaticities", primaryChromaticities);
      if (referenceBlackWhite != null)
        oldexif.setAttribute("ReferenceBlackWhite", referenceBlackWhite);
      if (relatedSoundFile != null)
        oldexif.setAttribute("RelatedSoundFile", relatedSoundFile);
      if (resolutionUnit != null)
        oldexif.setAttribute("ResolutionUnit", resolutionUnit);
      if (rowsPerStrip != null)
        oldexif.setAttribute("RowsPerStrip", rowsPerStrip);
      if (samplesPerPixel != null)
        oldexif.setAttribute("SamplesPerPixel", samplesPerPixel);
      if (saturation != null)
        oldexif.setAttribute("Saturation", saturation);
      if (sceneCaptureType != null)
        oldexif.setAttribute("SceneCaptureType", sceneCaptureType);
      if (sceneType != null)
        oldexif.setAttribute("SceneType", sceneType);
      if (sensingMethod != null)
        oldexif.setAttribute("SensingMethod", sensingMethod);
      if (sharpness != null)
        oldexif.setAttribute("Sharpness", sharpness);
      if (shutterSpeedValue != null)
        oldexif.setAttribute("ShutterSpeedValue", shutterSpeedValue);
      if (software != null)
        oldexif.setAttribute("Software", software);
      if (spatialFrequencyResponse != null)
        oldexif.setAttribute("SpatialFrequencyResponse", spatialFrequencyResponse);
      if (spectralSensitivity != null)
        oldexif.setAttribute("SpectralSensitivity", spectralSensitivity);
      if (stripByteCounts != null)
        oldexif.setAttribute("StripByteCounts", stripByteCounts);
      if (stripOffsets != null)
        oldexif.setAttribute("StripOffsets", stripOffsets);
      if (subjectArea != null)
        oldexif.setAttribute("SubjectArea", subjectArea);
      if (subjectDistance != null)
        oldexif.setAttribute("SubjectDistance", subjectDistance);
      if (subjectDistanceRange != null)
        oldexif.setAttribute("SubjectDistanceRange", subjectDistanceRange);
      if (subjectLocation != null)
        oldexif.setAttribute("SubjectLocation", subjectLocation);
      if (thumbnailImageLength != null)
        oldexif.setAttribute("ThumbnailImageLength", thumbnailImageLength);
      if (thumbnailImageWidth != null)
        oldexif.setAttribute("ThumbnailImageWidth", thumbnailImageWidth);
      if (transferFunction != null)
        oldexif.setAttribute("TransferFunction", transferFunction);
      // UserComment is written whenever the original had one or a note was typed, and the value is
      // always comment, the text built in parseExif, never the original's own value.
      if ((userComment != null) || (noteField.getText().length() > 0))
        oldexif.setAttribute("UserComment", comment);
      if (whitePoint != null)
        oldexif.setAttribute("WhitePoint", whitePoint);
      if (xResolution != null)
        oldexif.setAttribute("XResolution", xResolution);
      if (yCbCrCoefficients != null)
        oldexif.setAttribute("YCbCrCoefficients", yCbCrCoefficients);
      if (yCbCrPositioning != null)
        oldexif.setAttribute("YCbCrPositioning", yCbCrPositioning);
      if (yCbCrSubSampling != null)
        oldexif.setAttribute("YCbCrSubSampling", yCbCrSubSampling);
      if (yResolution != null)
        oldexif.setAttribute("YResolution", yResolution);
      if (defaultCropSize != null)
        oldexif.setAttribute("DefaultCropSize", defaultCropSize);
      if (dngVersion != null)
        oldexif.setAttribute("DNGVersion", dngVersion);
      if (newSubfileType != null)
        oldexif.setAttribute("NewSubfileType", newSubfileType);
      if (aspectFrame != null)
        oldexif.setAttribute("AspectFrame", aspectFrame);
      if (previewImageLength != null)
        oldexif.setAttribute("PreviewImageLength", previewImageLength);
      if (previewImageStart != null)
        oldexif.setAttribute("PreviewImageStart", previewImageStart);
      if (thumbnailImage != null)
        oldexif.setAttribute("ThumbnailImage", thumbnailImage);
      if (iso != null)
        oldexif.setAttribute("ISO", iso);
      if (jpgFromRaw != null)
        oldexif.setAttribute("JpgFromRaw", jpgFromRaw);
      if (sensorBottomBorder != null)
        oldexif.setAttribute("SensorBottomBorder", sensorBottomBorder);
      if (sensorLeftBorder != null)
        oldexif.setAttribute("SensorLeftBorder", sensorLeftBorder);
      if (sensorRightBorder != null)
        oldexif.setAttribute("SensorRightBorder", sensorRightBorder);
      if (sensorTopBorder != null)
        oldexif.setAttribute("SensorTopBorder", sensorTopBorder);
      if (subfileType != null)
        oldexif.setAttribute("SubfileType", subfileType);
      if (xmp != null)
        oldexif.setAttribute("Xmp", xmp);
      // Writes all set attributes back into the file in one pass.
      oldexif.saveAttributes();
      if (photoFile != null)
        photoFile.close();
      return true;       // success
    }
    catch (IOException ex)
    {
      // Any I/O failure returns false; the callers in drawOverlayAndSave do not look at the
      // result.
      return false;
    }
  }

    /**
     * Lists every tag parseExif found as "Exif(NAME): value" lines in a fixed order for the text
     * export, and ends with a zoom line when camera.zoomRatio is positive. The result is empty
     * only when no tag is set and there is no zoom line.
     */
    public final String describeExif() {
        String returnValue = "";
        if (flash != null) {
            // Flash is parsed as a decimal integer and named through getFlashModeName.
            returnValue += "Exif(" + "FLASH" + "): " + getFlashModeName(Integer.valueOf(flash)) + "\n";
        }
        if (focalLength != null) {
            returnValue += "Exif(" + "FOCAL_LENGTH" + "): " + focalLength + "\n";
        }
        if (gpsLatitude != null) {
            returnValue += "Exif(" + "GPS_LATITUDE" + "): " + gpsLatitude + "\n";
        }
        if (gpsLatitudeRef != null) {
            returnValue += "Exif(" + "GPS_LATITUDE_REF" + "): " + gpsLatitudeRef + "\n";
        }
        if (gpsLongitude != null) {
            returnValue += "Exif(" + "GPS_LONGITUDE" + "): " + gpsLongitude + "\n";
        }
        if (gpsLongitudeRef != null) {
            returnValue += "Exif(" + "GPS_LONGITUDE_REF" + "): " + gpsLongitudeRef + "\n";
        }
        if (gpsAltitude != null) {
            returnValue += "Exif(" + "GPS_ALTITUDE" + "): " + gpsAltitude + "\n";
        }
        if (gpsAltitudeRef != null) {
            returnValue += "Exif(" + "GPS_ALTITUDE_REF" + "): " + gpsAltitudeRef + "\n";
        }
        if (gpsProcessingMethod != null) {
            returnValue += "Exif(" + "GPS_PROCESSING_METHOD" + "): " + gpsProcessingMethod + "\n";
        }
        if (gpsDateStamp != null) {
            returnValue += "Exif(" + "GPS_DATESTAMP" + "): " + gpsDateStamp + "\n";
        }
        if (gpsTimeStamp != null) {
            returnValue += "Exif(" + "GPS_TIMESTAMP" + "): " + gpsTimeStamp + "\n";
        }
        if (imageLength != null) {
            returnValue += "Exif(" + "IMAGE_LENGTH" + "): " + imageLength + "\n";
        }
        if (imageWidth != null) {
            returnValue += "Exif(" + "IMAGE_WIDTH" + "): " + imageWidth + "\n";
        }
        if (make != null) {
            returnValue += "Exif(" + "MAKE" + "): " + make + "\n";
        }
        if (model != null) {
            returnValue += "Exif(" + "MODEL" + "): " + model + "\n";
        }
        if (orientation != null) {
            returnValue += "Exif(" + "ORIENTATION" + "): " + orientation + "\n";
        }
        if (whiteBalance != null) {
            returnValue += "Exif(" + "WHITE_BALANCE" + "): " + whiteBalance + "\n";
        }
        if (exposureTime != null) {
            returnValue += "Exif(" + "EXPOSURE_TIME" + "): " + exposureTime + "\n";
        }
        if (fNumber != null) {
            returnValue += "Exif(" + "F_NUMBER" + "): " + fNumber + "\n";
        }
        if (isoSpeedRatings != null) {
            returnValue += "Exif(" + "ISO_SPEED_RATINGS" + "): " + isoSpeedRatings + "\n";
        }
        if (dateTimeDigitized != null) {
            returnValue += "Exif(" + "DATETIME_DIGITIZED" + "): " + dateTimeDigitized + "\n";
        }
        if (subSecTime != null) {
            returnValue += "Exif(" + "SUBSEC_TIME" + "): " + subSecTime + "\n";
        }
        if (subSecTimeDigitized != null) {
            returnValue += "Exif(" + "SUBSEC_TIME_DIGITIZED" + "): " + subSecTimeDigitized + "\n";
        }
        if (subSecTimeOriginal != null) {
            returnValue += "Exif(" + "SUBSEC_TIME_ORIGINAL" + "): " + subSecTimeOriginal + "\n";
        }
        if (apertureValue != null) {
            returnValue += "Exif(" + "APERTURE_VALUE" + "): " + apertureValue + "\n";
        }
        if (artist != null) {
            returnValue += "Exif(" + "ARTIST" + "): " + artist + "\n";
        }
        if (bitsPerSample != null) {
            returnValue += "Exif(" + "BITS_PER_SAMPLE" + "): " + bitsPerSample + "\n";
        }
        if (brightnessValue != null) {
            returnValue += "Exif(" + "BRIGHTNESS_VALUE" + "): " + brightnessValue + "\n";
        }
        if (cfaPattern != null) {
            returnValue += "Exif(" + "CFA_PATTERN" + "): " + cfaPattern + "\n";
        }
        if (colorSpace != null) {
            returnValue += "Exif(" + "COLOR_SPACE" + "): " + colorSpace + "\n";
        }
        if (componentsConfiguration != null) {
            returnValue += "Exif(" + "COMPONENTS_CONFIGURATION" + "): " + componentsConfiguration + "\n";
        }
        if (compressedBitsPerPixel != null) {
            returnValue += "Exif(" + "COMPRESSED_BITS_PER_PIXEL" + "): " + compressedBitsPerPixel + "\n";
        }
        if (compression != null) {
            returnValue += "Exif(" + "COMPRESSION" + "): " + compression + "\n";
        }
        if (contrast != null) {
            returnValue += "Exif(" + "CONTRAST" + "): " + contrast + "\n";
        }
        if (copyright != null) {
            returnValue += "Exif(" + "COPYRIGHT" + "): " + copyright + "\n";
        }
        if (customRendered != null) {
            returnValue += "Exif(" + "CUSTOM_RENDERED" + "): " + customRendered + "\n";
        }
        if (dateTimeOriginal != null) {
            returnValue += "Exif(" + "DATETIME_ORIGINAL" + "): " + dateTimeOriginal + "\n";
        }
        if (deviceSettingDescription != null) {
            returnValue += "Exif(" + "DEVICE_SETTING_DESCRIPTION" + "): " + deviceSettingDescription + "\n";
        }
        if (digitalZoomRatio != null) {
            returnValue += "Exif(" + "DIGITAL_ZOOM_RATIO" + "): " + digitalZoomRatio + "\n";
        }
        if (exifVersion != null) {
            returnValue += "Exif(" + "EXIF_VERSION" + "): " + exifVersion + "\n";
        }
        if (exposureBiasValue != null) {
            returnValue += "Exif(" + "EXPOSURE_BIAS_VALUE" + "): " + exposureBiasValue + "\n";
        }
        if (exposureIndex != null) {
            returnValue += "Exif(" + "EXPOSURE_INDEX" + "): " + exposureIndex + "\n";
        }
        if (exposureMode != null) {
            returnValue += "Exif(" + "EXPOSURE_MODE" + "): " + exposureMode + "\n";
        }
        if (exposureProgram != null) {
            returnValue += "Exif(" + "EXPOSURE_PROGRAM" + "): " + exposureProgram + "\n";
        }
        if (fileSource != null) {
            returnValue += "Exif(" + "FILE_SOURCE" + "): " + fileSource + "\n";
        }
        if (flashpixVersion != null) {
            returnValue += "Exif(" + "FLASHPIX_VERSION" + "): " + flashpixVersion + "\n";
        }
        if (flashEnergy != null) {
            returnValue += "Exif(" + "FLASH_ENERGY" + "): " + flashEnergy + "\n";
        }
        if (focalLengthIn35mmFilm != null) {
            returnValue += "Exif(" + "FOCAL_LENGTH_IN_35MM_FILM" + "): " + focalLengthIn35mmFilm + "\n";
        }
        if (focalPlaneResolutionUnit != null) {
            returnValue += "Exif(" + "FOCAL_PLANE_RESOLUTION_UNIT" + "): " + focalPlaneResolutionUnit + "\n";
        }
        if (focalPlaneXResolution != null) {
            returnValue += "Exif(" + "FOCAL_PLANE_X_RESOLUTION" + "): " + focalPlaneXResolution + "\n";
        }
        if (focalPlaneYResolution != null) {
            returnValue += "Exif(" + "FOCAL_PLANE_Y_RESOLUTION" + "): " + focalPlaneYResolution + "\n";
        }
        if (gainControl != null) {
            returnValue += "Exif(" + "GAIN_CONTROL" + "): " + gainControl + "\n";
        }
        if (gpsAreaInformation != null) {
            returnValue += "Exif(" + "GPS_AREA_INFORMATION" + "): " + gpsAreaInformation + "\n";
        }
        if (gpsDestBearing != null) {
            returnValue += "Exif(" + "GPS_DEST_BEARING" + "): " + gpsDestBearing + "\n";
        }
        if (gpsDestBearingRef != null) {
            returnValue += "Exif(" + "GPS_DEST_BEARING_REF" + "): " + gpsDestBearingRef + "\n";
        }
        if (gpsDestDistance != null) {
            returnValue += "Exif(" + "GPS_DEST_DISTANCE" + "): " + gpsDestDistance + "\n";
        }
        if (gpsDestDistanceRef != null) {
            returnValue += "Exif(" + "GPS_DEST_DISTANCE_REF" + "): " + gpsDestDistanceRef + "\n";
        }
        if (gpsDestLatitude != null) {
            returnValue += "Exif(" + "GPS_DEST_LATITUDE" + "): " + gpsDestLatitude + "\n";
        }
        if (gpsDestLatitudeRef != null) {
            returnValue += "Exif(" + "GPS_DEST_LATITUDE_REF" + "): " + gpsDestLatitudeRef + "\n";
        }
        if (gpsDestLongitude != null) {
            returnValue += "Exif(" + "GPS_DEST_LONGITUDE" + "): " + gpsDestLongitude + "\n";
        }
        if (gpsDestLongitudeRef != null) {
            returnValue += "Exif(" + "GPS_DEST_LONGITUDE_REF" + "): " + gpsDestLongitudeRef + "\n";
        }
        if (gpsDifferential != null) {
            returnValue += "Exif(" + "GPS_DIFFERENTIAL" + "): " + gpsDifferential + "\n";
        }
        if (gpsDop != null) {
            returnValue += "Exif(" + "GPS_DOP" + "): " + gpsDop + "\n";
        }
        if (gpsImgDirection != null) {
            returnValue += "Exif(" + "GPS_IMG_DIRECTION" + "): " + gpsImgDirection + "\n";
        }
        if (gpsImgDirectionRef != null) {
            returnValue += "Exif(" + "GPS_IMG_DIRECTION_REF" + "): " + gpsImgDirectionRef + "\n";
        }
        if (gpsMapDatum != null) {
            returnValue += "Exif(" + "GPS_MAP_DATUM" + "): " + gpsMapDatum + "\n";
        }
        if (gpsMeasureMode != null) {
            returnValue += "Exif(" + "GPS_MEASURE_MODE" + "): " + gpsMeasureMode + "\n";
        }
        if (gpsSatellites != null) {
            returnValue += "Exif(" + "GPS_SATELLITES" + "): " + gpsSatellites + "\n";
        }
        if (gpsSpeed != null) {
            returnValue += "Exif(" + "GPS_SPEED" + "): " + gpsSpeed + "\n";
        }
        if (gpsSpeedRef != null) {
            returnValue += "Exif(" + "GPS_SPEED_REF" + "): " + gpsSpeedRef + "\n";
        }
        if (gpsStatus != null) {
            returnValue += "Exif(" + "GPS_STATUS" + "): " + gpsStatus + "\n";
        }
        if (gpsTrack != null) {
            returnValue += "Exif(" + "GPS_TRACK" + "): " + gpsTrack + "\n";
        }
        if (gpsTrackRef != null) {
            returnValue += "Exif(" + "GPS_TRACK_REF" + "): " + gpsTrackRef + "\n";
        }
        if (gpsVersionId != null) {
            returnValue += "Exif(" + "GPS_VERSION_ID" + "): " + gpsVersionId + "\n";
        }
        if (imageDescription != null) {
            returnValue += "Exif(" + "IMAGE_DESCRIPTION" + "): " + imageDescription + "\n";
        }
        if (imageUniqueId != null) {
            returnValue += "Exif(" + "IMAGE_UNIQUE_ID" + "): " + imageUniqueId + "\n";
        }
        if (interoperabilityIndex != null) {
            returnValue += "Exif(" + "INTEROPERABILITY_INDEX" + "): " + interoperabilityIndex + "\n";
        }
        if (jpegInterchangeFormat != null) {
            returnValue += "Exif(" + "JPEG_INTERCHANGE_FORMAT" + "): " + jpegInterchangeFormat + "\n";
        }
        if (jpegInterchangeFormatLength != null) {
            returnValue += "Exif(" + "JPEG_INTERCHANGE_FORMAT_LENGTH" + "): " + jpegInterchangeFormatLength + "\n";
        }
        if (lightSource != null) {
            returnValue += "Exif(" + "LIGHT_SOURCE" + "): " + lightSource + "\n";
        }
        if (makerNote != null) {
            returnValue += "Exif(" + "MAKER_NOTE" + "): " + makerNote + "\n";
        }
        if (maxApertureValue != null) {
            returnValue += "Exif(" + "MAX_APERTURE_VALUE" + "): " + maxApertureValue + "\n";
        }
        if (meteringMode != null) {
            returnValue += "Exif(" + "METERING_MODE" + "): " + meteringMode + "\n";
        }
        if (oecf != null) {
            returnValue += "Exif(" + "OECF" + "): " + oecf + "\n";
        }
        if (photometricInterpretation != null) {
            returnValue += "Exif(" + "PHOTOMETRIC_INTERPRETATION" + "): " + photometricInterpretation + "\n";
        }
        if (pixelXDimension != null) {
            returnValue += "Exif(" + "PIXEL_X_DIMENSION" + "): " + pixelXDimension + "\n";
        }
        if (pixelYDimension != null) {
            returnValue += "Exif(" + "PIXEL_Y_DIMENSION" + "): " + pixelYDimension + "\n";
        }
        if (planarConfiguration != null) {
            returnValue += "Exif(" + "PLANAR_CONFIGURATION" + "): " + planarConfiguration + "\n";
        }
        if (primaryChromaticities != null) {
            returnValue += "Exif(" + "PRIMARY_CHROMATICITIES" + "): " + primaryChromaticities + "\n";
        }
        if (referenceBlackWhite != null) {
            returnValue += "Exif(" + "REFERENCE_BLACK_WHITE" + "): " + referenceBlackWhite + "\n";
        }
        if (relatedSoundFile != null) {
            returnValue += "Exif(" + "RELATED_SOUND_FILE" + "): " + relatedSoundFile + "\n";
        }
        if (resolutionUnit != null) {
            returnValue += "Exif(" + "RESOLUTION_UNIT" + "): " + resolutionUnit + "\n";
        }
        if (rowsPerStrip != null) {
            returnValue += "Exif(" + "ROWS_PER_STRIP" + "): " + rowsPerStrip + "\n";
        }
        if (samplesPerPixel != null) {
            returnValue += "Exif(" + "SAMPLES_PER_PIXEL" + "): " + samplesPerPixel + "\n";
        }
        if (saturation != null) {
            returnValue += "Exif(" + "SATURATION" + "): " + saturation + "\n";
        }
        if (sceneCaptureType != null) {
            returnValue += "Exif(" + "SCENE_CAPTURE_TYPE" + "): " + sceneCaptureType + "\n";
        }
        if (sceneType != null) {
            returnValue += "Exif(" + "SCENE_TYPE" + "): " + sceneType + "\n";
        }
        if (sensingMethod != null) {
            returnValue += "Exif(" + "SENSING_METHOD" + "): " + sensingMethod + "\n";
        }
        if (sharpness != null) {
            returnValue += "Exif(" + "SHARPNESS" + "): " + sharpness + "\n";
        }
        if (shutterSpeedValue != null) {
            returnValue += "Exif(" + "SHUTTER_SPEED_VALUE" + "): " + shutterSpeedValue + "\n";
        }
        if (software != null) {
            returnValue += "Exif(" + "SOFTWARE" + "): " + software + "\n";
        }
        if (spatialFrequencyResponse != null) {
            returnValue += "Exif(" + "SPATIAL_FREQUENCY_RESPONSE" + "): " + spatialFrequencyResponse + "\n";
        }
        if (spectralSensitivity != null) {
            returnValue += "Exif(" + "SPECTRAL_SENSITIVITY" + "): " + spectralSensitivity + "\n";
        }
        if (stripByteCounts != null) {
            returnValue += "Exif(" + "STRIP_BYTE_COUNTS" + "): " + stripByteCounts + "\n";
        }
        if (stripOffsets != null) {
            returnValue += "Exif(" + "STRIP_OFFSETS" + "): " + stripOffsets + "\n";
        }
        if (subjectArea != null) {
            returnValue += "Exif(" + "SUBJECT_AREA" + "): " + subjectArea + "\n";
        }
        if (subjectDistance != null) {
            returnValue += "Exif(" + "SUBJECT_DISTANCE" + "): " + subjectDistance + "\n";
        }
        if (subjectDistanceRange != null) {
            returnValue += "Exif(" + "SUBJECT_DISTANCE_RANGE" + "): " + subjectDistanceRange + "\n";
        }
        if (subjectLocation != null) {
            returnValue += "Exif(" + "SUBJECT_LOCATION" + "): " + subjectLocation + "\n";
        }
        if (thumbnailImageLength != null) {
            returnValue += "Exif(" + "THUMBNAIL_IMAGE_LENGTH" + "): " + thumbnailImageLength + "\n";
        }
        if (thumbnailImageWidth != null) {
            returnValue += "Exif(" + "THUMBNAIL_IMAGE_WIDTH" + "): " + thumbnailImageWidth + "\n";
        }
        if (transferFunction != null) {
            returnValue += "Exif(" + "TRANSFER_FUNCTION" + "): " + transferFunction + "\n";
        }
        if (userComment != null) {
            returnValue += "Exif(" + "USER_COMMENT" + "): " + userComment + "\n";
        }
        if (whitePoint != null) {
            returnValue += "Exif(" + "WHITE_POINT" + "): " + whitePoint + "\n";
        }
        if (xResolution != null) {
            returnValue += "Exif(" + "X_RESOLUTION" + "): " + xResolution + "\n";
        }
        if (yCbCrCoefficients != null) {
            returnValue += "Exif(" + "Y_CB_CR_COEFFICIENTS" + "): " + yCbCrCoefficients + "\n";
        }
        if (yCbCrPositioning != null) {
            returnValue += "Exif(" + "Y_CB_CR_POSITIONING" + "): " + yCbCrPositioning + "\n";
        }
        if (yCbCrSubSampling != null) {
            returnValue += "Exif(" + "Y_CB_CR_SUB_SAMPLING" + "): " + yCbCrSubSampling + "\n";
        }
        if (yResolution != null) {
            returnValue += "Exif(" + "Y_RESOLUTION" + "): " + yResolution + "\n";
        }
        if (defaultCropSize != null) {
            returnValue += "Exif(" + "DEFAULT_CROP_SIZE" + "): " + defaultCropSize + "\n";
        }
        if (dngVersion != null) {
            returnValue += "Exif(" + "DNG_VERSION" + "): " + dngVersion + "\n";
        }
        if (newSubfileType != null) {
            returnValue += "Exif(" + "NEW_SUBFILE_TYPE" + "): " + newSubfileType + "\n";
        }
        if (aspectFrame != null) {
            returnValue += "Exif(" + "ORF_ASPECT_FRAME" + "): " + aspectFrame + "\n";
        }
        if (previewImageLength != null) {
            returnValue += "Exif(" + "ORF_PREVIEW_IMAGE_LENGTH" + "): " + previewImageLength + "\n";
        }
        if (previewImageStart != null) {
            returnValue += "Exif(" + "ORF_PREVIEW_IMAGE_START" + "): " + previewImageStart + "\n";
        }
        if (thumbnailImage != null) {
            returnValue += "Exif(" + "ORF_THUMBNAIL_IMAGE" + "): " + thumbnailImage + "\n";
        }
        if (iso != null) {
            returnValue += "Exif(" + "RW2_ISO" + "): " + iso + "\n";
        }
        if (jpgFromRaw != null) {
            returnValue += "Exif(" + "RW2_JPG_FROM_RAW" + "): " + jpgFromRaw + "\n";
        }
        if (sensorBottomBorder != null) {
            returnValue += "Exif(" + "RW2_SENSOR_BOTTOM_BORDER" + "): " + sensorBottomBorder + "\n";
        }
        if (sensorLeftBorder != null) {
            returnValue += "Exif(" + "RW2_SENSOR_LEFT_BORDER" + "): " + sensorLeftBorder + "\n";
        }
        if (sensorRightBorder != null) {
            returnValue += "Exif(" + "RW2_SENSOR_RIGHT_BORDER" + "): " + sensorRightBorder + "\n";
        }
        if (sensorTopBorder != null) {
            returnValue += "Exif(" + "RW2_SENSOR_TOP_BORDER" + "): " + sensorTopBorder + "\n";
        }
        if (subfileType != null) {
            returnValue += "Exif(" + "SUBFILE_TYPE" + "): " + subfileType + "\n";
        }
        if (xmp != null) {
            returnValue += "Exif(" + "XMP" + "): " + xmp + "\n";
        }
        // The zoom line is added regardless of the tags, as the ratio, an x and the camera's zoom
        // label in brackets.
        if (camera.zoomRatio > 0) {
            returnValue += "Extra Exif(" + "ZOOM_RATIO" + "): " + camera.zoomRatio + "x (" + camera.zoomLabel + ")\n";
        }
        return returnValue;
    }
    /**
     * Fills addresses with up to five results for the current location. It runs only with GPS in
     * use and a connected network; a failure, a missing location or no network leaves addresses
     * null. getFromLocation blocks the calling thread while the lookup runs.
     */
    public void reverseGeocode() {
        if (locationState.usingGps) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                try {
                    if (locationState.currentLocation != null) {
                        Double longitude = locationState.currentLocation.getLongitude();
                        Double latitude = locationState.currentLocation.getLatitude();
                        Geocoder geoCoder = new Geocoder(activity);
                        addresses = geoCoder.getFromLocation(latitude, longitude, 5);
                        // Success keeps the list, which may be empty; the return skips the reset
                        // below.
                        return;
                    }
                }
                catch(Exception e) {
                    // do nothing
                }
            }
        }
        // Reached on every path that did not return, including exceptions caught above.
        addresses = null;
    }

    /**
     * Writes a per-photo, daily or monthly KML holding one placemark per photo. The new placemark
     * is added by reading the existing file up to the Document end tag and rewriting it with the
     * placemark and closing tags. n 0 is per photo, 1 daily and any other value monthly.
     */
    public void exportKml(int n) throws IOException {
        // On API 29 and later a is set when a new record was created, so the prepared header is
        // written; on the path branch it is set when the file already exists, and then the
        // existing content replaces the header.
        boolean a = false;
        // lat and lon start unknown. alt receives the elevation above the geoid and el the WGS
        // altitude, the reverse of the field names elevation and altitude.
        double lat = -99999.0D, lon = -99999.0D, alt = -99999.0D, el = -99999.0D;
        // Export a Keyhole Markup Language file.

        try {
            if (settings.latitudeEnabled && latitudeView.getText().length() > 0) {
                if (settings.longitudeEnabled && longitudeView.getText().length() > 0) {
                    // Only decimal view text can be parsed; other formats rely on the stored
                    // values below.
                    if (settings.coordinateFormat == 0) {//decimal
                        try {
                            lat = Double.valueOf(latitudeView.getText().toString());
                            lon = Double.valueOf(longitudeView.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                    }
                    // Stored numbers replace the parsed text whenever both are set.
                    if (latitude != -99999.0D && longitude != -99999.0D) {
                        lat = latitude;
                        lon = longitude;
                    }
                }
            }
            // Nothing is exported without a valid position.
            if (lat == -99999.0D || lon == -99999.0D)
                return;

            // Heights come from the view only when altitude display is on; feet are converted back
            // to metres with 0.3048.
            if (settings.altitudeEnabled && elevationView.getText().length() > 0) {
                if (settings.unitSystem == 0) {//meters
                    if (locationState.geoidHeight > -200) {
                        try {
                            alt = Double.valueOf(elevationView.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        try {
                            el = Double.valueOf(elevationView.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                    }
                } else {//feet
                    if (locationState.geoidHeight > -200) {
                        try {
                            alt = 0.3048 * Double.valueOf(elevationView.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        try {
                            el = 0.3048 * Double.valueOf(elevationView.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                    }
                }

                // Stored values then override the parsed ones.
                if (elevation != -99999.0D)
                    alt = elevation;
                if (altitude != -99999.0D)
                    el = altitude;
            }

            String fileContent = "", fileName;
            //Prologue
            fileContent = fileContent + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
            fileContent = fileContent + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n";

            fileContent = fileContent + "<Document>\n";

            // One placemark style per weekday.
            String styleID = "";
            // The same seven weekday colours and styles as the connection file.
            String[] styleColors = new String[]{"ff334fd9", "ffd73e30", "ff30c9d7", "ffd7309f", "ff30d768", "ff902fd6", "fff7bb30"};
            for (int n2 = 0; n2 < 7; n2++) {
                styleID = "placemark-w" + n2;

                fileContent = fileContent + "\t<Style id=\"" + styleID + "\">\n";
                fileContent = fileContent + "\t\t<IconStyle>\n";
                fileContent = fileContent + "\t\t\t<color>" + styleColors[n2] + "</color>\n";
                fileContent = fileContent + "\t\t\t<scale>1</scale>\n";
                fileContent = fileContent + "\t\t\t<Icon>\n";
                fileContent = fileContent + "\t\t\t\t<href>http://" + settings.hostPrefix + ".maps-host.example/placemarks/place_w" + n2 + ".png</href>\n";
                fileContent = fileContent + "\t\t\t</Icon>\n";
                fileContent = fileContent + "\t\t</IconStyle>\n";
                fileContent = fileContent + "\t</Style>\n";
            }
            // 0 selects the per-image file, 1 the daily file, and any other value the monthly file.
            // The base name must contain a dot or substring throws. For example, "trip.kml" with
            // suffix "A" gives "trip_A".
            if (n == 0)
                fileName = kmlName.substring(0, kmlName.lastIndexOf(".")) + "_" + settings.nameSuffix;
            else if (n == 1)
                fileName = dailyKmlName.substring(0, dailyKmlName.lastIndexOf(".")) + "_" + settings.nameSuffix;
            else
                fileName = fileNameMonth.substring(0, fileNameMonth.lastIndexOf(".")) + "_" + settings.nameSuffix;

            fileContent = fileContent + "\t<name>" + escapeXml(fileName) + "</name>\n";
            fileContent = fileContent + "\t<visibility>1</visibility>\n";

            // The document name is repeated inside ExtendedData under the default language code.
            fileContent = fileContent + "\t<ExtendedData xmlns:mwm=\"https://" + settings.hostPrefix + ".maps-host.example/\">\n";
            fileContent = fileContent + "\t\t<mwm:name>\n";
            fileContent = fileContent + "\t\t\t<mwm:lang code=\"default\">" + escapeXml(fileName) + "</mwm:lang>\n";
            fileContent = fileContent + "\t\t</mwm:name>\n";
            fileContent = fileContent + "\t</ExtendedData>\n";

            // Placemark
            String placemark = "";
            // Weekday index 0 to 6 selects the placemark-w style for this photo.
            int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            placemark = placemark + "\t<Placemark>\n";
            if (settings.noteEnabled && noteField.getText().length() > 0) {
                String[] lines = noteField.getText().toString().split("\n");
                // An empty first note line names the placemark by its coordinates.
                if (lines[0].length() < 1)
                    placemark = placemark + "\t\t<name>" + lat + ", " + lon + "</name>\n";
                else
                    placemark = placemark + "\t\t<name>" + escapeXml(lines[0]) + "</name>\n";
                placemark = placemark + "\t\t<description><![CDATA[";
                if (!settings.showImage)
                    placemark = placemark + "<!--";
                placemark = placemark + "<img src=\"";
                if (settings.useAlternateImage)
                    placemark = placemark + settings.imageBaseUrl + alternateImagePath;
                else
                    placemark = placemark + settings.imageBaseUrl + defaultImageFile;
                placemark = placemark + "\" height=\"auto\" width=\"auto\" />";
                if (!settings.showImage)
                    placemark = placemark + "-->";
                // For multi-line notes every line, the first included, follows the image.
                if (lines.length > 1) {
                    for (int i = 0; i < lines.length; i++)
                        placemark = placemark + "<br>" + escapeXml(lines[i]); // All lines.
                }
                if (settings.showImageLink) {
                    placemark = placemark + "<br><a href=\"";
                    if (settings.useAlternateImage)
                        placemark = placemark + settings.imageBaseUrl + alternateImagePath + "\" target=\"_blank\">" + settings.imageBaseUrl + alternateImagePath + "</a>";
                    else
                        placemark = placemark + settings.imageBaseUrl + defaultImageFile + "\" target=\"_blank\">" + settings.imageBaseUrl + defaultImageFile + "</a>";
                }
            } else {
                // Without a note the name is the coordinate pair, and the description holds only
                // the image and the optional link.
                placemark = placemark + "\t\t<name>" + lat + ", " + lon + "</name>\n";
                placemark = placemark + "\t\t<description><![CDATA[";
                if (!settings.showImage)
                    placemark = placemark + "<!--";
                placemark = placemark + "<img src=\"";
                if (settings.useAlternateImage)
                    placemark = placemark + settings.imageBaseUrl + alternateImagePath;
                else
                    placemark = placemark + settings.imageBaseUrl + defaultImageFile;
                placemark = placemark + "\" height=\"auto\" width=\"auto\" />";
                if (!settings.showImage)
                    placemark = placemark + "-->";
                if (settings.showImageLink) {
                    placemark = placemark + "<br><a href=\"";
                    if (settings.useAlternateImage)
                        placemark = placemark + settings.imageBaseUrl + alternateImagePath + "\" target=\"_blank\">" + settings.imageBaseUrl + alternateImagePath + "</a>";
                    else
                        placemark = placemark + settings.imageBaseUrl + defaultImageFile + "\" target=\"_blank\">" + settings.imageBaseUrl + defaultImageFile + "</a>";
                }
            }
            placemark = placemark + "]]></description>\n";
            placemark = placemark + "\t\t<TimeStamp><when>" + timeStamp + "</when></TimeStamp>\n";
            placemark = placemark + "\t\t<styleUrl>#placemark-w" + w + "</styleUrl>\n";
            // Known elevation: relativeToGround with that height. Otherwise the WGS altitude or 0
            // is used without an altitude mode.
            if (alt != -99999.0D)
                placemark = placemark + "\t\t<altitudeMode>relativeToGround</altitudeMode>\n";
            else if (el != -99999.0D)
                alt = el;
            else
                alt = 0;
            // Coordinates in lon,lat,height order, the order KML uses.
            placemark = placemark + "\t\t<Point><coordinates>" + lon + "," + lat + "," + alt + "</coordinates></Point>\n";
            // Angles are written only when shown and set, as floats in Java's default text form.
            if (azimuthView.getText().length() > 0 && heading != -99999f)
                placemark = placemark + "\t\t<heading>" + heading + "</heading>\n";
            if (pitchView.getText().length() > 0 && tilt != -99999f)
                placemark = placemark + "\t\t<tilt>" + tilt + "</tilt>\n";
            if (pitchView.getText().length() > 0 && roll != -99999f)
                placemark = placemark + "\t\t<roll>" + roll + "</roll>\n";
            if (addresses != null && !addresses.isEmpty()) {
                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    placemark = placemark + "\t\t<address><![CDATA[" + escapeXml(addressLine) + "]]></address>\n";
                }
            }
            placemark = placemark + "\t</Placemark>\n";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentResolver resolver = context.getContentResolver();
                String c;
                String last;
                // The location of the file to add the data to.
                Uri fileUri;
                // Attempt to retrieve the Uri from the record.
                if (n == 1 && settings.dayKmlFileName != null && (subDir + dailyKmlName).equals(settings.dayKmlFileName)) {
                    // Stored records are reused only when the stored name equals subDir plus the
                    // current file name.
                    last = settings.dayKmlUri;
                    fileUri = Uri.parse(last);
                } else if (n == 2 && settings.monthKmlFileName != null && (subDir + fileNameMonth).equals(settings.monthKmlFileName)) {
                    last = settings.monthKmlUri;
                    fileUri = Uri.parse(last);
                } else
                    fileUri = null;

                // Confirms the stored Uri still names exactly one row before reusing it.
                if (fileUri != null) {
                    // Check that the record is still valid in the ContentResolver.
                    final Cursor cursor = resolver.query(fileUri,
                            new String[]{
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Downloads.RELATIVE_PATH,
                                    MediaStore.MediaColumns.DISPLAY_NAME,
                                    MediaStore.MediaColumns.SIZE
                            }, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() != 1)
                            fileUri = null;
                        cursor.close();
                    } else {
                        fileUri = null;
                        Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }
                // If do not have a record or the record was deleted, create a new one.
                if (fileUri == null) {
                    // Initiate a new record for the new file.
                    final ContentValues cv = new ContentValues();
                    // New record in Downloads under subDir; the display name follows n.
                    cv.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.google-earth.kml+xml");
                    cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subDir);

                    final Uri contentUri;

                    // Index 0 is the primary external volume. Other indices name a volume from
                    // storageVolumeNames.
                    if (settings.storageVolumeIndex == 0) {
                        contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Downloads.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);
                    }

                    if (n == 0)
                        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, kmlName);
                    else if (n == 1)
                        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, dailyKmlName);
                    else
                        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameMonth);

                    fileUri = resolver.insert(contentUri, cv);
                    // Only the daily and monthly Uris are kept; per-photo files always get a new
                    // record.
                    if (fileUri != null && n == 1) { // Save the content uri incase we need it in the future.
                        settings.dayKmlFileName = subDir + dailyKmlName;
                        settings.dayKmlUri = fileUri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_KML_Day_Filename", settings.dayKmlFileName)
                                .putString("FileNameA10_KML_Day_Uri", settings.dayKmlUri).commit();
                    } else if (fileUri != null && n == 2) { // Save the content uri incase we need it in the future.
                        settings.monthKmlFileName = subDir + fileNameMonth;
                        settings.monthKmlUri = fileUri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_KML_Month_Filename", settings.monthKmlFileName)
                                .putString("FileNameA10_KML_Month_Uri", settings.monthKmlUri).commit();
                    }

                    a = true;
                }

                if (fileUri == null) {
                    Toast.makeText(context, "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Existing record: its content up to the Document end tag replaces the prepared
                // header.
                if (!a) { //Load the contents of the existent file. //a is true if a new file was created.
                    fileContent = "";
                    final InputStream input = resolver.openInputStream(fileUri);
                    if (input == null) {
                        Toast.makeText(context, "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        try {
                            final BufferedReader br = new BufferedReader(new InputStreamReader(input));
                            while (br.ready()) {
                                c = br.readLine();
                                // The line starting with the closing Document tag ends the copy;
                                // the kml end tag after it is dropped, and both are written again
                                // below.
                                if (c.length() >= 11 && c.substring(0, 11).equals("</Document>")) {
                                    break;
                                }
                                fileContent = fileContent + c + "\n";
                            }
                        } catch (IOException e) {
                            // A partly read record is left as it is rather than rewritten.
                            Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                            return;
                        } finally {
                            try {
                                input.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                // Mode "w" truncates, so the record is rewritten in full.
                final OutputStream output = resolver.openOutputStream(fileUri, "w");
                if (output == null) {
                    Toast.makeText(context, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        output.write(fileContent.getBytes(StandardCharsets.UTF_8));
                        output.write(placemark.getBytes(StandardCharsets.UTF_8));
                        // Epilogue
                        output.write(new String("</Document>\n" + "</kml>\n").getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                    } finally {
                        try {
                            output.flush();
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                // Before API 29 the same file is addressed by path.
                if (n == 0)
                    fileName = folderPath + subDir + kmlName;
                else if (n == 1)
                    fileName = folderPath + subDir + dailyKmlName;
                else
                    fileName = folderPath + subDir + fileNameMonth;

                final File file = new File(fileName);
                a = file.exists();
                if (a) {
                    fileContent = "";
                    try {
                        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
                        String c;
                        while (br.ready()) {
                            c = br.readLine();
                            if (c.length() >= 11 && c.substring(0, 11).equals("</Document>"))
                                break;
                            fileContent = fileContent + c + "\n";
                        }
                        br.close();
                    } catch (IOException e) {
                        Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Opened without append: the kept content, the new placemark and the closing tags
                // replace the file.
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
                bw.write(fileContent);
                // Placemark
                bw.write(placemark);
                // Epilogue
                bw.write("</Document>\n");
                bw.write("</kml>\n");
                bw.close();
            }
        } catch (Throwable thrown) {
            // Every exception raised in the body, checked or not, is passed to rethrow here.
            throw rethrow(thrown);
        }
    }

	// Throws t on unchanged, with no wrapping, so a checked IOException still reaches the callers'
	// catch (IOException) blocks. T is inferred as RuntimeException, which lets callers write
	// "throw rethrow(t);" without a throws clause.
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// The cast is to the erased type Throwable, so it cannot fail at run time, and the
		// statement throws t itself.
		throw (T) t;
	}

} // end of class
