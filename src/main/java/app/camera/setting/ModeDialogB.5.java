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
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Builds CSV rows from the values and views this dialog holds and appends them to a file in the
 * Downloads collection (Android Q and later) or to a plain file path (earlier versions).
 */
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {

    public Activity activity;

    public Context context;

    public String azimuthName;

    public TextView titleView;
    public TextView statusView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView elevationView;
    public TextView accuracyView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView timeView;


    public GlobalVariable settings;

    public float heading;

    public float tilt;
    public float roll;

    public String dailyValCsvName, infoTextJ, baseFileName2, defaultImageFile;

    public double latitude, altitude, elevation, accuracy, longitude;

    public long currentTime, gpsTime;

    public String folderPath = "", subDir = "";

    public List<Address> addresses = null;

    public int addressCount = 0;

    public EditText noteField;

    public Spinner spinner;

    public LocationState locationState;

    public Resources resources;

    public String focalLength = null, exposureProgram = null,  gpsAreaInformation = null, gpsDestBearingRef = null,
            samplesPerPixel = null, stripByteCounts = null, subjectArea = null;

    // Appends one data row to the CSV file selected by csvType, writing the header row first when the file is new.
    public void exportToCsv(int csvType) {

        // -99999 marks a value that is not available.
        String csvValues = MessageUtils.appendString(MessageUtils.concatToBuilder("", "\""), defaultImageFile, "\",\"");

        // Format 6 fills three columns (zone, easting, northing) from coordinateStrings. The
        // header branch at the same format must add the same three columns, or every later field
        // shifts by one.
        if (settings.coordinateFormat == 6) {
            if (locationState.coordinateStrings[2] != null && locationState.coordinateStrings[2].length() > 0) {
                csvValues = new StringBuilder(csvValues).append(locationState.coordinateStrings[0]).append("\",\"").append(locationState.coordinateStrings[1]).append("\",\"").append(locationState.coordinateStrings[2]).append("\",\"").toString();
            } else {
                // An empty third coordinate string still writes three empty quoted fields, so the
                // column count stays the same.
                csvValues = new StringBuilder(csvValues).append("\",\"\",\"\",\"").toString();
            }
        } else if (settings.coordinateSystem == 1 || settings.coordinateSystem == 2) {
            if (latitudeView.getText().length() > 0) {
                // The shown text goes through escapeCsvField because it is free text inside
                // quotes. Numeric fields below are appended directly.
                csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(latitudeView.getText().toString())).append("").toString();
            }
            csvValues = MessageUtils.concat(csvValues, "\",\"");
            if (longitudeView.getText().length() > 0) {
                csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(longitudeView.getText().toString())).append("").toString();
            }
            csvValues = new StringBuilder(csvValues).append("\",\"").toString();
        }

        // The closing separator is always written, even when the value is skipped, so a missing
        // value leaves an empty field rather than dropping the column.
        if (latitudeView.getText().length() > 0 && latitude != -99999.0) {
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), latitude, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");
        if (longitudeView.getText().length() > 0 && longitude != -99999.0) {
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), longitude, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (elevationView.getText().length() > 0 && elevation != -99999.0) {
            // A non-zero unitSystem converts with the 0.3048 factor to match the feet unit in the
            // header. The 100.0 scale given to roundScaled is divided back out here; accuracy uses
            // 10.0 instead.
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), settings.unitSystem == 0 ? elevation : MessageUtils.roundScaled(elevation, 100.0, 0.3048) / 100.0, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");
        // Altitude is gated on the elevation view, not a view of its own, so an empty elevation
        // view blanks both columns.
        if (elevationView.getText().length() > 0 && altitude != -99999.0) {
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), settings.unitSystem == 0 ? altitude : MessageUtils.roundScaled(altitude, 100.0, 0.3048) / 100.0, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (accuracyView.getText().length() > 0 && accuracy != -99999.0) {
            csvValues = MessageUtils.appendDouble(MessageUtils.toBuilder(csvValues), settings.unitSystem == 0 ? accuracy : MessageUtils.roundScaled(accuracy, 10.0, 0.3048) / 10.0, "");
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (azimuthView.getText().length() > 0 && heading != -99999.0f) {
            // Math.round gives a whole degree, for example 123.6 becomes 124, although the header
            // labels the column in degrees without decimals.
            csvValues = new StringBuilder(csvValues).append(Math.round(heading)).append("").toString();
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        // The direction name is written only when the azimuth view has text, so it never appears
        // without its azimuth column.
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
            // GPS time is used only when useGpsTime is set and gpsTime is non-zero; otherwise the
            // device time is used. This is the raw long value behind the "Time [Long]" header.
            csvValues = new StringBuilder(csvValues).append((settings.useGpsTime && gpsTime != 0) ? gpsTime : currentTime).append("").toString();
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        if (timeView.getText().length() > 0) {
            csvValues = MessageUtils.toBuilder(csvValues).append(escapeCsvField(timeView.getText().toString())).append("").toString();
        }
        csvValues = MessageUtils.concat(csvValues, "\",\"");

        // Only the first line of the first address is exported. A null line leaves the field
        // empty.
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
        // The last field ends with a quote and a newline, not a separator, matching the header's
        // final "\"\n".
        csvValues = MessageUtils.concat(csvValues, "\"\n");

        // The header is built on every call but written only when a new file or record is created.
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
        // unitId is kept so the accuracy column below uses the same unit as elevation and
        // altitude.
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

        // A fresh builder starts the accuracy column from the finished headerRow string.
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
            // From Android Q on, the file goes through MediaStore Downloads. Earlier versions
            // write directly to folderPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = this.context.getContentResolver();
                Uri contentUri = null;
                boolean isNewFile = false;

                // Get target file Uri.
                if (csvType == 1 && settings.dayCsvFilename != null && MessageUtils.compareFileName(new StringBuilder().append(subDir), dailyValCsvName, settings.dayCsvFilename)) {
                    contentUri = Uri.parse(settings.dayCsvUri);
                } else if (csvType == 2 && settings.monthCsvFilename != null && MessageUtils.compareFileName(new StringBuilder().append(subDir), infoTextJ, settings.monthCsvFilename)) {
                    contentUri = Uri.parse(settings.monthCsvUri);
                }

                // Keep the stored Uri only if it still refers to exactly one record.
                if (contentUri != null) {
                    Cursor cursor = resolver.query(contentUri,
                            new String[]{MediaStore.MediaColumns._ID, MediaStore.Images.ImageColumns.RELATIVE_PATH, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE},
                            null, null, null);

                    if (cursor != null) {
                        // Zero or several matches discard the stored Uri, and a new record with a
                        // header is created below.
                        if (cursor.getCount() != 1) {
                            contentUri = null;
                        }
                        cursor.close();
                    } else {
                        // A null cursor also falls through to creating a new record.
                        Toast.makeText(this.context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                        contentUri = null;
                    }
                }

                // Create a new content record if we could not find existing one.
                if (contentUri == null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "text/csv");
                    values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subDir);

                    // Volume index 0 uses the primary external Downloads collection. Any other
                    // index selects the named volume from storageVolumeNames.
                    Uri collectionUri = settings.storageVolumeIndex == 0 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Downloads.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);

                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, csvType == 0 ? baseFileName2 : csvType == 1 ? dailyValCsvName : infoTextJ);
                    contentUri = resolver.insert(collectionUri, values);

                    // Remember the file name and Uri so later rows are appended to the same record.
                    if (csvType == 1) {
                        settings.dayCsvFilename = subDir + dailyValCsvName;
                        settings.dayCsvUri = contentUri.toString();

                        // Stored in preferences so that appends reach the same record after the
                        // app restarts. commit writes synchronously before the append happens.
                        this.activity.getSharedPreferences("UserDefault", 0).edit()
                                .putString("FileNameA10_CSV_Scalar_Day_Filename", settings.dayCsvFilename)
                                .putString("FileNameA10_CSV_Scalar_Day_Uri", settings.dayCsvUri)
                                .commit();
                    } else if (csvType == 2) {
                        settings.monthCsvFilename = subDir + infoTextJ;
                        settings.monthCsvUri = contentUri.toString();

                        this.activity.getSharedPreferences("UserDefault", 0).edit()
                                .putString("FileNameA10_CSV_Scalar_Month_Filename", settings.monthCsvFilename)
                                .putString("FileNameA10_CSV_Scalar_Month_Uri", settings.monthCsvUri)
                                .commit();
                    }

                    isNewFile = true;
                }

                // insert can return null; in that case nothing is written.
                if (contentUri == null) {
                    Toast.makeText(this.context, "[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show(); return;
                }

                // Write to Uri.
                OutputStream stream = resolver.openOutputStream(contentUri, "wa");
                if (stream == null) {
                    Toast.makeText(this.context, "[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show(); return;
                }

                // A write failure shows a toast but does not stop the method. The stream is
                // flushed and closed in all cases, and close errors are ignored.
                try {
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
                // The parts are joined with no separator, so folderPath and subDir must end with
                // their own separator.
                String csvPath = csvType == 0 ? this.folderPath + this.subDir + this.baseFileName2 : csvType == 1 ? this.folderPath + this.subDir + this.dailyValCsvName : this.folderPath + this.subDir + this.infoTextJ ;
                BufferedWriter writer;
                // An existing file is opened in append mode without a header. A new file gets the
                // header first.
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

}
