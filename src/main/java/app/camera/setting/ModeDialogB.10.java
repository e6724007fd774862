package app.camera.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Photo comment dialog: fills the address/comment spinner and writes the collected values into a photo's EXIF tags.
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient
{
    public Context context;
    public Dialog dialog;
    public ImageButton photoPreview;
    public EditText noteField;     // typed note
    public Button okButton, cancelButton;
    public Spinner spinner;        // drop-down list of addresses and recent notes

    public TextView latitudeView, elevationView;
    public List<Address> addresses = null;
    /**
     * Number of address entries after the geocoder header, set by populateAddressSpinner.
     */
    public int addressCount = 0;
    /**
     * Raises the number of recent notes listed from 10 to 30.
     */
    public boolean hasSuperuser = false;

    public GlobalVariable settings;
    public String infoTextG;
    public CameraPreview camera;
    public CompassView compass;
    public String filePath, fileNameAll;
    public Resources resources;

    /**
     * Must never be null: writeExifTags calls length() on it.
     */
    public String comment = "";
    public byte[] imageBytes;
    public float heading;          // compass heading; -99999 when unknown

    // EXIF tag values to write; null leaves the tag unchanged
    public String dateTime=null, flash=null, focalLength=null, gpsDateStamp=null, gpsLatitude=null,
            gpsLatitudeRef=null, gpsLongitude=null, gpsLongitudeRef=null, gpsProcessingMethod=null,
            gpsTimeStamp=null, imageLength=null, imageWidth=null, make=null, model=null,
            orientation=null, whiteBalance=null, gpsAltitude=null, gpsAltitudeRef=null,
            exposureTime=null, dateTimeDigitized=null, subSecTime=null, userComment=null, apertureValue=null,
            artist=null, bitsPerSample=null, brightnessValue=null, cfaPattern=null, colorSpace=null,
            componentsConfiguration=null, compressedBitsPerPixel=null, compression=null, contrast=null,
            copyright=null, customRendered=null, dateTimeOriginal=null, deviceSettingDescription=null,
            digitalZoomRatio=null, exifVersion=null, exposureBiasValue=null, exposureIndex=null,
            exposureMode=null, exposureProgram=null, fileSource=null, flashpixVersion=null, flashEnergy=null,
            focalLengthIn35mmFilm=null, focalPlaneResolutionUnit=null, focalPlaneXResolution=null,
            focalPlaneYResolution=null, fNumber=null, gainControl=null, gpsAreaInformation=null,
            gpsDestBearing=null, gpsDestBearingRef=null, gpsDestDistance=null, gpsDestDistanceRef=null,
            gpsDestLatitude=null, gpsDestLatitudeRef=null, gpsDestLongitude=null, gpsDestLongitudeRef=null,
            gpsDifferential=null, gpsDop=null, gpsImgDirection=null, gpsImgDirectionRef=null, gpsMapDatum=null,
            gpsMeasureMode=null, gpsSatellites=null, gpsSpeed=null, gpsSpeedRef=null, gpsStatus=null,
            gpsTrack=null, gpsTrackRef=null, gpsVersionId=null, imageDescription=null, imageUniqueId=null,
            interoperabilityIndex=null, isoSpeedRatings=null, jpegInterchangeFormat=null,
            jpegInterchangeFormatLength=null, lightSource=null, makerNote=null, maxApertureValue=null,
            meteringMode=null, oecf=null, photometricInterpretation=null, pixelXDimension=null,
            pixelYDimension=null, planarConfiguration=null, primaryChromaticities=null,
            referenceBlackWhite=null, relatedSoundFile=null, resolutionUnit=null, rowsPerStrip=null,
            samplesPerPixel=null, saturation=null, sceneCaptureType=null, sceneType=null,
            sensingMethod=null, sharpness=null, shutterSpeedValue=null, software=null,
            spatialFrequencyResponse=null, spectralSensitivity=null, stripByteCounts=null,
            stripOffsets=null, subjectArea=null, subjectDistance=null, subjectDistanceRange=null,
            subjectLocation=null, subSecTimeDigitized=null, subSecTimeOriginal=null, thumbnailImageLength=null,
            thumbnailImageWidth=null, transferFunction=null, whitePoint=null, xResolution=null,
            yCbCrCoefficients=null, yCbCrPositioning=null, yCbCrSubSampling=null, yResolution=null;

    // raw-format EXIF tags
    public String defaultCropSize=null, dngVersion=null, newSubfileType=null, aspectFrame=null,
            previewImageLength=null, previewImageStart=null, thumbnailImage=null, iso=null, jpgFromRaw=null,
            sensorBottomBorder=null, sensorLeftBorder=null, sensorRightBorder=null, sensorTopBorder=null,
            subfileType=null, xmp=null;

  public void populateAddressSpinner()
  {
    // Reset on each call. It counts only address entries, not headers or recent notes, and drives
    // the selection at the end.
    addressCount = 0;
    List<String> note = new ArrayList<String>();
    if (addresses != null)
      if (!addresses.isEmpty())
      {
        note.add("[" + resources.getString(R.string.Address_Geocoder) + "]");
        Address address = addresses.get(0);          // start with just the current location's address
        // A formatted entry needs a country and at least one finer part. Otherwise only the raw
        // address lines below are listed.
        if ((address.getCountryName() != null) && ((address.getAdminArea() != null) || (address.getLocality() != null) || (address.getThoroughfare() != null) || (address.getFeatureName() != null)))
        {
          String myAddress = "";
          // isFirst becomes true once any part is written, so each later part is prefixed with a
          // newline and the first is not. Feature Hall, locality Springfield, postal code 12345
          // and country Nowhere give "Hall\nSpringfield 12345\nNowhere".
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
            // The postal code is added only when there is a locality, and goes on the same line.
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
          // The country needs no isFirst check, since the condition above guarantees that an
          // earlier part was written.
          myAddress += "\n" + address.getCountryName();
          note.add(myAddress);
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
          // For the same example this gives "12345 Nowhere\nSpringfield\nHall".
          note.add(myAddress);
          ++addressCount;
        }
        // The raw address lines of every geocoder result follow, from index 0 up to
        // getMaxAddressLineIndex inclusive. A result with no lines reports -1 and adds nothing.
        for (int i=0; i<addresses.size(); ++i)
        {
          address = addresses.get(i);
          for (int ii=0; ii<=address.getMaxAddressLineIndex(); ++ii)
          {
            String newLine = address.getAddressLine(ii);
            if (newLine != null)
            {
              boolean dupe = false;
              // Starts at 1 so the geocoder header at index 0 is never compared. Lines added
              // earlier in this same loop count too, so a line shared by several results is listed
              // once.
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
    // The recent-notes header is always added, even with no addresses, so the list is never empty.
    note.add("[" + resources.getString(R.string.Setting_Photo_Comment_Last10) + "]");
    int count = 10;
    if (hasSuperuser)
      count = 30;
    // Listing stops at the first null, so notes after a gap are never shown. Superuser mode lists
    // up to 30 instead of 10.
    for (int i=0; i<count; ++i)
      if (settings.comments[i] == null)  // if entry is empty
        break;
      else
        note.add(settings.comments[i]);  // add non-null strings to the freetext list
    // Freetext comment spinner
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, note);
    adapter.setDropDownViewResource(R.layout.spinner_item);
    spinner.setAdapter(adapter);
    // Index 0 is the geocoder header and indices 1 to addressCount are the address entries, so
    // 1+addressCount selects the recent-notes header. With two formatted entries and one extra
    // line, addressCount is 3 and index 4 is selected. With no address entries the spinner keeps
    // its default selection.
    if (addressCount > 0)
      spinner.setSelection(1+addressCount);
  }

  public void showPhotoPreview()
  {
    File imgFile = new  File(filePath);
    // A missing file leaves the previous preview in place.
    if (imgFile.exists())
    {
      photoPreview.setImageDrawable(null);    // erase the previous bitmap to ensure refresh
      // decodeFile returns null for an image it cannot decode, which leaves the preview blank.
      Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
      photoPreview.setImageBitmap(myBitmap);    // display the new bitmap
    }
  }

  /**
   * Copies every non-null field into the photo's EXIF tags, plus a few computed defaults, and
   * saves them. Returns true only after saveAttributes has succeeded.
   */
  public final boolean writeExifTags(String filePathString, Uri mediaStoreUri)
  {
    ParcelFileDescriptor photoFile = null;
    try
    {
      ExifInterface oldexif;
      // From API 29 the file is opened through the MediaStore Uri in read-write mode and
      // filePathString is ignored. Earlier versions use the path and ignore the Uri. A missing
      // file makes openFileDescriptor throw FileNotFoundException, an IOException, so the method
      // returns false.
      if (Build.VERSION.SDK_INT >= 29)
      {
        photoFile = context.getContentResolver().openFileDescriptor(mediaStoreUri, "rw");
        oldexif = new ExifInterface(photoFile.getFileDescriptor());
      }
      else
        oldexif = new ExifInterface(filePathString);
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
      // This is the only tag written on every call. Without an explicit value, the string form of
      // the camera's zoomRatio is written.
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
      // An explicit bearing is used only when both it and its reference are set. Otherwise the
      // compass heading is used, unless it is the -99999 unknown value, in which case neither tag
      // is written.
      if ((gpsDestBearing != null) && (this.gpsDestBearingRef != null))
      {
        oldexif.setAttribute("GPSDestBearing", gpsDestBearing);
        oldexif.setAttribute("GPSDestBearingRef", gpsDestBearingRef);
      }
      else
      if (heading != -99999.0f)
      {
        // The unknown value for the declination is -9999, not the -99999 used for the heading.
        if (compass.declination == -9999.0f)   // declination unknown: report the heading as true north
        {
          oldexif.setAttribute("GPSDestBearing", toFraction(heading));
          oldexif.setAttribute("GPSDestBearingRef", "T");
        }
        else
        {
          // The heading is taken as true, so subtracting the declination gives a magnetic bearing.
          // A heading of 10 with declination 15 gives -5, wrapped to 355. A heading of 355 with
          // declination -10 gives 365, wrapped to 5. Only one wrap is done, so the heading must
          // lie in 0 to 360 and the declination within plus or minus 360.
          float adjustedHeading = heading - compass.declination;    // otherwise convert to a magnetic bearing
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
      // The value written is always comment, even when userComment is set. userComment and the
      // typed note only decide whether the tag is written.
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
      // Nothing reaches the file until this call; the setAttribute calls above only change the
      // in-memory tags.
      oldexif.saveAttributes();
      // Only the API 29 path opens a descriptor. It has to stay open until saveAttributes has
      // written through it.
      if (photoFile != null)
        photoFile.close();
      return true;       // success
    }
    catch (IOException ex)
    {
      // Failing to open, read or save the file lands here and returns false.
      return false;
    }
  }
}
