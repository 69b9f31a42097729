/*
 * Replaces one of Typeface's static default fonts, chosen by field name, with a font loaded from
 * assets, writing the static field through reflection. Any failure, including a missing asset or
 * field, is only logged.
 */
package in.zenrovo.quizit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {

            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            // Logged once the asset loads but before the field is replaced, so it appears even if
            // the reflection step then fails.
            Log.e("msg","Font overrided");

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);

        } catch (Exception e) {
            Log.e("msg", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
        }
    }
}
