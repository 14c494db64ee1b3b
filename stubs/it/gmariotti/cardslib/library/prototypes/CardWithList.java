// Stand-in for cardslib's CardWithList: a card with a header and one row per list object.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import p9.CardHeader;
import p9.CardParent;

public abstract class CardWithList extends CardParent {
    public CardHeader header;
    public List<ListObject> listObjects;

    public CardWithList(Context context) {
        super(context);
    }

    /** The layout of one row. */
    public abstract int E();

    /** Makes the header. */
    public abstract CardHeader N();

    /** Sets the card up. */
    public abstract void M();

    /** Makes the rows. */
    public abstract List<ListObject> O();

    public abstract View setupChildView(int position, ListObject object, View view, ViewGroup parent);

    /** Builds the card: header, set-up and rows. */
    public void L() {
        header = N();
        M();
        listObjects = O();
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        public final CardParent parent;
        OnItemClickListener listener;

        public DefaultListObject(CardParent parent) {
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
