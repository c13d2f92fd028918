// Stand-in for Firebase ML Vision's FirebaseVisionCloudText: the page / block / paragraph / word /
// symbol structure of a document text result, filled by FirebaseVisionCloudDocumentTextDetector
// from tesseract's result iterator. Confidences are 0..1; bounding boxes are in bitmap pixels.
package com.google.firebase.ml.vision.cloud.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the page tree; the Firebase class also gives getText() with the whole recognised
 * text, which this stub lacks.
 */
public class FirebaseVisionCloudText {
    private final List<Page> pages = new ArrayList<Page>();

    FirebaseVisionCloudText() {
    }

    public List<Page> getPages() {
        return pages;
    }

    public static class Page {
        private final TextProperty textProperty;
        private final List<Block> blocks = new ArrayList<Block>();

        Page(TextProperty textProperty) {
            this.textProperty = textProperty;
        }

        public TextProperty getTextProperty() {
            return textProperty;
        }

        public List<Block> getBlocks() {
            return blocks;
        }
    }

    public static class Block {
        private final Rect boundingBox;
        private final Float confidence;
        private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();

        Block(Rect boundingBox, Float confidence) {
            this.boundingBox = boundingBox;
            this.confidence = confidence;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public Float getConfidence() {
            return confidence;
        }

        public List<Paragraph> getParagraphs() {
            return paragraphs;
        }
    }

    public static class Paragraph {
        private final Float confidence;
        private final List<Word> words = new ArrayList<Word>();

        Paragraph(Float confidence) {
            this.confidence = confidence;
        }

        public Float getConfidence() {
            return confidence;
        }

        public List<Word> getWords() {
            return words;
        }
    }

    /**
     * A Word here holds only its symbols, while the library's Word also has its own bounding box,
     * confidence and text property.
     */
    public static class Word {
        private final List<Symbol> symbols = new ArrayList<Symbol>();

        Word() {
        }

        public List<Symbol> getSymbols() {
            return symbols;
        }
    }

    public static class Symbol {
        private final String text;
        private final Rect boundingBox;
        private final TextProperty textProperty;

        Symbol(String text, Rect boundingBox, TextProperty textProperty) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.textProperty = textProperty;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public TextProperty getTextProperty() {
            return textProperty;
        }
    }

    public static class TextProperty {
        private final List<DetectedLanguage> detectedLanguages;
        private final DetectedBreak detectedBreak;

        TextProperty(List<DetectedLanguage> detectedLanguages, DetectedBreak detectedBreak) {
            this.detectedLanguages = detectedLanguages;
            this.detectedBreak = detectedBreak;
        }

        public List<DetectedLanguage> getDetectedLanguages() {
            return detectedLanguages;
        }

        public DetectedBreak getDetectedBreak() {
            return detectedBreak;
        }
    }

    /** Language of recognised words, as tesseract names its model ("eng", "vie"). */
    public static class DetectedLanguage {
        private final String languageCode;

        DetectedLanguage(String languageCode) {
            this.languageCode = languageCode;
        }

        public String getLanguageCode() {
            return languageCode;
        }
    }

    /**
     * Only three break types are defined here; the library's DetectedBreak also names others, such
     * as SURE_SPACE and HYPHEN.
     */
    public static class DetectedBreak {
        /** The symbol ends a word inside a line. */
        public static final int SPACE = 1;
        /** The symbol ends a line, with a space after it. */
        public static final int EOL_SURE_SPACE = 3;
        /** The symbol ends a line. */
        public static final int LINE_BREAK = 5;

        private final int detectedBreakType;

        DetectedBreak(int detectedBreakType) {
            this.detectedBreakType = detectedBreakType;
        }

        public int getDetectedBreakType() {
            return detectedBreakType;
        }
    }
}
