/*
 * Shows a full-width dialog with an image, a header and an optional message, colored from the app
 * theme and sized through SchoolUtils. Callers build it with companion.newInstance, which puts the
 * display values in the arguments bundle and keeps the action on the instance. onCreate copies the
 * arguments into fields, onViewCreated binds them and the buttons, and onResume stretches the
 * window. The view getters look each widget up afresh, so they work only while the view exists.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.functional.Action;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import theme.ThemeColors;

/** Dialog with an image, a header and a message; the positive button runs the action, both buttons close it. */
public final class AdDialogFragment extends DialogFragment {

    /**
     * Set only by newInstance and never saved in the arguments.
     */
    private Action action;
    private String name;
    private String message;
    /**
     * Boxed so it can be null when the fragment has no arguments. Bundle.getInt gives 0 for a
     * missing key.
     */
    private Integer imageRes;

    /**
     * Each getter calls requireView, which throws if the fragment currently has no view.
     */
    private TextView getNegativeButton() { return requireView().findViewById(R.id.button_negative); }
    private TextView getPositiveButton() { return requireView().findViewById(R.id.button_positive); }
    private TextView getHeader() { return requireView().findViewById(R.id.header); }
    private ImageView getImage() { return requireView().findViewById(R.id.image); }
    private TextView getMessage() { return requireView().findViewById(R.id.message); }
    private View getRoot() { return requireView().findViewById(R.id.root); }

    private void applyColors() {

        ThemeColors themeColors = new ThemeColors(requireContext());
        getRoot().setBackgroundColor(themeColors.getBackgroundColor());
        getHeader().setTextColor(themeColors.getHeaderColor());
        getMessage().setTextColor(themeColors.getMessageColor());
        getPositiveButton().setTextColor(themeColors.getButtonColor());
        getNegativeButton().setTextColor(themeColors.getButtonColor());
    }

    private void applyTextSizes() {

        Context context = requireContext();
        // The header gets 13 and the other texts get 12, each passed through
        // SchoolUtils.getFontSize for this context.
        getHeader().setTextSize(SchoolUtils.getFontSize(context, 13));
        getMessage().setTextSize(SchoolUtils.getFontSize(context, 12));
        getPositiveButton().setTextSize(SchoolUtils.getFontSize(context, 12));
        getNegativeButton().setTextSize(SchoolUtils.getFontSize(context, 12));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is read only when arguments exist and otherwise stays null.
        imageRes = getArguments() != null ? getArguments().getInt("key_image_res") : null;
        name = getArguments() != null ? getArguments().getString("key_name") : null;
        message = getArguments() != null ? getArguments().getString("key_message") : null;

        // The action is kept only on the instance that newInstance built, so a dialog restored
        // after a rotation or a process restart has none and closes.
        if (action == null) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_app_ad, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;

        // This runs on every resume, so the window is set to full width and content height each
        // time the dialog comes back.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyColors();
        applyTextSizes();

        getImage().setImageResource(imageRes);
        getHeader().setText(name);

        // Without a message, the layout's own text for that view stays in place.
        if(message != null) getMessage().setText(message);

        getNegativeButton().setOnClickListener(v -> { dismiss(); });
        // The action runs first, and then the dialog closes.
        getPositiveButton().setOnClickListener(v -> {
            action.invoke();
            dismiss();
        });
    }

    /**
     * One shared Companion holds the factory, and its private constructor keeps it the only
     * instance.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {

        /**
         * The action goes straight onto the new fragment, while image, name and message go into
         * the arguments bundle. Only those three values therefore reach a recreated fragment.
         */
        public final AdDialogFragment newInstance(int imageRes, String name, String message, Action action) {

            AdDialogFragment fragment = new AdDialogFragment();
            fragment.action = action;

            Bundle args = new Bundle();
            args.putInt("key_image_res", imageRes);
            args.putString("key_name", name);
            args.putString("key_message", message);
            fragment.setArguments(args);

            return fragment;
        }

        private Companion() {
        }


    }

}
