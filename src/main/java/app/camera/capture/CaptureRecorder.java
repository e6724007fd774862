package app.camera.capture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the capture's views, settings and metadata, and writes a KML placemark for the current
 * capture.
 */
public class CaptureRecorder implements MediaScannerConnection.MediaScannerConnectionClient {
    public EditText noteField;
    public Context context;
    public Spinner spinner;
    public Activity activity;
    public GlobalVariable settings;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView elevationView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView statusView;
    public TextView infoView;
    public TextView detailView;
    public List<Address> addresses = null;
    public String timeStamp;
    public String digitalZoomRatio = null;
    public String exposureTime = null;
    public String fNumber = null;
    public String isoSpeed = null;
    public String focalLength = null;
    public String flash = null;
    public String whiteBalance = null;
    public String cameraMake = null;
    public String cameraModel = null;
    public String exposureBias = null;
    public String meteringMode = null;
    public String subjectDistance = null;
    public CompassView locationState;
    public float heading;
    public float tilt;
    public float roll;
    public String subDir = "";
    public String folderPath = "";
    public String defaultImageFile;
    public String alternateImagePath;
    public String dailyKmlName;
    public String fileNameMonth;
    public String fileNameAll;
    public double latitude;
    public double longitude;
    public double altitude;
    public double elevation;
    public double accuracy;

