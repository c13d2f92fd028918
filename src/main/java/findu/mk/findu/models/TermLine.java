package findu.mk.findu.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The terms that lie on one text line, starting as an empty list.
 */
public class TermLine {
    private List<TermItem> terms = new ArrayList<TermItem>();

    public List<TermItem> getTerms() {
        return terms;
    }

    public void setTerms(List<TermItem> terms) {
        this.terms = terms;
    }
}
