package app.common.util.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Static helpers for string building, file checks and text drawing. Most are plain string
 * concatenation (StringBuilder semantics: null becomes "null"); several names denote the same
 * operation because the call sites use them all.
 */
public class MessageUtils {

    private MessageUtils() {
    }

    // a + b
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendText(String a, String b) {
        return concat(a, b);
    }

    // A new builder holding s
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder toBuilder(String s) {
        return newBuilder(s);
    }

    // A new builder holding a + b
    public static StringBuilder concatToBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    // Appends s and suffix to sb and returns the whole text
    public static String appendString(StringBuilder sb, String s, String suffix) {
        return sb.append(s).append(suffix).toString();
    }

    public static String appendAndBuild(StringBuilder sb, String s, String suffix) {
        return appendString(sb, s, suffix);
    }

    public static String appendPair(StringBuilder sb, String s, String suffix) {
        return appendString(sb, s, suffix);
    }

    public static String appendSuffixed(StringBuilder sb, String s, String suffix) {
        return appendString(sb, s, suffix);
    }

    // base + s + suffix
    public static String appendSuffixed(String base, String s, String suffix) {
        return base + s + suffix;
    }

    // Appends v and suffix to sb and returns the whole text
    public static String appendDouble(StringBuilder sb, double v, String suffix) {
        return sb.append(v).append(suffix).toString();
    }

    public static String appendDoubleAndBuild(StringBuilder sb, double v, String suffix) {
        return appendDouble(sb, v, suffix);
    }

    // float, not double: 12.3f must print as "12.3"
    public static String appendFloat(StringBuilder sb, float v, String suffix) {
        return sb.append(v).append(suffix).toString();
    }

    public static String appendFloatAndBuild(StringBuilder sb, float v, String suffix) {
        return appendFloat(sb, v, suffix);
    }

    // Appends the string resource and suffix to sb (callers keep using sb) and returns the whole text
    public static String appendResource(Resources res, int resId, StringBuilder sb, String suffix) {
        return sb.append(res.getString(resId)).append(suffix).toString();
    }

    public static String appendString(Resources res, int resId, StringBuilder sb, String suffix) {
        return appendResource(res, resId, sb, suffix);
    }

    public static String appendResourceToBuilder(Resources res, int resId, StringBuilder sb, String suffix) {
        return appendResource(res, resId, sb, suffix);
    }

    public static String appendResourceText(Resources res, int resId, StringBuilder sb, String suffix) {
        return appendResource(res, resId, sb, suffix);
    }

    public static String appendLabel(Resources res, int resId, StringBuilder sb, String suffix) {
        return appendResource(res, resId, sb, suffix);
    }

    public static String appendLabelLine(Resources res, int resId, StringBuilder sb, String suffix) {
        return appendResource(res, resId, sb, suffix);
    }

    // Appends the string resource to sb and returns the whole text
    public static String appendResourceText(Resources res, int resId, StringBuilder sb) {
        return sb.append(res.getString(resId)).toString();
    }

    // Appends the field's text to sb and returns the whole text
    public static String appendEditText(EditText field, StringBuilder sb) {
        return sb.append(field.getText()).toString();
    }

    public static String appendAndBuild(EditText field, StringBuilder sb) {
        return appendEditText(field, sb);
    }

    // Whether prefix + name equals stored (prefix is appended to)
    public static boolean compareFileName(StringBuilder prefix, String name, String stored) {
        return prefix.append(name).toString().equals(stored);
    }

    public static boolean concatEquals(StringBuilder prefix, String name, String stored) {
        return compareFileName(prefix, name, stored);
    }

    public static boolean matchesFile(StringBuilder prefix, String name, String stored) {
        return compareFileName(prefix, name, stored);
    }

    public static boolean matchesFileName(StringBuilder prefix, String name, String stored) {
        return compareFileName(prefix, name, stored);
    }

    // Metres to units of metresPerUnit, times scale, rounded (e.g. 0.3048 and 100 give 1/100 ft)
    public static long convertUnits(double value, double scale, double metresPerUnit) {
        return Math.round(value * scale / metresPerUnit);
    }

    public static long roundScaled(double value, double scale, double metresPerUnit) {
        return convertUnits(value, scale, metresPerUnit);
    }

    public static long scaleValue(double value, double scale, double metresPerUnit) {
        return convertUnits(value, scale, metresPerUnit);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    // Draws text at line lineIndex above bottom. All float: some callers swap the first two
    // arguments, and only their product is used.
    public static void drawTextLine(float lineIndex, float lineHeight, float padding, float bottom,
                                    Canvas canvas, String text, float x, Paint paint) {
        canvas.drawText(text, x, bottom - (lineIndex * lineHeight + padding), paint);
    }

    public static void showToast(Resources res, int resId, Context context, int duration) {
        Toast.makeText(context, res.getString(resId), duration).show();
    }
}
