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

public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {

    public String dailyConnKmlName;
    public String monthlyConnKmlName;
    public String timeStamp;

    /**
     * -99999.0 (and -99999.0F for the floats) means "not set" for these position and orientation
     * fields. Export code tests for it before using them.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    public double elevation;

    public float heading;
    public float tilt;
    public float roll;

    public String heading_ref;

    public long gpsTime;
    public long currentTime;

    public String defaultImageFile;
    public String alternateImagePath;

    /**
     * Concatenated directly with file names, so a non-empty value must carry its own trailing
     * separator.
     */
    public String folderPath = "";
    public String subDir = "";

    /**
     * Only the first address's first line is written to KML.
     */
    public List<Address> addresses = null;

    public String focalLength = null;
    public String dateTimeOriginal = null;
    public String deviceSettingDescription = null;
    public String digitalZoomRatio = null;
    public String exifVersion = null;
    public String exposureProgram = null;
    public String flashEnergy = null;
    public String gpsAreaInformation = null;
    public String gpsDestLongitude = null;
    public String primaryChromaticities = null;
    public String referenceBlackWhite = null;
    public String samplesPerPixel = null;
    public String sceneType = null;
    public String stripByteCounts = null;
    public String subSecTimeOriginal = null;

    public Context context;
    public CompassView compassView;
    public Activity activity;
    public Resources resources;

    public GlobalVariable settings;

    public EditText noteField;
    public Spinner spinner;

    public TextView titleView;
    public TextView statusView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView elevationView;
    public TextView azimuthView;
    public TextView pitchView;


    /**
     * Adds the current shot as a placemark to the daily KML file (conn_time_type 1) or the monthly
     * one (any other value). When the file already holds a point, it also adds a "Connection" line
     * from that point to the new one, carrying running distance, ascent and descent. Nothing is
     * written unless both coordinates are known. Only types 1 and 2 store and reuse a MediaStore
     * URI.
     */
    public void exportKml2(int conn_time_type) {
        try {
            double baro_altitude = -99999.0;
            double latitude2;
            double longitude2;
            if (settings.latitudeEnabled && latitudeView.getText().length() > 0 && settings.longitudeEnabled
                    && longitudeView.getText().length() > 0) {
                // Only format 0 text is parsed as decimal degrees. Other formats leave both values
                // unset, so only the stored fields can supply a position.
                if (settings.coordinateFormat == 0) {
                    latitude2 = -99999.0;
                    try {
                        latitude2 = Double.valueOf(latitudeView.getText().toString()).doubleValue();
                        longitude2 = Double.valueOf(longitudeView.getText().toString()).doubleValue();
                    } catch (NumberFormatException e) {
                        // If latitude parsed but longitude did not, latitude2 keeps its value. The
                        // pair check below still rejects it because longitude2 is unset.
                        longitude2 = -99999.0;
                    }
                } else {
                    latitude2 = -99999.0;
                    longitude2 = -99999.0;
                }
                // The stored numeric position takes precedence over the displayed text when both
                // parts are set.
                if (latitude != -99999.0 && longitude != -99999.0) {
                    latitude2 = latitude;
                    longitude2 = longitude;
                }
            } else {
                latitude2 = -99999.0;
                longitude2 = -99999.0;
            }

            // -99999.0 marks "unset" throughout. If either coordinate is unset, the method writes
            // nothing.
            if (latitude2 != -99999.0 && longitude2 != -99999.0) {
                double elevation2;
                if (settings.altitudeEnabled && elevationView.getText().length() > 0) {
                    double baro_altitude2;
                    try {
                        if (settings.unitSystem == 0) {
                            // The geoid height decides how the field is read. Above -200 it counts
                            // as elevation, which is written with relativeToGround. Otherwise it
                            // counts as baro altitude, used only as a fallback for the coordinate
                            // altitude.
                            if (compassView.geoidHeight > -200.0F) {
                                elevation2 = Double.valueOf(elevationView.getText().toString()).doubleValue();
                                baro_altitude2 = -99999.0;
                            } else {
                                baro_altitude2 = Double.valueOf(elevationView.getText().toString()).doubleValue();
                                elevation2 = -99999.0;
                            }
                        } else {
                            // convert from ft to m
                            if (compassView.geoidHeight > -200.0F) {
                                // 0.3048 m per foot. For example, 100 ft becomes 30.48 m.
                                elevation2 = 0.3048 * Double.valueOf(elevationView.getText().toString()).doubleValue();
                                baro_altitude2 = -99999.0;
                            } else {
                                baro_altitude2 = 0.3048 * Double.valueOf(elevationView.getText().toString()).doubleValue();
                                elevation2 = -99999.0;
                            }
                        }
                    } catch (NumberFormatException e) {
                        // An unparsable field leaves both heights unset, but the stored altitude
                        // and elevation below can still supply them.
                        baro_altitude2 = -99999.0;
                        elevation2 = -99999.0;
                    }

                    // Prefer the stored values when they are set
                    baro_altitude = altitude != -99999.0 ? altitude : baro_altitude2;
                    if (elevation != -99999.0) {
                        elevation2 = elevation;
                    }
                } else {
                    elevation2 = -99999.0;
                }

                // Styles and document name are built on every call but written only when the file
                // is new. An existing file keeps its own header.
                String kml3 = "";
                kml3 = MessageUtils.concat(kml3, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                kml3 = MessageUtils.concat(kml3, "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");
                kml3 = MessageUtils.concat(kml3, "<Document>\n");
                // KML colours are aabbggrr hex. The leading ff makes each style fully opaque.
                String[] color_code3 = new String[7];
                color_code3[0] = "ff334fd9";
                color_code3[1] = "ffd73e30";
                color_code3[2] = "ff30c9d7";
                color_code3[3] = "ffd7309f";
                color_code3[4] = "ff30d768";
                color_code3[5] = "ff902fd6";
                color_code3[6] = "fff7bb30";
                // Seven placemark styles, one per weekday, picked by day_of_week for each point.
                for (int i = 0; i < 7; i++) {
                    kml3 = kml3 + "\t<Style id=\"placemark-w" + i + "\">\n";
                    kml3 = MessageUtils.concat(kml3, "\t\t<IconStyle>\n");
                    kml3 = MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(MessageUtils.concat(kml3, "\t\t\t<color>"), color_code3[i]), "</color>\n"), "\t\t\t<scale>1</scale>\n"), "\t\t\t<Icon>\n");
                    kml3 = MessageUtils.toBuilder(MessageUtils.concat(kml3, "\t\t\t\t<href>http://")).append(settings.hostPrefix).append(".kmlhost.example/placemarks/place_w").append(i).append(".png</href>\n").toString();
                    kml3 = MessageUtils.concat(MessageUtils.concat(kml3, "\t\t\t</Icon>\n"), "\t\t</IconStyle>\n");
                    kml3 = MessageUtils.concat(kml3, "\t</Style>\n");
                }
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
                // Each StyleMap pairs a 1.2-wide normal line with a 1.8-wide highlight line of the
                // same colour.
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
                if (conn_time_type == 1) {
                    // The extension is cut at the last '.' and the suffix appended. For example,
                    // "conn_day.kml" with suffix "A" gives "conn_day_A". The name must contain a
                    // '.', or substring throws.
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

                // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives 0..6, matching the
                // seven placemark-w styles.
                int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                String kml8 = MessageUtils.concat("", "\t<Placemark>\n");

                /* set Kml name and description */
                String[] lines = null;
                String kml9;
                if (settings.noteEnabled && noteField.getText().length() > 0) {
                    lines = noteField.getText().toString().split("\n");
                    StringBuilder kml_name;
                    // split drops trailing empty strings, so a note of only newlines gives length
                    // 0. A note starting with a newline gives an empty first line. Both fall back
                    // to the coordinate name.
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
                // The base URL and image path are joined with no separator added, so one of them
                // must supply the slash.
                String kml11 = MessageUtils.concat(MessageUtils.toBuilder(kml10).append(settings.imageBaseUrl).append(image_path).toString(), "\" height=\"auto\" width=\"auto\" />");
                if (!settings.showImage) {
                    kml11 = MessageUtils.concat(kml11, "-->");
                }
                // Note lines go into the description only when there are at least two. A single
                // line appears only as the placemark name.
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

                String kml12 = MessageUtils.appendAndBuild(MessageUtils.concatToBuilder(MessageUtils.toBuilder(kml11).append("]]></description>\n").toString(), "\t\t<TimeStamp><when>"), timeStamp, "</when></TimeStamp>\n")
                        + "\t\t<styleUrl>#placemark-w" + day_of_week + "</styleUrl>\n";
                // relativeToGround is written only for a known elevation. Otherwise the baro
                // altitude, or 0.0, goes into the coordinates and the KML default altitude mode
                // applies.
                if (elevation2 != -99999.0) {
                    kml12 = MessageUtils.concat(kml12, "\t\t<altitudeMode>relativeToGround</altitudeMode>\n");
                } else if (baro_altitude != -99999.0) {
                    elevation2 = baro_altitude;
                } else {
                    elevation2 = 0.0;
                }
                // KML coordinate order is longitude, latitude, altitude, e.g. "139.7,35.6,12.0".
                // The next call parses this exact text back as the previous point, so the format
                // must stay comma-separated with three fields.
                String kml_camera_coordinate = longitude2 + "," + latitude2 + "," + elevation2;
                String kml15 = kml12 + "\t\t<Point><coordinates>" + kml_camera_coordinate + "</coordinates></Point>\n";
                // Each orientation value is written only when its view shows text and the value is
                // set. Tilt and roll are both gated on the pitch view.
                if (azimuthView.getText().length() > 0 && heading != -99999.0F) {
                    kml15 = MessageUtils.appendFloatAndBuild(MessageUtils.concatToBuilder(kml15, "\t\t<heading>"), heading, "</heading>\n");
                }
                if (pitchView.getText().length() > 0 && tilt != -99999.0F) {
                    kml15 = MessageUtils.appendFloatAndBuild(MessageUtils.concatToBuilder(kml15, "\t\t<tilt>"), tilt, "</tilt>\n");
                }
                if (pitchView.getText().length() > 0 && roll != -99999.0F) {
                    kml15 = MessageUtils.appendFloatAndBuild(MessageUtils.concatToBuilder(kml15, "\t\t<roll>"), roll, "</roll>\n");
                }
                // Only the first line of the first address is used.
                if (!(this.addresses == null || this.addresses.isEmpty())) {
                    String addressLine = this.addresses.get(0).getAddressLine(0);
                    if (addressLine != null) {
                        kml15 = MessageUtils.concatToBuilder(kml15, "\t\t<address><![CDATA[").append(escapeXml(addressLine)).append("]]></address>\n").toString();
                    }
                }
                String initializing_kml_kml2 = MessageUtils.concat(kml15, "\t</Placemark>\n");

                // From API 29 the file is written through the MediaStore Downloads collection.
                // Older versions write directly to folderPath + subDir + name.
                if (Build.VERSION.SDK_INT >= 29) {
                    Uri mediaFileUri = null;
                    ContentResolver resolver = this.context.getContentResolver();
                    // A stored URI is reused only when the stored file name matches the current
                    // sub-directory and file name. A changed name or folder starts a new record.
                    if (conn_time_type == 1 && this.settings.dailyConnKmlFilename != null && MessageUtils.matchesFile(new StringBuilder().append(subDir), dailyConnKmlName, this.settings.dailyConnKmlFilename)) {
                        mediaFileUri = Uri.parse(this.settings.dailyConnKmlUri);
                    } else if (conn_time_type == 2 && this.settings.monthlyConnKmlFilename != null && MessageUtils.matchesFile(new StringBuilder().append(subDir), monthlyConnKmlName, this.settings.monthlyConnKmlFilename)) {
                        mediaFileUri = Uri.parse(this.settings.monthlyConnKmlUri);
                    }
                    if (mediaFileUri != null) {
                        Cursor cursor = resolver.query(mediaFileUri, new String[]{"_id", "relative_path", "_display_name", "_size"}, null, null, null);
                        if (cursor != null) {
                            // The record must still resolve to exactly one row. A deleted or
                            // ambiguous record falls through to creating a new one.
                            if (cursor.getCount() != 1) {
                                mediaFileUri = null;
                            }
                            cursor.close();
                        } else {
                            Toast.makeText(this.context, (CharSequence) "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                            mediaFileUri = null;
                        }
                    }
                    // True when a new record was created. In that case the header is written and
                    // nothing is read back.
                    boolean write_initializing_kml_end_kml5 = false;
                    if (mediaFileUri == null) {
                        ContentValues newMedia_Values = new ContentValues();
                        newMedia_Values.put("mime_type", "application/vnd.google-earth.kml+xml");
                        // subDir is appended after the separator as given, so it controls any
                        // nested folder under Downloads.
                        newMedia_Values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + File.separator + subDir);
                        // Index 0 selects the primary external volume. Any other index selects
                        // that named volume.
                        Uri collection = this.settings.storageVolumeIndex == 0 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Downloads.getContentUri(this.settings.storageVolumeNames[this.settings.storageVolumeIndex]);
                        if (conn_time_type == 1) {
                            newMedia_Values.put("_display_name", dailyConnKmlName);
                        } else {
                            newMedia_Values.put("_display_name", monthlyConnKmlName);
                        }
                        mediaFileUri = resolver.insert(collection, newMedia_Values);
                        if (mediaFileUri != null) {
                            if (conn_time_type == 1) {
                                this.settings.dailyConnKmlFilename = subDir + dailyConnKmlName;
                                this.settings.dailyConnKmlUri = mediaFileUri.toString();
                                // Persisting the name and URI lets later calls append to the same
                                // record instead of creating another. commit writes synchronously.
                                this.activity.getSharedPreferences("UserDefault", 0).edit().putString("FileNameA10_KML_Conn_Day_Filename", this.settings.dailyConnKmlFilename).putString("FileNameA10_KML_Conn_Day_Uri", this.settings.dailyConnKmlUri).commit();
                            } else if (conn_time_type == 2) {
                                this.settings.monthlyConnKmlFilename = subDir + monthlyConnKmlName;
                                this.settings.monthlyConnKmlUri = mediaFileUri.toString();
                                this.activity.getSharedPreferences("UserDefault", 0).edit().putString("FileNameA10_KML_Conn_Month_Filename", this.settings.monthlyConnKmlFilename).putString("FileNameA10_KML_Conn_Month_Uri", this.settings.monthlyConnKmlUri).commit();
                            }
                        }
                        // Set even when insert returned null. The null check below then reports
                        // the failure, and nothing is written.
                        write_initializing_kml_end_kml5 = true;
                    }
                    if (mediaFileUri == null) {
                        Toast.makeText(this.context, (CharSequence) "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                    } else {
                        String initializing_kml_heading = kml_header;
                        double TotalDistance = 0.0;
                        double TotalAscent = 0.0;
                        double TotalDescent = 0.0;
                        String tmp_coordinate2 = null;
                        int placemark_counter = 0;
                        if (!write_initializing_kml_end_kml5) {
                            // Keep the existing content up to </Document> and pick up the last point and totals
                            initializing_kml_heading = "";
                            // Reads the whole kept prefix into memory, since the record is
                            // rewritten from the start below.
                            InputStream inputStream = resolver.openInputStream(mediaFileUri);
                            if (inputStream != null) {
                                try {
                                    BufferedReader in2 = new BufferedReader(new InputStreamReader(inputStream));
                                    while (in2.ready()) {
                                        String kml_str = in2.readLine();
                                        // Tests for > 0 rather than >= 0 because every element
                                        // written here is indented with tabs, so a tag never
                                        // starts at column 0.
                                        if (kml_str.indexOf("<Point><coordinates>") > 0) {
                                            int i_from = kml_str.indexOf("<Point><coordinates>");
                                            int i_to = kml_str.indexOf("</coordinates></Point>");
                                            // 20 is the length of "<Point><coordinates>", so the
                                            // substring is the text between the tags. Requiring
                                            // i_to to be past that point skips empty coordinate
                                            // elements. The last match in the file becomes the
                                            // previous point.
                                            if (i_to > i_from + 20) {
                                                placemark_counter++;
                                                tmp_coordinate2 = kml_str.substring(i_from + 20, i_to);
                                            }
                                        }
                                        if (kml_str.indexOf("<TotalDistance>") > 0) {
                                            int i_from2 = kml_str.indexOf("<TotalDistance>");
                                            int i_to2 = kml_str.indexOf("</TotalDistance>");
                                            // 15 is the length of "<TotalDistance>". A later match
                                            // overwrites an earlier one, so the totals come from
                                            // the last connection in the file.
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
                                            // 13 is the length of "<TotalAscent>".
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
                                            // 14 is the length of "<TotalDescent>".
                                            if (i_to4 > i_from4 + 14) {
                                                try {
                                                    TotalDescent = Double.valueOf(kml_str.substring(i_from4 + 14, i_to4)).doubleValue();
                                                } catch (NumberFormatException e6) {
                                                }
                                            }
                                        }
                                        // The closing tag is written at column 0 (see the final
                                        // write). Stopping before it keeps everything above it, so
                                        // the new placemarks land inside the document before new
                                        // closing tags are added.
                                        if (kml_str.length() >= 11 && kml_str.substring(0, 11).equals("</Document>")) {
                                            break;
                                        }
                                        initializing_kml_heading = initializing_kml_heading + kml_str + "\n";
                                    }
                                } catch (IOException e8) {
                                    Toast.makeText(this.context, (CharSequence) "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                                } finally {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            } else {
                                Toast.makeText(this.context, (CharSequence) "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Mode "w" overwrites the record. Whatever is not in
                        // initializing_kml_heading is gone, so the header or the kept prefix must
                        // be written first.
                        OutputStream outputStream = resolver.openOutputStream(mediaFileUri, "w");
                        if (outputStream != null) {
                            try {
                                outputStream.write(initializing_kml_heading.getBytes(StandardCharsets.UTF_8));
                                /* No connection line for the first point */
                                if (tmp_coordinate2 != null) {
                                    double distance;
                                    // The stored point must have at least three comma-separated
                                    // fields. Fewer than three throws out of the method through
                                    // the outer catch, not the NumberFormatException handler.
                                    String[] old_coordinate = tmp_coordinate2.split(",");
                                    try {
                                        double old_longitude = Double.valueOf(old_coordinate[0]).doubleValue();
                                        double old_latitude = Double.valueOf(old_coordinate[1]).doubleValue();
                                        double old_altitude = Double.valueOf(old_coordinate[2]).doubleValue();
                                        // Segment length is rounded to centimetres. For example,
                                        // 12.3456 becomes 12.35. Arguments go longitude, latitude,
                                        // altitude for each point, matching the "lon,lat,alt"
                                        // order of the coordinates text.
                                        distance = ((double) Math.round(vincentyDistance(old_longitude, old_latitude, old_altitude, longitude2, latitude2, elevation2) * 100.0d)) / 100.0d;
                                        TotalDistance = ((double) Math.round((distance + TotalDistance) * 100.0d)) / 100.0d;
                                        // An altitude of exactly 0 is treated as unknown, because
                                        // elevation2 falls back to 0.0 when neither elevation nor
                                        // baro altitude is known. Segments touching such a point
                                        // add no ascent or descent.
                                        if (!(elevation2 == 0.0d || old_altitude == 0.0d)) {
                                            if (elevation2 - old_altitude > 0.0d) {
                                                TotalAscent = ((double) Math.round((TotalAscent + (elevation2 - old_altitude)) * 100.0d)) / 100.0d;
                                            } else if (elevation2 - old_altitude < 0.0d) {
                                                // Descent accumulates as a positive amount. For
                                                // example, old altitude 50 and new 45 add 5.0 to
                                                // TotalDescent.
                                                TotalDescent = ((double) Math.round((TotalDescent - (elevation2 - old_altitude)) * 100.0d)) / 100.0d;
                                            }
                                        }
                                    } catch (NumberFormatException e9) {
                                        // An unparsable previous point gives a 0 m segment and
                                        // leaves the running totals as they were read.
                                        distance = 0.0;
                                    }
                                    // placemark_counter is the number of points already in the
                                    // file. With three existing points, this line is "Connection
                                    // 3", from the third point to the new fourth.
                                    String initializing_kml_kml_front2 = "\t<Placemark>\n\t\t<name>" + this.resources.getString(R.string.Connection) + " " + placemark_counter + "</name>\n";
                                    initializing_kml_kml_front2 = initializing_kml_kml_front2 + "\t\t<description><![CDATA[";
                                    if (this.settings.unitSystem == 0) {
                                        initializing_kml_kml_front2 = initializing_kml_kml_front2 + this.resources.getString(R.string.Distance) + " (" + this.resources.getString(R.string.Unit_meters) + "): " + distance
                                                + "<br>" + this.resources.getString(R.string.Total_Distance) + " (" + this.resources.getString(R.string.Unit_meters) + "): " + TotalDistance;
                                    } else {
                                        double distance_ft1 = ((double) MessageUtils.convertUnits(distance, 10.0d, 0.3048)) / 10.0d;
                                        // Metres to feet, rounded to 0.1. For example, 100 m
                                        // becomes round(3280.84) / 10 = 328.1 ft.
                                        double distance_ft2 = ((double) Math.round(TotalDistance * 10.0d / 0.3048)) / 10.0d;
                                        initializing_kml_kml_front2 = initializing_kml_kml_front2 + this.resources.getString(R.string.Distance) + " (" + this.resources.getString(R.string.Unit_feet) + "): " + distance_ft1
                                                + "<br>" + this.resources.getString(R.string.Total_Distance) + " (" + this.resources.getString(R.string.Unit_feet) + "): " + distance_ft2;
                                    }
                                    // Ascent and descent are shown only once either total (in
                                    // metres) passes 100.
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
                                    // The totals are written as their own elements, always in
                                    // metres, so the next call can read them back and keep
                                    // accumulating whatever unit system is shown.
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
                                outputStream.write(initializing_kml_kml2.getBytes(StandardCharsets.UTF_8));
                                // The closing tags are written again on every call. They are what
                                // the reader stops at next time.
                                outputStream.write("</Document>\n</kml>\n".getBytes(StandardCharsets.UTF_8));
                            } catch (IOException e11) {
                                Toast.makeText(this.context, (CharSequence) "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                            } finally {
                                try {
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (IOException e13) {
                                }
                            }
                        } else {
                            Toast.makeText(this.context, (CharSequence) "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Direct file path. folderPath and subDir are joined with no separator, so
                    // each must end with one. For example, "/sdcard/Download/" + "trip/" +
                    // "conn.kml".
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
                    // Same read-back as the MediaStore branch: keep the text above </Document> and
                    // recover the last point, its count and the totals.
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
                            Toast.makeText(this.context, (CharSequence) "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                        } finally {
                            if (ins != null) {
                                try {
                                    ins.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }

                    // FileOutputStream truncates the file. The kept prefix, or the header for a
                    // new file, is written first.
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
                            // Same distance and total rules as the MediaStore branch: centimetre
                            // rounding, metres stored, and altitude 0 ignored for ascent and
                            // descent.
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
                            double distance_ft12 = MessageUtils.convertUnits(distance, 10.0d, 0.3048);
                            double last_TotalDistance_ft22 = MessageUtils.convertUnits(last_TotalDistance, 10.0d, 0.3048);
                            kml_desc = MessageUtils.toBuilder(kml_Placemark2);
                            MessageUtils.appendString(this.resources, R.string.Distance, kml_desc, " (");
                            MessageUtils.appendString(this.resources, R.string.Unit_feet, kml_desc, "): ");
                            // The converted value is in tenths of a foot, hence the division by
                            // 10.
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

                    out.write(initializing_kml_kml2);
                    out.write("</Document>\n</kml>\n");

                    // Closing flushes the buffered writer. Without it, the tail of the document
                    // may never reach the file.
                    out.close();
                }
            }
        } catch (Throwable undeclared) {
            // Every failure, checked or not, leaves through rethrow. The throw lets the compiler
            // treat this path as ending the method.
            throw rethrow(undeclared);
        }
    }

}
