/*
 * Builds and runs a settings dialog for a text overlay. The constructor loads the layout and fills
 * each Spinner with labels whose positions index fixed tables in drawPreview, then hooks up the
 * buttons and selection listeners. Each change on an appearance spinner redraws a 300x200 preview:
 * sample image, background box, optional outlined sample string, then the filled string. Saving
 * copies every spinner position into the shared application object, writes the same integers to
 * the "UserDefault" preferences, calls the callback and dismisses. Three revert listeners, active
 * only while restoreFlag is negative, push size, position and background width back when an entry
 * marked unprovided is picked.
 */
package app.camera.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import app.common.util.text.MessageUtils;
import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;

/**
 * All fields are public, so code holding this object can read the spinners or change restoreFlag
 * after construction; the only state beyond the views and listener objects is the three
 * last-accepted indices and the flag.
 */
public class TextSettingDialog {

    public Dialog dialog;
    public Activity activity;
    /**
     * Stays null until the constructor runs; the toasts in the revert listeners and every adapter
     * use it.
     */
    public Context context = null;
    public Resources resources = null;
    public SettingsCallback settingsCallback;
    /**
     * The application object cast to GlobalVariable; saving writes into it, so other code reading
     * its fields sees the new selections without reloading preferences.
     */
    public GlobalVariable appState;

    public Button okButton;
    public Button cancelButton;
    public Spinner colorSpinner;
    public Spinner transparencySpinner;
    public Spinner styleSpinner;
    public Spinner fontFamilySpinner;
    public Spinner sizeSpinner;
    public Spinner positionSpinner;
    public Spinner strokeWidthSpinner;
    public Spinner strokeColorSpinner;
    public Spinner backgroundColorSpinner;
    public Spinner backgroundTransparencySpinner;
    public Spinner backgroundWidthSpinner;
    public Spinner backgroundHeightSpinner;
    public ImageView previewImage;
    public Spinner cameraPreviewSpinner;

    /**
     * Last accepted positions used by the revert listeners to undo a rejected pick; all start at 0
     * and only change when a pick is accepted.
     */
    public int sizeIndex = 0, positionIndex = 0, widthIndex = 0;
    /**
     * While this is negative the revert listeners refuse unprovided entries; at its starting value
     * of 0 every pick is accepted and just recorded.
     */
    public int restoreFlag = 0;


    /**
     * Reads the selected position of eleven spinners and maps each through the local tables or
     * linear formulas below; position and camera-preview picks play no part. Each spinner needs an
     * adapter and a selection, since AdapterView.INVALID_POSITION (-1) would index the tables out
     * of range. A new bitmap is built on every call and replaces the ImageView's drawable.
     */
    public void drawPreview() {

        // プレビュー画像を生成して表示する
        Bitmap previewBitmap = null;

        // カラー定義
        int[] colorSelection = {
            Color.BLACK,                 // R    0,   G    0, ｂ    0: ブラック
            Color.DKGRAY,                // R   68,   G   68, B   68: ダークグレー
            Color.GRAY,                  // R  136,   G  136, B  136: グレー
            Color.LTGRAY,                // R 204,    G  204, B  204: ライトグレー
            Color.WHITE,                 // R  255,   G  255, B  255: ホワイト
            Color.RED,                   // R  255,   G    0, B    0: レッド
            Color.argb(0xFF, 0xFF, 0x44, 0x00), // R  255,   G   68,   B    0: レッド・オレンジ
            Color.argb(0xFF, 0xFF, 0x88, 0x00), // R 255,   G 136,   B    0 : オレンジ
            Color.argb(0xFF, 0xFF, 0xCC, 0x00), // R 255,   G 204,   B    0 : オレンジ・イエロー
            Color.YELLOW,                // R  255,   G  255,   B   0 : イエロー
            Color.argb(0xFF, 0x88, 0xFF, 0x00), // R  136,   G 255,   B    0 : イエロー・グリーン
            Color.GREEN,                 // R    0,   G  255,   B   0: グリーン
            Color.CYAN,                  // R   0,   G  255,   B 255: グリーン・ブルー
            Color.BLUE,                  // R   0,   G    0,   B 255: ブルー
            Color.argb(0xFF, 0x88, 0x00, 0xFF), // R  136,   G   0,   B 255 : ブルー・パープル
            Color.MAGENTA,               // R 255,    G    0,   B 255 : パープル
            Color.argb(0xFF, 0xFF, 0x00, 0x88), // R  255,    G   0,   B 136 : パープル・レッド
        };

        // フォントスタイル定義
        int[] styleSelection = {
            Typeface.NORMAL,
            Typeface.BOLD,
            Typeface.ITALIC,
            Typeface.BOLD_ITALIC
        };

        // フォントファミリー定義
        String[] familySelection = {
                null,                      // DEFAULT
                "monospace",               // MONOSPACE
                "serif",                   // SERIF
                "sans-serif",              // SANS_SERIF
                "sans-serif-light", // Light
                "sans-serif-condensed", // Condensed
                "sans-serif-black", // Black
                "sans-serif-thin",  // Thin
                "sans-serif-medium", // Medium
        };

        // プレビュー画像を生成する
        previewBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The ARGB_8888 bitmap starts fully transparent and is new on each call; the draw order
        // below (sample image, background box, outline, fill) decides what sits on top.
        Canvas canvas = new Canvas(previewBitmap);

        // 背景にサンプル画像を描く
        Bitmap sampleBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sample);
        // Drawn at the origin at its decoded pixel size with no scaling, so anything beyond
        // 300x200 is clipped and any uncovered area stays transparent.
        canvas.drawBitmap(sampleBitmap, 0, 0, null);

