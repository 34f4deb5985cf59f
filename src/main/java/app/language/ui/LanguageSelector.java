/*
 * Builds a language chooser inside a caller-supplied container and keeps the user's pick in the
 * locale field until it is saved. The constructor inflates the layout and adds it to the
 * container. It then runs, in order, theme colors, text sizes, flag sizing and radio wiring, and
 * every one of these looks its views up through the inflated root. The 21 language radios are kept
 * to a single selection by hand: each radio's change listener clears all of them, re-checks itself
 * and records its locale code. Clicking a row also checks its radio. The choice is written to
 * preferences by applyLanguage, which runs either straight from the listener when applyImmediately
 * is set or later when the caller invokes it.
 */
package app.language.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.jalrilio.school.Language;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources.PreferenceStore;

import theme.ThemeColors;

/**
 * Shows the language list inside the given layout and lets the user choose the application's locale
 */
public class LanguageSelector {

    /**
     * Must be an Activity, because the constructor casts it to get a LayoutInflater. It also feeds
     * ThemeColors, the font size, the stored locale and the preferences.
     */
    private Context context;

    /**
     * Root of the inflated layout. Every findViewById in this class goes through it, so it has to
     * be assigned before any helper runs.
     */
    private View view;

    /**
     * Pending locale code. It starts as the stored value, each radio listener overwrites it with
     * its own code (for example "bg" from the bl radio), and applyLanguage saves it. If the stored
     * value matches none of the radio codes, English is shown as checked but this field keeps the
     * stored value until the user picks a language.
     */
    private String locale;

    /**
     * When false, picking a language only updates locale and nothing is saved until the caller
     * invokes applyLanguage. Each listener reads it at the moment of the change, so it can be
     * switched at any time after construction.
     */
    private boolean applyImmediately = false;

    public LanguageSelector(
        Context context,
        RelativeLayout container
    ) {
        this.context = context;

        // Throws ClassCastException if the context is not an Activity.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // With a null root, the inflater does not apply the layout_ attributes on the layout's
        // root element. The view gets its layout params from the container when it is added below.
        view = inflater.inflate(R.layout.fragment_languages, null);

        container.addView(view);

        // These helpers depend on view and must come after the inflation. Their order among
        // themselves only matters for setupLanguageOptions, which is last, so styling is finished
        // before any listener can fire.
        applyThemeColors();
        applyTextSizes();
        scaleFlagImages();

        // Reads the stored locale and checks the matching radio before any listener is attached,
        // so building the screen never changes locale or calls applyLanguage.
        setupLanguageOptions();
    }

    /**
     * Colors the root background and tints every radio and label with the current theme's colors.
     * It does not touch the flag images.
     */
    private void applyThemeColors() {
        ThemeColors themeColors = new ThemeColors(context);

        view.setBackgroundColor(themeColors.getBackgroundColor());

        // Each entry is later cast to AppCompatRadioButton, so every one of these ids must be that
        // type in the layout or the loop throws ClassCastException.
        List<View> radios = new ArrayList<View>();
        Collections.addAll(
            radios,
            view.findViewById(R.id.english),
            view.findViewById(R.id.ukrainian),
            view.findViewById(R.id.russian),
            view.findViewById(R.id.arabic),
            view.findViewById(R.id.turkish),
            view.findViewById(R.id.spanish),
            view.findViewById(R.id.romanian),
            view.findViewById(R.id.polish),
            view.findViewById(R.id.slovak),
            view.findViewById(R.id.portuguese),
            view.findViewById(R.id.italian),
            view.findViewById(R.id.greek),
            view.findViewById(R.id.indonesian),
            view.findViewById(R.id.german),
            view.findViewById(R.id.french),
            view.findViewById(R.id.dutch),
            view.findViewById(R.id.persian),
            view.findViewById(R.id.bulgarian),
            view.findViewById(R.id.czech),
            view.findViewById(R.id.azerbaijan),
            view.findViewById(R.id.hebrew)
        );

        // The tint is one color for every state, so checked and unchecked radios differ only in
        // their drawable shape, not in color.
        for (int i = 0; i < radios.size(); i++) {
            CompoundButtonCompat
                .setButtonTintList((AppCompatRadioButton) radios.get(i), ColorStateList.valueOf(themeColors.getTextColor()));
        }

        // These are the same 21 label ids that applyTextSizes sizes and that sit next to each
        // radio.
        List<View> texts = new ArrayList<View>();
        Collections.addAll(
            texts,
            view.findViewById(R.id.englishText),
            view.findViewById(R.id.ukrainianText),
            view.findViewById(R.id.russianText),
            view.findViewById(R.id.arabicText),
            view.findViewById(R.id.turkishText),
            view.findViewById(R.id.spanishText),
            view.findViewById(R.id.romanianText),
            view.findViewById(R.id.polishText),
            view.findViewById(R.id.slovakText),
            view.findViewById(R.id.portugueseText),
            view.findViewById(R.id.italianText),
            view.findViewById(R.id.greekText),
            view.findViewById(R.id.indonesianText),
            view.findViewById(R.id.germanText),
            view.findViewById(R.id.frenchText),
            view.findViewById(R.id.dutchText),
            view.findViewById(R.id.persianText),
            view.findViewById(R.id.bulgarianText),
            view.findViewById(R.id.czechText),
            view.findViewById(R.id.azerbaijanText),
            view.findViewById(R.id.hebrewText)
        );

        // Labels take the same text color as the radio tint, so a row reads as one color.
        for (int i = 0; i < texts.size(); i++) {
            ((TextView) texts.get(i)).setTextColor(themeColors.getTextColor());
        }
    }

