package app.camera.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * These names are filled in by prepareFileNames and stay null until it first runs.
     */
    public String dailyTxtName,baseFileName,baseFileName2,filePath,csvName,dailyCsvName,fileNameAll,valCsvName,dailyValCsvName,monthlyValCsvName,kmlName,dailyKmlName,fileNameMonth,dailyConnKmlName,monthlyConnKmlName,timeStamp;
    public MediaScannerConnection mediaScanner;
    public String defaultImageFile,alternateImagePath;
    public String folderPath="";
    public String subDir ="";
    public String []SelectedStorageDirectory=new String[3];
    public String exposureProgram = null;
    public String focalLength = null;
    public String gpsDestBearing = null;
    public String samplesPerPixel = null;
    public Context context;
    public Activity activity;
    public Resources resources;
    public GlobalVariable settings;
    public TextView titleView,latitudeView,longitudeView,accLabel,latLabel,lngLabel;

    /**
     * Maps an EXIF Flash tag value to its label. Any value not listed comes back as its decimal
     * digits, so 3 gives "3".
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
     * Builds every output name from one Calendar reading, so the image, text, CSV and KML names
     * all carry the same instant. Callers read the results from the public fields.
     */
    public void prepareFileNames() {
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat yearFormat=new SimpleDateFormat("yyyy" );
        SimpleDateFormat ym=new SimpleDateFormat("yyyyMM" );
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd" );
        SimpleDateFormat timeStampFormat=new SimpleDateFormat("yyyyMMdd'_'HHmmss" );
        //サブディレクトリの作成
        if(Build.VERSION.SDK_INT >= 29){
            // From SDK 29 on, subDir is relative to DCIM on the selected volume and folderPath is
            // not set. A mode number outside 0 to 4 leaves subDir as the previous call left it.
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
            // Before SDK 29, files are addressed by absolute path, so folderPath must end with "/"
            // for the concatenations below.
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

        SimpleDateFormat ssmdhm;

        // ISO 8601 timestamp; a literal 'Z' is used where the XXX offset pattern is rejected
        try {
            ssmdhm=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", settings.locale);
        } catch (IllegalArgumentException e){
            ssmdhm=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", settings.locale);
        }

        timeStamp = ssmdhm.format(calendar.getTime());

        String baseFileJpeg = "";
        // With a mode number outside 0 to 2, the per-image names keep their values from the
        // previous call.
        switch(settings.fileNameMode) {
            case 0:
                baseFileJpeg = timeStampFormat.format(calendar.getTime());
                defaultImageFile = baseFileJpeg + ".jpg"; alternateImagePath = baseFileJpeg + "_Original.jpg";
                dailyTxtName = baseFileJpeg + ".txt";
                csvName = baseFileJpeg + ".csv";
                valCsvName = baseFileJpeg + "_val.csv";
                kmlName = baseFileJpeg + ".kml";
                break;
            case 1:
                // prefix plus zero-padded serial number, skipping names that already exist
                while (true) {
                    switch (settings.serialDigits) {
                        case 3:
                            // The %0Nd widths are minimums. A serial longer than N digits is
                            // printed in full, not cut.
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
                    // The counter is advanced before the existence check. After the loop it
                    // therefore sits one past the chosen name. For example, prefix "P", 4 digits
                    // and serial 7 try P0007, then P0008 if that exists, and leave serialNumber at
                    // 9 when P0008 is taken.
                    settings.serialNumber = settings.serialNumber + 1;
                    defaultImageFile = baseFileJpeg + ".jpg";
                    if (Build.VERSION.SDK_INT >= 29) {
                        ContentResolver contentResolver = context.getContentResolver();
                        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
                        String selection = MediaStore.Images.Media.RELATIVE_PATH + "='" +
                                Environment.DIRECTORY_DCIM + File.separator + subDir + "' AND " + MediaStore.Images.Media.DISPLAY_NAME + "='" + defaultImageFile + "'";
                        Cursor cursor;
                        // Volume index 0 uses the primary external image collection. Any other
                        // index looks up the volume name, so storageVolumeNames must cover that
                        // index.
                        if (settings.storageVolumeIndex == 0) {
                            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                        } else {
                            cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]), projection, selection, null, null);
                        }
                        // A zero count means no image with this DCIM-relative path and display
                        // name exists on the chosen volume, so the candidate is used.
                        if (cursor != null) {
                            int count = cursor.getCount();
                            cursor.close();
                            if (count == 0) {
                                break;
                            }
                        } else {
                            // If the query fails, the current candidate is used without any check,
                            // and the counter has still been advanced.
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
                dailyTxtName = baseFileJpeg + ".txt";
                csvName = baseFileJpeg + ".csv";
                valCsvName = baseFileJpeg + "_val.csv";
                kmlName = baseFileJpeg + ".kml";
                break;
            case 2:
                // date plus daily serial number, skipping names that already exist
                if (!dateFormat.format(calendar.getTime()).equals("19700101")) {
                    settings.dailySerialNumber = 1;
                }
                while (true) {
                    // Produces names of the form yyyyMMdd_001. The daily counter moves past each
                    // taken name the same way as the serial counter above.
                    baseFileJpeg = dateFormat.format(calendar.getTime()) + String.format("_%03d", settings.dailySerialNumber);
                    settings.dailySerialNumber = settings.dailySerialNumber + 1;
                    defaultImageFile = baseFileJpeg + ".jpg";
                    if (Build.VERSION.SDK_INT >= 29) {
                        ContentResolver contentResolver = context.getContentResolver();
                        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
                        String selection = MediaStore.Images.Media.RELATIVE_PATH + "='" +
                                Environment.DIRECTORY_DCIM + File.separator + subDir + "' AND " + MediaStore.Images.Media.DISPLAY_NAME + "='" + defaultImageFile + "'";
                        Cursor cursor;
                        if (settings.storageVolumeIndex == 0) {
                            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                        } else {
                            cursor = contentResolver.query(MediaStore.Images.Media.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]), projection, selection, null, null);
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
                dailyTxtName = baseFileJpeg + ".txt";
                csvName = baseFileJpeg + ".csv";
                valCsvName = baseFileJpeg + "_val.csv";
                kmlName = baseFileJpeg + ".kml";
                break;
            default:
                break;
        }

        // The daily and monthly names share the same stem for every kind of file. For example, the
        // text, CSV and KML names differ only by suffix.
        baseFileName = dateFormat.format(calendar.getTime())+".txt";
        baseFileName2 = ym.format(calendar.getTime())+".txt";

        dailyCsvName = dateFormat.format(calendar.getTime())+".csv";
        fileNameAll = ym.format(calendar.getTime())+".csv";

        dailyValCsvName = dateFormat.format(calendar.getTime())+"_val.csv";
        monthlyValCsvName = ym.format(calendar.getTime())+"_val.csv";

        dailyKmlName = dateFormat.format(calendar.getTime())+".kml";
        fileNameMonth = ym.format(calendar.getTime())+".kml";

        dailyConnKmlName = dateFormat.format(calendar.getTime())+"_conn.kml";
        monthlyConnKmlName =  ym.format(calendar.getTime())+"_conn.kml";

        filePath = this.context.getFilesDir() + "/thumbnail.png";

        // The folder is created only on this path. From SDK 29 on, subfolders exist only as the
        // relative path used in the MediaStore query.
        if (Build.VERSION.SDK_INT < 29) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final File mediaActionDir = new File(folderPath + subDir);
                if (!mediaActionDir.exists()) {
                    mediaActionDir.mkdirs();
                    // a new folder restarts the serial number when requested
                    if (settings.fileNameMode == 1 && settings.filenameSequenceReset) {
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
                            if (!new File(folderPath + subDir + baseFileJpeg + ".jpg").exists()) break;
                        }
                        defaultImageFile = baseFileJpeg + ".jpg";
                        alternateImagePath = baseFileJpeg + "_Original.jpg";
                        dailyTxtName = baseFileJpeg + ".txt";
                        csvName = baseFileJpeg + ".csv";
                        valCsvName = baseFileJpeg + "_val.csv";
                        kmlName = baseFileJpeg + ".kml";
                    }

                    if (Build.VERSION.SDK_INT < 29) {
                        // the chosen folder could not be created: fall back to DCIM on the primary storage
                        if (!mediaActionDir.exists()) {
                            Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath) + " (" + folderPath + subDir + ")", Toast.LENGTH_LONG).show();

                            folderPath = Environment.getExternalStorageDirectory() + "/DCIM/" + settings.folderName + "/";
                            // All three modes rebuild the per-image names identically. Any other
                            // mode keeps the earlier names.
                            switch (settings.fileNameMode) {
                                case 0:
                                    defaultImageFile = baseFileJpeg + ".jpg";
                                    alternateImagePath = baseFileJpeg + "_Original.jpg";
                                    dailyTxtName = baseFileJpeg + ".txt";
                                    csvName = baseFileJpeg + ".csv";
                                    valCsvName = baseFileJpeg + "_val.csv";
                                    kmlName = baseFileJpeg + ".kml";
                                    break;
                                case 1:
                                    defaultImageFile = baseFileJpeg + ".jpg";
                                    alternateImagePath = baseFileJpeg + "_Original.jpg";
                                    dailyTxtName = baseFileJpeg + ".txt";
                                    csvName = baseFileJpeg + ".csv";
                                    valCsvName = baseFileJpeg + "_val.csv";
                                    kmlName = baseFileJpeg + ".kml";
                                    break;
                                case 2:
                                    defaultImageFile = baseFileJpeg + ".jpg";
                                    alternateImagePath = baseFileJpeg + "_Original.jpg";
                                    dailyTxtName = baseFileJpeg + ".txt";
                                    csvName = baseFileJpeg + ".csv";
                                    valCsvName = baseFileJpeg + "_val.csv";
                                    kmlName = baseFileJpeg + ".kml";
                                    break;
                                default:
                                    break;
                            }

                            baseFileName = dateFormat.format(calendar.getTime()) + ".txt";
                            baseFileName2 = ym.format(calendar.getTime()) + ".txt";

                            dailyCsvName = dateFormat.format(calendar.getTime()) + ".csv";
                            fileNameAll = ym.format(calendar.getTime()) + ".csv";

                            dailyValCsvName = dateFormat.format(calendar.getTime()) + "_val.csv";
                            monthlyValCsvName =  ym.format(calendar.getTime()) + "_val.csv";

                            dailyKmlName = dateFormat.format(calendar.getTime()) + ".kml";
                            fileNameMonth = ym.format(calendar.getTime()) + ".kml";

                            dailyConnKmlName = dateFormat.format(calendar.getTime()) + "_conn.kml";
                            monthlyConnKmlName = ym.format(calendar.getTime()) + "_conn.kml";

                            filePath = this.context.getFilesDir() + "/thumbnail.png";

                            final File mediaActionDir2 = new File(folderPath + subDir);
                            mediaActionDir2.mkdirs();
                            // The new location is stored only if it could actually be created.
                            // commit() writes the preference synchronously before the method
                            // returns.
                            if (mediaActionDir2.exists()) {
                                Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
                                settings.storageDirectory = Environment.getExternalStorageDirectory() + "/DCIM/" + settings.folderName;
                                activity.getSharedPreferences("UserDefault", 0).edit().putString("UserDefault_StorageDirectory", settings.storageDirectory).commit();
                            }
                        }
                    }
                }
            }
        }
    }

    public void pushRecentFolder(String latestFolder){
        // If the folder is already first, nothing changes. A null latestFolder throws here, while
        // null entries in the list are harmless.
        if (!latestFolder.equals(settings.comments[0])) {
            // Walking down from slot 29 moves each entry one slot toward the end, so comments
            // needs at least 31 slots, because i + 1 and j + 1 both reach 30. Slot 30 ends up
            // holding the entry that falls off the end.
            for (int i = 29; i >= 0; i--) {
                // When the new folder is already in the list, this inner loop pulls everything
                // after it back one slot, so the old copy is overwritten rather than duplicated.
                // For example, pushing C onto [A, B, C, D] gives [C, A, B, D].
                if (latestFolder.equals(settings.comments[i])) {
                    for (int j = i; j < 30 ; j++) {
                        settings.comments[j] = settings.comments[j + 1];
                    }
                } else {
                    settings.comments[i + 1] = settings.comments[i];
                }
            }
            settings.comments[0] = latestFolder;
        }
    }

    public void connectScanner() {
        // This object is registered as the scanner client, so the connection and scan callbacks
        // arrive here.
        mediaScanner = new MediaScannerConnection(context, this);
        mediaScanner.connect();
    }

    public final String escapeCsvField(String value) {
        // Embedded quotes are doubled and line feeds become tabs, so a record stays on one line.
        // For example, a"b becomes a""b. The value is not wrapped in quotes here, and carriage
        // returns are left as they are.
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

}