        // ペイントとフォントの設定
        Paint paint = new Paint();
        // Color is set before alpha because setColor replaces the whole ARGB value including
        // alpha. The 17-entry color table must stay in the same order as the spinner label lists.
        // Transparency position k gives alpha (int)(25.5k): k=0 gives 0, so the text is invisible,
        // k=5 gives 127 and k=10 gives 255.
        paint.setAntiAlias(true);

        // 色の設定
        paint.setColor(colorSelection[colorSpinner.getSelectedItemPosition()]);

        // 透過度の設定
        paint.setAlpha((int) (255 * 0.1 * transparencySpinner.getSelectedItemPosition()));

        // サイズの取得
        double dotSizeDouble = 0.1 * 30 * (sizeSpinner.getSelectedItemPosition() + 1);
        // Size position s gives 3*(s+1) px: s=0 gives 3, s=9 (the 1.0x label) gives 30 and s=14
        // gives 45. A null family name in the table passes the platform default family to
        // Typeface.create with the chosen style.
        paint.setTextSize((float) dotSizeDouble);

        // スタイルとフォントファミリーの設定
        paint.setTypeface(Typeface.create(familySelection[fontFamilySpinner.getSelectedItemPosition()], styleSelection[styleSpinner.getSelectedItemPosition()]));

        // 縁取りの設定
        Paint sidePaint = new Paint();
        // The outline paint copies the text paint but strokes glyph edges. Its width is
        // 0.05*(s+1)*w, so s=9 and w=4 give 2.0 px, and w=0 gives 0. Its alpha follows the text
        // transparency spinner, so outline and fill fade together, while its color comes from the
        // stroke color spinner through the same table.
        sidePaint.setAntiAlias(true);

        // 縁取りのスタイル
        sidePaint.setStyle(Paint.Style.STROKE);

        // 縁取り幅の設定
        sidePaint.setStrokeWidth( (float) (0.05 * (sizeSpinner.getSelectedItemPosition() + 1) * strokeWidthSpinner.getSelectedItemPosition()));

        // 縁取りの色
        sidePaint.setColor(colorSelection[strokeColorSpinner.getSelectedItemPosition()]);

        // 縁取りの透過度
        sidePaint.setAlpha((int) (255 * 0.1 * transparencySpinner.getSelectedItemPosition()));

        // 縁取りの文字サイズ
        double outlineTextSize = 0.1 * 30 * (sizeSpinner.getSelectedItemPosition() + 1);
        // Same size formula and typeface as the fill paint, so outline and fill glyphs line up
        // exactly at the shared baseline.
        sidePaint.setTextSize((float) outlineTextSize);

        // 縁取りのスタイルとフォントファミリー
        sidePaint.setTypeface(Typeface.create(familySelection[fontFamilySpinner.getSelectedItemPosition()], styleSelection[styleSpinner.getSelectedItemPosition()]));

