// Replacement for SmartMediaPicker's MediaPickerEnum (com.smart.mediapicker.config): take with the
// camera or pick from the album.
package com.smart.mediapicker.config;

public enum MediaPickerEnum {
    CAMERA,
    PHOTO_PICKER
}
