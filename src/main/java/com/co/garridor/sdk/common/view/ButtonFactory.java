/*
 * Builds the ad overlay's small text buttons. Each button gets a tag so that one shared click
 * listener can tell it apart, a white rounded background with a thin blue border, and, on Lollipop
 * and later, blue text. createColorStateDrawable separately builds a two-colour background that
 * changes while pressed.
 */
package com.co.garridor.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.Button;

import com.co.garridor.sdk.util.InternalLogger;

public class ButtonFactory {

    public static Button createInfoButton(Context context) {
        Button button = new Button(context);

        styleButton("infoLink", "Adbrand ⓘ", button);

        return button;
    }

    public static Button createNotShowButton(Context context) {
        Button button = new Button(context);

        // The label reads "stop showing"; the tag notShow is what click handlers match on.
        styleButton("notShow", "그만보기", button);

        return button;
    }

    public static Button createCloseButton(Context context) {
        Button button = new Button(context);

        // The label reads "go back", under the tag infoClose.
        styleButton("infoClose", "돌아가기", button);

        return button;
    }

    public static StateListDrawable createColorStateDrawable(int normalColor, int pressedColor) {
        Drawable bgColor = new ColorDrawable(normalColor);
        Drawable presColor = new ColorDrawable(pressedColor);

        return createStateDrawable(bgColor, presColor);
    }

    private static StateListDrawable createStateDrawable(Drawable defaultDrawable, Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // StateListDrawable uses the first state set that matches, so pressed is listed first, and
        // the negated entry covers every unpressed case.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, defaultDrawable);

        return stateListDrawable;
    }

    private static GradientDrawable createRoundedBackground() {
        GradientDrawable bgDrawable = new GradientDrawable();

        bgDrawable.setColor(Color.WHITE);
        // Both the radius and the stroke width are raw pixels, not dp, so they look thinner on
        // dense screens.
        bgDrawable.setCornerRadius(5F);
        bgDrawable.setStroke(1, Color.BLUE);

        return bgDrawable;
    }

    private static void styleButton(String tag, String text, Button button) {
        button.setTag(tag);
        button.setText(text);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                button.setTextColor(Color.parseColor("#2962FF"));
            } catch(Exception e) {
                InternalLogger.logError(e);
            }
        }

        // setBackground exists only from API 16; older releases use setBackgroundDrawable. Each
        // call builds a new drawable, so buttons never share one background instance.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(createRoundedBackground());
        } else {
            button.setBackgroundDrawable(createRoundedBackground());
        }
    }
}
