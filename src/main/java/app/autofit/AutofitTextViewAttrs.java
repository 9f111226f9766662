package app.autofit;

/**
 * Styleable attribute ids and their indices for AutofitTextView.
 */
public final class AutofitTextViewAttrs {

    // Attribute resource ids: minTextSize, precision, sizeToFit
    public static final int[] AutofitTextView = new int[] {
            2130903216,
            2130903234,
            2130903258
    };
    /**
     * Each index must match its attribute's position in the AutofitTextView array; reorder both
     * together.
     */
    public static final int AutofitTextView_minTextSize = 0;
    public static final int AutofitTextView_precision = 1;
    public static final int AutofitTextView_sizeToFit = 2;

}
