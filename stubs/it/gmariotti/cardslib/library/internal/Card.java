// Stand-in for cardslib's base card (cardslib is not served here): a card built in a context.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public abstract class Card {
    final Context context;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
