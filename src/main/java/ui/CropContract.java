/*
 * Connects the crop screen to the activity result API. createIntent packs the source image URI and
 * the crop options into one bundle under the library's extra keys and targets CropImage.
 * parseResult turns the returned intent back into a crop result. A cancelled run, a missing intent
 * or a result extra of the wrong type all come back as the library's cancelled result.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;

import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageView;
import com.jalrilio.school.CropImage;

/**
 * Crops an image in the app's themed crop screen (CropImage). Works as canhub's
 * CropImageContract: the same extras go in, the same result comes out.
 */
public class CropContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {

    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        Intent intent = new Intent(context, CropImage.class);
        // The capacity of 2 matches the two entries put below.
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_SOURCE, input.getUri());
        bundle.putParcelable(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_OPTIONS, input.getCropImageOptions());
        intent.putExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
        return intent;
    }

    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        Object result = intent == null ? null
                : intent.getParcelableExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_RESULT);
        // Even a valid result is discarded when the result code is RESULT_CANCELED.
        if (!(result instanceof com.canhub.cropper.CropImage.ActivityResult) || resultCode == Activity.RESULT_CANCELED) {
            return com.canhub.cropper.CropImage.CancelledResult.INSTANCE;
        }
        return (CropImageView.CropResult) result;
    }
}