    /**
     * Scaling to a height of text for icon
     */
    private void scaleFlagImages() {

        // Its measured height is the single reference for the size of every flag, on the
        // assumption that all labels share one size from applyTextSizes.
        TextView russianText = view.findViewById(R.id.russianText);

        // Final because the anonymous listener captures it. The order differs from the other
        // lists, which is harmless because each flag gets the same treatment.
        final List<View> flags = new ArrayList<>();
        Collections.addAll(
            flags,
            view.findViewById(R.id.rusImage),
            view.findViewById(R.id.englishImage),
            view.findViewById(R.id.ukrImage),
            view.findViewById(R.id.turkishImage),
            view.findViewById(R.id.spanishImage),
            view.findViewById(R.id.romanianImage),
            view.findViewById(R.id.polishImage),
            view.findViewById(R.id.arabicImage),
            view.findViewById(R.id.slovakImage),
            view.findViewById(R.id.portugueseImage),
            view.findViewById(R.id.italianImage),
            view.findViewById(R.id.greekImage),
            view.findViewById(R.id.indonesianImage),
            view.findViewById(R.id.germanImage),
            view.findViewById(R.id.frenchImage),
            view.findViewById(R.id.dutchImage),
            view.findViewById(R.id.persianImage),
            view.findViewById(R.id.bulgarianImage),
            view.findViewById(R.id.czechImage),
            view.findViewById(R.id.azerbaijanImage),
            view.findViewById(R.id.hebrewImage)
        );

        // The listener is registered on the label rather than on a flag. This is because the size
        // can only be known once the label has gone through a layout pass.
        russianText
            .getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Measured height in pixels from the most recent layout pass. It is 0 before
                    // the first pass.
                    int textHeight = russianText.getMeasuredHeight();

                    // While the height is still 0 the listener stays registered and tries again on
                    // the next layout pass. It is only removed once a real height has been
                    // applied.
                    if (textHeight > 0) {

                        for (int i = 0; i < flags.size(); i++) {

                            // Each flag becomes a square twice the label's height. For example, a
                            // 40 px label gives 80 x 80 px flags. The value is the same for every
                            // iteration.
                            int sideSize = textHeight * 2;

                            // LinearLayout params are used, so each flag's parent must be a
                            // LinearLayout or the parent's layout will fail when it reads them.
                            // Replacing the params also drops any margins or gravity the flag had
                            // in XML.
                            LinearLayout.LayoutParams flagParams =
                                new LinearLayout.LayoutParams(
                                    sideSize,
                                    sideSize
                                );

                            // Setting new params asks for another layout, which would call this
                            // listener again if it were not removed below.
                            flags.get(i).setLayoutParams(flagParams);
                        }

                        // Unregister the layout change listener so this code doesn't execute every time the view is redrawn
                        russianText
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(
                                this
                            );
                    }
                }
            }
        );
    }

    /**
     * Initialize listeners for radios.
     * Note that the radio button indicates the target locale.
     */
    private void setupLanguageOptions() {
        // Any non-null string is handled. A value that matches no branch below selects English.
        locale = SchoolUtils.getStoredLocale(context);

        // The local names are kept short or odd (tur, rom, bl, iw, and so on). Each is the radio
        // found by the id on its line, and the locale code it writes is set in its listener, not
        // by its name.
        RadioButton ukrainian = view.findViewById(R.id.ukrainian);
        RadioButton russian = view.findViewById(R.id.russian);
        RadioButton english = view
            .findViewById(R.id.english);
        RadioButton arabic = view.findViewById(R.id.arabic);
        RadioButton tur = view.findViewById(R.id.turkish);
        RadioButton es = view.findViewById(R.id.spanish);
        RadioButton rom = view.findViewById(R.id.romanian);
        RadioButton pl = view.findViewById(R.id.polish);
        RadioButton sk = view.findViewById(R.id.slovak);
        RadioButton pt = view.findViewById(R.id.portuguese);
        RadioButton it = view.findViewById(R.id.italian);
        RadioButton el = view.findViewById(R.id.greek);
        RadioButton in = view.findViewById(R.id.indonesian);
        RadioButton de = view.findViewById(R.id.german);
        RadioButton fr = view.findViewById(R.id.french);
        RadioButton nl = view.findViewById(R.id.dutch);
        RadioButton fa = view.findViewById(R.id.persian);
        RadioButton bl = view.findViewById(R.id.bulgarian);
        RadioButton cs = view.findViewById(R.id.czech);
        RadioButton az = view.findViewById(R.id.azerbaijan);
        RadioButton iw = view.findViewById(R.id.hebrew);

        // Holds all 21 radios so that each listener can clear the whole set through uncheckAll.
        // Final because the anonymous listeners capture it.
        final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
        Collections.addAll(
            radioButtons,
            ukrainian,
            russian,
            english,
            arabic,
            tur,
            es,
            rom,
            pl,
            sk,
            pt,
            it,
            el,
            in,
            de,
            fr,
            nl,
            fa,
            bl,
            cs,
            az,
            iw
        );

        // Maps the stored code to its radio. For example, "bg" checks the radio held in bl, and
        // "en" or any unknown code falls through to english. The mapping here must stay in step
        // with the code each listener writes, or a saved choice would reopen with a different
        // radio checked.
        if (locale.equals("uk")) {
            ukrainian.setChecked(true);
        } else if (locale.equals("ru")) {
            russian.setChecked(true);
        } else if (locale.equals("ar")) {
            arabic.setChecked(true);
        } else if (locale.equals("tr")) {
            tur.setChecked(true);
        } else if (locale.equals("es")) {
            es.setChecked(true);
        } else if (locale.equals("ro")) {
            rom.setChecked(true);
        } else if (locale.equals("pl")) {
            pl.setChecked(true);
        } else if (locale.equals("sk")) {
            sk.setChecked(true);
        } else if (locale.equals("pt")) {
            pt.setChecked(true);
        } else if (locale.equals("it")) {
            it.setChecked(true);
        } else if (locale.equals("el")) {
            el.setChecked(true);
        } else if (locale.equals("in")) {
            in.setChecked(true);
        } else if (locale.equals("de")) {
            de.setChecked(true);
        } else if (locale.equals("fr")) {
            fr.setChecked(true);
        } else if (locale.equals("nl")) {
            nl.setChecked(true);
        } else if (locale.equals("fa")) {
            fa.setChecked(true);
        } else if (locale.equals("bg")) {
            bl.setChecked(true);
        } else if (locale.equals("cs")) {
            cs.setChecked(true);
        } else if (locale.equals("az")) {
            az.setChecked(true);
        } else if (locale.equals("iw")) {
            iw.setChecked(true);
        } else {
            english.setChecked(true);
        }

        // All 21 listeners follow the same pattern and differ only in their radio and code. A call
        // with b false comes from this button being cleared, such as during another listener's
        // uncheckAll, and is ignored. A call with b true clears every radio, re-checks this one
        // and stores its code.
        ukrainian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // This also clears ukrainian itself, which is why it is checked again on the
                    // next step.
                    uncheckAll(radioButtons);

                    // Without this line no radio would be left checked after uncheckAll.
                    ukrainian.setChecked(true);

                    // The same code the if-chain above matches, so reopening the screen selects
                    // this radio again.
                    locale = "uk";

                    // When false, locale holds the choice until the caller runs applyLanguage.
                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        russian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    russian.setChecked(true);

                    locale = "ru";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        // "en" has no branch in the if-chain because English is the fallback there.
        english.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    english.setChecked(true);

                    locale = "en";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        arabic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    arabic.setChecked(true);

                    locale = "ar";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        tur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    tur.setChecked(true);

                    locale = "tr";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        es.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    es.setChecked(true);

                    locale = "es";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        rom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    rom.setChecked(true);

                    locale = "ro";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        pl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    pl.setChecked(true);

                    locale = "pl";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        sk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    sk.setChecked(true);

                    locale = "sk";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        pt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    pt.setChecked(true);

                    locale = "pt";

                    if (applyImmediately) {
                        applyLanguage();
                    }

                }
            }
        });

        it.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    it.setChecked(true);

                    locale = "it";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        el.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    el.setChecked(true);

                    locale = "el";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    in.setChecked(true);

                    locale = "in";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        de.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    de.setChecked(true);

                    locale = "de";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        fr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    fr.setChecked(true);

                    locale = "fr";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        nl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    nl.setChecked(true);

                    locale = "nl";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        fa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    fa.setChecked(true);

                    locale = "fa";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        // The radio in bl writes "bg", the same code the if-chain maps to bl.
        bl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    bl.setChecked(true);

                    locale = "bg";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        cs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    cs.setChecked(true);

                    locale = "cs";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        az.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    az.setChecked(true);

                    locale = "az";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        // iw writes "iw", and the if-chain checks iw for the same value.
        iw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    uncheckAll(radioButtons);

                    iw.setChecked(true);

                    locale = "iw";

                    if (applyImmediately) {
                        applyLanguage();
                    }
                }
            }
        });

        // Each row container gets a click listener so a tap anywhere on the row selects its
        // language. Checking the radio runs that radio's change listener above, which does the
        // clearing, stores the code and applies it if needed.
        LinearLayout ukr = view.findViewById(R.id.ukr);
        ukr.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // The radio is looked up again through view on every click instead of using
                    // the local from above. It is cast to AppCompatRadioButton, which
                    // applyThemeColors already requires.
                    AppCompatRadioButton ukr = view
                        .findViewById(R.id.ukrainian);
                    ukr.setChecked(true);
                }
            }
        );

        LinearLayout rus = view.findViewById(R.id.rus);
        rus.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton rus = view
                        .findViewById(R.id.russian);
                    rus.setChecked(true);
                }
            }
        );

        LinearLayout eng = view.findViewById(R.id.eng);
        eng.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton eng = view
                        .findViewById(R.id.english);
                    eng.setChecked(true);
                }
            }
        );

        LinearLayout ar = view.findViewById(R.id.ar);
        ar.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton ar = view
                        .findViewById(R.id.arabic);
                    ar.setChecked(true);
                }
            }
        );

        LinearLayout tr = view.findViewById(R.id.tr);
        tr.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton tr = view
                        .findViewById(R.id.turkish);
                    tr.setChecked(true);
                }
            }
        );

        // The Row suffix keeps this local apart from the RadioButton named es declared earlier in
        // the same method. The same goes for plRow, skRow and the rest.
        LinearLayout esRow = view.findViewById(R.id.es);
        esRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton es = view
                        .findViewById(R.id.spanish);
                    es.setChecked(true);
                }
            }
        );

        LinearLayout ro = view.findViewById(R.id.ro);
        ro.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton ro = view
                        .findViewById(R.id.romanian);
                    ro.setChecked(true);
                }
            }
        );

        LinearLayout plRow = view.findViewById(R.id.pl);
        plRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton pl = view
                        .findViewById(R.id.polish);
                    pl.setChecked(true);
                }
            }
        );

        LinearLayout skRow = view.findViewById(R.id.sk);
        skRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton sk = view
                        .findViewById(R.id.slovak);
                    sk.setChecked(true);
                }
            }
        );

        LinearLayout ptRow = view.findViewById(R.id.pt);
        ptRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton pt = view
                        .findViewById(R.id.portuguese);
                    pt.setChecked(true);
                }
            }
        );

        LinearLayout itRow = view.findViewById(R.id.it);
        itRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton it = view
                        .findViewById(R.id.italian);
                    it.setChecked(true);
                }
            }
        );

        LinearLayout elRow = view.findViewById(R.id.el);
        elRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton el = view
                        .findViewById(R.id.greek);
                    el.setChecked(true);
                }
            }
        );

        LinearLayout inRow = view.findViewById(R.id.in);
        inRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton in = view
                        .findViewById(R.id.indonesian);
                    in.setChecked(true);
                }
            }
        );

        LinearLayout deRow = view.findViewById(R.id.de);
        deRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton de = view
                        .findViewById(R.id.german);
                    de.setChecked(true);
                }
            }
        );

        LinearLayout frRow = view.findViewById(R.id.fr);
        frRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton fr = view
                        .findViewById(R.id.french);
                    fr.setChecked(true);
                }
            }
        );

        LinearLayout nlRow = view.findViewById(R.id.nl);
        nlRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton nl = view
                        .findViewById(R.id.dutch);
                    nl.setChecked(true);
                }
            }
        );

        LinearLayout faRow = view.findViewById(R.id.fa);
        faRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton fa = view
                        .findViewById(R.id.persian);
                    fa.setChecked(true);
                }
            }
        );


        // The row id bl leads to the bulgarian radio, whose listener writes "bg".
        LinearLayout blRow = view.findViewById(R.id.bl);
        blRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton bl = view
                        .findViewById(R.id.bulgarian);
                    bl.setChecked(true);
                }
            }
        );

        LinearLayout csRow = view.findViewById(R.id.cs);
        csRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton cs = view
                        .findViewById(R.id.czech);
                    cs.setChecked(true);
                }
            }
        );

        LinearLayout azRow = view.findViewById(R.id.az);
        azRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton az = view
                        .findViewById(R.id.azerbaijan);
                    az.setChecked(true);
                }
            }
        );

        // Last row. It leads to the hebrew radio, whose listener writes "iw".
        LinearLayout iwRow = view.findViewById(R.id.iw);
        iwRow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    AppCompatRadioButton iw = view
                        .findViewById(R.id.hebrew);
                    iw.setChecked(true);
                }
            }
        );
    }

    /**
     * Clears every radio in the list. Any radio that was checked notifies its change listener with
     * false, which that listener ignores, so only the caller's listener does any work.
     */
    private void uncheckAll(List<RadioButton> radioButtons) {
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.get(i).setChecked(false);
        }
    }

    /**
     * Gives all 21 labels the same size from SchoolUtils.getFontSize with the argument 10. Because
     * the constructor calls it before scaleFlagImages, the flag sizes follow this size once layout
     * runs.
     */
    private void applyTextSizes() {
        List<TextView> texts = new ArrayList<TextView>();

        Collections.addAll(
            texts,
            view.findViewById(R.id.englishText),
            view.findViewById(R.id.ukrainianText),
            view.findViewById(R.id.russianText),
            view.findViewById(R.id.arabicText),
            view.findViewById(R.id.turkishText),
            view.findViewById(R.id.spanishText),
            view.findViewById(R.id.romanianText),
            view.findViewById(R.id.polishText),
            view.findViewById(R.id.slovakText),
            view.findViewById(R.id.portugueseText),
            view.findViewById(R.id.italianText),
            view.findViewById(R.id.greekText),
            view.findViewById(R.id.indonesianText),
            view.findViewById(R.id.germanText),
            view.findViewById(R.id.frenchText),
            view.findViewById(R.id.dutchText),
            view.findViewById(R.id.persianText),
            view.findViewById(R.id.bulgarianText),
            view.findViewById(R.id.czechText),
            view.findViewById(R.id.azerbaijanText),
            view.findViewById(R.id.hebrewText)
        );

        // setTextSize with a single float takes the value in scaled pixels (sp), so the final size
        // also follows the user's system font scale.
        for (int i = 0; i < texts.size(); i++) {
            texts.get(i)
                .setTextSize(SchoolUtils.getFontSize(context, 10));
        }
    }

    /**
     * Applies the user choice
     */
    public void applyLanguage() {
        // SharedPreferences.apply updates the in-memory values at once and writes to disk in the
        // background, so reads through the same preferences see the new "locale" right away.
        PreferenceStore
            .getPreferences(context)
            .edit()
            .putString("locale", locale)
            .apply();

        // Runs only after the new value has been put into the preferences.
        Language.clearCache(context);
    }

    /**
     * Takes effect on the next check change. A language already selected is not saved by turning
     * this on.
     */
    public void setApplyImmediately(boolean applyImmediately) {
        this.applyImmediately = applyImmediately;
    }
}
