package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for kexanie's MathView (io.github.kexanie.library), which no registry serves. The
 * library typesets TeX with MathJax in a WebView; there is no MathJax here, so this view shows
 * the formula text as it is given to setText, and getText gives it back.
 */
public class MathView extends AppCompatTextView {
    private String config;

    public MathView(Context context) {
        this(context, null);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** MathJax configuration script. Kept only: without MathJax there is nothing to configure. */
    public void config(String config) {
        this.config = config;
    }
}
