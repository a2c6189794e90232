/*
 * Builds backgrounds for buttons and panels in code, with one static factory for each look. Each
 * factory creates a new GradientDrawable and gives it a fill. The fill is either a top-to-bottom
 * gradient of two or three colors or a single solid color. Some factories also add a corner
 * radius, given in dp and converted through ToolUtils.dipsToPixels, and a stroke. Most factories
 * set the rectangle shape explicitly, and the two that don't rely on GradientDrawable's default,
 * which is also a rectangle. Stroke widths are passed to setStroke as raw pixel counts, while
 * radii are converted from dp first.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.drawable;

import static android.graphics.Color.parseColor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

/**
 * Has only static factories and no fields, so nothing is cached between calls. Two calls to the
 * same method return two independent drawables, and a caller can change one without affecting the
 * other.
 */
public class ButtonDrawables {

    /**
     * Gives a cyan gradient with 5 dp corners on all four sides and a 2 px gray-blue border.
     */
    public static Drawable cyanGradientRoundedStroke(Context context) {
        // With TOP_BOTTOM the stops are listed top, middle, bottom. Here the middle stop #84b9c1
        // is the darkest of the three, so the shade dips in the center and lightens again toward
        // the bottom edge.
        int[] colors = new int[]{parseColor("#c3f1f8"), parseColor("#84b9c1"), parseColor("#9cd5dd")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is given in dp so that the corners keep roughly the same physical size on
        // screens of different density. setCornerRadius then applies this one value to all four
        // corners.
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        // setStroke takes its width in pixels, and 2 is not passed through dipsToPixels. The
        // border therefore stays 2 physical pixels on every screen, unlike the radius above.
        drawable.setStroke(2, Color.parseColor("#c7d2d6"));
        return drawable;
    }

    /**
     * Uses the same three cyan stops and the same 2 px #c7d2d6 border as
     * cyanGradientRoundedStroke. No radius is set, so all four corners are square.
     */
    public static Drawable cyanGradientStroke(Context context) {
        int[] colors = new int[]{Color.parseColor("#c3f1f8"), Color.parseColor("#84b9c1"), Color.parseColor("#9cd5dd")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(2, Color.parseColor("#c7d2d6"));
        return drawable;
    }

    /**
     * Gives a pale blue gradient that darkens steadily from #e2eff5 at the top to #b1d1ea at the
     * bottom, with 5 dp corners and a 2 px #c7d2d6 border.
     */
    public static Drawable paleBlueGradientRoundedBorder(Context context) {
        int[] colors = new int[]{parseColor("#e2eff5"), parseColor("#cbe3f2"), parseColor("#b1d1ea")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(2, Color.parseColor("#c7d2d6"));
        return drawable;
    }

    /**
     * The three gradient stops are the same white, so the gradient draws as flat white. The corner
     * radius is requested as 0 dp, and the border is a thin 1 px #DDDDDD line.
     */
    public static Drawable whiteSquareBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 0);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#DDDDDD"));
        return drawable;
    }

    /**
     * Follows the same steps as whiteSquareBorder, but all three stops are #20A3FF. This gives a
     * flat blue fill inside the same 1 px light gray border.
     */
    public static Drawable blueSquareBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#20A3FF"), Color.parseColor("#20A3FF"), Color.parseColor("#20A3FF")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 0);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#DDDDDD"));
        return drawable;
    }

    /**
     * Fades from white at the top through #F4E7B5 to #EBD47A at the bottom. The 2 px stroke
     * #DFBD31 is darker than any fill stop, so the edge stands out against the fill.
     */
    public static Drawable goldGradientRounded(Context context) {
        int[] colors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#F4E7B5"), Color.parseColor("#EBD47A")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(2, Color.parseColor("#DFBD31"));
        return drawable;
    }

    /**
     * Builds the same drawable as paleBlueGradientRoundedBorder: the same three stops, the same 5
     * dp radius and the same 2 px #c7d2d6 stroke. The two methods are separate code, so a change
     * to one does not carry over to the other.
     */
    public static Drawable paleBlueGradientRoundedOutline(Context context) {
        int[] colors = new int[]{parseColor("#e2eff5"), parseColor("#cbe3f2"), parseColor("#b1d1ea")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(2, Color.parseColor("#c7d2d6"));
        return drawable;
    }

    /**
     * Gives a flat white fill, made from three identical stops, with 5 dp corners and a 2 px
     * #BBBBBB border. This border is darker and thicker than the one in
     * whiteGradientRoundedLightBorder.
     */
    public static Drawable whiteRoundedGrayBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(2, Color.parseColor("#BBBBBB"));
        return drawable;
    }

