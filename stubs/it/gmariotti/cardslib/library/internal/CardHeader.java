// Stand-in for cardslib's CardHeader: a title and the layout its views come from.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    public final Context context;
    public final int innerLayout;
    protected String title;

    public CardHeader(Context context, int innerLayout) {
        this.context = context;
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