        // 背景色の設定
        Paint backPaint = new Paint();
        // Background box paint: color from the shared table, then alpha from the background
        // transparency spinner by the same 25.5k rule, set afterwards for the same reason as with
        // the text paint.
        backPaint.setColor(colorSelection[backgroundColorSpinner.getSelectedItemPosition()]);

        // 背景の透過度
        backPaint.setAlpha((int) (255 * 0.1 * backgroundTransparencySpinner.getSelectedItemPosition()));

        // The box is anchored at (30, 10), just left of and above the text origin at x=35.
        float left, top, right, bottom;
        left = 30;
        top = 10;
        // Width grows with both the width and size positions: w=9 and s=9 give 30+10*1.8*10 = 210;
        // w=0 and s=0 give 31.8; large picks reach far past the 300 px bitmap and are clipped by
        // the canvas.
        right = (float) (left + (backgroundWidthSpinner.getSelectedItemPosition() + 1) * 1.8 * (sizeSpinner.getSelectedItemPosition() + 1));
        // Height is 140 plus h*(s+1): h=0 gives bottom 150 whatever the size; h=5 with s=9 gives
        // 200, the bitmap's bottom edge.
        bottom = top + 140 + (float) (backgroundHeightSpinner.getSelectedItemPosition() * (sizeSpinner.getSelectedItemPosition() + 1));
        // Drawn before both text passes so the string stays visible over the box. The text then
        // uses baseline y = 100 + (int)(1.5*(s+1)), e.g. 115 for s=9. The outline pass runs only
        // when the stroke index is above 0, and the fill pass comes second so it covers the inner
        // half of the stroke.
        canvas.drawRect(left, top, right, bottom, backPaint);

        // 縁取り文字を書く
        if( strokeWidthSpinner.getSelectedItemPosition() > 0)           // ストローク幅が0より大きい場合のみ描く
            canvas.drawText(resources.getString(R.string.Setting_Text_Sample), 35, 100 + (int) (1.5 * (sizeSpinner.getSelectedItemPosition() + 1)), sidePaint);

        // 文字を書く
        canvas.drawText(resources.getString(R.string.Setting_Text_Sample), 35, 100 + (int) (1.5 *(sizeSpinner.getSelectedItemPosition() + 1)), paint);

