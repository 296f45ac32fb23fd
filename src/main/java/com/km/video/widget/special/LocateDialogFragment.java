/*
 * Shows a dialog that lists LocateEntity items, with a sort bar that switches between time order
 * and hotness order. newInstance packs the count, the type and the list into arguments. onCreate
 * reads them and sorts the list by time first. onViewCreated wires the views and then the adapter,
 * in that order, because setupAdapter uses the list view found by initViews. Each sort callback
 * reorders the same list the adapter holds, in place, then notifies the adapter and jumps to the
 * top. A limitType of "0" puts the newest time first.
 */
package com.km.video.widget.special;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.LocateAdapter;
import com.km.video.entity.LocateEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.statistic.SpecialStats;
import com.km.video.widget.KmSortTabView;
import com.km.video.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocateDialogFragment extends DialogFragment implements KmSortTabView.SortTabListener {

    /**
     * Starts true, so the first display is time-ordered, and initViews shows the same state on the
     * sort bar.
     */
    private boolean timeSort = true;
    private int totalNum;
    private String limitType;
    private XListView listView;
    private ArrayList<LocateEntity> entities;
    private LocateAdapter adapter;
    private OnPositionSelectListener listener;

    /**
     * The keys here must match the ones loadArguments reads back.
     */
    public static LocateDialogFragment newInstance(int totalNum, String limitType, ArrayList<LocateEntity> entities) {
        LocateDialogFragment fragment = new LocateDialogFragment();
        Bundle args = new Bundle();
        args.putString("limitjy", limitType);
        args.putInt("total_num", totalNum);
        args.putParcelableArrayList("entity_list", entities);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.locate_dialog_fragment_style);
        loadArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ys_dialog_fragment_locate, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupAdapter();
    }

    private void initViews() {
        View rootView = getView();
        if (rootView != null) {
            KmSortTabView sortTabView = (KmSortTabView) rootView.findViewById(R.id.tab_view);
            // The left label shows the total from the arguments, which may differ from the size of
            // the list.
            sortTabView.setLeftText("共" + totalNum + "条");
            // limitType "0" gets the now-showing label; any other value, null included, gets the
            // coming-soon label.
            sortTabView.setMiddleText("0".equals(limitType) ? "影院热映" : "即将上映");
            sortTabView.setmSortTabViewListener(this);
            sortTabView.setSort(true);
            sortTabView.setSortType(timeSort);

            LinearLayout closeView = (LinearLayout) rootView.findViewById(R.id.ll_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the override below, so closing is skipped while the activity is
                    // gone or finishing.
                    dismissAllowingStateLoss();
                }
            });
            listView = (XListView) rootView.findViewById(R.id.listview);
            // Paging and the footer are off, because the whole list arrives at once through the
            // arguments.
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
            listView.setFooterShow(false);
        }
    }


    private void loadArguments() {
        Bundle params = getArguments();
        if (params != null) {
            limitType = params.getString("limitjy");
            totalNum = params.getInt("total_num");
            entities = params.getParcelableArrayList("entity_list");
            // Only "0" and "1" are presorted; any other limitType keeps the order of the
            // arguments. For example, times 100, 300, 200 become 300, 200, 100 for "0" and 100,
            // 200, 300 for "1".
            if ("0".equals(limitType) && timeSort) {
                Collections.sort(entities, new Comparator<LocateEntity>() {
                    @Override
                    public int compare(LocateEntity o1, LocateEntity o2) {
                        return compareTimeDescending(o1, o2);
                    }

                    public int compareTimeDescending(LocateEntity a, LocateEntity b) {
                        return Long.valueOf(b.time).compareTo(Long.valueOf(a.time));
                    }
                });
            } else if ("1".equals(limitType) && timeSort) {
                Collections.sort(entities, new Comparator<LocateEntity>() {
                    @Override
                    public int compare(LocateEntity o1, LocateEntity o2) {
                        return compareTimeAscending(o1, o2);
                    }

                    public int compareTimeAscending(LocateEntity a, LocateEntity b) {
                        return Long.valueOf(a.time).compareTo(Long.valueOf(b.time));
                    }
                });
            }

        }
    }

    /**
     * The adapter gets the same list instance, so later in-place sorts show up after
     * notifyDataSetChanged.
     */
    private void setupAdapter() {
        adapter = new LocateAdapter(getContext(), entities);
        listView.setAdapter(adapter);
        // The listener is handed over only here, so setListener has to be called before the view
        // is created to reach the adapter.
        adapter.setListener(listener);
    }

    public void setListener(OnPositionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEntitySelected(CommTabEntity.SecTabEntity secTabEntity) {

    }

    @Override
    public void onHotSortSelected() {
        // Higher pv7 comes first; for example, 50, 900, 300 become 900, 300, 50.
        Collections.sort(entities, new Comparator<LocateEntity>() {
            @Override
            public int compare(LocateEntity o1, LocateEntity o2) {
                return compareHotness(o1, o2);
            }

            public int compareHotness(LocateEntity a, LocateEntity b) {
                return Integer.valueOf(b.pv7).compareTo(Integer.valueOf(a.pv7));
            }
        });
        timeSort = false;
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        SpecialStats.trackNewMovieSortClick(KmApplicationLike.mContext, getString(R.string.comm_hot_sort));
    }

    @Override
    public void onTimeSortSelected() {
        timeSort = true;
        // Unlike loadArguments, every limitType other than "0" falls to the ascending branch here,
        // not just "1".
        if ("0".equals(limitType)) {
            Collections.sort(entities, new Comparator<LocateEntity>() {
                @Override
                public int compare(LocateEntity o1, LocateEntity o2) {
                    return compareTimeDescending(o1, o2);
                }

                public int compareTimeDescending(LocateEntity a, LocateEntity b) {
                    return Long.valueOf(b.time).compareTo(Long.valueOf(a.time));
                }
            });
        } else {
            Collections.sort(entities, new Comparator<LocateEntity>() {
                @Override
                public int compare(LocateEntity o1, LocateEntity o2) {
                    return compareTimeAscending(o1, o2);
                }

                public int compareTimeAscending(LocateEntity a, LocateEntity b) {
                    return Long.valueOf(a.time).compareTo(Long.valueOf(b.time));
                }
            });
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        SpecialStats.trackNewMovieSortClick(KmApplicationLike.mContext, getString(R.string.comm_time_sort));
    }

    public interface OnPositionSelectListener {
        void onPositionSelected(int position);
    }


    @Override
    public void dismissAllowingStateLoss() {
        // Dismisses only while a live activity is attached.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }
}
