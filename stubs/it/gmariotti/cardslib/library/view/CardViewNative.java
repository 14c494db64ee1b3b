// Stand-in for cardslib's CardViewNative: shows a CardWithList's header and rows; a row tap reaches
// its list object's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
    CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View headerView = inflater.inflate(card.header.innerLayout, this, false);
            card.header.setupInnerViewElements(this, headerView);
            addView(headerView);
        }
        final LinearListView rows = new LinearListView(getContext());
        for (int i = 0; i < card.listObjects.size(); i++) {
            final int position = i;
            final CardWithList.ListObject object = card.listObjects.get(i);
            final View row = card.setupChildView(i, object, inflater.inflate(card.getChildLayoutId(), rows, false), rows);
            if (object.getOnItemClickListener() != null) {
                row.setOnClickListener(v -> object.getOnItemClickListener().onItemClick(rows, row, position, object));
            }
            rows.addView(row);
        }
        addView(rows);
    }

    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
