/*
 * ExpandableListView that keeps its own reference to the BaseExpandableListAdapter given to
 * setThisAdapter and consults that adapter on each draw pass before drawing as usual.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

public class CustomExpanableListView extends ExpandableListView{
   private BaseExpandableListAdapter adapter;
   private int groupPosition= -1;
    public CustomExpanableListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);}

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if(adapter == null){

            super.dispatchDraw(canvas);

        }else{

            adapter.getChildrenCount(groupPosition);
            super.dispatchDraw(canvas);

        }
    }

    /**
     * The field is set only here, so an adapter set through plain setAdapter leaves it null and
     * dispatchDraw takes the first branch.
     */
    public void setThisAdapter(BaseExpandableListAdapter adapter ){
        this.adapter = adapter;
        this.setAdapter(adapter);
    }

}
