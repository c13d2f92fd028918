package findu.mk.findu.models;

import android.graphics.Rect;

/**
 * One recognised term (a run of symbols up to a line or word break) with the boxes of its first
 * and last symbols. The content starts empty, not null, because symbols are appended to it.
 */
public class TermItem {
    private String content = "";
    private float confidence;
    private Rect firstCharRect;
    private Rect lastCharRect;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setFirstCharRect(Rect firstCharRect) {
        this.firstCharRect = firstCharRect;
    }

    public void setLastCharRect(Rect lastCharRect) {
        this.lastCharRect = lastCharRect;
    }

    /**
     * The box around the whole term: the union of the first and last symbol boxes, or the one of
     * them that is set.
     */
    public Rect getRect() {
        if (firstCharRect == null) {
            return lastCharRect;
        }
        Rect rect = new Rect(firstCharRect);
        if (lastCharRect != null) {
            rect.union(lastCharRect);
        }
        return rect;
    }
}
