/*
 * An EditText that shows a list of search suggestions inside a parent layout the caller supplies.
 * The host picks either a RelativeLayout or a LinearLayout parent, then passes server results to
 * updateAssociate. That method refills the shared items list, refreshes the adapter, and attaches
 * the pop view to the chosen parent or removes it from there. Text edits go to an optional
 * AssociateTextListener, and list taps go to an optional AssociateItemListener along with the
 * tapped entity. Call one of the two setFather methods before any method that adds or removes the
 * pop view, because the chosen parent field is used without a null check.
 */
package com.km.video.widget.search;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.search.SAssociateItemEntity;
import com.km.video.entity.search.SearchAssociateEntity;
import com.km.video.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AssociateEditText extends EditText {
    private Context context = null;
    private AssociateTextListener textChangeListener = null;
    private AssociateItemListener itemClickListener = null;
    /**
     * One params object serves both parent types. The LinearLayout branch sets weight 1 on this
     * same object, so after a linear parent has been used, later adds to a relative parent also
     * carry that weight.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * This is the container inflated in initView that holds listView. It is the view that gets
     * attached to and detached from the parent layout.
     */
    private View popView = null;
    private ListView listView = null;
    /**
     * This list is created once in initView, then cleared and refilled in place, so the adapter
     * and the item click handler always read the same list instance.
     */
    private List<SAssociateItemEntity> items = null;
    private AssociateAdapter adapter = null;
    private RelativeLayout fatherRelativeLayout = null;
    private LinearLayout fatherLinearLayout = null;
    /**
     * Decides which of the two parent fields the attach and detach code uses. It follows whichever
     * setFather method was called last.
     */
    private boolean fatherIsRelative = false;
    private String middleText;

    public AssociateEditText(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        // initView must run before anything else, since it creates popView, listView, items and
        // the adapter that every public method dereferences.
        initView();
        addTextChangedListener(textWatcher);
        // The adapter's formatTitle reads this string. It is loaded last, which still comes before
        // any row can be bound.
        middleText = getResources().getString(R.string.search_associate_middle);
    }

    /**
     * A null entity only empties the list and refreshes it, leaving the pop view wherever it was.
     * A non-null entity with no items detaches the view. Example: an entity with 3 items while
     * popView is not shown leaves items holding 3, refreshes the adapter, detaches popView from
     * any old parent and adds it to the chosen one.
     */
    public void updateAssociate(SearchAssociateEntity.InfoEntity entity) {
        items.clear();
        if (entity == null) {
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(VISIBLE);
            if (entity.getList() != null) {
                items.addAll(entity.getList());
            }
            if (items.size() > 0) {
                adapter.notifyDataSetChanged();
                // isShown is also false when an ancestor is hidden, so popView may still have a
                // parent. It is detached first because addView throws IllegalStateException for a
                // child that already has one.
                if (!popView.isShown()) {
                    if (popView.getParent() != null) {
                        ((ViewGroup) popView.getParent()).removeView(popView);
                    }
                    if (fatherIsRelative) {
                        fatherRelativeLayout.addView(popView, layoutParams);
                    } else {
                        // Weight 1 lets the suggestion view take the remaining space in the linear
                        // parent.
                        layoutParams.weight = 1.0f;
                        fatherLinearLayout.addView(popView, layoutParams);
                    }
                    popView.setFocusable(true);
                }
            } else {
                // removeView does nothing when popView is not a child of that parent, so this
                // branch is harmless when the view was never attached.
                if (fatherIsRelative) {
                    fatherRelativeLayout.removeView(popView);
                } else {
                    fatherLinearLayout.removeView(popView);
                }
            }
        }
    }

    /**
     * Later attach and detach calls use this RelativeLayout. Any linear parent set earlier is kept
     * but ignored.
     */
    public void setFatherRelativeLayouyt(RelativeLayout layout) {
        fatherRelativeLayout = layout;
        fatherIsRelative = true;
    }

    public void setFatherLinearLayout(LinearLayout layout) {
        fatherLinearLayout = layout;
        fatherIsRelative = false;
    }

    public void setTextChangeListener(AssociateTextListener listener) {
        textChangeListener = listener;
    }

    public void removeTextChangeListener() {
        textChangeListener = null;
    }

    /**
     * Detaches only while popView is actually visible. Unlike clearAssociate, it keeps the items,
     * so the same suggestions reappear if the view is attached again.
     */
    public void dismissListView() {
        Log.e("info", "dismissListView");
        if (popView.isShown()) {
            if (fatherIsRelative) {
                fatherRelativeLayout.removeView(popView);
            } else {
                fatherLinearLayout.removeView(popView);
            }
        }
    }

    public boolean isPopViewShown() {
        return popView.isShown();
    }

    /**
     * Returns the inner ListView that holds the rows, not the popView container that gets attached
     * to the parent.
     */
    public View getPopView() {
        return listView;
    }

    /**
     * Empties the suggestions and detaches the view without checking whether it is shown.
     */
    public void clearAssociate() {
        items.clear();
        adapter.notifyDataSetChanged();
        if (fatherIsRelative) {
            fatherRelativeLayout.removeView(popView);
        } else {
            fatherLinearLayout.removeView(popView);
        }
    }

    /**
     * Forwards each TextWatcher callback to textChangeListener. The listener is checked for null
     * on every call because removeTextChangeListener can clear it at any time.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int end, int count) {
            if (textChangeListener != null) {
                textChangeListener.onTextChanged2(s, start, end, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An exception thrown from the listener's before-change callback is swallowed here.
            // The other two callbacks let exceptions propagate.
            try {
                if (textChangeListener != null)
                    textChangeListener.onBeforeTextChanged(s, start, count, after);
            } catch (Exception e) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the text becomes empty, onAfterTextChanged is not forwarded, so clearing the
            // field gives the listener no after-change call.
            if (s.length() > 0) {
                if (textChangeListener != null) {
                    textChangeListener.onAfterTextChanged(s);
                }
            }
        }
    };

    /**
     * Adds to the RelativeLayout parent without looking at fatherIsRelative, so
     * setFatherRelativeLayouyt must have been called. addView throws if popView already has a
     * parent.
     */
    public void showPopView() {
        fatherRelativeLayout.addView(popView, layoutParams);
    }

    /**
     * Only replaces the view that gets attached and detached. listView, items and the adapter stay
     * bound to the layout inflated in initView.
     */
    public void setPopView(View view) {
        popView = view;
    }

    /**
     * Each step is guarded by a null check, so repeated calls reuse the existing views and
     * adapter. items is created only together with listView.
     */
    private void initView() {
        if (popView == null) {
            popView = View.inflate(context, R.layout.ys_search_associate_activity, null);
        }
        if (listView == null) {
            listView = (ListView) popView.findViewById(R.id.lv_search_associate);
            items = new ArrayList<>();
            if (adapter == null) {
                adapter = new AssociateAdapter();
            }
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemClickListener != null) {
                        // position indexes straight into items, which matches the rows because
                        // getCount and getItem read the same list.
                        itemClickListener.onItemSelected(items.get(position));
                    }
                }
            });
        }
    }

    /**
     * Holds no data of its own; it reads the outer items list and the current text of the field.
     */
    private class AssociateAdapter extends BaseAdapter {
        private AssociateViewHolder holder;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated and its TextView cached in the tag only
            // when convertView is null.
            if (convertView == null) {
                holder = new AssociateViewHolder();
                convertView = View.inflate(context, R.layout.ys_search_associate_item, null);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.tv_search_associate_content);
                convertView.setTag(holder);
            } else {
                holder = (AssociateViewHolder) convertView.getTag();
            }
            if (items.get(position) != null) {
                SAssociateItemEntity entity = items.get(position);
                // A row whose entity is null or has an empty title is left with whatever text the
                // recycled view showed before.
                if (entity != null && !TextUtils.isEmpty(entity.getTitle())) {
                    // The trimmed text currently in the field is what formatTitle searches for in
                    // the title. Every notifyDataSetChanged therefore redraws the rows against the
                    // latest input.
                    String text = getText().toString().trim();
                    String value = formatTitle(text, entity.getTitle());
                    holder.contentView.setText(Html.fromHtml(value));
                }
            }

            return convertView;
        }

        /**
         * Chooses a case by where input first occurs in title. If input is absent, title is
         * returned unchanged. At index 0, the part after input is taken; at the end, the part
         * before it; in the middle, the parts before and after it. Example: input "ab" and title
         * "xaby" give index 1, which is neither 0 nor 4 - 2 = 2, so the middle branch splits into
         * "x" and "y". An empty input is found at index 0.
         */
        private String formatTitle(String input, String title) {
            int index = title.indexOf(input);
            if (index == -1) {
                return title;
            } else {
                try {
                    if (index == 0) {
                        int len = input.length();
                        if (title.length() >= len) {
                            String last = title.substring(len, title.length());
                            title = StringUtils.replaceEach(middleText,
                                    new String[]{}, new String[]{});
                        }
                    } else if (index == title.length() - input.length()) {
                        // Pattern.quote makes split treat input literally, so characters such as
                        // '.' or '?' in the query are not read as regex syntax.
                        String[] arr = title.split(Pattern.quote(input));
                        String first = "";
                        if (arr.length > 0) {
                            first = arr[0];
                        }
                        title = StringUtils.replaceEach(middleText,
                                new String[]{}, new String[]{});
                    } else {
                        // split cuts at every occurrence of input, so with a repeated input arr[1]
                        // ends at the second occurrence rather than at the end of the title.
                        String[] arr = title.split(Pattern.quote(input));
                        String first = "";
                        String last = "";
                        if (arr.length > 0) {
                            first = arr[0];
                            if (arr.length > 1) {
                                last = arr[1];
                            }
                        }
                        title = StringUtils.replaceEach(middleText,
                                new String[]{}, new String[]{});
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    title = "";
                }
                return title;
            }
        }

    }

    /**
     * Caches the row's TextView in the row's tag so recycled rows skip findViewById.
     */
    public class AssociateViewHolder {
        TextView contentView;
    }

    /**
     * Receives the entity of a tapped suggestion row.
     */
    public interface AssociateItemListener {
        public void onItemSelected(SAssociateItemEntity entity);
    }

    /**
     * Mirrors the three TextWatcher callbacks; see textWatcher for which calls are forwarded.
     */
    public interface AssociateTextListener {
        public void onTextChanged2(CharSequence s, int start, int end, int count);

        public void onBeforeTextChanged(CharSequence s, int start, int count, int after);

        public void onAfterTextChanged(Editable s);
    }

    /**
     * Replaces any earlier item listener; the click handler reads this field on each tap.
     */
    public void setMyOnItemClickListener(AssociateItemListener listener) {
        itemClickListener = listener;
    }
}
