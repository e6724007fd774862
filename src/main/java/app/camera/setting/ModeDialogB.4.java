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

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;
import app.common.util.text.MessageUtils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Holds the views and location state shown on screen, and appends one CSV record built from them.
 */
public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {
    public String csvName;
    public String dailyCsvName;
    public String infoTextG;
    public double latitude;
    public double longitude;
    public double altitude;
    public String defaultImageFile;
    public String folderPath = "";
    public String subDir = "";

    // Location and metadata fields
    public List<Address> addresses = null;

    public String pendingText = null;
    public String statusText = null;
    public String messageText = null;
    public String titleText = null;
    public String summaryText = null;
    public String detailText = null;
    public String extraText = null;

    public Context context;
    public CompassView locationState;
    public Activity activity;
    public Resources resources;
    public GlobalVariable settings;

    public EditText noteField;
    public Spinner spinner;

    public TextView altitudeView;
    public TextView secondaryView;
    public TextView auxiliaryView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView elevationView;
    public TextView accuracyView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView timeView;

    /**
     * Mode 0 writes to the current file, 1 to the daily file and 2 to the monthly file. Every cell
     * is quoted, and the record and header must produce the same number of columns.
     */
    public void exportRecord(int Mode) {
        try {
            BufferedWriter writer = null;

            // Build the record line
            String recordString = "\"";
            // Each cell ends with the sequence quote, comma, quote, so an empty value still keeps
            // its column.
            recordString = recordString + defaultImageFile + "\",\"";

            // Check coordinate system and current location coordinate text length
            if(settings.coordinateFormat == 6) {	// UTM
                if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                    // In UTM both view texts share one cell, under the single UTM zone header
                    // column. The decimal latitude and longitude follow in their own cells.
                    recordString = recordString + escapeCsvField(latitudeView.getText().toString()) + " " + escapeCsvField(longitudeView.getText().toString());
                }
                recordString = recordString + "\",\"";
                // A value of -99999.0 leaves the cell empty but still writes the separator, so
                // later columns keep their place.
                if (latitude != -99999.0) {
                    recordString = recordString + latitude;
                }
                recordString = recordString + "\",\"";
                if (longitude != -99999.0) {
                    recordString = recordString + longitude;
                }
            }
            else if (settings.coordinateSystem == 1 || settings.coordinateSystem == 2) {    // gcj02 or bd09
                // The view texts hold the gcj02 or bd09 coordinates. The raw latitude and
                // longitude fields follow as two more columns, under the plain Latitude and
                // Longitude headers.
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
                if(latitudeView.getText().length() > 0) {
                    recordString = recordString + escapeCsvField(latitudeView.getText().toString());
                }
                recordString = recordString + "\",\"";
                if (longitudeView.getText().length() > 0) {
                    recordString = recordString + escapeCsvField(longitudeView.getText().toString());
                }
            }

            recordString = recordString + "\",\"";
            if (elevationView.getText().length() > 0) {
                // Elevation
                if(settings.unitSystem == 0) {	// Meter
                    if (locationState.geoidHeight > -200.0F) {	// Geoid height known: elevation and ellipsoidal altitude in separate columns
                        recordString = recordString + elevationView.getText() + " " + resources.getString(R.string.Unit_meters) + "\",\"" + altitude;
                    }
                    else {
                        // Without a known geoid height the elevation column stays empty and the
                        // view's text goes into the WGS altitude column, so the column count stays
                        // the same in both cases.
                        recordString = recordString + "\",\"" + elevationView.getText();
                    }

                    recordString = recordString + " " + resources.getString(R.string.Unit_meters);
                }
                else {	// Feet
                    if (locationState.geoidHeight > -200.0F) {	// Geoid height known: elevation and ellipsoidal altitude in separate columns
                        // Converts the altitude with 0.3048 meters per foot and scale 100, then
                        // divides by 100 to get feet for the WGS altitude column.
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
                // With no elevation text, this separator leaves both the Elevation and the
                // Altitude_WGS cells empty, keeping the record aligned with the header.
                recordString = recordString + "\",\"";
            }

            recordString = recordString + "\",\"";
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
                    // Only the first line of the first address is exported.
                    String address = addresses.get(0).getAddressLine(0);
                    if(address != null)
                        recordString = recordString + escapeCsvField(address);
                }
            }

            recordString = recordString + "\",\"";
            if (noteField.getText().length() > 0) {
                recordString = recordString + escapeCsvField(noteField.getText().toString());
            }

            // The closing quote and newline end the record. The header ends the same way so the
            // two lines join cleanly.
            recordString = recordString + "\"\n";

            // Check if the file (or MediaStore record) already exists
            boolean fileExists = false;

            // Header line
            String dataHeader = "";

            dataHeader = "\"";
            dataHeader = dataHeader + resources.getString(R.string.Filename);
            dataHeader = dataHeader + "\",";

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

            // These Latitude and Longitude columns are always added. UTM gives three coordinate
            // columns, gcj02 or bd09 gives four, and any other datum gives two, matching the
            // coordinate branches of the record line above.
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

            // From Android Q the file is written through MediaStore under Downloads instead of a
            // direct path.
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
                    // The saved Uri is reused only when the stored name equals subDir followed by
                    // dailyCsvName, as stored when the record was made. A new day's name or a
                    // different folder therefore gets a new record.
                    if ((settings.csvDayFilename == null) == false && (MessageUtils.concatEquals(new StringBuilder().append(subDir), dailyCsvName, settings.csvDayFilename))) {
                        fileExists = true;
                        uri = Uri.parse(settings.csvDayUri);
                    }
                }
                else if(Mode == 2) {	// Monthly file
                    if ((settings.csvMonthFilename == null) == false && (MessageUtils.concatEquals(new StringBuilder().append(subDir), infoTextG, settings.csvMonthFilename))) {
                        fileExists = true;
                        uri = Uri.parse(settings.csvMonthUri);
                    }
                }

                if(fileExists) {
                    // Checks that the saved Uri still resolves to exactly one row. If the file was
                    // deleted, the count is not 1, and a fresh record is inserted below with a
                    // header.
                    cursor = resolver.query(uri, new String[] {
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.RELATIVE_PATH,
                            MediaStore.Files.FileColumns.DISPLAY_NAME,
                            MediaStore.Files.FileColumns.SIZE}, null, null, null);

                    // Query
                    if (cursor != null) {   // Successfully executed
                        if(cursor.getCount() == 1) {
                            newFile = false;
                        }
                        else {	// New file created
                            uri = null;	// Content Uri for output stream
                        }

                        cursor.close();
                    }
                    else {  // Error
                        // A failed query falls through to creating a new record rather than
                        // writing to the saved Uri.
                        uri = null;
                        Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }

                if (uri == null) {	// If there is no corresponding file (create a new MediaStore file)
                    // Create MediaStore record
                    cvContent = new ContentValues();
                    cvContent.put(MediaStore.Files.FileColumns.MIME_TYPE, OUTPUT_CSV_MIME_TYPE);
                    // The record is placed in Downloads followed by subDir.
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
                    // On Q and later, Mode 0 never reuses a record: fileExists stays false, so
                    // every call inserts a new entry and writes a header.
                    if(Mode == 0) {	// Current file
                        filename = csvName;
                    }
                    else if(Mode == 1) {	// Daily file
                        filename = dailyCsvName;
                    }
                    else {	// Monthly file
                        filename = infoTextG;
                    }

                    cvContent.put(MediaStore.Files.FileColumns.DISPLAY_NAME, filename);

                    // Get a content Uri that allows you to access the file
                    uri = resolver.insert(collectionUri, cvContent);

                    // Set default file name in preferences
                    if(Mode == 1) {
                        settings.csvDayFilename = subDir + dailyCsvName;	// Including folders and extensions
                        settings.csvDayUri = uri.toString();

                        // commit() writes synchronously, so the Uri is saved before the record is
                        // written. The next call in the same period then appends to this file.
                        activity.getSharedPreferences("UserDefault", 0).edit().putString("FileNameA10_CSV_Day_Filename", settings.csvDayFilename).putString("FileNameA10_CSV_Day_Uri", settings.csvDayUri).commit();
                    }
                    else if(Mode == 2) {
                        settings.csvMonthFilename = subDir + infoTextG;	// Including folders and extensions
                        settings.csvMonthUri = uri.toString();

                        activity.getSharedPreferences("UserDefault", 0).edit().putString("FileNameA10_CSV_Month_Filename", settings.csvMonthFilename).putString("FileNameA10_CSV_Month_Uri", settings.csvMonthUri).commit();
                    }
                }

                if(uri == null) {
                    Toast.makeText(this.context, "[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Open a stream that references a URI
                try {
                    // Mode "wa" appends, so earlier rows stay. The header is written only when
                    // this call created the record.
                    stream = resolver.openOutputStream(uri, "wa");	// Write / Add

                    if (stream != null) {
                        try{
                            if(newFile) {   // Add new row (with header)
                                stream.write(dataHeader.getBytes(StandardCharsets.UTF_8)); // Header line
                            }

                            stream.write(recordString.getBytes(StandardCharsets.UTF_8)); // Content line
                        }
                        catch (IOException e) {
                            // A write failure only shows a message; the record line is lost and
                            // the stored Uri is kept.
                            Toast.makeText(this.context, "[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(this.context, "[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    }
                } finally {
                    // Close stream
                    if (stream != null) {
                        // Flush and close errors are ignored; the stream is still released.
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
                String fullPath = "";

                if(Mode == 0) {	// Current file
                    // Paths are joined by plain concatenation, with no separator added between
                    // folderPath, subDir and the file name.
                    fullPath = folderPath + subDir + csvName;
                }
                else if(Mode == 1) {	// Daily file
                    fullPath = folderPath + subDir + dailyCsvName;
                }
                else {  // Monthly file
                    fullPath = folderPath + subDir + infoTextG;
                }

                // An existing file is opened for appending without a header. A new file gets the
                // header as its first line.
                if (MessageUtils.fileExists(fullPath)) {
                    fileExists = true;
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(fullPath, true), "UTF-8"));
                } else {
                    writer = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(fullPath), "UTF-8"));

                    writer.write(dataHeader);
                }

                writer.write(recordString); // New line
                // Closing the writer flushes the buffered lines to the file.
                writer.close();
            }
        } catch (Throwable undeclared) {
            // Every failure, checked or not, goes to rethrow, so the method needs no throws
            // clause.
            throw rethrow(undeclared);
        }
    }


}
