// Stand-in for Firebase ML Vision's cloud document text detector: instead of the cloud service it
// recognises the bitmap's pixels locally with tesseract (tess4j, Debian's libtesseract5 with the
// eng and vie models) on a background thread, and completes the Task on the main thread.
package com.google.firebase.ml.vision.cloud.text;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI.TessBaseAPI;
import net.sourceforge.tess4j.ITessAPI.TessPageIterator;
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.ITessAPI.TessPageSegMode;
import net.sourceforge.tess4j.ITessAPI.TessResultIterator;
import net.sourceforge.tess4j.TessAPI1;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionCloudDocumentTextDetector {
    static final String TESSDATA_PATH = "/usr/share/tesseract-ocr/5/tessdata";
    /**
     * Recognition is limited to these two tesseract models, where the cloud service detects the
     * text's language among many.
     */
    static final String LANGUAGES = "eng+vie";

    public FirebaseVisionCloudDocumentTextDetector() {
    }

    public Task<FirebaseVisionCloudText> detectInImage(FirebaseVisionImage image) {
        final TaskCompletionSource<FirebaseVisionCloudText> source =
                new TaskCompletionSource<FirebaseVisionCloudText>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The pixels are copied now, so the caller may recycle or change the bitmap afterwards.
        Bitmap bitmap = image.getBitmap();
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final FirebaseVisionCloudText text = recognize(argb, width, height);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            source.setResult(text);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            source.setException(e);
                        }
                    });
                }
            }
        }, "FirebaseVisionCloudDocumentTextDetector");
        worker.setDaemon(true);
        worker.start();
        return source.getTask();
    }

    /** Runs tesseract on ARGB pixels (as Bitmap.getPixels gives them) and collects its layout. */
    static FirebaseVisionCloudText recognize(int[] argb, int width, int height) throws IOException {
        // 8-bit grey, transparent parts taken as white paper.
        ByteBuffer grey = ByteBuffer.allocateDirect(width * height);
        for (int pixel : argb) {
            int a = pixel >>> 24;
            int luma = (((pixel >> 16) & 0xff) * 299 + ((pixel >> 8) & 0xff) * 587
                    + (pixel & 0xff) * 114) / 1000;
            grey.put((byte) ((luma * a + 255 * (255 - a)) / 255));
        }
        grey.flip();

        TessBaseAPI api = TessAPI1.TessBaseAPICreate();
        try {
            if (TessAPI1.TessBaseAPIInit3(api, TESSDATA_PATH, LANGUAGES) != 0) {
                throw new IOException("tesseract could not load " + LANGUAGES + " from " + TESSDATA_PATH);
            }
            // Sparse text, like the cloud's document result for a menu, keeps a price column
            // apart from the names (tesseract's automatic layout joins "Pho bo   45000" into one
            // line); the order of the pieces does not matter, callers sort them by position.
            TessAPI1.TessBaseAPISetPageSegMode(api, TessPageSegMode.PSM_SPARSE_TEXT);
            TessAPI1.TessBaseAPISetImage(api, grey, width, height, 1, width);
            if (TessAPI1.TessBaseAPIRecognize(api, null) != 0) {
                throw new IOException("tesseract could not recognise the image");
            }
            return collect(api);
        } finally {
            TessAPI1.TessBaseAPIEnd(api);
            TessAPI1.TessBaseAPIDelete(api);
        }
    }

    /**
     * Walks the result symbol by symbol, opening a block, paragraph or word where tesseract starts
     * one. A symbol that ends its text line gets break LINE_BREAK, one that ends a word inside a
     * line gets SPACE, any other no break.
     */
    private static FirebaseVisionCloudText collect(TessBaseAPI api) {
        FirebaseVisionCloudText text = new FirebaseVisionCloudText();
        List<FirebaseVisionCloudText.DetectedLanguage> languages =
                new ArrayList<FirebaseVisionCloudText.DetectedLanguage>();
        List<String> languageCodes = new ArrayList<String>();
        FirebaseVisionCloudText.Page page = new FirebaseVisionCloudText.Page(
                new FirebaseVisionCloudText.TextProperty(languages, null));
        text.getPages().add(page);

        TessResultIterator ri = TessAPI1.TessBaseAPIGetIterator(api);
        if (ri == null) {
            return text;
        }
        try {
            TessPageIterator pi = TessAPI1.TessResultIteratorGetPageIterator(ri);
            FirebaseVisionCloudText.Block block = null;
            FirebaseVisionCloudText.Paragraph paragraph = null;
            FirebaseVisionCloudText.Word word = null;
            do {
                Pointer utf8 = TessAPI1.TessResultIteratorGetUTF8Text(ri, TessPageIteratorLevel.RIL_SYMBOL);
                if (utf8 == null) {
                    continue;
                }
                String symbolText = utf8.getString(0, "UTF-8");
                TessAPI1.TessDeleteText(utf8);

                if (block == null || TessAPI1.TessPageIteratorIsAtBeginningOf(pi, TessPageIteratorLevel.RIL_BLOCK) != 0) {
                    block = new FirebaseVisionCloudText.Block(
                            boundingBox(pi, TessPageIteratorLevel.RIL_BLOCK),
                            confidence(ri, TessPageIteratorLevel.RIL_BLOCK));
                    page.getBlocks().add(block);
                    paragraph = null;
                }
                if (paragraph == null || TessAPI1.TessPageIteratorIsAtBeginningOf(pi, TessPageIteratorLevel.RIL_PARA) != 0) {
                    // Paragraphs and words get no bounding box from this code, and words and
                    // symbols no confidence, though the cloud result carries both for each
                    // element.
                    paragraph = new FirebaseVisionCloudText.Paragraph(
                            confidence(ri, TessPageIteratorLevel.RIL_PARA));
                    block.getParagraphs().add(paragraph);
                    word = null;
                }
                if (word == null || TessAPI1.TessPageIteratorIsAtBeginningOf(pi, TessPageIteratorLevel.RIL_WORD) != 0) {
                    word = new FirebaseVisionCloudText.Word();
                    paragraph.getWords().add(word);
                    // Tesseract gives the name of the model that read the word (eng or vie here),
                    // not a BCP-47 code such as the cloud's en or vi; each name is added to the
                    // page's languages once.
                    String languageCode = TessAPI1.TessResultIteratorWordRecognitionLanguage(ri);
                    if (languageCode != null && !languageCodes.contains(languageCode)) {
                        languageCodes.add(languageCode);
                        languages.add(new FirebaseVisionCloudText.DetectedLanguage(languageCode));
                    }
                }

                // Only LINE_BREAK and SPACE are set here, while the cloud result also uses other
                // break types such as SURE_SPACE, EOL_SURE_SPACE and HYPHEN.
                FirebaseVisionCloudText.DetectedBreak detectedBreak = null;
                if (TessAPI1.TessPageIteratorIsAtFinalElement(pi, TessPageIteratorLevel.RIL_TEXTLINE,
                        TessPageIteratorLevel.RIL_SYMBOL) != 0) {
                    detectedBreak = new FirebaseVisionCloudText.DetectedBreak(
                            FirebaseVisionCloudText.DetectedBreak.LINE_BREAK);
                } else if (TessAPI1.TessPageIteratorIsAtFinalElement(pi, TessPageIteratorLevel.RIL_WORD,
                        TessPageIteratorLevel.RIL_SYMBOL) != 0) {
                    detectedBreak = new FirebaseVisionCloudText.DetectedBreak(
                            FirebaseVisionCloudText.DetectedBreak.SPACE);
                }
                // The symbol's text property lists no languages here; only the page carries the
                // detected languages.
                word.getSymbols().add(new FirebaseVisionCloudText.Symbol(symbolText,
                        boundingBox(pi, TessPageIteratorLevel.RIL_SYMBOL),
                        new FirebaseVisionCloudText.TextProperty(null, detectedBreak)));
            } while (TessAPI1.TessResultIteratorNext(ri, TessPageIteratorLevel.RIL_SYMBOL) != 0);
        } finally {
            TessAPI1.TessResultIteratorDelete(ri);
        }
        return text;
    }

    private static Rect boundingBox(TessPageIterator pi, int level) {
        IntBuffer left = IntBuffer.allocate(1);
        IntBuffer top = IntBuffer.allocate(1);
        IntBuffer right = IntBuffer.allocate(1);
        IntBuffer bottom = IntBuffer.allocate(1);
        TessAPI1.TessPageIteratorBoundingBox(pi, level, left, top, right, bottom);
        return new Rect(left.get(0), top.get(0), right.get(0), bottom.get(0));
    }

    /** Tesseract's confidence is 0..100; the cloud result's is 0..1. */
    private static Float confidence(TessResultIterator ri, int level) {
        return TessAPI1.TessResultIteratorConfidence(ri, level) / 100f;
    }
}
