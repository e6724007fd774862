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

/**
 * Builds the standard photo preview dialog. On OK it saves the photo and runs the exports switched
 * on in settings. It also receives the media-scanner callbacks.
 */
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {

	public boolean adShown = false;

	// Photo bitmap
	public Bitmap photoBitmap, overlayBitmap;
	public int displayMode = 0;
	public int photoWidth, photoHeight;

	// Preference data.
	public GlobalVariable settings;

	// Current time.
	public long currentTime, gpsTime;
	/**
	 * Always three entries.
	 */
	public String dateTimeParts[] = new String[3];

	// Data hold in preference dialog.
	public Dialog dialog;
	public Button okButton, cancelButton;
	public EditText noteField;
	public Spinner spinner;
	public ImageButton imageButton;
	public TextView titleView, latLabel, statusView, accLabel, azimuthLabel, hintView, dateView;
	public TextView latitudeView, longitudeView, elevationView, accuracyView, azimuthView, pitchView, timeView;
	public Context context;
	public CameraPreview camera;
	public Activity activity;
	public CompassView locationState;
	public b.c.b.a.a.j adHelper;
	public Resources resources;

	// Location data.
	public double latitude, longitude, altitude, accuracy, distance;
	public float azimuthAngle, pitchAngle, rollAngle;

	// EXIF data.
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
	 * Paths start as "" rather than null.
	 */
	public String subDir = "";
	public String filePath;
	public String baseFileName ,baseFileName2;
	public String azimuthName, tilt, heading, roll;
	public String fileNameAll, fileNameMonth;
	public String csvName, kmlName;
	public String timeStamp, dailyKmlName, dailyValKmlName;
	public String dailyTxtName, dailyCsvName, dailyValCsvName, dailyConnKmlName;
	public String infoText;
	public String comment = "";
	public String extraComment = "";

	// Stores image bytes.
	public byte[] imageBytes;

	// Stores all locational data.
	public List<Address> addresses = null;
	/**
	 * Stays 0 while addresses is null; 0 disables the second reset position in
	 * spinnerSelectionListener.
	 */
	public int addressCount = 0;

	// Superuser.
	public boolean hasSuperuser = false;

	public MediaScannerConnection mediaScanner;

	// Click event of Ok button in the photo preview dialog.
	public android.view.View.OnClickListener saveClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Get caption.
			String caption = noteField.getText().toString();

			// Add caption to list of recently entered data.
			pushRecentFolder(caption);

			// Reset here and set again only by parseExif inside the save branch, so it stays false
			// whenever that branch is skipped.
			adShown = false;

			// Resets all EXIF data.
			comment = "";
			// Every EXIF field is cleared before parseExif, so a tag missing from this photo does
			// not keep the previous photo's value.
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

			// Equivalent to !externalCaptureMode || externalCaptureSaveData, so outside external
			// capture the data is always saved.
			if (!settings.externalCaptureMode || (settings.externalCaptureMode && settings.externalCaptureSaveData)){
				// Saves image into memory card.
				if (settings.originalFileEnabled) saveImage();

				// Parse exif data from JPEG.
				adShown = parseExif();

				// Export to text.
				if (settings.txtPhotoEnabled) {
					// Each export has its own try, so an IOException in one does not skip the
					// others; failures are silent.
					try {
						saveTextFile(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.txtDayEnabled) {
					try {
						saveTextFile(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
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
						exportRecord(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csvDayEnabled) {
					try {
						exportRecord(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csvMonthEnabled) {
					try {
						exportRecord(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}

				// Export to CSV.
				if (settings.csv2PhotoEnabled) {
					try {
						exportToCsv(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csv2DayEnabled) {
					try {
						exportToCsv(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.csv2MonthEnabled) {
					try {
						exportToCsv(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}

				// Export to KML.
				if (settings.kmlPhotoEnabled) {
					try {
						exportKml(0);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.kmlDayEnabled) {
					try {
						exportKml(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.kmlMonthEnabled) {
					try {
						exportKml(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}

				if (settings.kml2DayEnabled) {
					try {
						exportKml2(1);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
				if (settings.kml2MonthEnabled) {
					try {
						exportKml2(2);
					} catch (IOException ex) {
						// Do nothing for now.
					}
				}
			}

			// Runs whether or not the save branch above ran.
			drawOverlayAndSave();

			// Let Android know about the new file, in order for media query to see it.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
				// Only below Android 10 (Q). This object is the client, so scan callbacks arrive
				// here.
				mediaScanner = new MediaScannerConnection(context, ModeDialogB.this);
				mediaScanner.connect();
			}

			if (settings.previewThumbnail) {
				showPhotoPreview();
			}

			// Releases the camera lock.
			camera.locked = false;
			if (settings.externalCaptureMode){
				// finish() does not end this method; the ad logic and dismiss below still run.
				activity.finish();
			}

			// Once enough photos are counted, show the ad if it is loaded and the show interval has passed.
			if (settings.adPictureCount >= settings.adPictureLimit) {
				// The second test also shows the ad when the stored timestamp is later than
				// currentTime. For example, with last 1000 and interval 600, it shows at 1601 or
				// later.
				if (currentTime > (settings.adLastShowTimestamp + settings.adShowInterval) || settings.adLastShowTimestamp > currentTime) {
					if (adHelper.a()) {
						adHelper.f();

						// The timestamp only moves when adHelper.a() returns true; otherwise the
						// interval is tested again on each save.
						settings.adLastShowTimestamp = currentTime;
						SharedPreferences.Editor editor =
								activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
										.putLong("Ad_LastShowTimestamp", settings.adLastShowTimestamp);
						// commit() writes before returning, so the value is stored before the
						// dialog closes, even after the activity was finished above.
						editor.commit();
					}
				}
			} else {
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
		// Closes without saving or exporting and leaves the ad counters untouched. cancel() rather
		// than dismiss() lets a cancel listener run, if one is set.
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
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The first item and the item right after the address entries restore the default comment.
			if (position == 0 || (addressCount > 0 && position == (addressCount + 1))) {
				// With comment2Enabled off, the field is cleared rather than filled.
				noteField.setText(settings.comment2Enabled ? settings.comments[0] : "");
			} else {
				noteField.setText(spinner.getSelectedItem().toString());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// Calculate distances between two points - Vincenty's formula.
	public static double vincentyDistance(double longitude1, double latitude1, double altitude1, double longitude2, double latitude2, double altitude2) {

		// Arguments are in degrees, and each point is given longitude first, then latitude, then
		// altitude.
		double maxradius = 6356752.314245;
		double flat = 0.0033528106647474805;
		// Must stay equal to 1 - flat, since both are written out as separate literals.
		double oneMinusFlat = 0.9966471893352525;

		double L = Math.toRadians(longitude2 - longitude1);
		double U1 = Math.atan(Math.tan(Math.toRadians(latitude1)) * oneMinusFlat);
		double U2 = Math.atan(Math.tan(Math.toRadians(latitude2)) * oneMinusFlat);
		double sU1 = Math.sin(U1);
		double cU1 = Math.cos(U1);
		double sU2 = Math.sin(U2);
		double cU2 = Math.cos(U2);

		double sigma = 0.0;
		double cosSqAlpha = 0.0;
		double cos2SigmaM = 0.0;
		double sinSigma = 0.0;
		double cosSigma = 0.0;
		double lambda = L;
		double lambdaP;
		// Kept as a double and counted down by 1.0; the check after the loop depends on that.
		double iterationLimit = 100.0;
		do {
			double sLambda = Math.sin(lambda);
			double cLambda = Math.cos(lambda);
			sinSigma = Math.sqrt((cU2 * sLambda) * (cU2 * sLambda) + (cU1 * sU2 - sU1 * cU2 * cLambda) * (cU1 * sU2 - sU1 * cU2 * cLambda));
			// Coincident points return 0 here, before the altitude term below is added.
			if (sinSigma == 0) {
				return 0;
			}
			cosSigma = sU1 * sU2 + cU1 * cU2 * cLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha = cU1 * cU2 * sLambda / sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			cos2SigmaM = cosSigma - 2 * sU1 * sU2 / cosSqAlpha;
			// When both points lie on the equator, cosSqAlpha and sU1 * sU2 are both 0, so the
			// division is 0/0; the series then uses 0 instead.
			if (Double.isNaN(cos2SigmaM)) {
				cos2SigmaM = 0;
			}
			double C = flat / 16 * cosSqAlpha * (4 + flat * (4 - 3 * cosSqAlpha));
			lambdaP = lambda;
			lambda = L + (1 - C) * flat * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
			// Written as a negated greater-than so that a NaN difference also ends the loop
			// instead of iterating on.
			if (!(Math.abs(lambda - lambdaP) > 1e-12)) {
				break;
			}
			iterationLimit -= 1.0;
		} while (iterationLimit > 0.0);
		// Counting 100.0 down by 1.0 is exact, so 0.0 here means 100 passes without lambda
		// settling, and the caller gets NaN.
		if (iterationLimit == 0.0) {
			return Double.NaN;
		}

		// (a² - b²) / b² of the WGS-84 ellipsoid.
		double uSq = cosSqAlpha * 2.7233160610984375E11 / 4.040829998465916E13;
		double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		double deltaSigma2 = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		// The result is in the unit of maxradius, which is also the unit the altitude difference
		// is taken in.
		double s = maxradius * A * (sigma - deltaSigma2);


		double S = Math.pow(s, 2.0);
		double H = Math.pow(Math.abs(altitude2 - altitude1), 2.0);
		// Surface distance and height difference combine as a right triangle; for example, 3000
		// and 400 give about 3026.5.
		double distance = Math.pow(S + H, 0.5);

		return distance;
	}

	// Converts a value to a fraction string by continued fractions; negative values get a leading "-".
	public String toFraction(double value) {

		// -0.0 is not below 0, so it takes the normal path.
		if (value < 0) {			// If the degrees is below 0, then convert it into a positive degree.
			return MessageUtils.newBuilder("-").append(toFraction(-value)).toString();
		}

		double eps = 0.000001d; 	// Relative accuracy of the fraction.
		double b = value;
		double numeratorPrev2 = 0.0;
		double denominatorPrev = 0.0;
		double numeratorPrev = 1.0;
		double denominatorPrev2 = 1.0;

		while (true) {
			double current = Math.floor(b);
			double numerator = current * numeratorPrev + numeratorPrev2;
			double denominator = current * denominatorPrev + denominatorPrev2;
			// This runs before the check. For a whole number, b - current is 0 and b becomes
			// Infinity, but the check returns before b is used.
			b = 1.0 / (b - current);

			// The tolerance is relative (eps * value). For 0.75 the passes give 0/1, then 1/1,
			// then 3/4, returned as "3.0/4.0" because the parts are doubles. A value of 0 returns
			// "0.0/1.0" on the first pass.
			if (!(Math.abs(value - numerator / denominator) > eps * value)) {
				return numerator + "/" + denominator;
			}
			denominatorPrev2 = denominatorPrev;
			denominatorPrev = denominator;
			numeratorPrev2 = numeratorPrev;
			numeratorPrev = numerator;
		}
	}

	// Constructor.
	public ModeDialogB(Dialog _dialog, Context _context, CompassView stateView, CameraPreview _camera, Activity _activity, b.c.b.a.a.j _adHelper) {
		dialog = _dialog;
		context = _context;
		locationState = stateView;
		camera = _camera;
		activity = _activity;
		// The cast of the application context below requires GlobalVariable to be the app's
		// Application class.
		adHelper = _adHelper;

		// Get resources.
		resources = _context.getResources();

		// Get application variables.
		settings = (GlobalVariable) _context.getApplicationContext();

		// Prepares dialog.
		dialog.setTitle(resources.getString(R.string.Setting_Photo_Standard));
		// The back key and outside touches do not close the dialog, so only the OK and Cancel
		// handlers clear camera.locked.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.preview_standard);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		// Maps all GUIs.
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK2);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel2);
		noteField = (EditText) dialog.findViewById(R.id.Dlg_Comment_EditText);
		spinner = (Spinner) dialog.findViewById(R.id.Dlg_Comment_Spinner);

		latLabel = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView1);
		// Field names do not follow the ids: titleView, statusView and hintView hold the
		// longitude, altitude and pitch-angle labels.
		titleView = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView1);
		statusView = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView1);
		accLabel = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView1);
		azimuthLabel = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView1);
		hintView = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView1);
		dateView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView1);

		latitudeView = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView2);
		longitudeView = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView2);
		elevationView = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView2);
		accuracyView = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
		azimuthView = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView2);
		pitchView = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView2);
		timeView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView2);

		// Associates button click events with handler functions.
		okButton.setOnClickListener(saveClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		spinner.setOnItemSelectedListener(spinnerSelectionListener);

		// Checks for the superuser marker file.
		String filePath = Environment.getExternalStorageDirectory() + "/AngleCam.superuser";

		// hasSuperuser is only ever set to true, and only here. The local filePath shadows the
		// field of the same name.
		if (MessageUtils.fileExists(filePath)) {
			hasSuperuser = true;
		}
	}

} // end of class
