/*
 * Builds a settings dialog that shows and edits the camera options held in the application-wide
 * GlobalVariable object, and passes changes on to a CameraPreview. The constructor fills six
 * spinners from the current camera's picture sizes, preview sizes, photo qualities, flash modes
 * and timer steps, then attaches the listeners. Choosing another camera switches it at once
 * through the preview and rebuilds the three camera-dependent spinners. The size listener can send
 * a disabled size back to the last accepted one. Pressing OK copies the size, preview, quality,
 * flash, timer and check-box choices into the globals, calls the matching apply methods for
 * changed values, saves the choices to the UserDefault preferences and dismisses the dialog.
 */
package app.camera.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtarix.AngleCam.GlobalVariable;
import com.valtarix.AngleCam.R;

public class CameraSettingDialog {
	public Dialog dialog;
	public Context context;
	public Activity activity;
	public CameraPreview callback;
	public Resources resources;
	public GlobalVariable globals;
	public Spinner cameraSpinner;
	public Spinner sizeSpinner;
	public Spinner previewSizeSpinner;
	public Spinner qualitySpinner;
	public Spinner flashSpinner;
	public Spinner timerSpinner;
	public CheckBox keepCountDownCheck;
	public CheckBox soundCheck;
	/**
	 * One flag per entry of globals.pictureSizes, in the same order as the size spinner, so the
	 * size listener can read it by spinner position; false marks a size too large to offer.
	 */
	public boolean[] sizeEnabled;
	public Button okButton;
	public Button cancelButton;
	/**
	 * The last position the size spinner accepted; a rejected disabled choice is reset to this.
	 */
	public int lastSizeIndex = 0;
	/**
	 * The size listener turns away a disabled size only while this is below zero, so at its
	 * starting value of 0 every position is accepted.
	 */
	public int sizeLock = 0;

	
	/**
	 * Expects a dialog that is not yet shown. It sets the title, the layout and the window style
	 * before looking up views, so setContentView must stay ahead of the findViewById calls or
	 * those return null.
	 */
	public CameraSettingDialog(Dialog _dialog, Context _context, Activity _activity, CameraPreview cb){

		dialog = _dialog;
		activity = _activity;
		context = _context;
		callback = cb;
		resources = context.getResources();
		// The application context must be the GlobalVariable subclass, or this cast throws
		// ClassCastException.
		globals = (GlobalVariable)context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_Camera));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_camerasetting);

		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));//set window background
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
		cameraSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_ID_Spinner1);
		sizeSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);
		previewSizeSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_PreviewSizes_Spinner1);
		qualitySpinner = (Spinner)dialog.findViewById(R.id.Dlg_PhotoQuality_Spinner1);
		flashSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_SupportedFlashModes_Spinner1);
		timerSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_CountDownTimer_Spinner1);
		keepCountDownCheck = (CheckBox)dialog.findViewById(R.id.Dlg_KeepCountDownStatus_CheckBox);
		soundCheck = (CheckBox)dialog.findViewById(R.id.Dlg_PictureSound_CheckBox1);

		String[] cameraIDs = new String[globals.cameraCount];
		
		// The array has one slot per camera, but names are set for at most the first four. The
		// first two use their own strings, and later ones append a 1-based number, so index 2
		// reads Camera_No followed by 3.
		for(int cid = 0; cid < globals.cameraCount && cid < 4; cid++){

			if (cid == 0) cameraIDs[cid] = resources.getString(R.string.Camera_No_1);
			else if (cid == 1) cameraIDs[cid] = resources.getString(R.string.Camera_No_2);
			else cameraIDs[cid] = resources.getString(R.string.Camera_No) + (cid + 1);

		}
		ArrayAdapter<String> cameraAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, cameraIDs);
		
		// Position i in the size spinner means globals.pictureSizes[i], because sizeEnabled and
		// sizes share indices with that array.
		sizeEnabled = new boolean[globals.pictureSizes.length];
		String[] sizes = new String[globals.pictureSizes.length];
		for(int i = 0; i < globals.pictureSizes.length; i++){
			sizeEnabled[i] = true;
			sizes[i] = globals.pictureSizes[i].width + "x" + globals.pictureSizes[i].height;
			// Order decides the label. A size above pictureProposedLimit or below 289920 pixels is
			// only marked non-recommended and stays selectable. Only sizes between those bounds
			// and above 4064256 pixels are disabled. Only sizes that pass all three checks get an
			// aspect-ratio tag. For example, 640x360 is 230400 pixels, so it is marked
			// non-recommended and gets no [16:9] tag.
			if ((globals.pictureSizes[i].width * globals.pictureSizes[i].height) > (globals.pictureProposedLimit)) {
				sizes[i] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
			}else if (globals.pictureSizes[i].width * globals.pictureSizes[i].height < 289920) {//avoid small pixel
				sizes[i] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
			} else if ((globals.pictureSizes[i].width * globals.pictureSizes[i].height) > 4064256) {//too large, not selectable
				// A disabled size still appears in the spinner; only the size listener's check of
				// this flag can turn the choice away.
				sizeEnabled[i] = false;
				sizes[i] += " (" + resources.getString(R.string.Setting_unprovided) + ")";
			} else if ((globals.pictureSizes[i].width * 1 == globals.pictureSizes[i].height * 2) || (globals.pictureSizes[i].width * 2 == globals.pictureSizes[i].height * 1)) {
				sizes[i] += " [2:1]";
			} else if ((globals.pictureSizes[i].width * 3 == globals.pictureSizes[i].height * 4) || (globals.pictureSizes[i].width * 4 == globals.pictureSizes[i].height * 3)) {
				sizes[i] += " [4:3]";
			} else if ((globals.pictureSizes[i].width * 9 == globals.pictureSizes[i].height * 16) || (globals.pictureSizes[i].width * 16 == globals.pictureSizes[i].height * 9)) {
				sizes[i] += " [16:9]";
			} else if ((globals.pictureSizes[i].width * 9 == globals.pictureSizes[i].height * 21) || (globals.pictureSizes[i].width * 21 == globals.pictureSizes[i].height * 9)) {
				sizes[i] += " [21:9]";
			}

		}
		ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, sizes);


		String[] previewSizes = new String[globals.previewSizes.length];
		for(int i = 0; i < globals.previewSizes.length; i++){
			previewSizes[i] = globals.previewSizes[i].width + "x" + globals.previewSizes[i].height;
			// Ratios are tested by cross-multiplying in both orientations. So 1920x1080 matches
			// 16:9 because 1920*9 and 1080*16 are both 17280, and 1080x1920 matches as well. A
			// size that matches none of the four ratios gets no tag. Unlike picture sizes, preview
			// sizes are never marked or disabled.
			if ((globals.previewSizes[i].width * 1 == globals.previewSizes[i].height * 2) || (globals.previewSizes[i].width * 2 == globals.previewSizes[i].height * 1)) {
				previewSizes[i] += " [2:1]";
			} else if ((globals.previewSizes[i].width * 3 == globals.previewSizes[i].height * 4) || (globals.previewSizes[i].width * 4 == globals.previewSizes[i].height * 3)) {
				previewSizes[i] += " [4:3]";
			} else if ((globals.previewSizes[i].width * 9 == globals.previewSizes[i].height * 16) || (globals.previewSizes[i].width * 16 == globals.previewSizes[i].height * 9)) {
				previewSizes[i] += " [16:9]";
			} else if ((globals.previewSizes[i].width * 9 == globals.previewSizes[i].height * 21) || (globals.previewSizes[i].width * 21 == globals.previewSizes[i].height * 9)) {
				previewSizes[i] += " [21:9]";
			}
		}
		ArrayAdapter<String> previewAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, previewSizes);
		
		// Six steps from 100% down to 50%. Position i means quality 100 - 10*i, which is the same
		// formula the OK handler uses to turn a position back into a number.
		String[] photoQualities = new String[6];
		for(int i = 0; i < photoQualities.length; i++){
			photoQualities[i] = (100 - i * 10) + "%";
		}
		ArrayAdapter<String> qualityAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, photoQualities);
		
		String[] flashModes = null;
		// Without flash modes, the spinner shows one placeholder item and is disabled, and the OK
		// handler skips flash entirely.
		if(globals.flashModes != null){
			flashModes = new String[globals.flashModes.length];
			
			// Labels follow the order of globals.flashModes, so a spinner position is an index
			// into that array, and the OK handler stores it per camera as flashModeIndex.
			for(int i = 0; i < globals.flashModes.length; i++){
				
				if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_OFF)){
					flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
				}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_AUTO)){
					flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
				}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_ON)){
					flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
				}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_TORCH)){
					flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
				}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_RED_EYE)){
					flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
				}

			}

			flashSpinner.setEnabled(true);
		}else{
			flashModes = new String[] { resources.getString(R.string.Setting_SupportedFlashModes_NoFlash) };
			flashSpinner.setEnabled(false);
		}
		ArrayAdapter<String> flashAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, flashModes);

		// Eight fixed steps. Position 0 reuses the flash OFF string, positions 1 to 3 are that
		// many seconds, and positions 4 to 7 are 5, 10, 15 and 20 seconds. The OK handler decodes
		// positions with this same table, so the two must change together.
		String[] timeModes = new String[8];
		timeModes[0] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
		timeModes[1] = "1 " + resources.getString(R.string.Setting_CountDownTimer_Second);
		timeModes[2] = "2 " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
		timeModes[3] = "3 " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
		timeModes[4] = "5 " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
		timeModes[5] = "10 " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
		timeModes[6] = "15 " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
		timeModes[7] = "20 " + resources.getString(R.string.Setting_CountDownTimer_Seconds);
		ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, timeModes);

		cameraAdapter.setDropDownViewResource(R.layout.spinner_item);
		sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
		previewAdapter.setDropDownViewResource(R.layout.spinner_item);
		qualityAdapter.setDropDownViewResource(R.layout.spinner_item);
		flashAdapter.setDropDownViewResource(R.layout.spinner_item);
		timeAdapter.setDropDownViewResource(R.layout.spinner_item);
		// No setSelection follows the adapters, so each spinner starts on its first item.
		cameraSpinner.setAdapter(cameraAdapter);
		sizeSpinner.setAdapter(sizeAdapter);
		previewSizeSpinner.setAdapter(previewAdapter);
		qualitySpinner.setAdapter(qualityAdapter);
		flashSpinner.setAdapter(flashAdapter);
		timerSpinner.setAdapter(timeAdapter);

		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		// Only the camera and size spinners get listeners; the other controls are read once, when
		// OK is pressed.
		cameraSpinner.setOnItemSelectedListener(cameraSelectedListener);
		sizeSpinner.setOnItemSelectedListener(sizeSelectedListener);
	}

	/**
	 * Camera changes were already applied by cameraSelectedListener, so this handler only records
	 * previousCameraId. It then commits the remaining choices for the camera now in
	 * globals.cameraId.
	 */
	public View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(globals.previousCameraId != globals.cameraId){
				globals.previousCameraId = globals.cameraId;
			}

			// A size is applied only when it differs from the stored index for this camera and
			// lies inside pictureSizes. applyPictureSize runs before setSaveFontSize, which then
			// receives the newly chosen Camera.Size. The sizeEnabled flag is not checked here.
			if(globals.pictureSizeIndex[globals.cameraId] != sizeSpinner.getSelectedItemPosition() &&
					sizeSpinner.getSelectedItemPosition() < globals.pictureSizes.length){
				globals.pictureSizeIndex[globals.cameraId] = sizeSpinner.getSelectedItemPosition();
				callback.applyPictureSize();
				callback.setSaveFontSize(globals.pictureSizes[globals.pictureSizeIndex[globals.cameraId]]);
			}
			
			// Same rule for preview sizes, followed by applyPreviewSize.
			if(globals.previewSizeIndex[globals.cameraId] != previewSizeSpinner.getSelectedItemPosition() &&
					previewSizeSpinner.getSelectedItemPosition() < globals.previewSizes.length){
				globals.previewSizeIndex[globals.cameraId] = previewSizeSpinner.getSelectedItemPosition();
				callback.applyPreviewSize();
			}
			
			// Quality is written every time, even when it is unchanged; for example, position 2
			// gives 100 - 20 = 80.
			globals.photoQuality = 100 - qualitySpinner.getSelectedItemPosition() * 10;
			
			if(globals.flashModes != null && globals.flashModeIndex[globals.cameraId] != flashSpinner.getSelectedItemPosition()){
				globals.flashModeIndex[globals.cameraId] = flashSpinner.getSelectedItemPosition();
				callback.applyFlashMode();

				// flashDelay depends on the spinner position, not the mode name. Position 0 gives
				// 0 ms, position 1 gives 1000 ms and any later position 2000 ms, whatever modes
				// the camera lists in that order. It is updated only when the flash index changed.
				if(globals.flashModeIndex[globals.cameraId] == 0) globals.flashDelay = 0;
				else if(globals.flashModeIndex[globals.cameraId] == 1) globals.flashDelay = 1000;
				else globals.flashDelay = 2000;
			}

			globals.pictureSound = soundCheck.isChecked();

            int _time = timerSpinner.getSelectedItemPosition();
			// Positions 0 to 3 equal their seconds, so position 3 gives 3000 ms. Higher positions
			// follow the label table, so position 5 gives 10000 ms.
			if (_time <= 3){
				globals.countDownTimer = _time * 1000;
			}else{
				if(_time == 4) globals.countDownTimer = 5 * 1000;
				else if(_time == 5) globals.countDownTimer = 10 * 1000;
				else if(_time == 6) globals.countDownTimer = 15 * 1000;
				else if(_time == 7) globals.countDownTimer = 20 * 1000;
			}

			globals.keepCountDownStatus = keepCountDownCheck.isChecked();
	
			// Indices 0 to 3 of each per-camera array are written, so those arrays need at least
			// four entries or this throws.
			SharedPreferences sharedPref = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
			// commit writes synchronously. The keys carry the camera index, so each of the first
			// four cameras keeps its own size, preview and flash positions.
			sharedPref.edit()
					.putInt("Camera_ID_Spinner1", globals.cameraId)
					.putInt("Camera_SupportedSizes_Spinner1_cid0", globals.pictureSizeIndex[0])
					.putInt("Camera_SupportedSizes_Spinner1_cid1", globals.pictureSizeIndex[1])
					.putInt("Camera_SupportedSizes_Spinner1_cid2", globals.pictureSizeIndex[2])
					.putInt("Camera_SupportedSizes_Spinner1_cid3", globals.pictureSizeIndex[3])
					.putInt("Camera_PreviewSizes_Spinner1_cid0", globals.previewSizeIndex[0])
					.putInt("Camera_PreviewSizes_Spinner1_cid1", globals.previewSizeIndex[1])
					.putInt("Camera_PreviewSizes_Spinner1_cid2", globals.previewSizeIndex[2])
					.putInt("Camera_PreviewSizes_Spinner1_cid3", globals.previewSizeIndex[3])
					.putInt("Camera_PhotoQuality", globals.photoQuality)
					.putInt("Camera_SupportedFlashModes_Spinner1_cid0", globals.flashModeIndex[0])
					.putInt("Camera_SupportedFlashModes_Spinner1_cid1", globals.flashModeIndex[1])
					.putInt("Camera_SupportedFlashModes_Spinner1_cid2", globals.flashModeIndex[2])
					.putInt("Camera_SupportedFlashModes_Spinner1_cid3", globals.flashModeIndex[3])
					.putBoolean("KeepCountDownStatus", globals.keepCountDownStatus)
					.putBoolean("PictureSound_CheckBox1", globals.pictureSound)
					.commit();

            // The timer is saved only when keepCountDownStatus is set, in a second edit. Otherwise
            // the stored CountDownTimer keeps its older value, while globals.countDownTimer
            // already holds the new one.
            if(globals.keepCountDownStatus) sharedPref.edit()
					.putInt("CountDownTimer", globals.countDownTimer)
                    .commit();
			
			dialog.dismiss();
		}
	};

	public View.OnClickListener cancelListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			// Nothing is written to the globals here. A camera switch made while the dialog was
			// open has already taken effect through cameraSelectedListener.
			dialog.cancel();
		}
	};
	
	public AdapterView.OnItemSelectedListener cameraSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
			// Acts only when the position differs from globals.cameraId, so a repeated callback
			// for the current camera does nothing.
			if(globals.cameraId != cameraSpinner.getSelectedItemPosition()){
				globals.cameraId = cameraSpinner.getSelectedItemPosition();
				// switchCamera runs before the lists are rebuilt, so the rebuild reads whatever
				// pictureSizes, previewSizes and flashModes the globals hold after the switch.
				callback.switchCamera();
				
				// Same labelling and enabling rules as in the constructor, so a change to one copy
				// must also be made to the other.
				sizeEnabled = new boolean[globals.pictureSizes.length];
				String[] sizes = new String[globals.pictureSizes.length];
				for(int i = 0; i < globals.pictureSizes.length; i++){
					sizeEnabled[i] = true;
					sizes[i] = globals.pictureSizes[i].width + "x" + globals.pictureSizes[i].height;
					if ((globals.pictureSizes[i].width * globals.pictureSizes[i].height) > (globals.pictureProposedLimit)) {
						sizes[i] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
					}else if (globals.pictureSizes[i].width * globals.pictureSizes[i].height < 289920) {//avoid small pixel
						sizes[i] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
					} else if ((globals.pictureSizes[i].width * globals.pictureSizes[i].height) > 4064256) {//too large, not selectable
						sizeEnabled[i] = false;
						sizes[i] += " (" + resources.getString(R.string.Setting_unprovided) + ")";
			        } else if ((globals.pictureSizes[i].width * 1 == globals.pictureSizes[i].height * 2) || (globals.pictureSizes[i].width * 2 == globals.pictureSizes[i].height * 1)) {
						sizes[i] += " [2:1]";
					} else if ((globals.pictureSizes[i].width * 3 == globals.pictureSizes[i].height * 4) || (globals.pictureSizes[i].width * 4 == globals.pictureSizes[i].height * 3)) {
						sizes[i] += " [4:3]";
					} else if ((globals.pictureSizes[i].width * 9 == globals.pictureSizes[i].height * 16) || (globals.pictureSizes[i].width * 16 == globals.pictureSizes[i].height * 9)) {
						sizes[i] += " [16:9]";
					} else if ((globals.pictureSizes[i].width * 9 == globals.pictureSizes[i].height * 21) || (globals.pictureSizes[i].width * 21 == globals.pictureSizes[i].height * 9)) {
						sizes[i] += " [21:9]";
					}
				}
				ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, sizes);
					
				String[] previewSizes = new String[globals.previewSizes.length];
				for(int i = 0; i < globals.previewSizes.length; i++){
					previewSizes[i] = globals.previewSizes[i].width + "x" + globals.previewSizes[i].height;
					if ((globals.previewSizes[i].width * 1 == globals.previewSizes[i].height * 2) || (globals.previewSizes[i].width * 2 == globals.previewSizes[i].height * 1)) {
                        previewSizes[i] += " [2:1]";
                    }else if ((globals.previewSizes[i].width * 3 == globals.previewSizes[i].height * 4) || (globals.previewSizes[i].width * 4 == globals.previewSizes[i].height * 3)) {
						previewSizes[i] += " [4:3]";
					} else if ((globals.previewSizes[i].width * 9 == globals.previewSizes[i].height * 16) || (globals.previewSizes[i].width * 16 == globals.previewSizes[i].height * 9)) {
						previewSizes[i] += " [16:9]";
					} else if ((globals.previewSizes[i].width * 9 == globals.previewSizes[i].height * 21) || (globals.previewSizes[i].width * 21 == globals.previewSizes[i].height * 9)) {
						previewSizes[i] += " [21:9]";
					}
				}
				ArrayAdapter<String> previewAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, previewSizes);
				
				String[] flashModes = null;
				if(globals.flashModes != null){
					flashModes = new String[globals.flashModes.length];
						
					for(int i = 0; i < globals.flashModes.length; i++){
						
						if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_OFF)){
							flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
						}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_AUTO)){
							flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
						}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_ON)){
							flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
						}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_TORCH)){
							flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
						}else if(globals.flashModes[i].equals(Camera.Parameters.FLASH_MODE_RED_EYE)){
							flashModes[i] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
						}
	
					}

					flashSpinner.setEnabled(true);
				}else{
					flashModes = new String[] { resources.getString(R.string.Setting_SupportedFlashModes_NoFlash) };
					flashSpinner.setEnabled(false);
				}
				ArrayAdapter<String> flashAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, flashModes);
				
				sizeAdapter.setDropDownViewResource(R.layout.spinner_item);				
				previewAdapter.setDropDownViewResource(R.layout.spinner_item);
				flashAdapter.setDropDownViewResource(R.layout.spinner_item);
				
				sizeSpinner.setAdapter(sizeAdapter);
				previewSizeSpinner.setAdapter(previewAdapter);
				flashSpinner.setAdapter(flashAdapter);
				
				// Restores the indices stored for the new camera, so each camera keeps its own
				// size, preview and flash choices.
				sizeSpinner.setSelection(globals.pictureSizeIndex[globals.cameraId]);
				previewSizeSpinner.setSelection(globals.previewSizeIndex[globals.cameraId]);
				flashSpinner.setSelection(globals.flashModeIndex[globals.cameraId]);

				// Called last, after the spinners show the new camera's lists and stored
				// positions.
				callback.refreshSizes();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
				
		}
	};
	
	public AdapterView.OnItemSelectedListener sizeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
			// A disabled size is undone only while sizeLock is negative: the selection returns to
			// lastSizeIndex and a toast explains why. That setSelection fires this listener again
			// for the restored, enabled position, which is then recorded. In every other case the
			// position becomes the new lastSizeIndex.
			if(!sizeEnabled[position] && sizeLock < 0){				
				sizeSpinner.setSelection(lastSizeIndex);
				Toast.makeText(context, resources.getString(R.string.Setting_unprovided_Comment), Toast.LENGTH_LONG).show();
			}else
				lastSizeIndex = position;
				
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
}
