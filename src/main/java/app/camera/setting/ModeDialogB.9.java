package app.camera.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.common.util.text.MessageUtils;
import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Saves the captured image and its text log, either through MediaStore or to direct file paths
 * depending on API level. It also acts as the media scanner client for the saved files.
 */
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {
    public boolean adShown = false;
    public Activity activity;
    public Context context;
    public double altitude;
    public String alternateImagePath;
    /**
     * Written to storage byte for byte, with no re-encoding here.
     */
    public byte[] imageBytes;

    public double latitude;
    public double longitude;

    public MediaScannerConnection mediaScanner;

    public GlobalVariable settings;
    public String folderPath = "";
    public String subDir = "";
    public String baseFileName;
    public String dailyTxtName;
    public String caption;
    public String defaultImageFile;
    public CompassView locationState;
    public EditText noteField;
    public Spinner spinner;
    public TextView titleView;
    public TextView statusView;
    public TextView dateView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView elevationView;
    public TextView accuracyView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView timeView;
    public Resources resources;

    public List<Address> addresses = null;

    public String focalLength = null;

    public String exifVersion = null;

    public String exposureProgram = null;

    public String flashEnergy = null;


    public String gpsAreaInformation = null;
    public String gpsDestBearingRef = null;
    public String referenceBlackWhite = null;

    public String sceneType = null;
    public String stripByteCounts = null;

    public void saveImage() {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues cv = new ContentValues();
                cv.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, this.alternateImagePath);
                cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // From API 29 on, the image goes through MediaStore into DCIM/subDir, and
                // DISPLAY_NAME takes the alternateImagePath value.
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
                    newItemUri = this.context.getContentResolver().insert(volumeUri, cv);
                    if (newItemUri == null) {
                        Toast.makeText(this.context, "Failed to create new MediaStore record. [Orig.]", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Mode "w" writes a fresh image into the newly inserted record.
                    fos = this.context.getContentResolver().openOutputStream(newItemUri, "w");

                    if (fos == null) {
                        Toast.makeText(this.context, "Failed to get output stream. [Orig.]", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        fos.write(this.imageBytes);
                    } catch (IOException iOException) {
                        Toast.makeText(this.context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException ie) {
                    // The record was inserted before the stream was opened. Deleting it when
                    // opening fails keeps an empty image entry out of the MediaStore. A failed
                    // write is caught by the inner catch and only shows a toast, so that record is
                    // kept.
                    if (newItemUri != null)
                        this.context.getContentResolver().delete(newItemUri, null, null);
                    Toast.makeText(this.context, "Error 15 [Orig.]", Toast.LENGTH_SHORT).show();
                } finally {
                    // Flush and close run even after an early return. Failures while closing are
                    // ignored, so the toasts above are the only error report.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException iOException) {
                        }
                    }
                }
            } else {
                try {
                    // Before API 29, the bytes go straight to a file path, and IOException is
                    // swallowed without a message.
                    FileOutputStream fos = new FileOutputStream(this.folderPath + this.subDir + this.alternateImagePath);
                    fos.write(this.imageBytes);
                    fos.close();
                } catch (IOException iOException) {
                }
            }
        } catch (Throwable thrown) {
            // The method declares no checked exceptions, so whatever rethrowUnchecked returns must
            // be unchecked for this throw to compile.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // Scanning is skipped only when externalCaptureMode is on and externalCaptureSaveData is off.
        if (!settings.externalCaptureMode || settings.externalCaptureMode && settings.externalCaptureSaveData) {
            // Paths are plain concatenations, so folderPath and subDir must each end with a
            // separator when not empty.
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
        // Every scanFile request reports back here, and the connection is closed from this
        // callback.
        this.mediaScanner.disconnect();
    }

    /**
     * txtType 0 writes a per-image file named baseFileName. Type 1 appends to the daily file
     * dailyTxtName. Any other value writes to the file named by caption, but only type 2 has its
     * record remembered for reuse.
     */
    public void saveTextFile(int txtType) {
        try {
            String log = "";
            // Each record opens with a block marker and the image file name. Every later entry is
            // one "label: value" line.
            log = MessageUtils.appendSuffixed(MessageUtils.concat(log, "\u25A0 "), this.defaultImageFile, "\n");
            // -99999 marks a coordinate that is not known
            if (settings.coordinateFormat == 6) {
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
                // In systems 1 and 2 the views hold shifted coordinates, so those are labelled by
                // datum. The raw latitude and longitude fields are written after them when known.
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
                    // Other systems copy each view text on its own, and an empty view skips only
                    // its own line.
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
            // The WGS altitude line is also written only when elevationView has text.
            if (this.elevationView.getText().length() > 0) {
                int distUnit = this.settings.unitSystem;
                StringBuilder sb;
                if (distUnit == 0) {
                    // The elevation line depends on geoidHeight being above -200, while the WGS
                    // altitude line does not.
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
                    // The altitude field is in metres and converted with 0.3048 metres per foot.
                    // scaleValue is given a factor of 100, and its result is cast to double and
                    // divided by 100.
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
            // Only the first line of the first address is written, and a null line adds nothing.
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
            // EXIF details are appended only when adShown is set.
            if (adShown) {
                String exifText;
                exifText = describeExif();
                if (exifText != "")
                    log = MessageUtils.appendText(log, exifText);
            }
            // The trailing newline leaves a blank line between records in appended files.
            log = MessageUtils.appendText(log, "\n");

            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = this.context.getContentResolver();
                Uri existingUri = null;
                Uri itemUri = null;
                // Reuse the day or month file from an earlier save while its name still matches
                if (txtType == 1 && this.settings.dayTxtFileName != null && MessageUtils.matchesFileName(new StringBuilder().append(this.subDir), this.dailyTxtName, this.settings.dayTxtFileName)) {
                    existingUri = Uri.parse(this.settings.dayTxtUri);
                } else if (txtType == 2 && this.settings.monthTxtFileName != null && MessageUtils.matchesFileName(new StringBuilder().append(this.subDir), this.caption, this.settings.monthTxtFileName)) {
                    existingUri = Uri.parse(this.settings.monthTxtUri);
                }
                if (existingUri != null) {

                    // The stored Uri is kept only if the query finds exactly one row. If the row
                    // was deleted or the Uri is stale, itemUri stays null, and a new record is
                    // inserted that replaces the stored name and Uri.
                    Cursor cursor = resolver.query(existingUri, new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE}, null, null, null);
                    if (cursor != null) {
                        int count = cursor.getCount();
                        if (count == 1) {
                            itemUri = existingUri;
                        }
                        cursor.close();
                    } else {
                        // A null cursor only shows a toast, and execution continues to insert a
                        // new record.
                        Toast.makeText(this.context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }
                if (itemUri == null) {
                    ContentValues cv = new ContentValues();
                    cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    // Text files go under Downloads/subDir on the same volume choice as the image.
                    cv.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + this.subDir);
                    Uri volumeUri = android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    if (settings.storageVolumeIndex != 0) {
                        volumeUri = android.provider.MediaStore.Downloads.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);
                    }
                    if (txtType == 0) {
                        cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, this.baseFileName);
                    } else if (txtType == 1) {
                        cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, this.dailyTxtName);
                    } else {
                        cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, this.caption);
                    }
                    itemUri = resolver.insert(volumeUri, cv);
                    // Only day and month records are remembered, and only after a successful
                    // insert.
                    if (txtType == 1 && itemUri != null) {
                        this.settings.dayTxtFileName = this.subDir + this.dailyTxtName;
                        this.settings.dayTxtUri = itemUri.toString();
                        // commit() writes synchronously, so the reuse check above still finds this
                        // record after the app restarts.
                        activity.getSharedPreferences("UserDefault", 0).edit().putString("FileNameA10_TXT_Day_Filename", this.settings.dayTxtFileName).putString("FileNameA10_TXT_Day_Uri", this.settings.dayTxtUri).commit();
                    } else if (txtType == 2 && itemUri != null) {
                        this.settings.monthTxtFileName = this.subDir + this.caption;
                        this.settings.monthTxtUri = itemUri.toString();
                        activity.getSharedPreferences("UserDefault", 0).edit().putString("FileNameA10_TXT_Month_Filename", this.settings.monthTxtFileName).putString("FileNameA10_TXT_Month_Uri", this.settings.monthTxtUri).commit();
                    }
                }
                if (itemUri == null) {
                    Toast.makeText(this.context, "[TXT] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Mode "wa" appends, so each save adds one record to the end of a reused day or
                // month file. A freshly inserted record starts empty, so the same call also serves
                // txtType 0.
                java.io.OutputStream fos = this.context.getContentResolver().openOutputStream(itemUri, "wa");

                if (fos == null) {
                    Toast.makeText(this.context, "[TXT] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Bytes are encoded as UTF-8 explicitly, so the result does not depend on the
                    // platform default charset.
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
                if (txtType == 0) {
                    // Before API 29, the per-image file is overwritten, while the day and month
                    // files open in append mode.
                    fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.folderPath + this.subDir + this.baseFileName), "UTF-8"));
                } else if (txtType == 1) {
                    fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.folderPath + this.subDir + this.dailyTxtName, true), "UTF-8"));
                } else
                    fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.folderPath + this.subDir + this.caption, true), "UTF-8"));
                fw.write(log);
                fw.close();
            }

        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

}
