// Stand-in for cardslib's base card (cardslib is served only as an AAR): a card built in a context.
package p9;

import android.content.Context;

public abstract class CardParent {
    final Context context;

    public CardParent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
