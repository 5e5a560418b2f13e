/*
 * Shows a list of mixed ListItem rows in a RecyclerView, with text filtering. The constructor
 * points visibleItems at allItems. ItemFilter builds a narrowed list from allItems, and
 * publishResults swaps it into visibleItems and redraws. getItemViewType maps each visible item's
 * type through ItemTypes. onCreateViewHolder and onBindViewHolder both switch on the same ordinal
 * to pick the holder and fill it. Row clicks, checkbox toggles and action buttons forward to the
 * clickListener, selectionListener and sectionListener fields, which are read when the click
 * happens.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.mediationtestsuite.activities.ConfigurationItemDetailActivity;
import com.google.android.ads.mediationtestsuite.dataobjects.Caption;
import com.google.android.ads.mediationtestsuite.dataobjects.Matchable;
import com.google.android.ads.mediationtestsuite.viewmodels.CaptionView;

import java.util.ArrayList;
import java.util.List;

import items.ActionViewHolder;
import items.CheckableItem;
import items.ConfigItem;
import items.DetailItem;
import items.DetailViewHolder;
import items.HeaderItem;
import items.HeaderViewHolder;
import items.InfoItem;
import items.InfoViewHolder;
import items.ListItem;
import items.ToggleViewHolder;

import types.ItemTypes;

import widget.ImageTintHelper;

/**
 * T is the CheckableItem subtype that clickListener receives; the adapter holds every row as a
 * plain ListItem and casts when a row is clicked.
 */
