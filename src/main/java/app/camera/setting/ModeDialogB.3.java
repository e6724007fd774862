package app.camera.setting;

import android.app.Dialog;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;
import app.common.util.text.MessageUtils;
import com.valtarix.AngleCam.R;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Holds the dialog's widgets plus a copy of each EXIF tag read from the captured image bytes.
 * parseExif fills the tag fields from imageBytes.
 */
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {
    public String caption, infoText;
    public Dialog dialog;
    public Resources resources;
    public EditText noteField;
    public CompassView compass;
    public TextView xTextView, yTextView, pitchView, azimuthView;

    public Button cancelButton;

    /**
     * Every tag field starts as null and stays null when the image lacks that tag. comment starts
     * as "" instead, so the builders in parseExif can append to it without printing "null".
     */
    public String comment = "", dateTime = null, flash = null, focalLength = null, gpsDateStamp = null, gpsLatitude = null, gpsLatitudeRef = null, gpsLongitude = null, gpsLongitudeRef = null, gpsProcessingMethod = null, gpsTimeStamp = null, imageLength = null, imageWidth = null, make = null, model = null, orientation = null, whiteBalance = null, gpsAltitude = null, gpsAltitudeRef = null, exposureTime = null, dateTimeDigitized = null, subSecTime = null, apertureValue = null, artist = null, bitsPerSample = null, brightnessValue = null, cfaPattern = null, colorSpace = null, componentsConfiguration = null, compressedBitsPerPixel = null, compression = null, contrast = null, copyright = null, customRendered = null, dateTimeOriginal = null, deviceSettingDescription = null, digitalZoomRatio = null, exifVersion = null, exposureBiasValue = null, exposureIndex = null, exposureMode = null, exposureProgram = null, fileSource = null, flashpixVersion = null,  flashEnergy = null, focalLengthIn35mmFilm = null, focalPlaneResolutionUnit = null, focalPlaneXResolution = null, focalPlaneYResolution = null, fNumber = null,  gainControl = null, gpsAreaInformation = null, gpsDestBearing = null, gpsDestBearingRef = null, gpsDestDistance = null, gpsDestDistanceRef = null, gpsDestLatitude = null, gpsDestLatitudeRef = null, gpsDestLongitude = null, gpsDestLongitudeRef = null, gpsDifferential = null, gpsDop = null, gpsImgDirection = null, gpsImgDirectionRef = null, gpsMapDatum = null, gpsMeasureMode = null, gpsSatellites = null, gpsSpeed = null, gpsSpeedRef = null, gpsStatus = null, gpsTrack = null, gpsTrackRef = null,  gpsVersionId = null, imageDescription = null, imageUniqueId = null, interoperabilityIndex = null, isoSpeedRatings = null, jpegInterchangeFormat = null, jpegInterchangeFormatLength = null, lightSource = null, makerNote = null, maxApertureValue = null, meteringMode = null, oecf = null, photometricInterpretation = null, pixelXDimension = null, pixelYDimension = null, planarConfiguration = null, primaryChromaticities = null, referenceBlackWhite = null, relatedSoundFile = null, resolutionUnit = null, rowsPerStrip = null, samplesPerPixel = null, saturation = null, sceneCaptureType = null, sceneType = null, sensingMethod = null, sharpness = null, shutterSpeedValue = null, software = null, spatialFrequencyResponse = null, spectralSensitivity = null, stripByteCounts = null, stripOffsets = null, subjectArea = null, subjectDistance = null, subjectDistanceRange = null, subjectLocation = null, subSecTimeDigitized = null, subSecTimeOriginal = null, thumbnailImageLength = null, thumbnailImageWidth = null, transferFunction = null, userComment = null, whitePoint = null, xResolution = null, yCbCrCoefficients = null, yCbCrPositioning = null, yCbCrSubSampling = null, yResolution = null, defaultCropSize = null, dngVersion = null, newSubfileType = null, aspectFrame = null, previewImageLength = null, previewImageStart = null, thumbnailImage = null, iso = null, jpgFromRaw = null, sensorBottomBorder = null, sensorLeftBorder = null, sensorRightBorder = null, sensorTopBorder = null, subfileType = null, xmp = null;

    /**
     * The encoded image that parseExif reads tags from. It must be assigned before parseExif runs.
     */
    public byte[] imageBytes;

    public int imageWidth2;
    public int rowCount;

    // Builds the note text from the input fields and reads the EXIF tags of the captured image.
    public final boolean parseExif() {
        StringBuilder stringBuilder;

        // The note branch is the only one that replaces comment. If the note field is empty,
        // comment keeps its old value, so a second call appends the azimuth and pitch lines again
        // after the earlier text.
        if (noteField.getText().length() > 0) {
            stringBuilder = new StringBuilder();
            MessageUtils.appendResourceText(resources, R.string.Note, stringBuilder, ": ");
            comment = MessageUtils.appendAndBuild(noteField, stringBuilder);
        }
        // With an empty note and comment still "", the result starts with a newline. With a note
        // of "tree", azimuth "45" and pitch "10", comment is the note label with "tree", then
        // "\n", the azimuth label with "45", then "\n", the pitch label with "10".
        if (azimuthView.getText().length() > 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(comment);
            stringBuilder.append("\n");
            MessageUtils.appendResourceText(resources, R.string.Azimuth, stringBuilder, ": ");
            stringBuilder.append((Object) azimuthView.getText());
            comment = stringBuilder.toString();
        }
        // The pitch line always comes after the azimuth line. When only pitch is set and the note
        // is empty, it is preceded by a single newline.
        if (pitchView.getText().length() > 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(comment);
            stringBuilder.append("\n");
            MessageUtils.appendResourceText(resources, R.string.Pitch, stringBuilder, ": ");
            stringBuilder.append((Object) pitchView.getText());
            comment = stringBuilder.toString();
        }

        // Only the ExifInterface constructor can throw IOException in this block, so a false
        // result means no tag field was touched. The comment text built above is kept either way.
        try {
            // imageBytes must be set before this call, because a null array makes this constructor
            // throw NullPointerException, which is not caught here. A ByteArrayInputStream holds
            // no system resource, so leaving it unclosed releases nothing late.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imageBytes);
            ExifInterface exifInterface = new ExifInterface(byteArrayInputStream);
            // Each name must match the EXIF tag name exactly. getAttribute returns null for a tag
            // that is absent, and a misspelled name fails the same way, silently, with no error.
            dateTime = exifInterface.getAttribute("DateTime");
            flash = exifInterface.getAttribute("Flash");
            focalLength = exifInterface.getAttribute("FocalLength");
            // The && short-circuits, so currentLocation is only dereferenced when usingGps is true
            // and must be non-null in that case. When the test fails, both altitude fields keep
            // whatever they held before, which is null on the first call.
            if (compass.usingGps && compass.currentLocation.hasAltitude()) {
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
            // Returns true even if every tag was absent, so callers must still null-check each
            // field they use.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
