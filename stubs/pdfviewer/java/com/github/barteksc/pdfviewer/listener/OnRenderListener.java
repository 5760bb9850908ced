/*
 * Stand-in for barteksc's android-pdf-viewer (not served): told once a document's pages are drawn
 * (see PDFView).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
