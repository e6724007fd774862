package app.camera.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarix.AngleCam.GlobalVariable;
import java.util.List;

// ================================== Camera Info ===============================================
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {
    public Activity activity;
    public Context context;
    public GlobalVariable settings;
    public Resources resources;
    public Dialog dialog;
    public CameraPreview camera;
    public CompassView compass;
    public Bitmap overlayBitmap;
    public Spinner spinner;
    public TextView azimuthView;
    public TextView longitudeView;
    public TextView titleView;

    /**
     * Result of the last reverseGeocode call, with at most five entries. It stays null until a
     * lookup succeeds and is set back to null whenever a lookup is skipped or fails, so readers
     * must null-check it.
     */
    public List<Address> addresses = null;

    /**
     * Tag values as read from the image. null means the tag is absent, and describeExif leaves
     * that tag out. An empty string is not null, so it still prints a line with nothing after the
     * colon.
     */
    public String flash = null;
    public String focalLength = null;
    public String gpsDateStamp = null;
    public String gpsLatitude = null;
    public String gpsLatitudeRef = null;
    public String gpsLongitude = null;
    public String gpsLongitudeRef = null;
    public String gpsProcessingMethod = null;
    public String gpsTimeStamp = null;
    public String imageLength = null;
    public String imageWidth = null;
    public String make = null;
    public String model = null;
    public String orientation = null;
    public String whiteBalance = null;
    public String gpsAltitude = null;
    public String gpsAltitudeRef = null;
    public String exposureTime = null;
    public String dateTimeDigitized = null;
    public String subSecTime = null;
    public String apertureValue = null;
    public String artist = null;
    public String bitsPerSample = null;
    public String brightnessValue = null;
    public String cfaPattern = null;
    public String colorSpace = null;
    public String componentsConfiguration = null;
    public String compressedBitsPerPixel = null;
    public String compression = null;
    public String contrast = null;
    public String copyright = null;
    public String customRendered = null;
    public String dateTimeOriginal = null;
    public String deviceSettingDescription = null;
    public String digitalZoomRatio = null;
    public String exifVersion = null;
    public String exposureBiasValue = null;
    public String exposureIndex = null;
    public String exposureMode = null;
    public String exposureProgram = null;
    public String fileSource = null;
    public String flashpixVersion = null;
    public String flashEnergy = null;
    public String focalLengthIn35mmFilm = null;
    public String focalPlaneResolutionUnit = null;
    public String focalPlaneXResolution = null;
    public String focalPlaneYResolution = null;
    public String fNumber = null;
    public String gainControl = null;
    public String gpsAreaInformation = null;
    public String gpsDestBearing = null;
    public String gpsDestBearingRef = null;
    public String gpsDestDistance = null;
    public String gpsDestDistanceRef = null;
    public String gpsDestLatitude = null;
    public String gpsDestLatitudeRef = null;
    public String gpsDestLongitude = null;
    public String gpsDestLongitudeRef = null;
    public String gpsDifferential = null;
    public String gpsDop = null;
    public String gpsImgDirection = null;
    public String gpsImgDirectionRef = null;
    public String gpsMapDatum = null;
    public String gpsMeasureMode = null;
    public String gpsSatellites = null;
    public String gpsSpeed = null;
    public String gpsSpeedRef = null;
    public String gpsStatus = null;
    public String gpsTrack = null;
    public String gpsTrackRef = null;
    public String gpsVersionId = null;
    public String imageDescription = null;
    public String imageUniqueId = null;
    public String interoperabilityIndex = null;
    public String isoSpeedRatings = null;
    public String jpegInterchangeFormat = null;
    public String jpegInterchangeFormatLength = null;
    public String lightSource = null;
    public String makerNote = null;
    public String maxApertureValue = null;
    public String meteringMode = null;
    public String oecf = null;
    public String photometricInterpretation = null;
    public String pixelXDimension = null;
    public String pixelYDimension = null;
    public String planarConfiguration = null;
    public String primaryChromaticities = null;
    public String referenceBlackWhite = null;
    public String relatedSoundFile = null;
    public String resolutionUnit = null;
    public String rowsPerStrip = null;
    public String samplesPerPixel = null;
    public String saturation = null;
    public String sceneCaptureType = null;
    public String sceneType = null;
    public String sensingMethod = null;
    public String sharpness = null;
    public String shutterSpeedValue = null;
    public String software = null;
    public String spatialFrequencyResponse = null;
    public String spectralSensitivity = null;
    public String stripByteCounts = null;
    public String stripOffsets = null;
    public String subjectArea = null;
    public String subjectDistance = null;
    public String subjectDistanceRange = null;
    public String subjectLocation = null;
    public String subSecTimeDigitized = null;
    public String subSecTimeOriginal = null;
    public String thumbnailImageLength = null;
    public String thumbnailImageWidth = null;
    public String transferFunction = null;
    public String userComment = null;
    public String whitePoint = null;
    public String xResolution = null;
    public String yCbCrCoefficients = null;
    public String yCbCrPositioning = null;
    public String yCbCrSubSampling = null;
    public String yResolution = null;
    public String defaultCropSize = null;
    public String dngVersion = null;
    public String newSubfileType = null;
    public String aspectFrame = null;
    public String previewImageLength = null;
    public String previewImageStart = null;
    public String thumbnailImage = null;
    public String iso = null;
    public String jpgFromRaw = null;
    public String sensorBottomBorder = null;
    public String sensorLeftBorder = null;
    public String sensorRightBorder = null;
    public String sensorTopBorder = null;
    public String subfileType = null;
    public String xmp = null;

    /**
     * Builds the text for the info view: one "Exif(NAME): value" line for every non-null tag, each
     * ending in a newline, then an optional zoom line. Lines come out in the order of the checks
     * below, not in field declaration order, so moving a block changes the display order. Returns
     * an empty string when every tag is null and the zoom ratio is not positive. camera must be
     * set, because the zoom check dereferences it even when no tag is present.
     */
    public final String describeExif() {
        String returnValue = "";
        if (flash != null) {
            // flash is the only tag converted before display. It must hold a decimal integer
            // string such as "0" or "16". Otherwise Integer.valueOf throws NumberFormatException,
            // and the whole description is lost, not just this line.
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
        // Altitude is printed here with the other position tags, although its field is declared
        // further down.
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
        // F-number and ISO are grouped with the leading capture tags, ahead of the alphabetical
        // block.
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
        // From here through yResolution the tags follow the alphabetical order of their labels.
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
        // These four fields print under ORF_ labels, and the six after them print under RW2_
        // labels, although the field names carry no prefix. The label strings, not the field
        // names, decide the displayed text.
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
        // The zoom line comes from the live camera, not from a tag, which is why it is marked
        // "Extra". A ratio of zero or less is skipped. Otherwise the line holds the ratio's string
        // form, then "x", then the label in parentheses.
        if (camera.zoomRatio > 0) {
            returnValue += "Extra Exif(" + "ZOOM_RATIO" + "): " + camera.zoomRatio + "x (" + camera.zoomLabel + ")\n";
        }
        return returnValue;
    }
    /**
     * Fills addresses with up to five addresses near the compass's current location. A lookup is
     * attempted only when the compass reports GPS in use, a network connection is up and a
     * location is present. Every other path, including any exception from the lookup, ends with
     * addresses set to null. The geocoder call runs on the calling thread, which waits for it to
     * finish.
     */
    public void reverseGeocode() {
        if (compass.usingGps) {
            // Reading the active network needs the ACCESS_NETWORK_STATE permission. Connectivity
            // is checked first because the geocoder depends on a network service; without a
            // connection, no lookup is attempted.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so the null test has to
            // come before isConnected.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // Any exception is swallowed here, for example IOException when the geocoder
                // service cannot be reached, or IllegalArgumentException for out-of-range
                // coordinates. Control then falls through to the reset at the end.
                try {
                    // A null currentLocation falls through to the reset below, like the other
                    // skipped cases.
                    if (compass.currentLocation != null) {
                        Double longitude = compass.currentLocation.getLongitude();
                        Double latitude = compass.currentLocation.getLatitude();
                        Geocoder geoCoder = new Geocoder(activity);
                        // getFromLocation takes latitude first, then longitude. Swapping them
                        // looks up a different place, or throws once a value falls outside ±90.
                        // The geocoder can return an empty list or null when nothing matches, and
                        // that value is stored as is, so an empty list here still counts as a
                        // finished lookup.
                        addresses = geoCoder.getFromLocation(latitude, longitude, 5);
                        // Returning here is what keeps the result; leaving the block any other way
                        // reaches the reset below.
                        return;
                    }
                }
                catch(Exception e) {
                    // do nothing
                }
            }
        }
        // Reached when GPS is not in use, no network is connected, no location is present, or the
        // lookup threw. Clearing the field keeps a result from an earlier call from outliving a
        // failed or skipped one.
        addresses = null;
    }
}
