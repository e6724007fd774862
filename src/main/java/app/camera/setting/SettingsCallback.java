package app.camera.setting;

/** Told by TextSettingDialog when the new text settings have been stored. */
public interface SettingsCallback {
    void onSettingsSaved();
}
