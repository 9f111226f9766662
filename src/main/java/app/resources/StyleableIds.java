/*
 * Holds attribute id arrays for two styleable groups, with index constants that give each
 * attribute's position inside its group's array.
 */
package app.resources;

public final class StyleableIds {
    public static final int[] LoadingImageView = new int[]{2130903114, 2130903183, 2130903184};
    public static final int[] SignInButton = new int[]{2130903107, 2130903129, 2130903245};

    /**
     * Each index constant is a position in the matching array above, so reordering an array
     * requires renumbering its constants.
     */
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
}
