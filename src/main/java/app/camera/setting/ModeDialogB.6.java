package app.camera.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ModeDialogB implements MediaScannerConnection.MediaScannerConnectionClient {
    public Context context;
    public Resources resources;
    public GlobalVariable settings;
    public CameraPreview camera;
    public byte[] imageBytes;
    public Bitmap photoBitmap, overlayBitmap;
    public CompassView compassView;
    public EditText noteField;

    public int imageWidth2, imageHeight;
    public double elevation;
    public long gpsTime;
    public String defaultImageFile, alternateImagePath;
    // Path of the small widget image
    public String widgetImagePath;
    public TextView titleView, statusView, latitudeView, longitudeView, timeView, azimuthView, pitchView, accLabel, accuracyView, elevationView, azimuthLabel;
    public Spinner spinner;

    // Strings for path to folder for saving images
    public String folderPath = "";
    public String subDir = "";

    // 0: time only, 1: two lines, otherwise date, time and timezone
    public int displayMode = 0;

    // Date, time and timezone parts shown on the image
    public String [] dateTimeParts = new String[3];

    public boolean adShown = false;

    public String dateTime = null;
    public String DigitalZoomRatio = null;
    public String ExifVersion = null;
    public String ExposureBiasValue = null;
    public String ExposureProgram = null;
    public String FlashpixVersion = null;
    public String FlashEnergy = null;
    public String GainControl = null;
    public String GPSAreaInformation = null;
    public String GPSDestBearingRef = null;
    public String JPEGInterchangeFormatLength = null;
    public String MaxApertureValue = null;
    public String PrimaryChromaticities = null;
    public String ReferenceBlackWhite = null;
    public String RelatedSoundFile = null;
    public String SamplesPerPixel = null;
    public String SceneType = null;
    public String StripByteCounts = null;
    public String SubjectArea = null;
    public String FNumber = null;

    public void draw_overlay() {

        // Create Paint objects for text with background and without
        Paint textPaint = new Paint(compassView.textPaint);
        float textSize = settings.fontSize * compassView.textSizeFactor;
        textPaint.setTextSize(textSize);
        Paint textPaint2 = new Paint(compassView.outlinePaint);
        textPaint2.setTextSize(settings.fontSize * compassView.textSizeFactor);
        Paint backgroundPaint = new Paint(compassView.backgroundPaint);

        // For title
        Paint titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(0xffff5000);
        titlePaint.setTextSize((int) (settings.fontSize * 1.2));
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        titlePaint.setTextSkewX(-0.25f);
        titlePaint.setShadowLayer((float) (settings.fontSize * 0.1), 0, 0, 0xff0000ff);

        // Create a Paint for drawing a red symbol for the optical center of the image
        final Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.RED);

        // Create a Paint for drawing a yellow symbol for far center of the image
        final Paint paint3 = new Paint();
        paint3.setAntiAlias(true);
        paint3.setColor(Color.YELLOW);

        // Get a Bitmap object that contains the picture
        photoBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        imageWidth2 = photoBitmap.getWidth();
        imageHeight = photoBitmap.getHeight();

        // Rotate the picture if requested
        if (settings.rotationBug && camera.rotation != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(camera.rotation);
            photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, imageWidth2, imageHeight, rotation, true);
            // Set width and height accordingly
            imageWidth2 = photoBitmap.getWidth();
            imageHeight = photoBitmap.getHeight();
        }

        overlayBitmap = Bitmap.createBitmap(imageWidth2, imageHeight, photoBitmap.getConfig());

        // Create canvas
        Canvas Canvas = new Canvas(overlayBitmap);

        // Draw photo on canvas
        Canvas.drawBitmap(photoBitmap, 0, 0, null);

        // No crosshairs if a value of 0
        if (settings.crosshairSize > 0) {
            float twrRatio = 1.0f;
            // Set ratio of the crosshairs to overall image
            if (settings.crosshairSize >= 1 && settings.crosshairSize <= 6) {
                twrRatio = settings.crosshairSize * 0.25f;
            } else if (settings.crosshairSize >= 7 && settings.crosshairSize <= 10) {
                twrRatio = (settings.crosshairSize - 5) * 1.0f;
            }

            // For determining the crosshairs' size, based on the longer side
            int TWRImageLength = imageWidth2;
            if (imageWidth2 <= imageHeight) TWRImageLength = imageHeight;

            double twrLength = TWRImageLength * twrRatio;
            // Define radii for crosshairs
            int outerRadius = (int) (twrLength * 0.025);
            int innerRadius = (int) (twrLength * 0.02);

            if (outerRadius < 24) {
                outerRadius = 24;
                innerRadius = 16;
            }

            // Draw yellow cross for far center
            Canvas.drawRect(imageWidth2 / 2 - outerRadius / 2,
                    imageHeight / 2 - outerRadius / 8,
                    imageWidth2 / 2 + outerRadius / 2,
                    imageHeight / 2 + outerRadius / 8,
                    paint3);
            Canvas.drawRect(imageWidth2 / 2 - outerRadius / 8,
                    imageHeight / 2 - outerRadius / 2,
                    imageWidth2 / 2 + outerRadius / 8,
                    imageHeight / 2 + outerRadius / 2,
                    paint3);

            // Draw red cross for principal point
            Canvas.drawRect(imageWidth2 / 2 - (int) (outerRadius * 0.48),
                    imageHeight / 2 - innerRadius / 8,
                    imageWidth2 / 2 + (int) (outerRadius * 0.48),
                    imageHeight / 2 + innerRadius / 8,
                    paint2);
            Canvas.drawRect(imageWidth2 / 2 - innerRadius / 8,
                    imageHeight / 2 - (int) (outerRadius * 0.48),
                    imageWidth2 / 2 + innerRadius / 8,
                    imageHeight / 2 + (int) (outerRadius * 0.48),
                    paint2);
        }

        // First, need to know how many lines there are to display:
        // a field counts only if it is to be displayed and is not blank.

        int numberLines = 0;
        if (settings.latitudeEnabled && latitudeView.getText().length() > 0) numberLines += 1;
        if (settings.longitudeEnabled && longitudeView.getText().length() > 0) numberLines += 1;
        if (settings.altitudeEnabled && elevationView.getText().length() > 0) numberLines += 1;
        if (settings.accuracyEnabled && accuracyView.getText().length() > 0) numberLines += 1;
        if (settings.azimuthEnabled && azimuthView.getText().length() > 0) numberLines += 1;
        if (settings.pitchAngleEnabled && pitchView.getText().length() > 0) numberLines += 1;
        if (settings.saveTimeEnabled && timeView.getText().length() > 0) numberLines += displayMode + 1;
        if (settings.noteEnabled && noteField.getText().length() > 0) {
            if (settings.noteLines == 0) {
                String [] linesOfText = noteField.getText().toString().split("\n");
                if (linesOfText.length >= 3) numberLines += 3;
                else numberLines += linesOfText.length;
            }
            else numberLines += settings.noteLines;
        }

        // Rectangle size and location variables
        float rectangleWidth;
        if (settings.useGpsTime) {
            rectangleWidth = (float) (textSize * 13.5 * (settings.backgroundWidth + 1) * 0.1 + 10);
        }
        else rectangleWidth = (float) (textSize * 12 * (settings.backgroundWidth + 1) * 0.1 + 10);
        float lineHeight = textSize + 3;
        float rectangleHeight = numberLines * lineHeight + 8;
        float rectangleTop;
        float rectangleLeft;

        // This "if" statement determines where on the image to place the black background rectangle

        if (settings.overlayPosition == 0) {
            rectangleTop = rectangleHeight + 8;
            rectangleLeft = 8;
        }
        else if (settings.overlayPosition == 1) {
            rectangleTop = rectangleHeight + 8;
            rectangleLeft = (imageWidth2 - rectangleWidth) / 2;
        }
        else if (settings.overlayPosition == 2) {
            rectangleTop = rectangleHeight + 8;
            rectangleLeft = imageWidth2 - 8 - rectangleWidth;
        }
        else if (settings.overlayPosition == 3) {
            rectangleTop = (imageHeight + rectangleHeight) / 2;
            rectangleLeft = 8;
        }
        else if (settings.overlayPosition == 4) {
            rectangleTop = (imageHeight + rectangleHeight) / 2;
            rectangleLeft = (imageWidth2 - rectangleWidth) / 2;
        }
        else if (settings.overlayPosition == 5) {
            rectangleTop = (imageHeight + rectangleHeight) / 2;
            rectangleLeft = imageWidth2 - 8 - rectangleWidth;
        }
        else if (settings.overlayPosition == 6) {
            rectangleTop = imageHeight - 5;
            rectangleLeft = 8;
        }
        else if (settings.overlayPosition == 7) {
            rectangleTop = imageHeight - 5;
            rectangleLeft = (imageWidth2 - rectangleWidth) / 2;
        }
        else if (settings.overlayPosition == 8) {
            rectangleTop = imageHeight - 5;
            rectangleLeft = imageWidth2 - 8 - rectangleWidth;
        }
        else {
            rectangleTop = imageHeight - 5;
            rectangleLeft = 8;
        }

        // Don't allow rectangle to go completely off the left side or bottom edge of the image
        if (rectangleLeft < 8) rectangleLeft = 8;
        if (rectangleTop > imageHeight - 5) rectangleTop = imageHeight - 5;

        // Draw the black background rectangle on the canvas
        Canvas.drawRect(rectangleLeft, rectangleTop - rectangleHeight, rectangleLeft + rectangleWidth, rectangleTop, backgroundPaint);

        if (settings.latitudeEnabled && latitudeView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.coordinateFormat == 6) {	// UTM
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.UTM_Zone_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.UTM_Zone_s, lineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
            else {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Latitude_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Latitude_s, lineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(latitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.longitudeEnabled && longitudeView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.coordinateFormat == 6) {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.UTM_LatLon_s, outlineText, " ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.UTM_LatLon_s, lineText, " ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
            else {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Longitude_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Longitude_s, lineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(longitudeView.getText()).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.altitudeEnabled && elevationView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.unitSystem == 0) {	// meters
                if (elevation != -99999) {	// Elevation
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Elevation_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_meters2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Elevation_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_meters2)).toString(), rectangleLeft + 2, textPaint);
                }
                else {	// Altitude
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Altitude_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_meters2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Altitude_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_meters2)).toString(), rectangleLeft + 2, textPaint);
                }
            }
            else {	// feet
                if (elevation != -99999) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Elevation_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_feet2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Elevation_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_feet2)).toString(), rectangleLeft + 2, textPaint);
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Altitude_s, outlineText, ": ");
                        outlineText.append(elevationView.getText());
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_feet2, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, new StringBuilder().append(resources.getString(R.string.Altitude_s)).append(": ").append(elevationView.getText()).append(resources.getString(R.string.Unit_feet2)).toString(), rectangleLeft + 2, textPaint);
                }
            }
        }

        if (settings.accuracyEnabled && accuracyView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.unitSystem == 0) {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Accuracy_s, outlineText, ": ");
                    outlineText.append(accuracyView.getText());
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_meters2, outlineText), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Accuracy_s, lineText, ": ");
                lineText.append(accuracyView.getText());
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(resources.getString(R.string.Unit_meters2)).toString(), rectangleLeft + 2, textPaint);
            }
            else {
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Accuracy_s, outlineText, ": ");
                    outlineText.append(accuracyView.getText());
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendResourceText(resources, R.string.Unit_feet2, outlineText), rectangleLeft + 2, textPaint2);
                }
                StringBuilder lineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Accuracy_s, lineText, ": ");
                lineText.append(accuracyView.getText());
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(resources.getString(R.string.Unit_feet2)).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.azimuthEnabled && azimuthView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.textOutline > 0) {
                StringBuilder outlineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Azimuth_s, outlineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(azimuthView.getText()).toString(), rectangleLeft + 2, textPaint2);
            }
            StringBuilder lineText = new StringBuilder();
            MessageUtils.appendResource(resources, R.string.Azimuth_s, lineText, ": ");
            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(azimuthView.getText()).toString(), rectangleLeft + 2, textPaint);
        }

        if (settings.pitchAngleEnabled && pitchView.getText().length() > 0) {
            numberLines -= 1;
            if (settings.textOutline > 0) {
                StringBuilder outlineText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Pitch_s, outlineText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(pitchView.getText()).toString(), rectangleLeft + 2, textPaint2);
            }
            StringBuilder lineText = new StringBuilder();
            MessageUtils.appendResource(resources, R.string.Pitch_s, lineText, ": ");
            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(pitchView.getText()).toString(), rectangleLeft + 2, textPaint);
        }

        if (settings.saveTimeEnabled && timeView.getText().length() > 0) {
            numberLines -= 1;
            if (displayMode == 0) {
                if (settings.useGpsTime && gpsTime != 0) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder lineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s_GPS, lineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint);
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder lineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s, lineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(timeView.getText()).toString(), rectangleLeft + 2, textPaint);
                }
            }
            else if (displayMode == 1) {
                if (settings.timeFormat == 4) {	// date and time
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Date_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder dateText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Date_s, dateText, ": ");
                    Canvas.drawText(dateText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                    numberLines -= 1;
                    if (settings.useGpsTime && gpsTime != 0) {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        StringBuilder lineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, lineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint);
                    }
                    else {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        StringBuilder lineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, lineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint);
                    }
                }
                else {	// time and timezone
                    StringBuilder timeText;
                    if (settings.useGpsTime && gpsTime != 0) {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        timeText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, timeText, ": ");
                    }
                    else {
                        if (settings.textOutline > 0) {
                            StringBuilder outlineText = new StringBuilder();
                            MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                        }
                        timeText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, timeText, ": ");
                    }
                    Canvas.drawText(timeText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                    numberLines -= 1;
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Timezone_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder zoneText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Timezone_s, zoneText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, zoneText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint);
                }
            }
            else {	// date, time and timezone
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Date_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder dateText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Date_s, dateText, ": ");
                Canvas.drawText(dateText.append(dateTimeParts[0]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                numberLines -= 1;
                StringBuilder timeText;
                if (settings.useGpsTime && gpsTime != 0) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s_GPS, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    timeText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s_GPS, timeText, ": ");
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Time_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    timeText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Time_s, timeText, ": ");
                }
                Canvas.drawText(timeText.append(dateTimeParts[1]).toString(), rectangleLeft + 2, rectangleTop - (numberLines * lineHeight + 10), textPaint);
                numberLines -= 1;
                if (settings.textOutline > 0) {
                    StringBuilder outlineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Timezone_s, outlineText, ": ");
                    MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(dateTimeParts[2]).toString(), rectangleLeft + 2, textPaint2);
                }
                StringBuilder zoneText = new StringBuilder();
                MessageUtils.appendResource(resources, R.string.Timezone_s, zoneText, ": ");
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, zoneText.append(dateTimeParts[2]).toString(), rectangleLeft + 2, textPaint);
            }
        }

        if (settings.noteEnabled && noteField.getText().length() > 0) {
            numberLines -= 1;
            if (settings.noteLines != 1) {	// may display multiple lines
                String textLogic = noteField.getText().toString();
                if (textLogic.equals(String.valueOf(3.1415926535))) {
                    textLogic = "\u03c0";	// unicode pi (greek letter)
                }
                // Create an array of strings separated by "Enter"
                String[] linesOfText = textLogic.split("\n");
                String firstLine;
                if (settings.showNoteLabel) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Note_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, outlineText.append(linesOfText[0]).toString(), rectangleLeft + 2, textPaint2);
                    }
                    StringBuilder lineText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Note_s, lineText, ": ");
                    firstLine = lineText.append(linesOfText[0]).toString();
                }
                else {
                    if (settings.textOutline > 0)
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, linesOfText[0], rectangleLeft + 2, textPaint2);
                    firstLine = linesOfText[0];
                }
                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, firstLine, rectangleLeft + 2, textPaint);

                for (int lineIndex = 1; lineIndex < linesOfText.length; lineIndex++) {
                    numberLines -= 1;
                    if (numberLines > 0) {
                        String lineText;
                        if (settings.showNoteLabel) {
                            if (settings.textOutline > 0)
                                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.newBuilder(" ").append(linesOfText[lineIndex]).toString(), rectangleLeft + 2, textPaint2);
                            lineText = MessageUtils.newBuilder(" ").append(linesOfText[lineIndex]).toString();
                        }
                        else {
                            if (settings.textOutline > 0)
                                MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, linesOfText[lineIndex], rectangleLeft + 2, textPaint2);
                            lineText = linesOfText[lineIndex];
                        }
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, lineText, rectangleLeft + 2, textPaint);
                    }
                    else {
                        // No lines left: the remaining lines are joined, separated by a space
                        String remainingText;
                        if (settings.showNoteLabel) {
                            remainingText = " ";
                        }
                        else {
                            remainingText = "";
                        }
                        for (; lineIndex < linesOfText.length; lineIndex++) {
                            remainingText = MessageUtils.appendPair(MessageUtils.newBuilder(remainingText), linesOfText[lineIndex], " ");
                        }
                        if (settings.textOutline > 0)
                            MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, remainingText, rectangleLeft + 2, textPaint2);
                        MessageUtils.drawTextLine(lineHeight, numberLines, 10, rectangleTop, Canvas, remainingText, rectangleLeft + 2, textPaint);
                        break;
                    }
                }
            }
            else {	// single line holding the whole note
                StringBuilder noteText;
                if (settings.showNoteLabel) {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = new StringBuilder();
                        MessageUtils.appendResource(resources, R.string.Note_s, outlineText, ": ");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendEditText(noteField, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    noteText = new StringBuilder();
                    MessageUtils.appendResource(resources, R.string.Note_s, noteText, ": ");
                }
                else {
                    if (settings.textOutline > 0) {
                        StringBuilder outlineText = MessageUtils.newBuilder("");
                        MessageUtils.drawTextLine(numberLines, lineHeight, 10, rectangleTop, Canvas, MessageUtils.appendEditText(noteField, outlineText), rectangleLeft + 2, textPaint2);
                    }
                    noteText = MessageUtils.newBuilder("");
                }
                MessageUtils.drawTextLine(lineHeight, numberLines, 10, rectangleTop, Canvas, MessageUtils.appendEditText(noteField, noteText), rectangleLeft + 2, textPaint);
            }
        }

        // "Powered by" in the lower right corner of the image
        int yOffset = settings.fontSize;
        Canvas.drawText("Powered by AngleCam", imageWidth2 - (yOffset * 13), imageHeight - (yOffset / 2), titlePaint);

        // Convert the Canvas bitmap to a JPEG
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        overlayBitmap.compress(Bitmap.CompressFormat.JPEG, settings.photoQuality, bitmapStream);

        // Save the JPEG
        if (!settings.externalCaptureMode || (settings.externalCaptureMode && settings.externalCaptureSaveData)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri imageUri = null;
                // Add a new record without the bitmap data
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, defaultImageFile);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + subDir);

                // Volume 0 is the primary external storage
                Uri store;
                if (settings.storageVolumeIndex == 0) {
                    store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else
                    store = MediaStore.Images.Media.getContentUri(settings.storageVolumeNames[settings.storageVolumeIndex]);
                OutputStream imageOutputStream = null;
                try {
                    // Get the Uri where the image will be saved into MediaStore
                    imageUri = resolver.insert(store, contentValues);
                    if (imageUri == null) {
                        Toast.makeText(context, "Failed to create new MediaStore record. [Com]", Toast.LENGTH_LONG).show();
                    }
                    else {
                        imageOutputStream = resolver.openOutputStream(imageUri, "w");
                        if (imageOutputStream == null) {
                            Toast.makeText(context, "Failed to get output stream. [Com]", Toast.LENGTH_LONG).show();
                        }
                        else {
                            try {
                                imageOutputStream.write(bitmapStream.toByteArray());
                                settings.lastImagePath = imageUri.toString();
                            } catch (IOException e) {
                                Toast.makeText(context, "Error in Stream.write. [Com]", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    if (imageUri != null) {
                        resolver.delete(imageUri, null, null);
                    }
                    Toast.makeText(context, "Error #15 [Com]", Toast.LENGTH_SHORT).show();
                } finally {
                    if (imageOutputStream != null) {
                        try {
                            imageOutputStream.flush();
                            imageOutputStream.close();
                        } catch (IOException ee) {
                        }
                    }
                }
                if (adShown && imageUri != null) {
                    write_exif_tags(null, imageUri);
                }
            }
            else {
                // Save file directly to folder
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(folderPath + subDir + defaultImageFile);
                    fileOutputStream.write(bitmapStream.toByteArray());
                    fileOutputStream.close();
                } catch (IOException ignore) {
                }
                settings.lastImagePath = folderPath + subDir + defaultImageFile;
                if (adShown) {
                    write_exif_tags(settings.lastImagePath, null);
                }
            }

            // Create a smaller sized version of the final image for the widget.
            float widgetLength = (int) (settings.displayScale * 50);

            // Get the scales that will be used for making the widget image.
            float widthScale = widgetLength / imageWidth2;
            float heightScale = widgetLength / imageHeight;

            // Set up a matrix that will be used to resize the bitmap, and crop the
            // longer side so that the center square is kept.
            Matrix widgetMatrix = new Matrix();
            int widgetStartingX, widgetStartingY, widgetWidth, widgetHeight;
            if (widthScale >= heightScale) {
                widgetMatrix.postScale(widthScale, widthScale);
                widgetWidth = imageWidth2;
                widgetStartingY = (imageHeight - imageWidth2) / 2;
                widgetHeight = imageHeight - (widgetStartingY * 2);
                widgetStartingX = 0;
            }
            else {
                widgetMatrix.postScale(heightScale, heightScale);
                widgetHeight = imageHeight;
                widgetStartingX = (imageWidth2 - imageHeight) / 2;
                widgetStartingY = 0;
                widgetWidth = imageWidth2 - (widgetStartingX * 2);
            }

            // Resize the bitmap & create its canvas.
            Bitmap widgetBitmap = Bitmap.createBitmap(overlayBitmap, widgetStartingX, widgetStartingY, widgetWidth, widgetHeight, widgetMatrix, true);
            Canvas widgetCanvas = new Canvas(widgetBitmap);
            imageWidth2 = widgetBitmap.getWidth();
            imageHeight = widgetBitmap.getHeight();

            // Create a frame around the edges of the widget photo.
            Paint framePainter = new Paint();
            framePainter.setAntiAlias(false);
            framePainter.setColor(0x88ffffff);
            framePainter.setStrokeWidth(settings.displayScale);
            widgetCanvas.drawLine(0, 0, imageWidth2, 0, framePainter);
            widgetCanvas.drawLine(imageWidth2, 0, imageWidth2, imageHeight, framePainter);
            widgetCanvas.drawLine(0, imageHeight, imageWidth2, imageHeight, framePainter);
            widgetCanvas.drawLine(0, 0, 0, imageHeight, framePainter);

            widgetCanvas.setBitmap(widgetBitmap);

            // Save the widget image (with frame) without exif information
            if (settings.previewThumbnail) {
                ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                widgetBitmap.compress(Bitmap.CompressFormat.PNG, settings.photoQuality, bitMapStream);
                try {
                    FileOutputStream fileOutStream = new FileOutputStream(widgetImagePath);
                    fileOutStream.write(bitMapStream.toByteArray());
                    fileOutStream.close();
                } catch (IOException ignored) {
                }
            }
            widgetBitmap.recycle();
        }

        photoBitmap.recycle();
        overlayBitmap.recycle();
        imageBytes = null;
    }

}
