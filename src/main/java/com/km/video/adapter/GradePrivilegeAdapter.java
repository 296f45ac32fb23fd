/*
 * Builds a row of grade tabs in code, one TextView per grade. If any grade has isClicked set, the
 * clicked grades are current. Otherwise the tab at position selectedLevel - 1 is current. A click
 * clears isClicked on every other grade and tells the listener. It neither sets the flag on the
 * clicked grade nor redraws; the caller must set the flag and refresh.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.entity.user.MyGradeDataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级权益的横向标签。点过的标签为当前；都没点过时，用户当前等级（从 1 开始）对应的标签为当前。
 */
public class GradePrivilegeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the isClicked changes made here are seen by the caller's
     * list.
     */
    private List<MyGradeDataEntity.GradePrivilegeEntity> grades = new ArrayList<>();
    /**
     * A 1-based level; 0 means the fallback in isCurrent matches no tab.
     */
    private int selectedLevel = 0;
    private OnItemClickListener listener;

    public GradePrivilegeAdapter(Context context, List<MyGradeDataEntity.GradePrivilegeEntity> grades) {
        this.context = context;
        if (grades != null) {
            this.grades = grades;
        }
    }

    public void setGrades(List<MyGradeDataEntity.GradePrivilegeEntity> grades) {
        this.grades = grades == null ? new ArrayList<MyGradeDataEntity.GradePrivilegeEntity>() : grades;
        notifyDataSetChanged();
    }

    /**
     * Takes a level, not a position: level 3 makes position 2 current, unless some grade is marked
     * clicked.
     */
    public void setSelectedPosition(int level) {
        this.selectedLevel = level;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * E.g. five grades, none clicked, selectedLevel 3: only position 2 is current. If grade 4 is
     * clicked, only position 4 is current and selectedLevel is ignored.
     */
    private boolean isCurrent(int position) {
        for (MyGradeDataEntity.GradePrivilegeEntity grade : grades) {
            if (grade != null && grade.isClicked) {
                return grades.get(position) != null && grades.get(position).isClicked;
            }
        }
        return position == selectedLevel - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tab = new TextView(context);
        // Converts 15dp to pixels; the vertical padding is half of that.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TabViewHolder(tab);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TextView tab = (TextView) holder.itemView;
        MyGradeDataEntity.GradePrivilegeEntity grade = grades.get(position);
        final String title = grade == null ? "" : grade.title;
        tab.setText(title);
        boolean current = isCurrent(position);
        tab.setSelected(current);
        // Current tabs get the darker gray text and fake bold; the others get the lighter gray.
        tab.setTextColor(current ? 0xff333333 : 0xff999999);
        tab.getPaint().setFakeBoldText(current);
        final int index = position;
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 其它标签的点选状态清掉，由调用方把这一项设为已点并刷新
                for (int i = 0; i < grades.size(); i++) {
                    // Null entries are skipped. The tapped tab's own flag is left as it was, for
                    // the caller to set.
                    if (i != index && grades.get(i) != null) {
                        grades.get(i).isClicked = false;
                    }
                }
                if (listener != null) {
                    listener.onItemClick(v, index, title);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return grades.size();
    }

    private static class TabViewHolder extends RecyclerView.ViewHolder {
        TabViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String text);
    }
}