    /**
     * Appends one placemark to the KML file chosen by n, creating the file if needed. Returns
     * without writing when no position is available.
     */
    public void exportKml(int n) {
        boolean a = false;
        // -99999 means "no value" for every coordinate here and in the latitude, longitude,
        // elevation, altitude, heading, tilt and roll fields. The checks below compare against it
        // exactly.
        double lat = -99999.0D, lon = -99999.0D, alt = -99999.0D, el = -99999.0D;
        // Export a Keyhole Markup Language file.

        try {
            // Both views must hold text before anything is read. The text itself is parsed only in
            // decimal format.
            if (settings.latitudeEnabled && latitudeView.getText().length() > 0) {
                if (settings.longitudeEnabled && longitudeView.getText().length() > 0) {
                    if (settings.coordinateFormat == 0) {//decimal
                        try {
                            lat = Double.valueOf(latitudeView.getText().toString());
                            lon = Double.valueOf(longitudeView.getText().toString());
                        } catch (NumberFormatException e) {
                        }
                    }
                    // Fields holding a real value take precedence over the parsed text.
                    if (latitude != -99999.0D && longitude != -99999.0D) {
                        lat = latitude;
                        lon = longitude;
                    }
                }
            }
            // Nothing is exported without a valid position.
            if (lat == -99999.0D || lon == -99999.0D)
                return;

            if (settings.altitudeEnabled && elevationView.getText().length() > 0) {
                if (settings.unitSystem == 0) {//meters
                    // A geoid height above -200 puts the reading into alt, which is written with
                    // relativeToGround. Otherwise it goes into el.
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
                            // Feet become meters, so 100 ft gives 30.48 m.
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

                // The fields win over the text, but only while the elevation view is enabled and
                // not empty.
                if (elevation != -99999.0D)
                    el = elevation;
                if (altitude != -99999.0D)
                    alt = altitude;
            }

            String fileContent = "", fileName;
            //Prologue
            fileContent = fileContent + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
            fileContent = fileContent + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n";

            fileContent = fileContent + "<Document>\n";

            // One placemark style per weekday.
            String styleID = "";
            // Seven colors are indexed by the same 0 to 6 number as the style id and icon name.
            // Their order must match the weekday index computed for the placemark.
            String[] styleNames = new String[]{"ff334fd9", "ffd73e30", "ff30c9d7", "ffd7309f", "ff30d768", "ff902fd6", "fff7bb30"};
            for (int n2 = 0; n2 < 7; n2++) {
                styleID = "placemark-w" + n2;

                fileContent = fileContent + "\t<Style id=\"" + styleID + "\">\n";
                fileContent = fileContent + "\t\t<IconStyle>\n";
                fileContent = fileContent + "\t\t\t<color>" + styleNames[n2] + "</color>\n";
                fileContent = fileContent + "\t\t\t<scale>1</scale>\n";
                fileContent = fileContent + "\t\t\t<Icon>\n";
                fileContent = fileContent + "\t\t\t\t<href>http://" + settings.hostPrefix + ".maps-host.example/placemarks/place_w" + n2 + ".png</href>\n";
                fileContent = fileContent + "\t\t\t</Icon>\n";
                fileContent = fileContent + "\t\t</IconStyle>\n";
                fileContent = fileContent + "\t</Style>\n";
            }
            // 0 selects the all-time file, 1 the daily file, and any other value the monthly file.
            // The base name must contain a dot or substring throws. For example, "trip.kml" with
            // suffix "A" gives "trip_A".
            if (n == 0)
                fileName = fileNameAll.substring(0, fileNameAll.lastIndexOf(".")) + "_" + settings.nameSuffix;
            else if (n == 1)
                fileName = dailyKmlName.substring(0, dailyKmlName.lastIndexOf(".")) + "_" + settings.nameSuffix;
            else
                fileName = fileNameMonth.substring(0, fileNameMonth.lastIndexOf(".")) + "_" + settings.nameSuffix;

            fileContent = fileContent + "\t<name>" + escapeXml(fileName) + "</name>\n";
            fileContent = fileContent + "\t<visibility>1</visibility>\n";

            fileContent = fileContent + "\t<ExtendedData xmlns:mwm=\"https://" + settings.hostPrefix + ".maps-host.example/\">\n";
            fileContent = fileContent + "\t\t<mwm:name>\n";
            fileContent = fileContent + "\t\t\t<mwm:lang code=\"default\">" + escapeXml(fileName) + "</mwm:lang>\n";
            fileContent = fileContent + "\t\t</mwm:name>\n";
            fileContent = fileContent + "\t</ExtendedData>\n";

            // Placemark
            String placemark = "";
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w is 0 to 6 and always names
            // one of the styles above.
            int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            placemark = placemark + "\t<Placemark>\n";
            if (settings.noteEnabled && noteField.getText().length() > 0) {
                String[] dontRestrictedField = noteField.getText().toString().split("\n");
                // A blank first note line falls back to "lat, lon" as the placemark name.
                if (dontRestrictedField[0].length() < 1)
                    placemark = placemark + "\t\t<name>" + lat + ", " + lon + "</name>\n";
                else
                    placemark = placemark + "\t\t<name>" + escapeXml(dontRestrictedField[0]) + "</name>\n";
                placemark = placemark + "\t\t<description><![CDATA[";
                // With showImage off, the image tag is kept but wrapped in an HTML comment, so it
                // is not displayed.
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
                // A one-line note serves only as the name. With more lines, every line, including
                // the first, is added to the description.
                if (dontRestrictedField.length > 1) {
                    for (int i = 0; i < dontRestrictedField.length; i++)
                        placemark = placemark + "<br>" + escapeXml(dontRestrictedField[i]); // All lines.
                }
                if (settings.showImageLink) {
                    placemark = placemark + "<br><a href=\"";
                    if (settings.useAlternateImage)
                        placemark = placemark + settings.imageBaseUrl + alternateImagePath + "\" target=\"_blank\">" + settings.imageBaseUrl + alternateImagePath + "</a>";
                    else
                        placemark = placemark + settings.imageBaseUrl + defaultImageFile + "\" target=\"_blank\">" + settings.imageBaseUrl + defaultImageFile + "</a>";
                }
            } else {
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
            // Only a value in alt gets relativeToGround. el or the 0 fallback uses the default
            // altitude mode.
            if (alt != -99999.0D)
                placemark = placemark + "\t\t<altitudeMode>relativeToGround</altitudeMode>\n";
            else if (el != -99999.0D)
                alt = el;
            else
                alt = 0;
            // KML orders coordinates as longitude, latitude, altitude.
            placemark = placemark + "\t\t<Point><coordinates>" + lon + "," + lat + "," + alt + "</coordinates></Point>\n";
            // Heading needs the azimuth view filled. Tilt and roll are both gated by the pitch
            // view.
            if (azimuthView.getText().length() > 0 && heading != -99999f)
                placemark = placemark + "\t\t<heading>" + heading + "</heading>\n";
            if (pitchView.getText().length() > 0 && tilt != -99999f)
                placemark = placemark + "\t\t<tilt>" + tilt + "</tilt>\n";
            if (pitchView.getText().length() > 0 && roll != -99999f)
                placemark = placemark + "\t\t<roll>" + roll + "</roll>\n";
            // Only the first address line of the first geocoder result is used.
            if (addresses != null && !addresses.isEmpty()) {
                String thoroughfare = addresses.get(0).getAddressLine(0);
                if (thoroughfare != null) {
                    placemark = placemark + "\t\t<address><![CDATA[" + escapeXml(thoroughfare) + "]]></address>\n";
                }
            }
            placemark = placemark + "\t</Placemark>\n";

            // From Android 10 the file is reached through MediaStore Downloads. Older versions
            // write to the path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final ContentResolver resolver = context.getContentResolver();
                String c;
                String last;
                // The location of the file to add the data to.
                Uri fileUri;
                // Attempt to retrieve the Uri from the record.
                if (n == 1 && settings.dayKmlFileName != null && (subDir + dailyKmlName).equals(settings.dayKmlFileName)) {
                    last = settings.dayKmlUri;
                    fileUri = Uri.parse(last);
                } else if (n == 2 && settings.monthKmlFileName != null && (subDir + fileNameMonth).equals(settings.monthKmlFileName)) {
                    last = settings.monthKmlUri;
                    fileUri = Uri.parse(last);
                } else
                    fileUri = null;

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
                        // Exactly one row must come back. Otherwise the record is treated as gone
                        // and a new one is made.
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
                        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameAll);
                    else if (n == 1)
                        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, dailyKmlName);
                    else
                        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameMonth);

                    fileUri = resolver.insert(contentUri, cv);
                    // commit() saves the preferences synchronously, so the Uri is stored before
                    // the file is written.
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

                    // A new record keeps the prologue and styles built above. An existing one has
                    // them replaced by its own content.
                    a = true;
                }

