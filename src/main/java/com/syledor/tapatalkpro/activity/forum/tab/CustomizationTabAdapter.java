/*
 * Backs a drag-sortable list of home tabs. CustomizationTabBean rows, a confirm row marked by the
 * string "confirm_button" and a tip row for any other object all live in one list. Rows are
 * inflated by type, and only tab rows get a move icon, a name and a visibility checkbox. Dragging
 * starts only from the move icon, and onMoveItem reorders the list in place, while checkbox taps
 * and row clicks write the show flag straight into each bean. The activity and the OK-row dialog
 * later read getItems() to save the final order and flags.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class CustomizationTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DraggableItemAdapter {

    Activity activity;
    private ArrayList<Object> items;
    private boolean moveIconVisible = true;
    String forumId = "";

    public CustomizationTabAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids are turned on because the drag-drop wrapper tracks rows by id while they
        // move; getItemId supplies them.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Tab rows use their tab id, so the id follows the tab across moves; other rows fall back
        // to the object's hashCode.
        Object object = getItems().get(position);
        long objectHashId = object.hashCode();
        if (object instanceof CustomizationTabBean) {
            objectHashId = ((CustomizationTabBean) getItems().get(position)).getTabId();
        }
        return objectHashId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void addTabs(ArrayList<CustomizationTabBean> customizationTabBeans) {
        // Null or empty input leaves the list and views untouched; otherwise tabs are appended
        // after any existing items instead of replacing them.
        if (customizationTabBeans == null || customizationTabBeans.size() == 0) {
            return;
        }

        for (CustomizationTabBean customizationTabBean : customizationTabBeans) {
            // Tabs with id 9001 are never added to this list.
            if (customizationTabBean.getTabId() == 9001) continue;
            getItems().add(customizationTabBean);
        }
        notifyDataSetChanged();
    }

    /**
     * Read only during binding, and the setter does not notify, so rows that are already bound
     * keep their old icon visibility until they are rebound.
     */
    public void setMoveIconVisible(boolean moveIconVisible) {
        this.moveIconVisible = moveIconVisible;
    }

    /**
     * Created lazily, so every caller gets the same live list; the activity and the dialog
     * listener read it directly when saving the order.
     */
    public ArrayList<Object> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItems().get(position);
        if (object instanceof CustomizationTabBean)
            return 1;
        if (object.equals("confirm_button")) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {

        // Only tab rows can be dragged, so the tip and OK rows stay where they are.
        if (holder instanceof TabViewHolder) {
            final TabViewHolder tabViewHolder = (TabViewHolder) holder;
            final View container = tabViewHolder.container;
            final View dragHandle = tabViewHolder.moveIcon;

            // Touch x and y are relative to the item view; subtracting the container's position
            // plus its rounded translation gives coordinates inside the container, which is where
            // the handle's bounds are measured.
            final int offsetX = container.getLeft() + (int) (ViewCompat.getTranslationX(container) + 0.5f);
            final int offsetY = container.getTop() + (int) (container.getTranslationY() + 0.5f);

            final int handleTranslationX = (int) (dragHandle.getTranslationX() + 0.5f);
            final int handleTranslationY = (int) (dragHandle.getTranslationY() + 0.5f);

            // A drag starts only when the point lies inside the handle's bounds shifted by its
            // translation. Example: container left 16 and touch x 40 give 24; with the handle
            // spanning 0 to 48 and no translation, 24 is inside, so the drag is allowed.
            return !(x - offsetX < dragHandle.getLeft() + handleTranslationX || dragHandle.getRight() + handleTranslationX < x - offsetX ||
                    y - offsetY < dragHandle.getTop() + handleTranslationY || dragHandle.getBottom() + handleTranslationY < y - offsetY);
        } else {
            return false;
        }
    }


    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Removing first shifts later indices down, so inserting at toPosition leaves the item
        // exactly there. Example: moving [A, B, C] from 0 to 2 removes A to give [B, C], then adds
        // A at 2 for [B, C, A].
        final Object item = getItems().remove(fromPosition);

        if (item instanceof CustomizationTabBean) {
            CustomizationTabBean customizationTabBean = (CustomizationTabBean) item;
            getItems().add(toPosition, customizationTabBean);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            final View view = LayoutInflater.from(activity).inflate(R.layout.home_moretab_tipitem, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        if (viewType == 1) {
            final View view = LayoutInflater.from(activity).inflate(R.layout.customizationtab_item_view, parent, false);
            return new TabViewHolder(view);
        } else {
            final View view = LayoutInflater.from(activity).inflate(R.layout.home_moretab_okitem, parent, false);
            return new OkViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TabViewHolder) {
            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            // Precondition: the tab name must be non-null, since it is upper-cased for display.
            CustomizationTabBean customizationTabBean = (CustomizationTabBean) getItems().get(position);
            tabViewHolder.itemView.setVisibility(View.VISIBLE);
            tabViewHolder.moveIcon.setVisibility(moveIconVisible ? View.VISIBLE : View.GONE);
            final boolean checked = customizationTabBean.isShowByLocal();
            tabViewHolder.nameView.setText(customizationTabBean.getTabName().toUpperCase());
            tabViewHolder.moveIcon.setImageResource(ThemeUtil.getThemedResId(activity, R.drawable.move_icon, R.drawable.move_icon_dark));
            tabViewHolder.checkBox.setVisibility(View.GONE);
            // The browse tab never shows a checkbox; every other tab shows its local visibility state.
            if (customizationTabBean.getTabId() == SlidingMenuActivity.TAB_BROWSE) {
                tabViewHolder.checkBox.setVisibility(View.GONE);
            } else {
                tabViewHolder.checkBox.setVisibility(View.VISIBLE);
                // setChecked runs while the previous bind's listener may still be attached; that
                // listener ignores changes the user did not press, so this update writes to no
                // bean.
                tabViewHolder.checkBox.setChecked(checked);
                // A new listener on each bind ties a recycled checkbox to the bean it now shows.
                tabViewHolder.checkBox.setOnCheckedChangeListener(new TabCheckChangeListener(this, customizationTabBean));
            }
            tabViewHolder.itemView.setOnClickListener(new TabItemClickListener(this, tabViewHolder, customizationTabBean));
        } else if (holder instanceof OkViewHolder) {
            final OkViewHolder okViewHolder = (OkViewHolder) holder;
            // The OK button opens a confirm dialog; HideMoreTabDialogListener does the saving.
            okViewHolder.okButton.setOnClickListener(new HideMoreTabDialogListener(this));
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return null;
    }

    /**
     * Holds the views a tab row needs. container and moveIcon feed the drag hit test in
     * onCheckCanStartDrag, and checkBox is toggled by TabItemClickListener.
     */
    public class TabViewHolder extends AbstractDraggableItemViewHolder {
        private View container;
        private ImageView moveIcon;
        private TextView nameView;
        CheckBox checkBox;

        public TabViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.customizationtab_container);
            moveIcon = (ImageView) view.findViewById(R.id.customizationtab_moveicon);
            nameView = (TextView) view.findViewById(R.id.customizationtab_name);
            checkBox = (CheckBox) view.findViewById(R.id.customizationtab_checkbox);
        }
    }

    public class OkViewHolder extends RecyclerView.ViewHolder {
        private TextView okButton;

        public OkViewHolder(View view) {
            super(view);
            okButton = (TextView) view.findViewById(R.id.home_moretab_ok_button);
        }
    }
}
