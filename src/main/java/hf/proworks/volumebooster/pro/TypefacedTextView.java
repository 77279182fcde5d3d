/*
 * Text view that loads a font from the asset path given by its typeface attribute in layout XML
 * and applies it. It keeps the default font when the attribute is absent.
 */
package hf.proworks.volumebooster.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {

    public TypefacedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Layout editor previews skip the asset lookup.
        if(isInEditMode()) {
            return;
        }

        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        final String typefaceAssetPath = arr.getString(R.styleable.TypefacedTextView_typeface);

        arr.recycle();

        if (typefaceAssetPath == null) {
            return;
        }

        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
        setTypeface(typeface);

    }

}