                if (fileUri == null) {
                    Toast.makeText(context, "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!a) { //Load the contents of the existent file. //a is true if a new file was created.
                    fileContent = "";
                    final InputStream input = resolver.openInputStream(fileUri);
                    if (input == null) {
                        Toast.makeText(context, "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            final BufferedReader br = new BufferedReader(new InputStreamReader(input));
                            // Reading stops at the first line beginning with </Document>. This
                            // drops the old closing tags so the new placemark goes in before them.
                            while (br.ready()) {
                                c = br.readLine();
                                // The length check keeps substring in range. The tag must start at
                                // column 0, which is how this method always writes it.
                                if (c.length() >= 11 && c.substring(0, 11).equals("</Document>")) {
                                    break;
                                }
                                fileContent = fileContent + c + "\n";
                            }
                        } catch (IOException e) {
                            Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                        } finally {
                            try {
                                input.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                // Mode "w" truncates, so the whole file is rewritten: the kept content, the new
                // placemark, then the closing tags. Each call adds exactly one placemark.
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
                if (n == 0)
                    fileName = folderPath + subDir + fileNameAll;
                else if (n == 1)
                    fileName = folderPath + subDir + dailyKmlName;
                else
                    fileName = folderPath + subDir + fileNameMonth;

                // An existing file is read back up to its closing tags. A missing one starts from
                // the fresh prologue.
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
                    } catch (IOException e) {
                        Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                    }
                }

                // FileOutputStream truncates the file, so everything to keep must already be in
                // fileContent.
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
            // Every exception raised in the body, checked or not, is passed to rethrow$ here.
            throw rethrow$(thrown);
        }
    }
}