    /**
     * Uses the pale blue stops and the 2 px border of paleBlueGradientRoundedBorder, but sets no
     * radius, so the corners are square.
     */
    public static Drawable paleBlueGradientBorder(Context context) {
        int[] colors = new int[]{parseColor("#e2eff5"), parseColor("#cbe3f2"), parseColor("#b1d1ea")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(2, Color.parseColor("#c7d2d6"));
        return drawable;
    }

    /**
     * Goes from #e6e5e5 at the top to the lighter #f8f8f8 at the bottom, so this gradient lightens
     * downward where most others here darken. It has no stroke.
     */
    public static Drawable grayGradientTopRounded(Context context) {
        int[] colors = new int[]{parseColor("#e6e5e5"), parseColor("#f4f4f4"), parseColor("#f8f8f8")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 7);
        // The eight values are x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. So {r, r, r, r, 0, 0, 0, 0} rounds the two top corners by 7 dp and keeps
        // the bottom edge square. Because setCornerRadii is used, no single radius is set for all
        // corners.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }

    /**
     * Has a fill with alpha 00 and no stroke, so the drawable paints nothing visible. It still
     * describes a rectangle with 7 dp corners.
     */
    public static Drawable transparentRounded(Context context) {
        // The no-argument constructor starts with no gradient colors. setColor below then gives
        // the shape one solid fill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 7);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor("#00ffffff")); // 完全透明的白色
        return drawable;
    }

    /**
     * Gives a gray gradient from #f7f7f7 down to #cfcfcf, with no radius and no stroke, so it has
     * square edges and no border.
     */
    public static Drawable grayGradient(Context context) {
        int[] colors = new int[]{Color.parseColor("#f7f7f7"), Color.parseColor("#e4e4e4"), Color.parseColor("#cfcfcf")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * Uses a single solid orange fill instead of a gradient, with a 1 px #e7a91a border. The
     * corner radius is requested as 0 dp.
     */
    public static Drawable orangeSolidBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 0);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor("#f29a05"));
        drawable.setStroke(1, Color.parseColor("#e7a91a"));
        return drawable;
    }

    /**
     * Gives a near-white #f8f8f8 fill with a 4 px #2b9ae2 border. The 4 px width is the thickest
     * stroke in this class, and it is shared only with grayRoundedBorderSolid.
     */
    public static Drawable lightGrayBlueBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 0);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor("#f8f8f8"));
        drawable.setStroke(4, Color.parseColor("#2b9ae2"));
        return drawable;
    }

    /**
     * Gives a solid #EDEDED fill with 4 dp corners and a 4 px #e1e1e1 stroke. The stroke is only a
     * little darker than the fill, so the border reads as a soft thick rim.
     */
    public static Drawable grayRoundedBorderSolid(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 4);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor("#EDEDED"));
        drawable.setStroke(4, Color.parseColor("#e1e1e1"));
        return drawable;
    }

    /**
     * Gives white with 3 dp corners and a 2 px #DDDDDD border. Color.WHITE is the same value that
     * parseColor("#FFFFFF") gives in the other factories.
     */
    public static Drawable whiteRoundedThinBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 3);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.WHITE);
        drawable.setStroke(2, Color.parseColor("#DDDDDD"));
        return drawable;
    }

    /**
     * Gives a flat #f8f8f8 rectangle with no radius and no border. It is the same fill as
     * lightGrayBlueBorder without that method's blue stroke.
     */
    public static Drawable lightGraySolid(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#f8f8f8"));
        return drawable;
    }

    /**
     * Uses only two stops, so the colors blend directly from the top color to the bottom color
     * with no middle stop.
     */
    public static Drawable translucentGrayGradient(Context context) {
        // Both strings use the eight-digit #AARRGGBB form with the same RGB part, c7d2d6. Only the
        // alpha differs: 0x3c (60 of 255, about 24%) at the top and 0xcc (204 of 255, 80%) at the
        // bottom. The tint therefore becomes more opaque toward the bottom over whatever lies
        // behind it.
        int[] colors = new int[]{Color.parseColor("#3cc7d2d6"), Color.parseColor("#ccc7d2d6")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * Goes from #c5e4f9 at the top, the darkest stop, to the lighter #e7f0f5 at the bottom. The
     * two top corners are rounded by 15 dp and the bottom corners are square. These are the same
     * stops as lightBlueGradient.
     */
    public static Drawable lightBlueGradientTopRounded(Context context) {
        int[] colors = new int[]{parseColor("#c5e4f9"), parseColor("#d6e9f7"), parseColor("#e7f0f5")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 15);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }

    /**
     * Gives a solid white fill with 15 dp curves on two opposite corners.
     */
    public static Drawable whiteRoundedTopLeftBottomRight(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 15);
        // Following the pair order, {r, r, 0, 0, r, r, 0, 0} gives top-left (r, r), top-right (0,
        // 0), bottom-right (r, r) and bottom-left (0, 0). Only the top-left and bottom-right
        // corners are rounded.
        drawable.setCornerRadii(new float[]{radius, radius, 0, 0, radius, radius, 0, 0});
        drawable.setColor(parseColor("#ffffff"));
        return drawable;
    }

    public static Drawable whiteRoundedLeftSide(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 15);
        // The first pair (top-left) and the last pair (bottom-left) are nonzero. The whole left
        // edge is rounded by 15 dp and the right edge stays square.
        drawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
        drawable.setColor(parseColor("#ffffff"));
        return drawable;
    }

    public static Drawable whiteBottomRightCornerRounded(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 15);
        // Only the third pair, bottom-right, is nonzero, so three corners stay square and one
        // curves by 15 dp.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, 0, 0});
        drawable.setColor(parseColor("#ffffff"));
        return drawable;
    }

    public static Drawable whiteBottomLeftCornerRounded(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 15);
        // Only the fourth pair, bottom-left, is nonzero. This is the mirror of
        // whiteBottomRightCornerRounded, with the same 15 dp radius and white fill.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});
        drawable.setColor(parseColor("#ffffff"));
        return drawable;
    }

    /**
     * Gives a beige-to-gold gradient that darkens downward, with 5 dp corners. Its 1 px #d7b475
     * border is the same color used by the cream and blueGradientRoundedGoldBorder factories.
     */
    public static Drawable goldBeigeGradientRounded(Context context) {
        int[] colors = new int[]{Color.parseColor("#f8e4bb"), Color.parseColor("#f0cf8d"), Color.parseColor("#e6bd6b")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#d7b475"));
        return drawable;
    }

    /**
     * Goes from pale cream #fef5e5 to orange #f8b94f. It builds exactly the same drawable as
     * creamGradientRoundedBorder.
     */
    public static Drawable creamGradientRounded(Context context) {
        int[] colors = new int[]{Color.parseColor("#fef5e5"), Color.parseColor("#fbdaa2"), Color.parseColor("#f8b94f")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#d7b475"));
        return drawable;
    }

    /**
     * Goes from near-white #edf7fb to #acc8db, with most of the change in the top half. The border
     * is a 1 px dark slate #3d627b, which is much darker than the fill.
     */
    public static Drawable paleBlueGradientDarkBorder(Context context) {
        int[] colors = new int[]{parseColor("#edf7fb"), parseColor("#b3d2e7"), parseColor("#acc8db")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#3d627b"));
        return drawable;
    }

    /**
     * The last gradient stop and the stroke are both #2B91D5. Near the bottom the border blends
     * into the fill, while along the lighter top it shows clearly.
     */
    public static Drawable blueGradientRoundedBlueBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#B8DAF1"), Color.parseColor("#72B6E3"), Color.parseColor("#2B91D5")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#2B91D5"));
        return drawable;
    }

    /**
     * Gives a blue gradient with 5 dp corners. The border is the gold #d7b475 rather than a blue
     * tone.
     */
    public static Drawable blueGradientRoundedGoldBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#AAD3EE"), Color.parseColor("#64AEE0"), Color.parseColor("#55A7DD")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#d7b475"));
        return drawable;
    }

    /**
     * Goes from #F7F7F7 to #DDDDDD, and the 1 px border is also #DDDDDD. The border therefore
     * matches the bottom stop exactly.
     */
    public static Drawable grayGradientRoundedBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#F7F7F7"), Color.parseColor("#E6E6E6"), Color.parseColor("#DDDDDD")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#DDDDDD"));
        return drawable;
    }

    /**
     * Gives a flat white fill from three identical stops, with 5 dp corners and a 1 px #D5D5D5
     * border. It differs from whiteRoundedGrayBorder only in the stroke's width and color.
     */
    public static Drawable whiteGradientRoundedLightBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#D5D5D5"));
        return drawable;
    }

    /**
     * Produces the same fill, 5 dp radius and 1 px #d7b475 border as creamGradientRounded.
     */
    public static Drawable creamGradientRoundedBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#fef5e5"), Color.parseColor("#fbdaa2"), Color.parseColor("#f8b94f")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#d7b475"));
        return drawable;
    }

    /**
     * Gives a warmer gold than goldGradientRounded, going from #fdd997 to #f6ad25. It has a 2 px
     * #dbbb84 border and 5 dp corners.
     */
    public static Drawable goldGradientRoundedThickBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#fdd997"), Color.parseColor("#f9c154"), Color.parseColor("#f6ad25")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(2, Color.parseColor("#dbbb84"));
        return drawable;
    }

    /**
     * Gives a saturated blue gradient whose top two corners are rounded by 3 dp, with a 1 px
     * #0c9efe border all the way around.
     */
    public static Drawable blueGradientTopRoundedBorder(Context context) {
        int[] colors = new int[]{parseColor("#15b3f9"), parseColor("#149bd7"), parseColor("#108fc8")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 3);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setStroke(1, Color.parseColor("#0c9efe"));
        return drawable;
    }

    /**
     * Uses the same stops and border as blueGradientTopRoundedBorder, but the top corners are
     * requested as 0 dp. The radii array still has the top-only layout, so only the dp value
     * differs from that method.
     */
    public static Drawable blueGradientTopRoundedFlat(Context context) {
        int[] colors = new int[]{parseColor("#15b3f9"), parseColor("#149bd7"), parseColor("#108fc8")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 0);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setStroke(1, Color.parseColor("#0c9efe"));
        return drawable;
    }

    /**
     * Gives a yellow-to-orange gradient, #ffc800 to #ff9d00, with 5 dp corners and a 1 px light
     * gray #d3d3d3 border.
     */
    public static Drawable yellowGradientRoundedBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#ffc800"), Color.parseColor("#ffb300"), Color.parseColor("#ff9d00")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#d3d3d3"));
        return drawable;
    }

    /**
     * Calls setStroke before setColor, unlike most factories here. The fill and the stroke are
     * separate GradientDrawable properties, so this order gives the same white, 5 dp, 1 px #d3d3d3
     * result.
     */
    public static Drawable whiteRoundedLightGrayBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#d3d3d3"));
        drawable.setColor(Color.parseColor("#ffffff"));
        return drawable;
    }

    /**
     * Gives a mid-gray gradient from #d9d9d9 to #c7c7c7, with a 1 px #b2b1b1 border.
     */
    public static Drawable grayGradientRoundedDarkBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#d9d9d9"), Color.parseColor("#d1cfcf"), Color.parseColor("#c7c7c7")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#b2b1b1"));
        return drawable;
    }

    /**
     * Gives a lighter gray gradient whose bottom stop #d9d9d9 is the top stop of
     * grayGradientRoundedDarkBorder. It has the same 1 px #b2b1b1 border and 5 dp corners.
     */
    public static Drawable lightGrayGradientRoundedBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#fbfbfb"), Color.parseColor("#eaeaea"), Color.parseColor("#d9d9d9")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#b2b1b1"));
        return drawable;
    }

    /**
     * The stops #fbfbfb, #FFFFFF, #fbfbfb are symmetric. The fill is brightest along the
     * horizontal middle and has the same tone at the top and bottom edges.
     */
    public static Drawable lightGrayWhiteGradientRounded(Context context) {
        int[] colors = new int[]{Color.parseColor("#fbfbfb"), Color.parseColor("#FFFFFF"), Color.parseColor("#fbfbfb")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#b2b1b1"));
        return drawable;
    }

    /**
     * Gives a near-white #f9f9f9 solid fill in which only the bottom-left corner is rounded, by 3
     * dp. It has no border.
     */
    public static Drawable paleBottomLeftCornerRounded(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 3);
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});
        drawable.setColor(parseColor("#f9f9f9"));
        return drawable;
    }

    /**
     * Gives solid white with 5 dp corners and a 1 px #b0b0b0 border.
     */
    public static Drawable whiteRoundedSilverBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setColor(parseColor("#ffffff"));
        drawable.setStroke(1, Color.parseColor("#b0b0b0"));
        return drawable;
    }

    /**
     * Sets only the gradient and leaves the shape, radius and stroke at GradientDrawable's
     * defaults. The result is a plain rectangle with no border, going from #fdfeff to a faint blue
     * #eaf5fb.
     */
    public static Drawable paleWhiteGradient(Context context) {
        int[] colors = new int[]{parseColor("#fdfeff"), parseColor("#f5fafd"), parseColor("#eaf5fb")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        return drawable;
    }

    /**
     * Gives the same white fill and 1 px #b0b0b0 border as whiteRoundedSilverBorder, but with
     * square corners because no radius is set.
     */
    public static Drawable whiteSilverBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(parseColor("#ffffff"));
        drawable.setStroke(1, Color.parseColor("#b0b0b0"));
        return drawable;
    }

    /**
     * Gives a white rectangle with square corners and a 1 px #cacaca border, a little lighter than
     * the border in whiteSilverBorder.
     */
    public static Drawable whiteLightGrayBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(parseColor("#ffffff"));
        drawable.setStroke(1, Color.parseColor("#cacaca"));
        return drawable;
    }

    /**
     * Gives a cream-to-yellow gradient, #fff8c4 to #ffd561, with 5 dp corners and a 1 px #d6d7d6
     * border.
     */
    public static Drawable creamYellowGradientRoundedBorder(Context context) {
        int[] colors = new int[]{Color.parseColor("#fff8c4"), Color.parseColor("#ffde7a"), Color.parseColor("#ffd561")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setStroke(1, Color.parseColor("#d6d7d6"));
        return drawable;
    }

    /**
     * Gives solid white with the same 5 dp corners and the same #d6d7d6 border as
     * creamYellowGradientRoundedBorder.
     */
    public static Drawable whiteRoundedPaleBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setColor(parseColor("#ffffff"));
        drawable.setStroke(1, Color.parseColor("#d6d7d6"));
        return drawable;
    }

    /**
     * The leading 00 in this color is alpha, so the fill is fully transparent. With no stroke and
     * no radius, the drawable draws nothing.
     */
    public static Drawable transparentFill(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(parseColor("#00000000"));
        return drawable;
    }

    /**
     * Gives a solid #EDEDED fill with 7 dp corners and no border. It differs from
     * lightGrayRoundedFill only in that lightGrayRoundedFill uses 4 dp corners.
     */
    public static Drawable grayRoundedFill(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 7);
        drawable.setCornerRadius(radius);
        drawable.setColor(parseColor("#EDEDED"));
        return drawable;
    }

    /**
     * Gives a cream #FFF9EE solid fill with 5 dp corners and a 1 px tan #E2CDBA border.
     */
    public static Drawable creamRoundedBrownBorder(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setCornerRadius(radius);
        drawable.setColor(parseColor("#FFF9EE"));
        drawable.setStroke(1, Color.parseColor("#E2CDBA"));
        return drawable;
    }

    /**
     * Gives solid white with 4 dp corners and no stroke.
     */
    public static Drawable whiteRoundedFill(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 4);
        drawable.setCornerRadius(radius);
        drawable.setColor(parseColor("#FFFFFF"));
        return drawable;
    }

    /**
     * Follows the same steps as whiteRoundedFill but fills with #EDEDED, so the only difference is
     * the color.
     */
    public static Drawable lightGrayRoundedFill(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 4);
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor("#EDEDED"));
        return drawable;
    }

    /**
     * Uses the same three light-blue stops as lightBlueGradientTopRounded, but sets no shape or
     * radius. It relies on the default rectangle, so all corners are square.
     */
    public static Drawable lightBlueGradient(Context context) {
        int[] colors = new int[]{parseColor("#c5e4f9"), parseColor("#d6e9f7"), parseColor("#e7f0f5")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        return drawable;
    }

    /**
     * Gives the saturated blue gradient of blueGradientTopRoundedBorder with a 1 px #0c9efe
     * border, and curves only one corner, by 5 dp.
     */
    public static Drawable blueGradientTopLeftRoundedBorder(Context context) {
        int[] colors = new int[]{parseColor("#15b3f9"), parseColor("#149bd7"), parseColor("#108fc8")};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = ToolUtils.dipsToPixels(context, 5);
        drawable.setStroke(1, Color.parseColor("#0c9efe"));
        // Only the first pair, top-left, is nonzero. Setting the radii after the stroke does not
        // matter, because the stroke and the corner radii are independent settings.
        drawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, 0, 0});
        return drawable;
    }

}
