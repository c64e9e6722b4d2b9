/*
 * Shows one image named by the page's content value and offers it for sharing. onCreateView picks
 * the view: a center-cropped plain ImageView when the page is contained, otherwise a zoomable
 * subsampling view that reports back to this fragment through its image-event listener. loadImage
 * resolves the key to a URI, hands it to whichever view was chosen, then rebuilds the share
 * intent; it runs at creation and again on each message change. For the subsampling view,
 * onImageLoaded triggers applyAlignment, which reads the page config's alignment and sets scale
 * limits and position.
 */
package app.ui2;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.IOException;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;

/**
 * An image fragment. Displays an image.
 */
public class ImageFragment extends ShareableFragment implements SubsamplingScaleImageView.OnImageEventListener {

    private static final String TAG = "w";

    /**
     * Holds either an ImageView or a SubsamplingScaleImageView, chosen in onCreateView; loadImage
     * and applyAlignment branch on its runtime type.
     */
    private View imageView;
    /**
     * Frame inflated into the page content area; its width and height feed the fill spans computed
     * in applyAlignment.
     */
    private FrameLayout container;

    // Align the image view
    // after it was loaded
    private void applyAlignment() {
        // Alignment applies to the subscale image view
        if (getPageConfig() != null && this.imageView instanceof SubsamplingScaleImageView) {
            JSONObject config = this.getPageConfig();
            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) this.imageView;
            // Remember current state
            float scale = imageView.getScale();
            // Scale and center are captured before the scale-type probes below, which read
            // getScale after each setting, and are restored afterward.
            PointF center = imageView.getCenter();
            float sImageWidth = imageView.getSWidth();
            // Half the container width in source pixels at the current scale; for example a
            // 1080-pixel-wide container at scale 0.5 gives 1080 / (2 * 0.5) = 1080.
            float cFillWidth = container.getWidth() / (2 * scale);
            // Capped at the image's source width, so a narrow image yields its own width rather
            // than the half-container span.
            float cFillCoverageX = Math.min(sImageWidth, cFillWidth);
            float sImageHeight = imageView.getSHeight();
            float cFillHeight = container.getHeight() / (2 * scale);
            float cFillCoverageY = Math.min(sImageHeight, cFillHeight);
            // Maximum offsets that indicate a full horizontal or vertical fill
            float cFillOffsetX = Math.abs(center.x - cFillCoverageX);
            float cFillOffsetY = Math.abs(center.y - cFillCoverageY);
            // Determine the fit and fill scales
            imageView.setMinimumDpi(1);
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            // Each getScale read follows its own scale type, giving first the fit scale (whole
            // image visible) and then the crop scale (container covered), so the order of these
            // calls matters.
            float imageAspectScale = imageView.getScale();
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            float imageFillScale = imageView.getScale();
            // The custom type makes the explicit limits take effect: the maximum is the crop scale
            // and the minimum is the smallest of current, fit and crop scale, so restoring the
            // captured scale stays within bounds.
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
            imageView.setMaxScale(imageFillScale);
            imageView.setMinScale(Math.min(scale, Math.min(imageAspectScale, imageFillScale)));
            // Restores the pre-probe view; an empty or unrecognised alignment leaves it like this.
            imageView.setScaleAndCenter(scale, center);
            // Check requested alignment
            String alignment = config.optString("alignment", "");
            // Only this mode enables gestures, keeps panning inside the image and raises the
            // minimum to the fit scale, so zooming out stops with the whole image visible.
            if (alignment.equals("zoomable")) {
                imageView.setZoomEnabled(true);
                imageView.setPanEnabled(true);
                imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
                imageView.setMinScale(imageAspectScale);
                imageView.setScaleAndCenter(imageAspectScale, center);
            } else if (alignment.equals("fill")) {
                // Fit for now
                imageView.setScaleAndCenter(imageAspectScale, center);
                // Distort as needed
                imageView.setScaleX(cFillWidth / sImageWidth
                        * (imageFillScale / imageAspectScale));
                // Both axes are stretched independently from the container-to-image ratio times
                // the fill-to-fit ratio, so the image's aspect ratio is not kept.
                imageView.setScaleY(cFillHeight / sImageHeight
                        * (imageFillScale / imageAspectScale));
            } else if (alignment.equals("aspectfit")) {
                imageView.setScaleAndCenter(imageAspectScale, center);
            } else if (alignment.equals("aspectfill")) {
                // Crop scale around the captured center, so the container is covered and the edges
                // may be cut.
                imageView.setScaleAndCenter(imageFillScale, center);
            } else if (alignment.equals("center")) {
                imageView.setScaleAndCenter(scale, center);
            } else if (alignment.equals("top")) {
                // Moves the center up by the vertical offset; for example center.y 1000 with
                // coverage 960 gives offset 40 and a new center.y of 960.
                imageView.setScaleAndCenter(scale, new PointF(center.x, center.y - cFillOffsetY));
            } else if (alignment.equals("bottom")) {
                imageView.setScaleAndCenter(scale, new PointF(center.x, center.y + cFillOffsetY));
            } else if (alignment.equals("left")) {
                // Horizontal shifts mirror the vertical ones, using the horizontal offset at the
                // unchanged scale.
                imageView.setScaleAndCenter(scale, new PointF(center.x - cFillOffsetX, center.y));
            } else if (alignment.equals("right")) {
                imageView.setScaleAndCenter(scale, new PointF(center.x + cFillOffsetX, center.y));
            } else if (alignment.equals("topleft")) {
                // Corner alignments combine both offsets in one call.
                imageView.setScaleAndCenter(
                        scale, new PointF(center.x - cFillOffsetX, center.y - cFillOffsetY));
            } else if (alignment.equals("topright")) {
                imageView.setScaleAndCenter(
                        scale, new PointF(center.x + cFillOffsetX, center.y - cFillOffsetY));
            } else if (alignment.equals("bottomleft")) {
                imageView.setScaleAndCenter(
                        scale, new PointF(center.x - cFillOffsetX, center.y + cFillOffsetY));
            } else if (alignment.equals("bottomright")) {
                imageView.setScaleAndCenter(
                        scale, new PointF(center.x + cFillOffsetX, center.y + cFillOffsetY));
            }
        }
    }

    // Load an image
    private void loadImage() {
        // Without a content value nothing is loaded and the share menu is not refreshed either.
        String key = this.getContentValue();
        if (key == null) {
            return;
        }
        Uri uri = null;
        try {
            // A key the content loader knows is resolved through it; any other key is parsed
            // directly as a URI string.
            uri = this.getContentLoader().exists(key) ?
                    this.getContentLoader().getUri(key) :
                    Uri.parse(key);
        } catch (IOException e) {
            Log.e(TAG, "Failed to load image.");
        }
        // A failed lookup leaves uri null, so the view keeps its current image; clearing the
        // ImageView first makes setting the same URI again reload it, and the subsampling view is
        // recycled before taking a new source.
        if (uri != null) {
            // Set image source
            if (this.imageView instanceof ImageView) {
                ((ImageView) this.imageView).setImageURI(null);
                ((ImageView) this.imageView).setImageURI(uri);
            } else if (this.imageView instanceof SubsamplingScaleImageView) {
                ((SubsamplingScaleImageView) this.imageView).recycle();
                ((SubsamplingScaleImageView) this.imageView).setImage(ImageSource.uri(uri));
            }
        }
        // Runs even when no URI was found, so the share intent follows the current key.
        this.updateShareMenu();
    }

    @Override
    protected boolean isShareEnabled() {
        // Sharing is offered only when the trigger store reports the content value as available.
        return this.getTriggerStore().isAvailable(this.getContentValue());
    }

    /**
     * Order matters here: the frame is inflated, the view type chosen, the image loaded and only
     * then the view added to the frame before setupContainer wraps the standard container.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard container
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout
        this.container = (FrameLayout) inflater.inflate(
                ResourceIds3.fragmentImage,
                (ViewGroup) view.findViewById(ResourceIds2.pageContent), true);
        // Check if we need clipped readonly image or zoomable image
        if (this.isContained()) {
            // Contained pages get a plain cropped view with no event listener, so applyAlignment
            // never runs for them.
            ImageView imageView = new ImageView(this.getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.imageView = imageView;
        } else {
            // Registering the listener lets onImageLoaded apply alignment once the source
            // dimensions are known.
            SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(this.getActivity());
            this.imageView = imageView;
            imageView.setOnImageEventListener(this);
        }
        // Apply properties
        this.imageView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Load image
        this.loadImage();
        // Add to container
        this.container.addView(this.imageView);
        // Setup container properties
        return this.setupContainer(view);
    }

    // Update the share content
    @Override
    protected void updateShareMenu() {
        // Get key
        String key = this.getContentValue();
        // Extension
        String extension = MimeTypeMap.getFileExtensionFromUrl(key);
        // Shares through a content URI under the package's provider authority with the raw key as
        // path; the MIME type comes from the key's extension, and the read-permission flag lets
        // the receiving app open the stream.
        Uri uri = Uri.parse("content://" + this.getActivity().getPackageName() + ".DataItemContentProvider/" + key);
        // Create share intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // Set image
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Add flags
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Set intent
        this.setShareIntent(intent);
    }

    @Override
    public void onMessagesChanged(String message) {
        // Any message change reloads the image, which also refreshes the share menu.
        Log.d(TAG, "Reloading image");
        this.loadImage();
    }

    /**
     * Of the image-event callbacks only onImageLoaded acts; the others do nothing.
     */
    @Override
    public void onReady() {
        // Do nothing
    }

    @Override
    public void onImageLoaded() {
        // Alignment needs the source width and height, which the subsampling view knows only after
        // loading.
        applyAlignment();
    }

    @Override
    public void onPreviewLoadError(Exception e) {
        // Do nothing
    }

    @Override
    public void onImageLoadError(Exception e) {
        // Do nothing
    }

    @Override
    public void onTileLoadError(Exception e) {
        // Do nothing
    }

    @Override
    public void onPreviewReleased() {
        // Do nothing
    }

    // Factory
    public static class Factory implements FragmentFactory {
        /**
         * Selects the screen mode: true routes to fullscreen, false to the detail view.
         */
        private boolean fullscreen;
        public Factory() {
            // The no-argument factory routes to the detail view.
            this(false);
        }

        public Factory(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public ScreenMode getRouter() {
            return this.fullscreen ?
                    ScreenMode.FULLSCREEN :
                    ScreenMode.DETAIL;
        }

        @Override
        public ImageFragment createFragment(Action action) {
            // The cast relies on attachAction returning the fragment passed in.
            return (ImageFragment) PageFragment.attachAction(new ImageFragment(), action);
        }
    }

}
