/*
 * Flip card built on a ViewFlipper. It inflates a subclass layout that holds a front face and a
 * back face, styles the titles and flip button images from the theme, and wires both flip buttons
 * to one animated flip. Sizing waits for the first pre-draw with a non-zero width. At that point
 * each face gets margins that keep it at a fixed aspect inside a 16 dp padding, and the header is
 * sized from the resulting height. The whole path needs theme to be loaded before bindContent
 * runs, and needs the layout to hold every id used.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.IOException;

import animation.FlipAnimator;
import app.core.ResourceIds2;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;
import app.core.ViewUtils;

public abstract class FlipCard extends ViewFlipper {

    /**
     * Loaded in init before bindContent, which reads it, and kept so that subclasses can restyle
     * later.
     */
    protected Theme theme;

    public FlipCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlipCard(Context context) {
        super(context);
        init(context);
    }

    protected abstract int getLayout();

    /**
     * Called from both constructors, so getLayout() and any override of bindContent run before
     * subclass fields are initialised.
     */
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Width is zero until the first layout pass, so the listener lets frames draw
                // until real sizes exist.
                if (getWidth() != 0) {
                    RelativeLayout view = (RelativeLayout) FlipCard.this.findViewById(ResourceIds2.cardFront);
                    // Also waits until the front face can be found, because the margin code casts
                    // it and changes its layout params.
                    if (view == null) {
                        return true;
                    }
                    // Removed before the work is done, so the sizing runs only once per card.
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    // Margins must be set before resizeHeaderView runs, because it reads the back
                    // face's top margin.
                    FlipCard.this.applyMargins();
                    FlipCard.this.bindFlipButtons();
                    FlipCard.this.resizeHeaderView();

                    // Returning false cancels this frame, so the new margins and header height
                    // appear on the next pass instead of one stale frame being drawn.
                    return false;
                } else {
                    return true;
                }
            }
        });

        // Must be set before bindContent, which builds its styler from this theme.
        theme = ThemeLoader.getTheme(context);
        bindContent();
    }

    private void applyMargins() {
        setupMarginsForView(ResourceIds2.cardFront);
        setupMarginsForView(ResourceIds2.cardBack);
    }

    private void resizeHeaderView() {
        View header = findViewById(ResourceIds2.cardHeader);
        View cover = findViewById(ResourceIds2.cardBack);
        if (header != null && cover != null) {
            // First resolve the total height available
            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) cover.getLayoutParams();
            // Subtracts the back face's top margin twice, which matches the equal top and bottom
            // margins set by setupMarginsForView. For example, a height of 2000 with a top margin
            // of 352 leaves 1296, so the header becomes 1296 * 5 / 24 = 270 px.
            int adjustedHeight = getHeight() - 2 * coverParams.topMargin;

            // The header takes 5/24 of that height
            header.getLayoutParams().height = (int) (adjustedHeight * 0.20833333333333334);
        }
    }

    /**
     * Precondition: the view with this id is a RelativeLayout holding FrameLayout params, as
     * direct children of this flipper do. A missing id fails at getLayoutParams.
     */
    private void setupMarginsForView(int id) {
        RelativeLayout backLayout = (RelativeLayout) findViewById(id);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backLayout.getLayoutParams();
        int paddingSize = ViewUtils.dpToPxRounded(getContext(), 16);
        int marginX, marginY;
        int totalHeight = getHeight();
        int totalWidth = getWidth();
        int sizeMinusPaddings = totalHeight - 2 * paddingSize;
        // Height-to-width ratio of the padded area, compared with the constant below to decide
        // which axis limits the face.
        float ratio = (float)sizeMinusPaddings / (float)(totalWidth - 2 * paddingSize);
        double roundedImageAspect = 1.3175355450236967;

        // Example: a 1080 x 2000 px card with 48 px padding gives 1904 / 984 = 1.93, which exceeds
        // the constant. So 984 * 1.3175 truncates to 1296, marginY = (2000 - 1296) / 2 = 352, and
        // marginX = 48.
        if(ratio > roundedImageAspect) {
            // image height would be larger than screen size, so we limit it
            // by using the width of the screen
            int paddedWidth = totalWidth - 2 * paddingSize;
            int width = (int)(paddedWidth * roundedImageAspect);

            marginX = paddingSize;
            marginY = (totalHeight - width) / 2;
        } else {
            // image largest axis is the height of the screen
            int paddedHeight = totalHeight - 2 * paddingSize;
            int height = (int)(paddedHeight / roundedImageAspect);
            marginX = (totalWidth - height) / 2;
            marginY = paddingSize;
        }
        // Applying the same margin on opposite sides keeps the face centred in the card.
        params.setMargins(marginX, marginY, marginX, marginY);
        backLayout.setLayoutParams(params);
    }

    /**
     * One listener serves both buttons, so the front and the back flip in the same LEFT_RIGHT
     * direction. Both ids must exist in the layout. This is called once, from the pre-draw
     * listener.
     */
    protected void bindFlipButtons() {
        View.OnClickListener flipClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipAnimator.flip(FlipCard.this, FlipAnimator.Direction.LEFT_RIGHT);
            }
        };
        findViewById(ResourceIds2.unflipButton).setOnClickListener(flipClicked);
        findViewById(ResourceIds2.flipButton).setOnClickListener(flipClicked);
    }

    /**
     * Defaults to UNKNOWN; this class only stores and returns the value.
     */
    private ScreenMode originAffinity = ScreenMode.UNKNOWN;

    public ScreenMode getOriginAffinity() {
        return originAffinity;
    }

    /**
     * Runs during construction, before the pre-draw sizing, and applies the theme's named text
     * styles to the title, subtitle and header.
     */
    protected void bindContent() {
        ViewStyler styler = new ViewStyler(getContext(), theme, this);

        styler.setTextStyle(ResourceIds2.cardTitle, "cardTitle");

        styler.setTextStyle(ResourceIds2.cardSubtitle, "cardSubtitle");

        styler.setTextStyle(ResourceIds2.cardHeader, "cardTitle");

        // An IOException here is ignored and the image from the layout stays in place, just as it
        // does when the theme returns null.
        try {
            Drawable image;

            image = theme.getImageDrawable(getContext(), "buttonFlip");
            if(image != null)
                ((ImageView)findViewById(ResourceIds2.flipButton)).setImageDrawable(image);
        } catch (IOException e) {}

        try {
            Drawable image;

            image = theme.getImageDrawable(getContext(), "buttonUnflip");
            if(image != null)
                ((ImageView)findViewById(ResourceIds2.unflipButton)).setImageDrawable(image);
        } catch (IOException e) {}
    }

    public void setOriginAffinity(ScreenMode originAffinity) {
        this.originAffinity = originAffinity;
    }
}
