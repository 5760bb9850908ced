/*
 * Stand-in for barteksc's android-pdf-viewer (not served): the members the app calls. A scrolling
 * column of the document's pages, each drawn at the view's width by Android's own PdfRenderer; where
 * PdfRenderer can't open the file (it has no native PDF library under Robolectric), the number of
 * pages that the file holds.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ScrollView {

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    /** Pages are always drawn at the view's width. */
    public void fitToWidth() {
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /** Draws every page, else shows the page count; a file that is no PDF leaves the view empty and is only logged. */
        public void load() {
            pages.removeAllViews();
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                float firstWidth = 0;
                float firstHeight = 0;
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        if (i == 0) {
                            firstWidth = page.getWidth();
                            firstHeight = page.getHeight();
                        }
                        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setAdjustViewBounds(true);
                        image.setImageBitmap(bitmap);
                        pages.addView(image);
                    }
                }
                if (onRenderListener != null) {
                    onRenderListener.onInitiallyRendered(renderer.getPageCount(), firstWidth, firstHeight);
                }
            } catch (IOException | RuntimeException | LinkageError e) {
                Log.e("PDFView", "Can't draw " + file, e);
                pages.removeAllViews();
                int count = countPages();
                if (count > 0) {
                    TextView text = new TextView(getContext());
                    text.setText(count + (count == 1 ? " page" : " pages"));
                    pages.addView(text);
                    if (onRenderListener != null) {
                        onRenderListener.onInitiallyRendered(count, 0, 0);
                    }
                }
            }
        }

        /** The page objects (/Type /Page) in the file; 0 when it can't be read. */
        private int countPages() {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(new String(bytes, "ISO-8859-1"));
                int count = 0;
                while (page.find()) {
                    count++;
                }
                return count;
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
