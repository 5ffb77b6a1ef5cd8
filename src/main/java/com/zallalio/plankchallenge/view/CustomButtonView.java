package com.zallalio.plankchallenge.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button, used in layouts and made in code.
 */
public class CustomButtonView extends AppCompatButton {
    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
