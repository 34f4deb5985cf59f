/*
 * Shows a scrolling list of translators, one row per entry, each inflated from fragment_translator
 * with a flag image and up to three selectable text lines. onCreate first builds the ThemeColors
 * and the localized Resources, because applyTheme and createTranslatorView both read those fields.
 * It then sets up the toolbar, back handling, theme colors and header font size, and finally
 * addTranslators fills scroll_layout with a fixed list of entries. Both the back press and the
 * toolbar home arrow open Settings and finish this activity.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.pro.R;

import theme.ThemeColors;

import navigation.ActivityHelper;

public class TranslatorsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the translators are added.
     */
    ActivityHelper helper;

    Resources resources;
    /**
     * Read by applyTheme and by each createTranslatorView call, so onCreate must assign it before
     * either runs.
     */
    ThemeColors themeConfig;

    /**
     * Enabled from construction and registered in onCreate, so every system back press opens
     * Settings and finishes this activity.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Intent intent = new Intent(TranslatorsActivity.this, Settings.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * This method creates the translatorlayout for each translator
     * @param flagId The id of the flag drawable
     * @param name The translators name (can be null)
     * @param mail The translators mail (can be null)
     * @param instagram The translators instagram (can be null)
     * @return Returns the view
     */
    private View createTranslatorView(int flagId, String name, String mail, String instagram) {
        // Inflated with a null parent, so the root's layout attributes from XML are not applied;
        // the row gets the LinearLayout's default params when it is added.
        View rowView = this.getLayoutInflater().inflate(R.layout.fragment_translator, null);

        // Set the flag
        ImageView flag = rowView.findViewById(R.id.flag);
        // flagId is used directly as a drawable resource.
        flag.setImageResource(flagId);

        // Write the translators name, mail and instagram or hide it if it is null
        TextView translator = rowView.findViewById(R.id.name);
        // A non-null name is sized from font size 10 through SchoolUtils.getFontSize, tinted with
        // the theme text color and made selectable so it can be copied. A null name hides the view
        // with GONE, so it takes no space in the row.
        if (name != null) {
            translator.setTextSize(SchoolUtils.getFontSize(this, 10));
            translator.setTextColor(themeConfig.getTextColor());
            translator.setText(name);
            translator.setTextIsSelectable(true);
        } else translator.setVisibility(View.GONE);

        // Follows the same rule as the name: shown and styled when non-null, GONE when null.
        TextView translatorMail = rowView.findViewById(R.id.mail);
        if (mail != null) {
            translatorMail.setTextSize(SchoolUtils.getFontSize(this, 10));
            translatorMail.setTextColor(themeConfig.getTextColor());
            translatorMail.setText(mail);
            translatorMail.setTextIsSelectable(true);
        } else translatorMail.setVisibility(View.GONE);

        // Follows the same rule as the name: shown and styled when non-null, GONE when null.
        TextView translatorInstagram = rowView.findViewById(R.id.instagram);
        if (instagram != null) {
            translatorInstagram.setTextSize(SchoolUtils.getFontSize(this, 10));
            translatorInstagram.setTextColor(themeConfig.getTextColor());
            translatorInstagram.setText(instagram);
            translatorInstagram.setTextIsSelectable(true);
        } else translatorInstagram.setVisibility(View.GONE);

        // The row is returned unattached; the caller adds it to the list.
        return rowView;
    }

    /**
     * This method applies the current colortheme
     */
    private void applyTheme() {

        // Non-null only because setupToolbar has already installed the toolbar as the support
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        RelativeLayout layout = findViewById(R.id.main_layout);

        // Uses the themeConfig and resources fields, which onCreate assigned before this call.
        SchoolUtils.applyTaskDescription(this, resources, themeConfig);

        actionBar.setBackgroundDrawable(new ColorDrawable(themeConfig.getActionBarColor()));
        layout.setBackgroundColor(themeConfig.getBackgroundColor());
        // The localized title is wrapped in a font tag so the title color from ThemeColors tints
        // it.
        actionBar.setTitle(Html.fromHtml("<font color='#" + themeConfig.getTitleColorHex() +
                "'>" + resources.getString(R.string.translators) + "</font>"));

        // Coloration of the statusbar, only if android 5 or higher
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Unlike in the text size screen, all three window calls here sit inside the Lollipop
        // check, so older versions keep their status bar flags.
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeConfig.getStatusBarColor());
        }

        // Only the header color is set here; its size comes from setupHeader, which runs after
        // this method.
        TextView header = findViewById(R.id.header);
        header.setTextColor(themeConfig.getTextColor());
    }

    /**
     * This method sets up the header of the fragment
     */
    private void setupHeader() {
        // The header uses base size 11, one step above the size 10 used for translator rows.
        TextView header = findViewById(R.id.header);
        header.setTextSize(SchoolUtils.getFontSize(this, 11));
    }

    /**
     * This method sets up the main android toolbar and sets the back arrow
     */
    private void setupToolbar() {
        // Setup the toolbar with navigation
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run before getSupportActionBar is used here and in applyTheme.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the back arrow yourself to have full control
        int actionBarHeight = SchoolUtils.getActionBarHeight(this);

        // A height of 0 skips the custom arrow and keeps the default up indicator.
        if (actionBarHeight != 0) {
            Bitmap bitmap = SchoolUtils.drawableToBitmap(this, R.drawable.back);

            // In right-to-left locales the arrow is turned 180 degrees so it points toward the
            // start edge.
            if (SchoolUtils.isRtlLocale(this))
                bitmap = SchoolUtils.rotateBitmap(bitmap, 180f);

            // Get the bitmap
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, actionBarHeight, actionBarHeight, true);

            // Set the custom back arrow
            BitmapDrawable arrow = new BitmapDrawable(getResources(), bitmap2);
            // The arrow has been scaled to a square of the action bar height, for example 168 by
            // 168 px for a 168 px bar.
            toolbar.setNavigationIcon(arrow);
        }
    }

    /**
     * This method adds all translators into the translatorslinearlayout
     */
    private void addTranslators() {
        // Get the linear layout
        LinearLayout translatorsLayout = findViewById(R.id.scroll_layout);

        // Add all translators
        translatorsLayout.addView(createTranslatorView(R.drawable.german, "Karl Beispiel", "karl.beispiel@mail.example", null));
        // Rows appear in call order; all entries but one pass null for instagram, so those rows
        // show only a name and a mail line.
        translatorsLayout.addView(createTranslatorView(R.drawable.french, "Claire Exemple", "claire.exemple@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.arabic, "Sami Nadir", "sami.nadir@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.turkish, "Emre Ornek", "emre.ornek@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.greek, "Nikos Paradigma", "nikos.paradigma@mail.example", null));
        // This entry passes null for the name, so its name line is hidden while the mail and
        // instagram lines are shown.
        translatorsLayout.addView(createTranslatorView(R.drawable.romanian, null, "translator.ro@mail.example", "@example_handle"));
        translatorsLayout.addView(createTranslatorView(R.drawable.portuguese, "Rui Exemplo", "rui.exemplo@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.spanish, "Ana Ejemplo", "ana.ejemplo@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.slovak, "Peter Priklad", "peter.priklad@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.polish, "Jan Przyklad", "jan.przyklad@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.italian, "Marco Esempio", "marco.esempio@mail.example", null));
        // A flag can repeat; this row shares its flag drawable with the one above.
        translatorsLayout.addView(createTranslatorView(R.drawable.italian, "Luca Campione", "luca.campione@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.indonesian, "Budi Contoh", "budi.contoh@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.dutch, "Pieter Voorbeeld", "pieter.voorbeeld@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.persian, "Reza Nemune", "reza.nemune@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.bulgarian, "Ivan Primer", "ivan.primer@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.czech, "Jiri Vzor", "jiri.vzor@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.azerbaijan, "Elvin Numune", "elvin.numune@mail.example", null));
        translatorsLayout.addView(createTranslatorView(R.drawable.hebrew, "Noa Dugma", "noa.dugma@mail.example", null));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored locale before attaching, so resources loaded
        // through this activity use that language.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the content of the activity
        setContentView(R.layout.activity_translators);

        // Here this is set after the layout has already been inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Called once the content view exists.
        SchoolUtils.setupBackgroundAnimation(this);

        // Color theme
        themeConfig = new ThemeColors(this);

        // Resources for localized drawables
        resources = SchoolUtils.getLocalizedResources(this);

        //Set the correct locale
        SchoolUtils.applyStoredLocale(this);

        // Order matters: the toolbar comes before applyTheme, which needs the action bar, and both
        // fields above are set before applyTheme and addTranslators read them.
        setupToolbar();

        // --- apply the custom back behavior
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        //Apply the theme
        applyTheme();

        // Runs after applyTheme, which already colored the same header.
        setupHeader();

        //Initialize activity helper
        helper = new ActivityHelper(this);

        // Add all translators to the fragment
        addTranslators();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // The toolbar up arrow leads to Settings, just as the back callback does; super is still
        // called and its result is returned.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // The stored locale is applied again on every resume.
        super.onResume();

        //Set the correct locale
        SchoolUtils.applyStoredLocale(this);
    }

}