        // プレビュー画像を表示する
        previewImage.setImageDrawable(new BitmapDrawable(resources, previewBitmap));
    }

    // 保存
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        // Stores spinner positions, not derived colors or pixel sizes, so every reader of appState
        // or the preferences must map them through the same tables; reordering any label list
        // changes what saved values mean. appState is filled first so the callback, called after
        // the synchronous commit, sees the new values.
        public void onClick(View view) {
            appState.textColor = colorSpinner.getSelectedItemPosition();
            appState.textTransparency = transparencySpinner.getSelectedItemPosition();
            appState.textStyle = styleSpinner.getSelectedItemPosition();
            appState.textFontFamily = fontFamilySpinner.getSelectedItemPosition();
            appState.textSize = sizeSpinner.getSelectedItemPosition();
            // Saved even though the preview ignores it; while restoreFlag is negative only index 6
            // can be selected here.
            appState.overlayPosition = positionSpinner.getSelectedItemPosition();
            appState.textOutline = strokeWidthSpinner.getSelectedItemPosition();
            appState.textStrokeColor = strokeColorSpinner.getSelectedItemPosition();
            appState.backgroundColor = backgroundColorSpinner.getSelectedItemPosition();
            appState.backgroundTransparency = backgroundTransparencySpinner.getSelectedItemPosition();
            appState.backgroundWidth = backgroundWidthSpinner.getSelectedItemPosition();
            appState.backgroundHeight = backgroundHeightSpinner.getSelectedItemPosition();
            // Saved only; drawPreview never reads this spinner.
            appState.textCameraPreview = cameraPreviewSpinner.getSelectedItemPosition();

            // 設定値をSharedPreferencesへ保存
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("Text_Color", appState.textColor)
                    .putInt("Text_Transparency", appState.textTransparency)
                    .putInt("Text_Style", appState.textStyle)
                    .putInt("Text_FontFamily", appState.textFontFamily)
                    .putInt("Text_Size2", appState.textSize)
                    .putInt("Text_Position", appState.overlayPosition)
                    .putInt("Text_Stroke_Width", appState.textOutline)
                    .putInt("Text_Stroke_Color", appState.textStrokeColor)
                    .putInt("Background_Color", appState.backgroundColor)
                    .putInt("Background_Transparency", appState.backgroundTransparency)
                    .putInt("Background_Width2", appState.backgroundWidth)
                    .putInt("Background_Height", appState.backgroundHeight)
                    .putInt("Text_CameraPreview", appState.textCameraPreview)
                    .commit();

            // commit() writes synchronously, so the preferences are already stored when the
            // callback runs.
            settingsCallback.onSettingsSaved();

            // dismiss rather than cancel, so a cancel listener set on the dialog does not fire on
            // save.
            dialog.dismiss();
        }
    };

    // キャンセル
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Nothing reaches appState or the preferences; cancel triggers any cancel listener and
            // then closes the dialog, and the spinners on this object keep whatever was last
            // picked.
            dialog.cancel();
        }
    };

    // 色選択Spinnerイベントリスナ
    public AdapterView.OnItemSelectedListener colorSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Every pick redraws the whole preview, including the one a Spinner reports after its
            // adapter is set and the view is laid out; position and id are unused because
            // drawPreview reads all spinners itself.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // 透過度選択イベントリスナ
    public AdapterView.OnItemSelectedListener transparencySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Redraws so the new alpha applies to both the fill and the outline, which share this
            // spinner.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // スタイル選択スピナーイベントリスナ
    public AdapterView.OnItemSelectedListener styleSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Style and family feed one Typeface.create call, so a change to either rebuilds the
            // typeface for both paints.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // フォントファミリースピナーイベントリスナ
    public AdapterView.OnItemSelectedListener fontFamilySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // サイズ選択スピナーイベントリスナ
    public AdapterView.OnItemSelectedListener sizeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // 境界幅選択イベントリスナ
    public AdapterView.OnItemSelectedListener strokeWidthSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Position 0 hides the outline completely, so this redraw can add or remove the
            // outline pass.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // 境界色選択イベントリスナ
    public AdapterView.OnItemSelectedListener strokeColorSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Recolors only the outline; its alpha still follows the text transparency spinner.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // 背景色選択イベントリスナ
    public AdapterView.OnItemSelectedListener backgroundColorSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Recolors only the box; the text paints are unaffected.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // 背景透過度選択イベントリスナ
    public AdapterView.OnItemSelectedListener backgroundTransparencySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Changes only the box alpha, leaving the text alpha as set by its own spinner.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // 背景幅選択イベントリスナ
    public AdapterView.OnItemSelectedListener backgroundWidthSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // 背景高さ選択イベントリスナ
    public AdapterView.OnItemSelectedListener backgroundHeightSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Height changes the box bottom by h*(s+1) px, so the redraw depends on the size
            // spinner as well.
            drawPreview();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 何も選択されなかったときの処理
        }
    };

    // サイズ復元リスナ
    public AdapterView.OnItemSelectedListener sizeRevertListener = new AdapterView.OnItemSelectedListener() {
        // Positions above 14 are the labels marked unprovided (1.6x and up); the threshold must
        // stay in step with the size label loop in the constructor.
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            //restoreFlagで制御
            if (position > 14 && restoreFlag < 0){
                // Setting the selection back can make the Spinner report the restored position to
                // this same listener, which then takes the accept branch and redraws with the
                // earlier size. A toast explains the refusal.
                sizeSpinner.setSelection(sizeIndex);
                MessageUtils.showToast(resources, R.string.Setting_unprovided_Comment, context, Toast.LENGTH_LONG);
            }
            else{
                // Records the accepted index as the target for later reverts; the redraw here
                // keeps the preview in step with size changes, because this listener is the one
                // left on the size spinner.
                sizeIndex = position;
                drawPreview();
            }
        }
        public void onNothingSelected(AdapterView<?> adapterView) {
            // 何も選択されなかったときの処理
        }
    };

    // 位置復元リスナ
    public AdapterView.OnItemSelectedListener positionRevertListener = new AdapterView.OnItemSelectedListener() {
        // Index 6 is the only position label without the unprovided suffix, so while restoreFlag
        // is negative every other pick is undone.
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            //restoreFlagで制御
            if (position != 6 && restoreFlag < 0){
                // Returns to the last accepted index, which is 0 until a pick has been accepted.
                positionSpinner.setSelection(positionIndex);
                MessageUtils.showToast(resources, R.string.Setting_unprovided_Comment, context, Toast.LENGTH_LONG);
            }
            else{
                // No redraw, since the preview does not depend on position.
                positionIndex = position;
            }
        }
        public void onNothingSelected(AdapterView<?> adapterView) {
            // 何も選択されなかったときの処理
        }
    };

    // 幅復元リスナ
    public AdapterView.OnItemSelectedListener widthRevertListener = new AdapterView.OnItemSelectedListener() {
        // Uses the same 14 threshold as size because the background width spinner shows the size
        // labels, whose entries above 14 carry the unprovided note.
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            //restoreFlagで制御
            if (position > 14 && restoreFlag < 0){
                backgroundWidthSpinner.setSelection(widthIndex);
                MessageUtils.showToast(resources, R.string.Setting_unprovided_Comment, context, Toast.LENGTH_LONG);
            }
            else{
                widthIndex = position;
                // The redraw here keeps the preview box width current, because this listener is
                // the one left on the width spinner.
                drawPreview();
            }
        }
        public void onNothingSelected(AdapterView<?> adapterView) {
            // 何も選択されなかったときの処理
        }
    };


    /**
     * The application context must be a GlobalVariable, or the cast throws ClassCastException. The
     * layout must contain every ID looked up below, or findViewById returns null and the first
     * adapter or listener call fails. Order matters: setContentView before lookups, and adapters
     * before listeners.
     */
    public TextSettingDialog(Dialog dialog, Context context, Activity activity, SettingsCallback settingsCallback) {

        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        this.settingsCallback = settingsCallback;

        // Resources come from the passed context and serve for every label, the sample image and
        // the toast text.
        resources = context.getResources();
        appState = ((GlobalVariable) context.getApplicationContext());

        dialog.setTitle(resources.getString(R.string.Setting_Text));
        dialog.setCancelable(true);
        // Must come before the findViewById calls, which search only the content set here.
        dialog.setContentView(R.layout.dialog_textsetting);

        // TitleBarの文字・色トーン修正
        dialog.getWindow().setTitleColor(Color.rgb(0x36, 0xb6, 0xe5));

        // ダイアログの背景色変更
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // ダイアログ上のコントロールを取得
        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        // Each lookup is cast straight to its widget type, so an ID pointing at a different view
        // class throws ClassCastException.
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        colorSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Color_Spinner);
        transparencySpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Transparency_Spinner);
        styleSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Style_Spinner);
        fontFamilySpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_FontFamily_Spinner);
        sizeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Size_Spinner);
        positionSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Position_Spinner);
        strokeWidthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Stroke_Width_Spinner);
        strokeColorSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_Stroke_Color_Spinner);
        backgroundColorSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Color_Spinner);
        backgroundTransparencySpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Transparency_Spinner);
        backgroundWidthSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Width_Spinner);
        backgroundHeightSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Background_Height_Spinner);
        previewImage = (ImageView) dialog.findViewById(R.id.Dlg_imageView1);
        cameraPreviewSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Text_CameraPreview_Spinner);


        // Spinnerの中身を設定
        String[] colorItems;
        // Seventeen labels in the same order as colorSelection in drawPreview; the saved index is
        // the link between the two, so an entry added to one list must also go into the other.
        colorItems = new String[] {
                resources.getString(R.string.Color_Black),             // R    0,   G    0, ｂ    0: ブラック
                resources.getString(R.string.Color_Gray_Dark),         // R   68,   G   68, B   68: ダークグレー
                resources.getString(R.string.Color_Gray),              // R  136,   G  136, B  136: グレー
                resources.getString(R.string.Color_Gray_Light),        // R  204,   G  204, B  204: ライトグレー
                resources.getString(R.string.Color_White),             // R  255,   G  255, B  255: ホワイト
                resources.getString(R.string.Color_Red),               // R  255,   G    0, B    0: レッド
                resources.getString(R.string.Color_Red_Orange),        // R  255,   G   68,   B    0: レッド・オレンジ
                resources.getString(R.string.Color_Orange),            // R  255,   G  136,   B    0: オレンジ
                resources.getString(R.string.Color_Orange_Yellow),     // R  255,   G  204,   B    0: オレンジ・イエロー
                resources.getString(R.string.Color_Yellow),            // R  255,   G  255,   B    0: イエロー
                resources.getString(R.string.Color_Yellow_Green),      // R  136,   G  255,   B    0: イエロー・グリーン
                resources.getString(R.string.Color_Green),             // R    0,   G  255,   B    0: グリーン
                resources.getString(R.string.Color_Green_Blue),        // R    0,   G  255,   B  255: グリーン・ブルー
                resources.getString(R.string.Color_Blue),              // R    0,   G    0,   B  255: ブルー
                resources.getString(R.string.Color_Blue_Purple),       // R  136,   G    0,   B  255: ブルー・パープル
                resources.getString(R.string.Color_Purple),            // R  255,   G    0,   B  255: パープル
                resources.getString(R.string.Color_Purple_Red),        // R  255,   G    0,   B  136: パープル・レッド
        };

        // The same spinner_item layout serves for the closed view and the drop-down rows.
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, colorItems);
        colorAdapter.setDropDownViewResource(R.layout.spinner_item);
        colorSpinner.setAdapter(colorAdapter);

        String[] transparencyItems;
        // Eleven labels, 0% to 100% in steps of 10; label k*10% becomes alpha 25.5k in
        // drawPreview, so "0%" draws nothing and "100%" is fully opaque.
        transparencyItems = new String[11];
        for (int transparency = 0; transparency <= 10; transparency++) {
            transparencyItems[transparency] = ((Integer) (transparency * 10)).toString() + "%";
        }
        ArrayAdapter<String> transparencyAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, transparencyItems);
        transparencyAdapter.setDropDownViewResource(R.layout.spinner_item);
        transparencySpinner.setAdapter(transparencyAdapter);

        String[] styleItems;
        styleItems = new String[] {
                resources.getString(R.string.Text_Style_Normal),
                resources.getString(R.string.Text_Style_Bold),
                resources.getString(R.string.Text_Style_Italic),
                resources.getString(R.string.Text_Style_BoldItalic)
        };
        ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, styleItems);
        styleAdapter.setDropDownViewResource(R.layout.spinner_item);
        styleSpinner.setAdapter(styleAdapter);

        // Label order must match familySelection in drawPreview; below API 21 the list has 8
        // entries, so the ninth family (Medium) cannot be picked there.
        String[] fontFamilyItems = null;
        // APIレベル21(Lollipop)以上ではMediumを項目に加える
        int sdkVer = Build.VERSION.SDK_INT;

        if (sdkVer < Build.VERSION_CODES.LOLLIPOP) {
            fontFamilyItems = new String[] {
                    resources.getString(R.string.Text_FontFamily_Default),
                    resources.getString(R.string.Text_FontFamily_Monospace),
                    resources.getString(R.string.Text_FontFamily_Serif),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Light),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Black),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Thin)
            };
        } else if (sdkVer >= Build.VERSION_CODES.LOLLIPOP) {
            fontFamilyItems = new String[]{
                    resources.getString(R.string.Text_FontFamily_Default),
                    resources.getString(R.string.Text_FontFamily_Monospace),
                    resources.getString(R.string.Text_FontFamily_Serif),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Light),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Black),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Thin),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Medium)
            };
        }

        ArrayAdapter<String> fontFamilyAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, fontFamilyItems);
        fontFamilyAdapter.setDropDownViewResource(R.layout.spinner_item);
        fontFamilySpinner.setAdapter(fontFamilyAdapter);

        String[] sizeItems;
        // Fifty labels (i+1)/10 followed by "x": i=0 gives "0.1x", i=9 gives "1.0x", i=49 gives
        // "5.0x". Position i sets a text size of 3*(i+1) px in the preview.
        sizeItems = new String[50];
        for (int size = 0; size < 50; size++) {
            sizeItems[size] = ((float)(size + 1) / 10f) + "x";
            // 非推奨・小・標準・大・未提供の注記を付ける
            if (size < 4 ) {
                // Positions 0 to 3 get the not-recommended note, 4, 9 and 14 get small, normal and
                // large, and 15 and above get the unprovided note that the revert listeners
                // enforce.
                sizeItems[size] = sizeItems[size] + " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            } else if (size == 4) {
                sizeItems[size] = sizeItems[size] + " (" + resources.getString(R.string.Text_Size_Small) + ")";
            } else if (size == 9) {
                sizeItems[size] = sizeItems[size] + " (" + resources.getString(R.string.Text_Size_Normal) + ")";
            } else if (size == 14) {
                sizeItems[size] = sizeItems[size] + " (" + resources.getString(R.string.Text_Size_Large) + ")";
            } else if (size > 14) {
                sizeItems[size] = sizeItems[size] + " (" + resources.getString(R.string.Setting_unprovided) + ")";
            }
        }
        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, sizeItems);
        sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
        sizeSpinner.setAdapter(sizeAdapter);

        // 位置スピナー（左下以外は未提供）
        String[] positionItems;
        // Nine positions in a 3x3 grid order; all but index 6 carry the unprovided suffix,
        // matching the != 6 rule in positionRevertListener.
        positionItems = new String[9];
        positionItems[0] = resources.getString(R.string.Setting_Watermark_Location_UpperLeft) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        positionItems[1] = resources.getString(R.string.Setting_Watermark_Location_UpperCenter) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        positionItems[2] = resources.getString(R.string.Setting_Watermark_Location_UpperRight) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        positionItems[3] = resources.getString(R.string.Setting_Watermark_Location_MiddleLeft) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        positionItems[4] = resources.getString(R.string.Setting_Watermark_Location_MiddleCenter) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        positionItems[5] = resources.getString(R.string.Setting_Watermark_Location_MiddleRight) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        positionItems[6] = resources.getString(R.string.Setting_Watermark_Location_LowerLeft);
        positionItems[7] = resources.getString(R.string.Setting_Watermark_Location_LowerCenter) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        positionItems[8] = resources.getString(R.string.Setting_Watermark_Location_LowerRight) + " (" + resources.getString(R.string.Setting_unprovided) + ")";
        ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, positionItems);
        positionAdapter.setDropDownViewResource(R.layout.spinner_item);
        positionSpinner.setAdapter(positionAdapter);

        // ストローク幅スピナー
        String[] strokeItems;
        strokeItems = new String[11];
        // Position 0 is the no-outline label; drawPreview skips the outline at 0, and positions 1
        // to 10 scale the stroke width linearly.
        strokeItems[0]=resources.getString(R.string.Text_Stroke_Width_NoStroke);
        for (int widthlen = 1; widthlen <= 10; widthlen++) {
            strokeItems[widthlen] = "" + widthlen;
        }

        ArrayAdapter<String> strokeWidthAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, strokeItems);
        strokeWidthAdapter.setDropDownViewResource(R.layout.spinner_item);
        strokeWidthSpinner.setAdapter(strokeWidthAdapter);

        // ストローク色スピナー
        String[] strokeColorItems;
        // A separate array with the same content as colorItems; its order must also match
        // colorSelection, since the stroke color is looked up in that table.
        strokeColorItems = new String[] {
                resources.getString(R.string.Color_Black),             // R    0,   G    0, ｂ    0: ブラック
                resources.getString(R.string.Color_Gray_Dark),         // R   68,   G   68, B   68: ダークグレー
                resources.getString(R.string.Color_Gray),              // R  136,   G  136, B  136: グレー
                resources.getString(R.string.Color_Gray_Light),        // R  204,   G  204, B  204: ライトグレー
                resources.getString(R.string.Color_White),             // R  255,   G  255, B  255: ホワイト
                resources.getString(R.string.Color_Red),               // R  255,   G    0, B    0: レッド
                resources.getString(R.string.Color_Red_Orange),        // R  255,   G   68,   B    0: レッド・オレンジ
                resources.getString(R.string.Color_Orange),            // R  255,   G  136,   B    0: オレンジ
                resources.getString(R.string.Color_Orange_Yellow),     // R  255,   G  204,   B    0: オレンジ・イエロー
                resources.getString(R.string.Color_Yellow),            // R  255,   G  255,   B    0: イエロー
                resources.getString(R.string.Color_Yellow_Green),      // R  136,   G  255,   B    0: イエロー・グリーン
                resources.getString(R.string.Color_Green),             // R    0,   G  255,   B    0: グリーン
                resources.getString(R.string.Color_Green_Blue),        // R    0,   G  255,   B  255: グリーン・ブルー
                resources.getString(R.string.Color_Blue),              // R    0,   G    0,   B  255: ブルー
                resources.getString(R.string.Color_Blue_Purple),       // R  136,   G    0,   B  255: ブルー・パープル
                resources.getString(R.string.Color_Purple),            // R  255,   G    0,   B  255: パープル
                resources.getString(R.string.Color_Purple_Red),        // R  255,   G    0,   B  136: パープル・レッド
        };
        ArrayAdapter<String> strokeColorAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, strokeColorItems);
        strokeColorAdapter.setDropDownViewResource(R.layout.spinner_item);
        strokeColorSpinner.setAdapter(strokeColorAdapter);

        // 背景色スピナー

        ArrayAdapter<String> backgroundColorAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, colorItems);
        backgroundColorAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundColorSpinner.setAdapter(backgroundColorAdapter);

        // 背景透過度スピナー
        ArrayAdapter<String> backgroundTransparencyAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, transparencyItems);
        backgroundTransparencyAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundTransparencySpinner.setAdapter(backgroundTransparencyAdapter);

        // 背景幅スピナー
        ArrayAdapter<String> backgroundWidthAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, sizeItems);
        backgroundWidthAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundWidthSpinner.setAdapter(backgroundWidthAdapter);

        // 背景高さスピナー
        String[] heightItems;
        // Six entries; position h adds h*(s+1) px to the box height in the preview.
        heightItems = new String[] {
                resources.getString(R.string.Setting_Background_Height_0L),
                resources.getString(R.string.Setting_Background_Height_1),
                resources.getString(R.string.Setting_Background_Height_2),
                resources.getString(R.string.Setting_Background_Height_3),
                resources.getString(R.string.Setting_Background_Height_4),
                resources.getString(R.string.Setting_Background_Height_5)
        };
        ArrayAdapter<String> backgroundHeightAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, heightItems);
        backgroundHeightAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundHeightSpinner.setAdapter(backgroundHeightAdapter);

        // プレビュースピナー
        String[] cameraPreviewItems;
        // Two entries; the index is only saved and has no effect on the preview.
        cameraPreviewItems = new String[] {
                resources.getString(R.string.Setting_Text_CameraPreview_Default),
                resources.getString(R.string.Setting_Text_CameraPreview_Photo),
        };
        ArrayAdapter<String> cameraPreviewAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, cameraPreviewItems);
        cameraPreviewAdapter.setDropDownViewResource(R.layout.spinner_item);
        cameraPreviewSpinner.setAdapter(cameraPreviewAdapter);

        // ダイアログボタンのイベントを設定
        okButton.setOnClickListener(saveClickListener);
        // Cancel is wired to a listener that cancels the dialog; OK saves, calls back and
        // dismisses.
        cancelButton.setOnClickListener(cancelClickListener);

        // Spinnerのイベントリスナを設定
        colorSpinner.setOnItemSelectedListener(colorSelectedListener);
        // Each appearance spinner gets a listener that just redraws, so the preview follows every
        // change.
        transparencySpinner.setOnItemSelectedListener(transparencySelectedListener);
        styleSpinner.setOnItemSelectedListener(styleSelectedListener);
        fontFamilySpinner.setOnItemSelectedListener(fontFamilySelectedListener);
        sizeSpinner.setOnItemSelectedListener(sizeSelectedListener);
        strokeWidthSpinner.setOnItemSelectedListener(strokeWidthSelectedListener);
        strokeColorSpinner.setOnItemSelectedListener(strokeColorSelectedListener);
        backgroundColorSpinner.setOnItemSelectedListener(backgroundColorSelectedListener);
        backgroundTransparencySpinner.setOnItemSelectedListener(backgroundTransparencySelectedListener);
        backgroundWidthSpinner.setOnItemSelectedListener(backgroundWidthSelectedListener);
        backgroundHeightSpinner.setOnItemSelectedListener(backgroundHeightSelectedListener);

        // 未提供項目の選択を戻すリスナー
        sizeSpinner.setOnItemSelectedListener(sizeRevertListener);
        // These calls come after the plain listeners on purpose: a Spinner keeps one listener, so
        // for size and background width the later call wins and the revert listeners' accept
        // branches do the redrawing. Position gets only a revert listener, since the preview
        // ignores it.
        positionSpinner.setOnItemSelectedListener(positionRevertListener);
        // Background width shares the size labels and therefore the same over-14 rejection rule.
        backgroundWidthSpinner.setOnItemSelectedListener(widthRevertListener);
    }
}