public class ItemListAdapter<T extends CheckableItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The unfiltered rows. Filtering only reads this list, so clearing a filter can always fall
     * back to it.
     */
    public final List<ListItem> allItems;
    /**
     * The rows the RecyclerView sees; count, view type and binding all index into this list. It
     * starts as the same list object as allItems and is replaced only by publishResults.
     */
    public List<ListItem> visibleItems;
    public Activity activity;
    public ItemClickListener<T> clickListener;
    public SelectionListener<T> selectionListener;
    /**
     * Not set by the constructor, so it is null until assigned. Action holders check it at click
     * time, so it can be set after holders exist.
     */
    public ActionViewHolder.ActionListener sectionListener;

    /**
     * Holds the last constraint passed to performFiltering, including null or empty ones.
     */
    public CharSequence filterText;

    public ItemListAdapter(
            Activity activity,
            List<ListItem> allItems,
            ItemClickListener<T> clickListener) {
        this.activity = activity;
        this.allItems = allItems;
        this.visibleItems = allItems;
        this.clickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new ItemFilter, but every one writes into this same adapter.
        return new ItemFilter(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is mapped back through ItemTypes, and its ordinal picks the holder: 0
        // header, 1 info, 2 toggle, 3 detail, 4 action. Any other ordinal returns null.
        switch (ItemTypes.ordinalOf(ItemTypes.fromViewType(viewType))) {
            case 0:
                return new HeaderViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(2131427404, parent, false));
            case 1:
                return new InfoViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(2131427395, parent, false));
            case 2:
                return new ToggleViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(2131427397, parent, false));
            case 3:
                return new DetailViewHolder(
                        activity,
                        LayoutInflater.from(parent.getContext())
                                .inflate(2131427400, parent, false));
            case 4:
                return new ActionViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(2131427403, parent, false),
                        new ActionViewHolder.ActionListener() {
                            @Override
                            public void onFirstButtonClick() {
                                if (sectionListener != null) {
                                    sectionListener.onFirstButtonClick();
                                }
                            }

                            @Override
                            public void onSecondButtonClick() {
                                if (sectionListener != null) {
                                    sectionListener.onSecondButtonClick();
                                }
                            }
                        });
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int pos) {
        final ListItem item =
                visibleItems.get(pos);
        // The type is recomputed from getItemViewType for the same position, so the cast below
        // matches the holder that onCreateViewHolder made for this type.
        final int type = ItemTypes.fromViewType(getItemViewType(pos));
        switch (ItemTypes.ordinalOf(type)) {
            case 2: {
                final ToggleViewHolder toggleViewHolder = (ToggleViewHolder) holder;
                final CheckableItem checkableItem = (CheckableItem) item;
                // Holders are recycled, so captions from an earlier row are removed before this
                // row's captions are added.
                toggleViewHolder.captionsContainer.removeAllViewsInLayout();
                Context context = toggleViewHolder.rootView.getContext();
                toggleViewHolder.titleView.setText(checkableItem.getTitle(context));
                final String checkableItemSubtitle = checkableItem.getSubtitle(context);
                // A null subtitle hides the view. Otherwise it is made visible again, because a
                // recycled holder may have been hidden by an earlier row.
                if (checkableItemSubtitle == null) {
                    toggleViewHolder.subtitleView.setVisibility(View.GONE);
                } else {
                    toggleViewHolder.subtitleView.setText(checkableItemSubtitle);
                    toggleViewHolder.subtitleView.setVisibility(View.VISIBLE);
                }
                toggleViewHolder.checkBox.setChecked(checkableItem.checked);
                toggleViewHolder.checkBox.setVisibility(
                        checkableItem.isCheckboxVisible() ? View.VISIBLE : View.GONE);
                toggleViewHolder.checkBox.setEnabled(checkableItem.isCheckboxEnabled());
                toggleViewHolder.checkBox.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The handler does nothing unless selectionListener is set. The
                                // item's checked flag is copied from the checkbox first. If the
                                // listener is not a ConfigurationItemDetailActivity or the item is
                                // not a ConfigItem, the cast throws, the exception is swallowed,
                                // and the flag change stays.
                                if (selectionListener != null) {
                                    checkableItem.checked =
                                            toggleViewHolder
                                                    .checkBox
                                                    .isChecked();
                                    try {
                                        ConfigurationItemDetailActivity detailActivity =
                                                (ConfigurationItemDetailActivity) selectionListener;
                                        ConfigItem selectedItem = (ConfigItem) checkableItem;
                                        // A checked item is added to the activity's t and an
                                        // unchecked one is removed; v is called after either
                                        // change.
                                        if (selectedItem.checked) {
                                            detailActivity.t.add(selectedItem);
                                        } else {
                                            detailActivity.t.remove(selectedItem);
                                        }
                                        detailActivity.v();
                                    } catch (ClassCastException e) {
                                        e.getLocalizedMessage();
                                    }
                                }
                            }
                        });
                toggleViewHolder.checkBox.setVisibility(
                        checkableItem.isCheckboxVisible() ? View.VISIBLE : View.GONE);
                List<Caption> captions = checkableItem.getCaptions();
                // An empty caption list hides the container, so no empty space is left where the
                // captions would be.
                if (captions.isEmpty()) {
                    toggleViewHolder.captionsContainer.setVisibility(View.GONE);
                } else {
                    for (Caption c : captions) {
                        CaptionView view =
                                new CaptionView(context, c);
                        toggleViewHolder.captionsContainer.addView(view);
                    }
                    toggleViewHolder.captionsContainer.setVisibility(View.VISIBLE);
                }
                toggleViewHolder.rootView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickListener != null) {
                                    // T is erased, so the (T) cast does not check at run time. A
                                    // ClassCastException raised during the listener call is
                                    // caught, and that click is dropped.
                                    try {
                                        clickListener.onItemClick(
                                                (T) checkableItem);
                                    } catch (ClassCastException e) {
                                        item.toString();
                                    }
                                }
                            }
                        });
                break;
            }
            case 1: {
                final InfoViewHolder listItemHolder = (InfoViewHolder) holder;
                Context context = listItemHolder.rootView.getContext();
                final InfoItem i = (InfoItem) item;
                listItemHolder.titleView.setText(i.title);
                listItemHolder.detailView.setText(i.detail);
                // The icon is optional. When present, its image is set and then tinted with the
                // colour resource named by the icon.
                if (i.icon != null) {
                    listItemHolder.iconView.setVisibility(View.VISIBLE);
                    listItemHolder.iconView.setImageResource(i.icon.imageResId);
                    int color =
                            context.getResources().getColor(i.icon.tintColorResId);
                    ImageTintHelper.setTintList(listItemHolder.iconView, ColorStateList.valueOf(color));
                } else {
                    listItemHolder.iconView.setVisibility(View.GONE);
                }
                break;
            }
            case 0: {
                HeaderViewHolder captionViewHolder = (HeaderViewHolder) holder;
                HeaderItem captionItem = (HeaderItem) item;
                captionViewHolder.titleView.setText(captionItem.title);
                break;
            }
            case 3: {
                DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
                // content is set before refresh and updateViews so that both read this row's
                // content. expanded is reset on every bind, so a recycled holder does not carry
                // another row's expanded state.
                detailViewHolder.content = ((DetailItem) item).content;
                detailViewHolder.expanded = false;
                detailViewHolder.refresh();
                detailViewHolder.updateViews();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the visible rows, so a filter changes the item count.
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw item type is encoded with toViewType; onCreateViewHolder and onBindViewHolder
        // decode it with fromViewType.
        return ItemTypes.toViewType(visibleItems.get(position).getViewType());
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread. The adapter's lists are only replaced in publishResults.
     */
    public static class ItemFilter extends Filter {
        private final ItemListAdapter<?> adapter;

        public ItemFilter(ItemListAdapter<?> model) {
            super();
            adapter = model;
        }

        @Override
        public FilterResults performFiltering(CharSequence filterText) {
            adapter.filterText = filterText;
            FilterResults results = new FilterResults();
            // A null or empty constraint leaves results.values null, which publishResults reads as
            // "show everything". For example, filtering with "" sets visibleItems back to
            // allItems.
            if (filterText != null && filterText.length() > 0) {
                List<ListItem> filteredItems =
                        new ArrayList<>();
                for (ListItem item : adapter.allItems) {
                    // A Matchable item is kept only when its a call with the constraint returns
                    // true.
                    if (item instanceof Matchable) {
                        if (((Matchable) item).a(filterText)) {
                            filteredItems.add(item);
                        }
                    } else {
                        // Show anything that is not matchable
                        filteredItems.add(item);
                    }
                }
                // Wrapping the list in FilteredItems lets publishResults tell a real result apart
                // from the unfiltered case.
                results.values = new FilteredItems(filteredItems);
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Any value that is not a FilteredItems, including null, restores the full list.
            if (results.values != null
                    && FilteredItems.class.isAssignableFrom(
                            results.values.getClass())) {
                adapter.visibleItems =
                        ((FilteredItems) results.values).items;
            } else {
                adapter.visibleItems = adapter.allItems;
            }
            // The whole list may have changed, so every row is redrawn rather than individual rows
            // being notified.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Carries a filtered row list from performFiltering to publishResults through
     * FilterResults.values.
     */
    public static class FilteredItems {
        public final List<ListItem> items;

        public FilteredItems(List<ListItem> items) {
            this.items = items;
        }
    }

    public interface ItemClickListener<T extends CheckableItem> {
        void onItemClick(T item);
    }

    /**
     * Declares no methods. The checkbox handler uses it only through a cast to
     * ConfigurationItemDetailActivity.
     */
    public interface SelectionListener<T extends CheckableItem> {}
}
