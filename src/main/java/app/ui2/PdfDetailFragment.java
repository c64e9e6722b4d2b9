/*
 * Shows a PDF in a viewer that swipes horizontally and snaps to whole pages, loading the file
 * through PdfViewModel. onCreateView builds the views and calls loadDocument, which passes the
 * fragment's content value to the model. The model's file, status and progress LiveData then drive
 * loadPdf, showState and showProgress, and onMessagesChanged repeats the request. The current page
 * is saved with the instance state and applied only to the first file delivered after recreation.
 * Each page change shows a "page / count" indicator that hides itself three seconds later.
 */
package app.ui2;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewUtils;

import app.util.StringUtils;

import se.lanteno.taltetro.Action;

public class PdfDetailFragment extends BaseFragment implements OnPageChangeListener {

    private PDFView pdfView;
    private PdfViewModel pdfViewModel;
    LinearLayout loadingLayout;
    TextView statusText;
    TextView pageText;
    /**
     * Timer for the page indicator, replaced on every page change so only the latest one can hide
     * it.
     */
    private CountDownTimer pageTimer;
    /**
     * Saved state kept until the first file arrives, then cleared so later files load without a
     * saved page.
     */
    private Bundle pendingState;

    /**
     * The saved page is applied only when there is saved state. It is read from "oldPageNumber",
     * the key onSaveInstanceState writes.
     */
    private void loadPdf(Bundle savedInstanceState, File currentFile){
        // Pages sit side by side with 16 units of spacing, FitPolicy.BOTH fits each page, a fling
        // moves by whole pages, and this fragment receives the page changes.
        PDFView.Configurator configurator = pdfView
                .fromFile(currentFile)
                .swipeHorizontal(true)
                .pageSnap(true)
                .onPageChange(this)
                .spacing(
                        16)
                .pageFitPolicy(FitPolicy.BOTH)
                .pageFling(true);

        if (savedInstanceState != null) {
            configurator.defaultPage(savedInstanceState.getInt("oldPageNumber"));
        }

        // load is called only after every option, including the optional default page, is set on
        // the configurator.
        configurator.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadDocument uses the pdfViewModel assigned here. The observers use this fragment as
        // lifecycle owner.
        pdfViewModel = new ViewModelProvider(this).get(PdfViewModel.class);
        // Only the first delivered file after a restore opens at the saved page.
        pendingState = savedInstanceState;
        pdfViewModel.getFile().observe(this, file -> {
            loadPdf(pendingState, (File) file);
            pendingState = null;
        });
        // These observers touch views that onCreateView assigns; LiveData delivers to an owner
        // only once it is started, which comes after onCreateView.
        pdfViewModel.getStatus().observe(this, loadState -> showState((PdfViewModel.LoadState) loadState));
        pdfViewModel.getProgress().observe(this, values -> showProgress((Long[]) values));
    }

    private void showState(PdfViewModel.LoadState state) {
        if (state == null) {
            return;
        }
        switch (state) {
            case LOADING:
                loadingLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                statusText.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
            // Every state other than LOADING and SUCCESS ends here and shows the fixed error text.
            default:
                loadingLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                String message = "Invalid URL";
                statusText.setText(message);
        }
    }

    private void showProgress(Long[] progress) {
        if (progress == null) {
            return;
        }

        // Arrays with fewer than two values are ignored; for {512000, 2048000} the two formatted
        // sizes are joined with " / ".
        if (progress.length > 1) {
            String loadedSize = StringUtils.formatFileSize(progress[0]);
            String totalSize = StringUtils.formatFileSize(progress[1]);
            String total = loadedSize + " / " + totalSize;
            this.statusText.setText(total);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(ResourceIds3.resIdPdfViewer,
                (ViewGroup) view.findViewById(ResourceIds2.resIdContent), true);
        pdfView = (PDFView) content.findViewById(ResourceIds2.resIdPdfView);
        ViewUtils.setBackgroundDrawable(pdfView, this.getImageLoader().getBackground(this.requireContext(),
                this.getBackgroundKey()));

        pdfView.useBestQuality(true);
        loadingLayout = (LinearLayout) content.findViewById(ResourceIds2.resIdLoading);
        statusText = (TextView) content.findViewById(ResourceIds2.resIdStatus);
        pageText = (TextView) content.findViewById(ResourceIds2.resIdPageNumber);
        loadingLayout.setVisibility(View.GONE);

        // pdfViewModel is already set because onCreate runs before onCreateView.
        loadDocument();

        return this.setupContainer(view);
    }

    private void loadDocument() {
        String content = this.getContentValue();
        // Without a content value no request is made and the viewer stays empty.
        if (content == null) {
            return;
        }
        pdfViewModel.request(content, getPageConfig(), getContext());
    }

    @Override
    public void onMessagesChanged(String changes) {
        super.onMessagesChanged(changes);
        this.loadDocument();
    }

    @Override
    public void onPageChanged(int currentPage, int pageCount) {
        // currentPage is zero-based, so index 0 of 12 pages shows "1 / 12".
        String text = currentPage + 1 + " / " + pageCount;
        pageText.setText(text);
        pageText.setVisibility(View.VISIBLE);
        // Cancelling the previous timer makes each page change restart the full three seconds, so
        // an older timer cannot hide the new text early.
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        // hide the page indicator again after three seconds
        pageTimer = new CountDownTimer(
                3000L,
                3000L) {
            // The tick interval equals the total time, so only onFinish does any work.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                PdfDetailFragment.this.pageText.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before onCreateView pdfView is null and no page is written; loadPdf then reads the
        // missing key as 0.
        if (pdfView != null)
            outState.putInt("oldPageNumber", pdfView.getCurrentPage());
    }

    /**
     * Creates this fragment for the DETAIL screen mode, with the given action attached through
     * BaseFragment.attachAction.
     */
    public static class PdfDetailFactory implements FragmentFactory {

        public PdfDetailFactory() {
        }

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public PdfDetailFragment createFragment(Action action) {
            return (PdfDetailFragment) BaseFragment.attachAction(new PdfDetailFragment(), action);
        }
    }

}
