/*
 * Backs an autocomplete dropdown of media items, showing each item's Hindi or default name
 * according to the stored language setting. Two lists are kept: mAutoCompleteMediaItems is what
 * the adapter displays and counts, and mOriginalValues is the full set, which the filter creates
 * on its first run. Once that full set exists, add, insert, remove, clear and sort change only the
 * full set, so the displayed list shows those changes after the next filter pass. The filter works
 * on a worker thread and guards the full set with mLock, then publishResults swaps the displayed
 * list on the UI thread.
 */
package com.quavidor.shakti.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.quavidor.shakti.model.AutoCompleteMediaItem;
import com.quavidor.shakti.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<AutoCompleteMediaItem> {


    /**
     * Guards mOriginalValues and the pre-filter list, which the UI-thread mutators and the worker
     * thread running performFiltering both touch.
     */
    private final Object mLock = new Object();

    /**
     * Full unfiltered set; it stays null until the first filter pass, and while it is null every
     * mutator writes to the displayed list instead.
     */
    private ArrayList<AutoCompleteMediaItem> mOriginalValues;

    private ArrayFilter mFilter;

    /**
     * When true, each mutator calls notifyDataSetChanged; a false value lasts only until the next
     * notifyDataSetChanged, which sets it back to true.
     */
    private boolean mNotifyOnChange = true;
    /**
     * List the adapter currently shows; it starts as the constructor's list and is replaced by
     * each filter result.
     */
    private List<AutoCompleteMediaItem> mAutoCompleteMediaItems;
    private String mPreferredLanguage;
    /**
     * Id of the TextView in each row whose text getView overwrites with the name for the preferred
     * language.
     */
    private final int mTextViewId;

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<AutoCompleteMediaItem> objects) {
        super(context, resource, textViewResourceId, objects);
        mTextViewId = textViewResourceId;
        // Only the value "hi" changes behavior, selecting getName_hi in getView and
        // convertResultToString; an empty or missing setting falls back to "en", which uses
        // getName.
        mPreferredLanguage = PreferenceUtils.getStringFromSharedPreference(context, "languageSettings");
        if (TextUtils.isEmpty(mPreferredLanguage)) {
            mPreferredLanguage = "en";
        }
        mAutoCompleteMediaItems = objects;
    }

    @Override
    public void add(AutoCompleteMediaItem object) {
        synchronized (mLock) {
            // Before the first filter pass the displayed list is the only list, so the change goes
            // there; afterwards it goes to the full set and appears only after the next filter.
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                mAutoCompleteMediaItems.add(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends AutoCompleteMediaItem> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            } else {
                mAutoCompleteMediaItems.addAll(collection);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void addAll(AutoCompleteMediaItem... items) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.addAll(mOriginalValues, items);
            } else {
                Collections.addAll(mAutoCompleteMediaItems, items);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void insert(AutoCompleteMediaItem object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // The index applies to whichever list is chosen here, which after filtering is the
                // full set rather than the positions currently shown.
                mOriginalValues.add(index, object);
            } else {
                mAutoCompleteMediaItems.add(index, object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void remove(AutoCompleteMediaItem object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            } else {
               mAutoCompleteMediaItems.remove(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            } else {
                mAutoCompleteMediaItems.clear();
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void sort(Comparator<? super AutoCompleteMediaItem> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.sort(mOriginalValues, comparator);
            } else {
                Collections.sort(mAutoCompleteMediaItems, comparator);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Re-arms automatic notification, so a caller that set it to false to batch changes gets
        // one notification and then returns to notifying on each change.
        mNotifyOnChange = true;
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }


    @Override
    public int getCount() {
        // Counts the displayed list, not the full set, so the dropdown size follows the last
        // filter result; a null list counts as zero.
        return mAutoCompleteMediaItems != null ? mAutoCompleteMediaItems.size() : 0;
    }


    @Override
    public AutoCompleteMediaItem getItem(int position) {
        return mAutoCompleteMediaItems.get(position);
    }



    @Override
    public int getPosition(AutoCompleteMediaItem item) {
        return mAutoCompleteMediaItems.indexOf(item);
    }


    @Override
    public Filter getFilter() {
        // One filter instance is created on first request and reused for every later call.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base view is inflated or recycled first, then the row's text is replaced with the
        // name for the preferred language; the view with id mTextViewId must be a TextView.
        View v = super.getView(position, convertView, parent);
        AutoCompleteMediaItem item = getItem(position);

        if ("hi".equals(mPreferredLanguage)) {
            ((TextView) v.findViewById(mTextViewId)).setText(item.getName_hi());
        } else {
            ((TextView) v.findViewById(mTextViewId)).setText(item.getName());
        }

        return v;
    }


    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first call snapshots the displayed list as the full set, so later filters always
            // start from every item rather than from the last filtered subset.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<AutoCompleteMediaItem>(mAutoCompleteMediaItems);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                ArrayList<AutoCompleteMediaItem> list;
                synchronized (mLock) {
                    list = new ArrayList<AutoCompleteMediaItem>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Only the prefix and the default name are lowercased; the Hindi name is compared
                // as stored.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<AutoCompleteMediaItem> values;

                synchronized (mLock) {
                    // Copying under the lock lets the loop run without holding it while mutators
                    // change the full set.
                    values = new ArrayList<AutoCompleteMediaItem>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<AutoCompleteMediaItem> newNameValues = new ArrayList<AutoCompleteMediaItem>();
                final ArrayList<AutoCompleteMediaItem> newValues = new ArrayList<AutoCompleteMediaItem>();
                for (int i = 0; i < count; i++) {
                    final AutoCompleteMediaItem value = values.get(i);
                    String valueText = value.getName();
                    String valueTextinHi = value.getName_hi();

                    if (valueText != null) {
                        valueText = valueText.toLowerCase();
                    }

                    // Items with a null default or Hindi name are dropped whenever a non-empty
                    // prefix is given.
                    if (valueText != null && valueTextinHi != null) {
                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)
                                || valueTextinHi.startsWith(prefixString)) {
                            newNameValues.add(value);
                        } else {
                            // Word-level match: for prefix "ga" and name "Om Gan", the whole
                            // lowercased name "om gan" fails, but splitting gives "om" and "gan",
                            // and "gan" matches, so the item goes to the second group.
                            final String[] airworldsplit = valueText.split(" ");
                            final String[] airworldhisplit = valueTextinHi.split(" ");
                            final int worldCount = airworldsplit.length;
                            final int worldHiCount = airworldhisplit.length;

                            // Start at index 0, in case valueText starts with
                            // space(s)
                            boolean inSplitAdded = false;
                            for (int k = 0; k < worldCount; k++) {
                                if (airworldsplit[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    inSplitAdded = true;
                                    break;
                                }
                            }

                            // The Hindi words are checked only if no default-name word matched, so
                            // each item is added at most once.
                            if (!inSplitAdded) {
                                for (int k = 0; k < worldHiCount; k++) {
                                    if (airworldhisplit[k].startsWith(prefixString)) {
                                        newValues.add(value);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Appends word-start matches after whole-name matches, keeping the stronger
                // matches at the top of the dropdown.
                newNameValues.addAll(newValues);

                results.values = newNameValues;
                results.count = newNameValues.size();

            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list with the result; a zero count signals invalidation of
            // the data set instead of a change.
            mAutoCompleteMediaItems = (List<AutoCompleteMediaItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Sets the text placed in the input field when a suggestion is chosen, using the same
            // language choice as getView; values that are not media items keep the base
            // conversion.
            CharSequence str = super.convertResultToString(resultValue);
            if (resultValue instanceof AutoCompleteMediaItem) {
                if ("hi".equals(mPreferredLanguage)) {
                    str = ((AutoCompleteMediaItem) resultValue).getName_hi();
                } else {
                    str = ((AutoCompleteMediaItem) resultValue).getName();
                }
            }
            return str;
        }
    }


}
