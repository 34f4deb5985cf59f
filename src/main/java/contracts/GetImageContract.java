package contracts;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The gallery picker: picks one image and returns its Uri (null when nothing was picked).
 * Launched with a PickVisualMediaRequest, as SchoolUtils.launchGalleryPicker does.
 */
public class GetImageContract extends ActivityResultContracts.PickVisualMedia {
}
