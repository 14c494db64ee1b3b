// Stand-in for cardslib's CardWithList: a card with a header and one row per list object.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> listObjects;

    public CardWithList(Context context) {
        super(context);
    }

    /** The layout of one row. */
    public abstract int getChildLayoutId();

    /** Makes the header. */
    public abstract CardHeader initCardHeader();

    /** Sets the card up. */
    public abstract void initCard();

    /** Makes the rows. */
    public abstract List<ListObject> initChildren();

    public abstract View setupChildView(int position, ListObject object, View view, ViewGroup parent);

    /** Builds the card: header, set-up and rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        listObjects = initChildren();
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        public final Card parent;
        OnItemClickListener listener;

        public DefaultListObject(Card parent) {
            this.parent = parent;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
